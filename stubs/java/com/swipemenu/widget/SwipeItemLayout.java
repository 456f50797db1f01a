/*
 * Stand-in for SwipeItemLayout of the swipe-menu list library (com.swipemenu.widget), which no
 * registry serves: one row of a SwipeMenuListView, holding the adapter's content view and, just
 * right of it, a horizontal LinearLayout of menu buttons; the row's horizontal scroll offset
 * reveals the menu.
 */
package com.swipemenu.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.swipe.menu.SwipeMenu;

public class SwipeItemLayout extends ViewGroup {
    private View contentView;
    private final LinearLayout menuView;
    private SwipeMenu menu;
    private int position;
    private ValueAnimator animator;

    public SwipeItemLayout(Context context, View contentView) {
        super(context);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        addView(menuView);
        setContentView(contentView);
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        if (view != null) {
            addView(view, 0);
        }
    }

    /** The menu buttons (TextViews), in the order the menu items were added. */
    public LinearLayout getMenuView() {
        return menuView;
    }

    public SwipeMenu getSwipeMenu() {
        return menu;
    }

    public void setSwipeMenu(SwipeMenu menu) {
        this.menu = menu;
    }

    /** Adapter position the row currently shows. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** Total width of the menu buttons in px. */
    public int getMenuWidth() {
        int width = 0;
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View button = menuView.getChildAt(i);
            if (button.getVisibility() != GONE && button.getLayoutParams() != null) {
                width += Math.max(0, button.getLayoutParams().width);
            }
        }
        return width;
    }

    public int getOffset() {
        return getScrollX();
    }

    /** Shows the menu up to offset px (0 = closed, getMenuWidth() = fully open). */
    public void setOffset(int offset) {
        cancelAnimation();
        scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
    }

    public void smoothOpen() {
        animateTo(getMenuWidth());
    }

    public void smoothClose() {
        animateTo(0);
    }

    /** Closes at once, without animation. */
    public void close() {
        cancelAnimation();
        scrollTo(0, 0);
    }

    private void animateTo(int target) {
        cancelAnimation();
        if (getScrollX() == target) {
            return;
        }
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (contentView != null && contentView.getVisibility() != GONE) {
            LayoutParams lp = contentView.getLayoutParams();
            int childHeightSpec = lp != null
                    ? getChildMeasureSpec(heightMeasureSpec, 0, lp.height)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            height = contentView.getMeasuredHeight();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (contentView != null) {
            contentView.layout(0, 0, width, height);
        }
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
    }
}
