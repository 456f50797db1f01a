package com.quarinor.phicloud.ijkplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 播放器控制栏
 * <p>
 * Control bar of the video screen that hides itself. startAutoHide hides it after a few seconds;
 * toggle shows or hides it at once. A bar in the upper half of its parent slides up and out, one
 * in the lower half slides down and out, fading as it goes. The AnimationListener hears each
 * show/hide animation start and end.
 */
public class CtrlLayout extends LinearLayout {

    public interface AnimationListener {
        void onAnimationStart();

        /**
         * @param show true after a show animation, false after a hide animation
         */
        void onAnimationEnd(boolean show);
    }

    private static final long AUTO_HIDE_DELAY = 3000;
    private static final long ANIMATION_DURATION = 300;

    private AnimationListener animationListener;
    private boolean animating;
    private boolean shown = true;

    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public CtrlLayout(Context context) {
        super(context);
    }

    public CtrlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationListener(AnimationListener listener) {
        this.animationListener = listener;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAutoHide() {
        removeCallbacks(autoHideRunnable);
        postDelayed(autoHideRunnable, AUTO_HIDE_DELAY);
    }

    public void cancelAutoHide() {
        removeCallbacks(autoHideRunnable);
    }

    /**
     * Starts the hide countdown again from its full length, e.g. after a button tap.
     */
    public void restartAutoHide() {
        startAutoHide();
    }

    public void toggle() {
        if (shown) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        cancelAutoHide();
        if (shown) {
            return;
        }
        shown = true;
        setVisibility(VISIBLE);
        animateTo(0, 1f, true);
    }

    public void hide() {
        cancelAutoHide();
        if (!shown) {
            return;
        }
        shown = false;
        animateTo(slideDistance(), 0f, false);
    }

    private float slideDistance() {
        View parent = (View) getParent();
        boolean upperHalf = parent == null || getTop() + getHeight() / 2 < parent.getHeight() / 2;
        return upperHalf ? -getHeight() : getHeight();
    }

    private void animateTo(float translationY, float alpha, final boolean show) {
        animate().cancel();
        animating = true;
        if (animationListener != null) {
            animationListener.onAnimationStart();
        }
        animate().translationY(translationY).alpha(alpha).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (cancelled) {
                            return;
                        }
                        animating = false;
                        if (!show) {
                            setVisibility(INVISIBLE);
                        }
                        if (animationListener != null) {
                            animationListener.onAnimationEnd(show);
                        }
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAutoHide();
        animate().cancel();
        super.onDetachedFromWindow();
    }
}
