/*
 * One IjkMediaPlayer lives in mediaPlayer at a time: openVideo releases any old one, makes a new
 * one, hooks its callbacks and starts asynchronous preparation. The prepared flag, set only in the
 * prepared callback and cleared on release, gates every control call. playWhenPrepared records
 * whether playback should begin when preparation ends. Surface callbacks attach and detach the
 * display whichever of surface and player comes first, and onMeasure fits the view to the picture
 * size the player reports.
 */
package com.quarinor.phicloud.ijkplayer;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放视图
 * <p>
 * Video view of VideoPlayActivity over an IjkMediaPlayer: setVideoPath opens the source (a file
 * path or an http(s) URL), startPlayback starts it as soon as it is prepared, and the
 * MyMediaController drives it through PlayerControl. Positions and durations are in ms.
 */
public class QuarinorIjkPlayer extends SurfaceView implements MyMediaController.PlayerControl, SurfaceHolder.Callback {

    private static final String TAG = "QuarinorIjkPlayer";

    private IjkMediaPlayer mediaPlayer;
    private String videoPath;
    /**
     * Until true, seeks are dropped and position, duration and isPlaying answer 0 or false.
     */
    private boolean prepared;
    /** The caller asked for playback; applied once the player is prepared. */
    private boolean playWhenPrepared;
    private SurfaceHolder surfaceHolder;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    /**
     * 0 until the player reports a size; onMeasure then leaves the measured size to the specs.
     */
    private int videoWidth;
    private int videoHeight;

    public QuarinorIjkPlayer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public QuarinorIjkPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Opens the given source. The same path again keeps the current player and its position.
     */
    public void setVideoPath(String path) {
        // A null path is ignored and the current source kept; the same path after a release
        // (mediaPlayer null) opens it again.
        if (path == null || (path.equals(videoPath) && mediaPlayer != null)) {
            return;
        }
        videoPath = path;
        openVideo();
    }

    private void openVideo() {
        releasePlayer();
        // Reached with a null path when startPlayback runs before any setVideoPath; no player is
        // made.
        if (videoPath == null) {
            return;
        }
        prepared = false;
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                prepared = true;
                // The caller's listener runs before the auto-start, so it sees a prepared player
                // that is not yet playing.
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (playWhenPrepared) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Cleared so a later open of another path does not start by itself until
                // startPlayback is called again.
                playWhenPrepared = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error " + what + "," + extra + " " + videoPath);
                playWhenPrepared = false;
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                videoWidth = width;
                videoHeight = height;
                // Asks for a new measure pass so onMeasure refits to the new size.
                requestLayout();
            }
        });
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setDataSource(videoPath);
            // With no surface yet, the display is attached later in surfaceCreated.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "open " + videoPath + " failed", e);
            // On failure mediaPlayer stays set but never prepares, so startPlayback does not
            // reopen it and control calls do nothing until a new path or stopPlayback.
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, 1, 0);
            }
        }
    }

    /**
     * Starts playing now if prepared, otherwise as soon as preparation ends.
     */
    public void startPlayback() {
        // Set before the checks so an open still in progress starts once prepared.
        playWhenPrepared = true;
        if (mediaPlayer == null) {
            openVideo();
        } else if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void start() {
        startPlayback();
    }

    @Override
    public void pause() {
        // Clearing the flag also cancels an auto-start while preparation is still running.
        playWhenPrepared = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int pos) {
        // Seeks before preparation are dropped, not queued.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public void stopPlayback() {
        playWhenPrepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // stop can throw IllegalStateException; the player is released regardless.
                Log.w(TAG, "stop", e);
            }
        }
        // After this mediaPlayer is null, so startPlayback reopens the same path from the start.
        releasePlayer();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null && prepared) {
            // The long position is cast to int, which holds up to about 24.8 days of milliseconds.
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null && prepared) {
            return (int) mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        // The internal listeners read these fields when a callback fires, so a listener set later
        // still applies to the current player.
        this.onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Keeps the picture's aspect ratio inside the space given.
        if (videoWidth > 0 && videoHeight > 0) {
            // Example: a 1920x1080 picture in 1080x1920 gives 1920*1920 > 1080*1080, so height
            // becomes 1080*1080/1920 = 607 and width stays 1080.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                // Example: a 720x1280 picture in 1920x1080 gives 720*1080 < 1920*1280, so width
                // becomes 1080*720/1280 = 607.
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropped so a player opened while no surface exists gets no display until the next
        // surfaceCreated.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window stops and releases the player; coming back needs startPlayback or
        // setVideoPath to open it again.
        stopPlayback();
    }
}
