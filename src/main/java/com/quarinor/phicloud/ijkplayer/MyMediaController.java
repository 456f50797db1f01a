/*
 * A full-screen control overlay for an IJK-based video view, with top and bottom bars that hide on
 * their own and touch gestures for seeking, volume and brightness. The host passes in a
 * PlayerControl through setMediaPlayer, which hooks the player's prepared, completion and error
 * callbacks and starts a 100 ms timer that polls playback position. The timer feeds the seek bar
 * and, through the main-thread handler, the current-time label. Drags are routed by a
 * GestureDetector to seekByScroll, adjustVolume or adjustBrightness, and finishGesture on
 * finger-up applies any pending seek. Completion, stopVideo and the "more" button each show a
 * replay layer that disables the controls until play is pressed again.
 */
package com.quarinor.phicloud.ijkplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarinor.phicloud.R;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放控制器
 */
public class MyMediaController extends RelativeLayout implements View.OnClickListener {

    /**
     * Callbacks forwarded from the player's own prepared, completion and error listeners once
     * setMediaPlayer has installed them.
     */
    public interface MediaControlListener {
        /**
         * 播放准备完成
         */
        void onPrepared2();

        /**
         * 播放完成
         */
        void onCompletion2();

        /**
         * 播放出现异常
         */
        void onError2();
    }

    /**
     * Actions the overlay cannot carry out itself and hands to the host screen: leaving, switching
     * orientation and opening the "more" panel.
     */
    public interface OtherControlListener {
        /**
         * 点击返回按钮
         */
        void onBack();

        /**
         * 点击切换全屏按钮
         */
        void onFullscreen();

        /**
         * 点击“更多”
         */
        void onMore();
    }

    /**
     * The player operations the overlay drives; positions and durations are in milliseconds, since
     * they go straight into seek bar progress and formatTime.
     */
    public interface PlayerControl {
        void start();

        void seekTo(int pos);

        void pause();

        void stopPlayback();

        boolean isPlaying();

        int getCurrentPosition();

        int getDuration();

        void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

        void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

        void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);
    }

    /**
     * Read from the music stream once views are bound; it is both the upper clamp and the scale
     * factor for volume gestures.
     */
    private int maxVolume;//最大音量
    /**
     * Minus one means no vertical gesture is active; the first volume scroll of a gesture records
     * the stream volume here so later scrolls are offsets from it.
     */
    private int initialVolume = -1;//初始音量
    /**
     * Taken from display metrics rather than this view's width, so the left/right split is
     * measured against the whole screen.
     */
    private int screenWidth;//屏幕宽度（用来区分左右半屏的手势）

    /**
     * Minus one means no brightness gesture is active; otherwise it holds the window brightness
     * taken at the gesture's first scroll.
     */
    private float initialBrightness = -1;//初始亮度
    /**
     * True while the user drags the seek bar, which stops the progress timer from writing to the
     * bar and the time label.
     */
    private boolean seeking;//表示是否正在拖动进度条
    /**
     * Pending gesture seek position in ms; minus one means none is queued.
     */
    private int seekTarget = -1;//手势设置的位置

    StringBuilder formatBuilder;
    Formatter formatter;
    private View controllerView;

    CtrlLayout bottomControls;
    CtrlLayout topControls;

    ImageView replayButton;
    ImageView backButton;
    ImageView pauseButton;
    ImageView moreButton;
    ImageView fullscreenButton;

    TextView titleView;
    TextView currentTimeView;
    TextView totalTimeView;

    SeekBar seekBar;

    FrameLayout replayLayout;
    FrameLayout centerWindow;

    LinearLayout volumeLayout;
    ImageView volumeIcon;
    TextView volumeText;

    LinearLayout brightnessLayout;
    ImageView brightnessIcon;
    TextView brightnessText;

    LinearLayout forwardLayout;
    TextView forwardText;
    TextView forwardTimeText;
    TextView forwardTotalText;

    private OtherControlListener otherControlListener;
    private PlayerControl mediaPlayer;
    private MediaControlListener mediaControlListener;
    private Activity activity;
    /**
     * 是否显示“更多”按钮
     */
    private boolean moreButtonVisible;

    /**
     * Null whenever polling is stopped; play() checks this to decide whether to start a new timer.
     */
    private Timer progressTimer;
    private GestureDetector gestureDetector;


    /**
     * Starts auto-hide only after a show animation, and only when neither bar is still animating,
     * so the hide countdown begins once both bars are fully visible.
     */
    private final CtrlLayout.AnimationListener animationListener = new CtrlLayout.AnimationListener() {
        @Override
        public void onAnimationStart() {
            //do nothing
        }

        @Override
        public void onAnimationEnd(boolean show) {
            // The activity check keeps auto-hide from being scheduled on a screen that is closing.
            if (activity != null && !activity.isFinishing() &&
                    topControls != null && bottomControls != null &&
                    !topControls.isAnimating() && !bottomControls.isAnimating()) {
                if (show) {
                    topControls.startAutoHide();
                    bottomControls.startAutoHide();
                }
            }
        }
    };

    /**
     * While the user drags the bar, the overlay stays visible and the seek is deferred until
     * release.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the label here; the timer's programmatic setProgress calls
            // are ignored because the handler updates the label for those.
            if (fromUser) {
                currentTimeView.setText(formatTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Set before auto-hide is cancelled so the timer skips its next write and does not
            // pull the thumb back while the finger is down.
            seeking = true;
            if (topControls != null && bottomControls != null) {
                topControls.cancelAutoHide();
                bottomControls.cancelAutoHide();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (topControls != null && bottomControls != null) {
                topControls.startAutoHide();
                bottomControls.startAutoHide();
            }
            // Progress equals a millisecond position because onPrepared sets the bar's max to the
            // duration.
            int progress = MyMediaController.this.seekBar.getProgress();
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(progress);
                currentTimeView.setText(formatTime(progress));
            }
            seeking = false;
        }
    };

    /**
     * Created on the main looper so work posted from the timer thread and gesture code always
     * touches views on the UI thread. Each message code picks one action: update the current-time
     * label, apply the queued gesture seek, or hide the center window.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    currentTimeView.setText(formatTime(msg.arg1));
                    break;
                case 3:
                    // The check lets a stale message do nothing after the target has already been
                    // used.
                    if (seekTarget >= 0) {
                        mediaPlayer.seekTo(seekTarget);
                        seekTarget = -1;

                        // After a gesture seek on a paused player, playback resumes through
                        // togglePlayPause, which also restarts polling when needed.
                        if (!mediaPlayer.isPlaying()) {
                            togglePlayPause();
                        }
                    }
                    break;
                case 4:
                    // Sent with a 500 ms delay from finishGesture, so the volume, brightness or
                    // seek readout stays on screen briefly after the finger lifts.
                    centerWindow.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };

    public MyMediaController(Context context) {
        super(context);
        initView(context);
    }

    public MyMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Turns ms into "h:mm:ss" when an hour or more, else "mm:ss"; for example 3725000 gives 3725
     * s, then 5 s, 2 min, 1 h and "1:02:05", while 65000 gives "01:05". It needs formatBuilder and
     * formatter, which exist only after onFinishInflate.
     */
    private String formatTime(int timeMs) {
        int seconds = timeMs / 1000;
        int minutes;
        int hours;
        int secondStep = seconds % 60;
        minutes = seconds / 60 % 60;
        hours = seconds / 3600;

        // The formatter appends into the shared builder, so the builder must be emptied first or
        // the results of earlier calls would be prefixed.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, secondStep).toString() :
                formatter.format("%02d:%02d", minutes, secondStep).toString();
    }

    /**
     * 根据手势的距离计算seek的位置
     *
     * @param scrollAmount 横向滑动距离与控件宽度之比
     */
    private void seekByScroll(float scrollAmount) {
        // The target is rebuilt from the current position on every scroll event, and the ratio
        // comes from the total travel since touch-down. The readout therefore shows the whole
        // drag, not the last step. Example: position 10000, duration 100000, ratio 0.25 gives 50
        // s, target 60000 and the text "+50s", "01:00/", "01:40".
        int currentPos = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        int maxForward = duration - currentPos;
        // The cap is compared against maxForward, so when little time remains the reachable offset
        // shrinks with it.
        int forwardTime = Math.min(200, maxForward);//1个拇指最多可以滑动200s
        int forwardSec = (int) (forwardTime * scrollAmount);

        // Clamping to the range 0 to duration keeps the queued seek inside the media, and change
        // marks that the readout must show the boundary instead of the raw offset.
        seekTarget = currentPos + forwardSec * 1000;
        boolean change = false;
        if ((seekTarget > duration)) {
            seekTarget = duration;
            change = true;
        } else if (seekTarget <= 0) {
            seekTarget = 0;
            change = true;
        }

        // The target is stored before this early return, so even a drag too short to show a
        // readout still queues a seek for finishGesture.
        if (forwardSec == 0) {
            return;
        }

        centerWindow.setVisibility(View.VISIBLE);
        forwardLayout.setVisibility(View.VISIBLE);
        brightnessLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.GONE);


        String forwardStr = forwardSec > 0 ? ("+" + forwardSec) : ("" + forwardSec);
        // At a boundary the label shows "-0" for the start, or the full duration in whole seconds
        // for the end, for example "+100" for a 100000 ms clip.
        if (change) {
            forwardStr = seekTarget == 0 ? "-0" : ("+" + (mediaPlayer.getDuration() / 1000));
        }
        forwardText.setText(forwardStr + "s");
        forwardTimeText.setText(formatTime(seekTarget) + "/");
        forwardTotalText.setText(formatTime(duration));
    }

    private void initView(Context context) {
        // The cast requires the hosting context to be an Activity; brightness changes and the
        // finishing check both rely on it.
        activity = (Activity) context;
        controllerView = LayoutInflater.from(context).inflate(R.layout.layout_media_controller, null);
        addView(controllerView);
    }


    /**
     * 根据手势的距离来调节音量
     *
     * @param scrollAmount 纵向滑动距离与控件高度之比
     */
    private void adjustVolume(float scrollAmount) {

        // Happens once per gesture, so moving the finger back returns to the starting level
        // instead of compounding offsets.
        if (initialVolume == -1) {
            initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前值
            if (initialVolume < 0) {
                initialVolume = 0;
            }
        }

        // A full-height drag spans the whole range; for example max 15, start 5 and ratio 0.4 give
        // 5 + 6 = 11, shown as 73%.
        int v = initialVolume + (int) (maxVolume * scrollAmount);
        if (v > maxVolume) {
            v = maxVolume;
        } else if (v < 0) {
            v = 0;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);

        // Doubles are used so the integer volume does not truncate the ratio to 0 before scaling.
        int percentage = (int) (v * 1.0 / maxVolume * 100);

        String s = percentage + "%";
        if (percentage == 0) {
            s = "";
        }

        centerWindow.setVisibility(View.VISIBLE);
        brightnessLayout.setVisibility(View.GONE);
        forwardLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.VISIBLE);
        volumeIcon.setImageResource(percentage == 0 ? R.mipmap.ic_volume_off_white_36dp : R.mipmap.ic_volume_up_white_36dp);
        volumeText.setText(s);
    }

    private AudioManager audioManager;

    /**
     * 通过手势的距离调节屏幕亮度
     *
     * @param scrollRatio 纵向滑动距离与控件高度之比
     */

    private void adjustBrightness(float scrollRatio) {
        // A window brightness of zero or below, including the platform's minus-one "use system
        // setting" value, becomes 0.5 as the starting point, since the real system level is not
        // read here.
        if (initialBrightness < 0) {
            initialBrightness = activity.getWindow().getAttributes().screenBrightness;

            if (initialBrightness <= 0) {
                initialBrightness = 0.5f;
            } else if (initialBrightness < 0.01f) {
                initialBrightness = 0.01f;
            }
        }

        WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
        // A full-height upward drag adds 1.0; for example start 0.5 and ratio 0.3 give 0.8, shown
        // as "80%". The lower clamp of 0.01 keeps the screen from going fully dark.
        lpa.screenBrightness = initialBrightness + scrollRatio;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }

        activity.getWindow().setAttributes(lpa);

        centerWindow.setVisibility(View.VISIBLE);
        brightnessLayout.setVisibility(View.VISIBLE);
        forwardLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.GONE);
        brightnessText.setText((int) (lpa.screenBrightness * 100) + "%");
    }

    private void updatePausePlay() {
        if (pauseButton == null)
            return;

        if (mediaPlayer.isPlaying()) {
            pauseButton.setImageResource(R.mipmap.video_pause);
        } else {
            pauseButton.setImageResource(R.mipmap.video_play);
        }
    }


    private void showReplay() {
        if (pauseButton != null) {
            pauseButton.setImageResource(R.mipmap.video_play);
        }

        // Disabling the pause button and seek bar leaves the replay button as the way to resume.
        replayLayout.setVisibility(VISIBLE);
        pauseButton.setEnabled(false);
        seekBar.setEnabled(false);
        //停止定时器
        if (progressTimer != null) {
            // Stopping polling here also drops every queued handler message, including a pending
            // gesture seek or a center-window hide.
            Log.e("MyMediaController", "########## STOP timer");
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Polls every 100 ms, after a 100 ms delay, on the Timer's own thread. Label text goes through
     * the handler for the UI thread, while the seek bar progress is set directly.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    try {
                        int progress;
                        // Skipped while paused or while the user drags, so the thumb stays where
                        // the user left it.
                        if (mediaPlayer.isPlaying() && !seeking) {
                            mediaPlayer.getDuration();
                            progress = mediaPlayer.getCurrentPosition();
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.arg1 = progress;
                            handler.sendMessage(msg);
                            seekBar.setProgress(progress);
                        }
                    } catch (Exception e) {
                        // Any exception from the player during a poll is logged and swallowed,
                        // which keeps the timer thread running for later ticks.
                        e.printStackTrace();
                    }
                }
            }
        };

        progressTimer.schedule(timerTask, 100, 100);
    }

    /**
     * Runs on finger-up for touches the detector did not consume. It resets the per-gesture volume
     * and brightness baselines so the next drag reads fresh values.
     */
    private void finishGesture() {//手势结束
        initialVolume = -1;
        initialBrightness = -1;

        // Removing a queued seek before sending a new one makes sure only one seek runs per
        // gesture.
        if (seekTarget >= 0) {//拖动播放进度
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }

        handler.removeMessages(4);
        // Any earlier hide request is removed first, so the window disappears 500 ms after the
        // most recent finger-up.
        handler.sendEmptyMessageDelayed(4, 500);
    }
    
    public boolean isReplayShowing() {
        return (replayLayout != null) && (replayLayout.getVisibility() == VISIBLE);
    }

    /**
     * Only stores the flag; the button's visibility is applied in setMediaPlayer, so this must be
     * called before it.
     */
    public boolean setMoreButtonVisible(boolean moreButtonVisible) {
        this.moreButtonVisible = moreButtonVisible;
        return this.moreButtonVisible;
    }
    
    /**
     * Also runs on detach, so leaving the screen stops playback and the progress timer.
     */
    public void stopVideo() {
        Log.e("MyMediaController", "########## stopVideo");
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            mediaPlayer.stopPlayback();
        }
        showReplay();
    }

    public void togglePlayPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pause();
            } else {
                play();
            }
        }
    }

    public void pause() {
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pauseButton.setImageResource(R.mipmap.video_play);
        }
    }

    /**
     * Re-enables the controls that showReplay and the "more" button disable, and restarts polling
     * if the timer was cancelled.
     */
    public void play() {
        if ((mediaPlayer != null) && !mediaPlayer.isPlaying()) {
            pauseButton.setEnabled(true);
            seekBar.setEnabled(true);
            mediaPlayer.start();
            pauseButton.setImageResource(R.mipmap.video_pause);
            if (progressTimer == null) {
                startProgressTimer();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                if ((bottomControls != null) && (topControls != null)) {
                    bottomControls.cancelAutoHide();
                    topControls.cancelAutoHide();
                }
                if (otherControlListener != null) {
                    otherControlListener.onBack();
                }
                break;
            case R.id.iv_fullscreen://切换全屏
                // The icon is chosen from the orientation before the host switches it, so portrait
                // shows the exit-fullscreen icon that will fit the landscape state that follows.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    fullscreenButton.setImageResource(R.mipmap.ic_fullscreen_exit_white_36dp);
                } else {
                    fullscreenButton.setImageResource(R.mipmap.ic_fullscreen_white_24dp);
                }
                if (otherControlListener != null) {
                    otherControlListener.onFullscreen();
                }
                break;
            case R.id.iv_more://更多
                if ((bottomControls != null) && (topControls != null)) {
                    bottomControls.hide();
                    topControls.hide();
                }
                // Opening "more" reuses the replay layer as a blocker: both bars hide, input is
                // disabled and playback pauses until the replay button resumes it.
                if (mediaPlayer != null) {
                    replayLayout.setVisibility(VISIBLE);
                    pauseButton.setEnabled(false);
                    seekBar.setEnabled(false);
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pauseButton.setImageResource(R.mipmap.video_play);
                    }
                    if (otherControlListener != null) {
                        otherControlListener.onMore();
                    }
                }
                break;
            case R.id.iv_pause:
                //播放、暂停按钮
                if ((bottomControls != null) && (topControls != null)) {
                    bottomControls.restartAutoHide();
                    topControls.restartAutoHide();
                }
                togglePlayPause();
                break;
            // Play or pause is decided by the player's state; when stopped or paused, play()
            // re-enables the controls and starts the timer again.
            case R.id.iv_replay:
                if (mediaPlayer != null) {
                    replayLayout.setVisibility(GONE);
                    togglePlayPause();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Tears down playback and the timer when the overlay leaves the window, so polling does
        // not continue after the view is gone.
        stopVideo();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Every view and service lookup happens here, so the fields stay null until this runs. The
        // controller layout was already added in the constructor, which is why controllerView can
        // be searched.
        formatBuilder = new StringBuilder();
        formatter = new java.util.Formatter(formatBuilder, Locale.getDefault());
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Volume gestures use this audio manager and maxVolume, so both must be set before any
        // touch reaches adjustVolume.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        backButton = (ImageView) controllerView.findViewById(R.id.iv_back);
        titleView = (TextView) controllerView.findViewById(R.id.tv_title);
        moreButton = (ImageView) controllerView.findViewById(R.id.iv_more);
        topControls = (CtrlLayout) controllerView.findViewById(R.id.ly_video_ctrl_top);

        pauseButton = (ImageView) controllerView.findViewById(R.id.iv_pause);
        currentTimeView = (TextView) controllerView.findViewById(R.id.tv_time_current);
        totalTimeView = (TextView) controllerView.findViewById(R.id.tv_time_total);
        fullscreenButton = (ImageView) controllerView.findViewById(R.id.iv_fullscreen);
        seekBar = (SeekBar) controllerView.findViewById(R.id.seekbar);
        bottomControls = (CtrlLayout) controllerView.findViewById(R.id.ly_video_ctrl_bottom);

        centerWindow = (FrameLayout) controllerView.findViewById(R.id.ly_center_win);

        volumeLayout = (LinearLayout) controllerView.findViewById(R.id.ly_volume);
        volumeIcon = (ImageView) controllerView.findViewById(R.id.iv_volume);
        volumeText = (TextView) controllerView.findViewById(R.id.tv_volume);
        brightnessLayout = (LinearLayout) controllerView.findViewById(R.id.ly_brightness);
        brightnessIcon = (ImageView) controllerView.findViewById(R.id.iv_brightness);
        brightnessText = (TextView) controllerView.findViewById(R.id.tv_brightness);
        forwardLayout = (LinearLayout) controllerView.findViewById(R.id.ly_forward);
        forwardText = (TextView) controllerView.findViewById(R.id.tv_forward);
        forwardTimeText = (TextView) controllerView.findViewById(R.id.tv_forward_2);
        forwardTotalText = (TextView) controllerView.findViewById(R.id.tv_forward_all);

        replayButton = (ImageView) controllerView.findViewById(R.id.iv_replay);
        replayLayout = (FrameLayout) controllerView.findViewById(R.id.ly_replay);

        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(this);
        }

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            // A placeholder max until onPrepared replaces it with the media duration in ms.
            seekBar.setMax(1000);
        }

        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }

        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(this);
        }

        if (replayButton != null) {
            replayButton.setOnClickListener(this);
        }

        if (topControls != null) {
            topControls.setAnimationListener(animationListener);
        }

        if (bottomControls != null) {
            bottomControls.setAnimationListener(animationListener);
        }


        gestureDetector = new GestureDetector(getContext(), new GestureListener());

        // Events the detector does not consume, such as the lift after a drag, fall through to
        // this finger-up check so the gesture can be finished.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // A tap is consumed by onSingleTapUp returning true, so a plain tap never calls
                // finishGesture.
                if (gestureDetector.onTouchEvent(event)) {
                    result = true;
                } else {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_UP:
                            finishGesture();
                            break;
                        default:
                            break;
                    }
                }

                return result;
            }
        });

        setFocusable(true);
        setClickable(true);
        setLongClickable(true);
    }

    public void setMediaControlListener(MediaControlListener mediaControlListener) {
        this.mediaControlListener = mediaControlListener;
    }

    /**
     * Must be called after inflation, since it uses pauseButton, seekBar and moreButton directly
     * and reads the player right away. It registers all three player callbacks and starts polling.
     */
    public void setMediaPlayer(PlayerControl player) {
        this.mediaPlayer = player;
        updatePausePlay();

        this.mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                if (mediaControlListener != null) {
                    mediaControlListener.onPrepared2();
                }
                int duration = mediaPlayer.getDuration();
                totalTimeView.setText(formatTime(duration));
                // From here on, seek bar progress is in ms, which the seek bar listener and the
                // timer both depend on.
                seekBar.setMax(duration);
            }
        });

        this.mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                if (mediaControlListener != null) {
                    mediaControlListener.onCompletion2();
                }
                // Fills the bar to the end, since the last timer tick may have landed short of the
                // duration.
                seekBar.setProgress((int) iMediaPlayer.getDuration());
                showReplay();
            }
        });

        this.mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                if (mediaControlListener != null) {
                    mediaControlListener.onError2();
                }
                return false;
            }
        });

        // The timer starts before preparation finishes; the isPlaying check inside it keeps it
        // idle until playback begins.
        startProgressTimer();

        if ((topControls != null) && (bottomControls != null)) {
            bottomControls.startAutoHide();
            topControls.startAutoHide();
        }

        // Applies the flag set by setMoreButtonVisible; changing the flag later has no effect
        // until this method runs again.
        if (moreButtonVisible) {
            moreButton.setVisibility(VISIBLE);
        } else {
            moreButton.setVisibility(GONE);
        }

        pauseButton.setImageResource(R.mipmap.video_pause);
    }

    public void setOtherControlListener(OtherControlListener otherControlListener) {
        this.otherControlListener = otherControlListener;
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Turns drags into seek, volume or brightness changes and taps into showing or hiding the
     * bars. Drag handling is disabled while the replay layer is visible.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean firstScroll;
        //左屏是亮度，右屏是音量
        private boolean rightSide;
         //横向手势标志
        private boolean horizontalScroll;

        @Override
        public boolean onDown(MotionEvent e) {
            firstScroll = true;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result;
            if (isReplayShowing()) {
                result = super.onScroll(e1, e2, distanceX, distanceY);
            } else {
                float oldX = e1.getX();
                float deltaY = e1.getY() - e2.getY();
                float deltaX = oldX - e2.getX();

                // Direction and side are locked on the first scroll event, so a drag that drifts
                // diagonally keeps controlling the same setting.
                if (firstScroll) {
                    horizontalScroll = (Math.abs(distanceX) >= Math.abs(distanceY));
                    rightSide = (oldX > screenWidth * 0.5f);
                    firstScroll = false;
                }

                if (horizontalScroll) {
                    // The sign is flipped so a rightward drag gives a positive ratio and seeks
                    // forward.
                    seekByScroll(-deltaX / getWidth());
                } else {
                    // deltaY is the start minus the current point, so an upward drag is positive
                    // and raises volume or brightness.
                    float percent = deltaY / getHeight();
                    if (rightSide) {
                        adjustVolume(percent);
                    } else {
                        adjustBrightness(percent);
                    }
                }

                result = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return result;
        }

        //控制栏不在动画中时，单击切换其显示状态
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps are ignored mid-animation so the two bars cannot end up out of step, one shown
            // and one hidden.
            if ((topControls != null) && !(topControls.isAnimating()) &&
                    (bottomControls != null) && !(bottomControls.isAnimating())) {
                    topControls.toggle();
                    bottomControls.toggle();
            }
            return true;
        }
    }
}
