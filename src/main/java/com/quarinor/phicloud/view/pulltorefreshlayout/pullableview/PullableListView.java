package com.quarinor.phicloud.view.pulltorefreshlayout.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.swipe.menu.SwipeMenuListView;
import com.swipemenu.widget.SwipeItemLayout;

/**
 * Swipe-menu list that a PullToRefreshLayout can pull. The layout asks canPullDown/canPullUp
 * before it takes over a vertical drag: pull-down only at the top of the list, pull-up only at
 * its bottom, and each only while enabled with setEnablePullDown/setEnablePullUp.
 */
public class PullableListView extends SwipeMenuListView {

    private boolean enablePullDown = true;
    private boolean enablePullUp = true;
    /**
     * True from the start of a pull-up load until the layout finishes it (or resetLoadState), so
     * a second load is not started while one is running.
     */
    private boolean loading = false;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnablePullDown(boolean enable) {
        this.enablePullDown = enable;
    }

    public void setEnablePullUp(boolean enable) {
        this.enablePullUp = enable;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Ends the list's pull-up load state, so the next pull at the bottom can start a new load.
     */
    public void resetLoadState() {
        loading = false;
    }

    /**
     * An empty list and a list scrolled to its first row (top edge showing) can be pulled down.
     */
    public boolean canPullDown() {
        if (!enablePullDown || !isEnabled()) {
            return false;
        }
        if (getCount() == 0) {
            return true;
        }
        if (getFirstVisiblePosition() == 0) {
            View first = getChildAt(0);
            return first == null || first.getTop() >= getPaddingTop();
        }
        return false;
    }

    /**
     * A non-empty list whose last row is fully showing can be pulled up.
     */
    public boolean canPullUp() {
        if (!enablePullUp || loading || !isEnabled()) {
            return false;
        }
        int count = getCount();
        if (count == 0) {
            return false;
        }
        if (getLastVisiblePosition() == count - 1) {
            View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
            return last != null && last.getBottom() <= getHeight() - getPaddingBottom();
        }
        return false;
    }

    /**
     * Sets the title of the second swipe-menu button (index 1, the pause/continue action of the
     * transfer lists) in the row of the given adapter position, if that row is on screen.
     */
    public void updateMenuTitle(int position, String title) {
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (!(row instanceof SwipeItemLayout)) {
            return;
        }
        LinearLayout menuView = ((SwipeItemLayout) row).getMenuView();
        if (menuView == null || menuView.getChildCount() < 2) {
            return;
        }
        View button = menuView.getChildAt(1);
        if (button instanceof TextView) {
            ((TextView) button).setText(title);
        }
    }
}
