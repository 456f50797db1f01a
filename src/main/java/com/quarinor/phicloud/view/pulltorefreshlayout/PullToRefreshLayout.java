/*
 * Pull-to-refresh layout driven by one state field (INIT, RELEASE_TO_REFRESH, REFRESHING,
 * RELEASE_TO_LOAD, LOADING, DONE) and two offsets, pullDownY and pullUpY. onInterceptTouchEvent
 * decides when a vertical drag belongs to this layout; onTouchEvent then moves the offsets and
 * flips between INIT and the release states as the header or footer height is crossed. onRelease
 * starts the refresh or load, calls the listener and starts settle, which animates the offsets
 * toward where the state holds them, one posted step per frame. onLayout places the content at the
 * summed offset with the header above and the footer below. The finish methods switch to DONE and
 * post hideRunnable, which returns to INIT and lets the content slide back.
 */
package com.quarinor.phicloud.view.pulltorefreshlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;
import com.quarinor.phicloud.util.FileUtil;

/**
 * Pull-to-refresh container. It holds one content child from XML (a PullableListView, or a view
 * that contains one) and adds its own header above it and footer below it.
 * <p>
 * Dragging down on the list while it shows its first row moves the content down; released past
 * the header height it starts a refresh (OnRefreshListener.onRefresh) and keeps the header showing
 * until refreshFinish. Dragging up while the list shows its last row does the same with the
 * footer: onLoadMore, then finishLoading. The result code passed to either finish method is shown
 * for a moment before the header or footer slides away.
 */
public class PullToRefreshLayout extends ViewGroup {

    /** Result codes of refreshFinish / finishLoading. */
    private static final int SUCCEED = 0;
    /**
     * Codes other than SUCCEED and NO_MORE, such as 1, show the fail text.
     */
    private static final int NO_MORE = 2;

    /**
     * Refresh and load never run together: a drag down is refused while loading and a drag up
     * while refreshing, and both are refused while a result is shown.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /** Finger movement is divided by this, so the content follows the finger at half speed. */
    private static final float DRAG_RATIO = 2f;
    /** How long a finish result stays on screen before the header/footer goes away. */
    private static final int RESULT_SHOW_MS = 800;
    /**
     * About one 60 Hz frame between settle steps.
     */
    private static final int SETTLE_FRAME_MS = 16;

    public interface OnRefreshListener {
        /** Pull-down released past the header: reload, then call refreshFinish. */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /** Pull-up released past the footer: load the next page, then call finishLoading. */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * Without a listener a release finishes at once with SUCCEED.
     */
    private OnRefreshListener listener;
    private int state = INIT;

    private LinearLayout headerView;
    private ProgressBar headerProgress;
    private TextView headerText;
    private LinearLayout footerView;
    private ProgressBar footerProgress;
    private TextView footerText;
    private PullableListView pullableView;

    /** Offset of the content: > 0 while pulled down, < 0 while pulled up. */
    private float pullDownY = 0;
    /**
     * Offset while pulled up, kept between minus the layout height and 0; onLayout adds it to
     * pullDownY.
     */
    private float pullUpY = 0;

    /**
     * Pixels a finger must travel before a drag is recognised.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Y of the previous event of the drag; each move adds half the change since this value.
     */
    private float lastY;
    /**
     * While true, onInterceptTouchEvent returns true, so the child gets ACTION_CANCEL and further
     * events of the gesture come to onTouchEvent.
     */
    private boolean dragging;
    /** Direction of the current drag: 1 down (header), -1 up (footer), 0 none. */
    private int dragDirection;

    /**
     * Reposts itself each frame while settleStep reports movement; removing it stops the animation
     * where it is.
     */
    private final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            if (settleStep()) {
                postDelayed(this, SETTLE_FRAME_MS);
            }
        }
    };

    /**
     * Runs RESULT_SHOW_MS after a finish: INIT resets both indicator texts, and the content slides
     * home unless a finger holds it, in which case the coming release settles it.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            changeState(INIT);
            if (!dragging) {
                settle();
            }
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Platform slop for this device's density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = createIndicator(context);
        // createIndicator adds the spinner first and the text second, which these index lookups
        // depend on.
        headerProgress = (ProgressBar) headerView.getChildAt(0);
        headerText = (TextView) headerView.getChildAt(1);
        footerView = createIndicator(context);
        footerProgress = (ProgressBar) footerView.getChildAt(0);
        footerText = (TextView) footerView.getChildAt(1);
        // -1 hits the default branch, writing the idle texts without touching state.
        updateIndicators(-1);
    }

    private LinearLayout createIndicator(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        // The release thresholds and the held positions use the indicator's measured height, so
        // this minimum is how far the content must be pulled.
        layout.setMinimumHeight(FileUtil.dpToPx(getContext(), 60));
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(FileUtil.dpToPx(getContext(), 20), FileUtil.dpToPx(getContext(), 20));
        progressParams.rightMargin = FileUtil.dpToPx(getContext(), 8);
        progress.setVisibility(GONE);
        layout.addView(progress, progressParams);
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(Color.GRAY);
        layout.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every layout that holds one puts a PullableListView in it as its only child.
        if (getChildCount() > 0) {
            // The first XML child must itself be a PullableListView; the cast throws for any other
            // view.
            pullableView = (PullableListView) getChildAt(0);
        }
        // Added after the lookup above so child 0 was still the XML content; the header goes first
        // and the footer last, and onLayout skips both when placing content.
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Ends a pull-down refresh with a result code (SUCCEED 0, fail 1 or NO_MORE 2). Does nothing when no
     * refresh is running.
     */
    public void refreshFinish(int result) {
        // Late or repeated calls are ignored, so a result after the user has dragged elsewhere
        // changes nothing.
        if (state != REFRESHING) {
            return;
        }
        showResult(headerProgress, headerText, result, "刷新成功", "刷新失败");
    }

    /**
     * Ends a pull-up load with a result code (SUCCEED 0, fail 1 or NO_MORE 2). Does nothing when no load
     * is running.
     */
    public void finishLoading(int result) {
        if (state != LOADING) {
            return;
        }
        // Matches setLoading(true) made on release, before the result is shown.
        if (pullableView != null) {
            pullableView.resetLoadState();
        }
        showResult(footerProgress, footerText, result, "加载成功", "加载失败");
    }

    /**
     * DONE keeps the result text, since updateIndicators leaves DONE alone, and keeps the content
     * held by settleStep's DONE targets until hideRunnable runs.
     */
    private void showResult(ProgressBar progress, TextView text, int result, String succeed, String fail) {
        changeState(DONE);
        progress.setVisibility(GONE);
        if (result == SUCCEED) {
            text.setText(succeed);
        } else if (result == NO_MORE) {
            text.setText("没有更多数据了");
        } else {
            text.setText(fail);
        }
        // Removing first restarts the timer, so two quick finishes give one hide, RESULT_SHOW_MS
        // after the last.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, RESULT_SHOW_MS);
    }

    /**
     * Stops pending animations and timers; called from the owner's onDestroy.
     */
    public void release() {
        // Without this a posted step could still run after the owner is gone.
        removeCallbacks(settleRunnable);
        removeCallbacks(hideRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending steps and hides; onAttachedToWindow restarts the hide if a result was up.
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without the reposted hide the state would stay DONE, and DONE refuses every new drag.
        if (state == DONE) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, RESULT_SHOW_MS);
        }
    }

    private void changeState(int newState) {
        state = newState;
        updateIndicators(newState);
    }

    /**
     * Only changes texts and spinners; INIT and -1 reset both indicators, while DONE keeps
     * whatever showResult wrote.
     */
    private void updateIndicators(int newState) {
        switch (newState) {
            case RELEASE_TO_REFRESH:
                headerText.setText("释放立即刷新");
                break;
            case REFRESHING:
                headerProgress.setVisibility(VISIBLE);
                headerText.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                footerText.setText("释放立即加载");
                break;
            case LOADING:
                footerProgress.setVisibility(VISIBLE);
                footerText.setText("正在加载...");
                break;
            case DONE:
                break;
            default:
                headerProgress.setVisibility(GONE);
                headerText.setText("下拉刷新");
                footerProgress.setVisibility(GONE);
                footerText.setText("上拉加载更多");
                break;
        }
    }

    /**
     * False without a content list, so no drag can start.
     */
    private boolean canPullDown() {
        return pullableView != null && pullableView.canPullDown();
    }

    private boolean canPullUp() {
        return pullableView != null && pullableView.canPullUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                dragDirection = 0;
                // Catching the content while it is still moving back takes over at once.
                if ((pullDownY > 0 && state != REFRESHING) || (pullUpY < 0 && state != LOADING)) {
                    // Content held by a running refresh or load is not grabbed, so a tap still
                    // reaches the list; any other displaced content is taken at once, following
                    // whichever offset is non-zero.
                    removeCallbacks(settleRunnable);
                    dragDirection = pullDownY > 0 ? 1 : -1;
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = ev.getY() - downY;
                    float dx = ev.getX() - downX;
                    // The move must pass the slop and be more vertical than horizontal, so
                    // sideways swipes stay with the child.
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                        // Down only when the list allows it at its top edge and no load or shown
                        // result is in progress; up is the mirror case at the bottom.
                        if (dy > 0 && state != LOADING && state != DONE && canPullDown()) {
                            dragDirection = 1;
                            dragging = true;
                        } else if (dy < 0 && state != REFRESHING && state != DONE && canPullUp()) {
                            dragDirection = -1;
                            dragging = true;
                        }
                        if (dragging) {
                            // Restarting lastY here keeps the distance used to pass the slop from
                            // jumping the content.
                            lastY = ev.getY();
                            removeCallbacks(settleRunnable);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    onRelease();
                }
                dragging = false;
                break;
        }
        // Returning true from here on steals the rest of the gesture from the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the touch (e.g. an empty content view): follow it from here.
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                // Keeps the direction of a grab made during interception.
                if (!dragging) {
                    dragDirection = 0;
                }
                // Taking ACTION_DOWN is what makes later events of the gesture arrive here.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Moves read pointer 0; lastY is resynced when a second finger goes down or up.
                lastY = ev.getY(0);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Here no horizontal check is made, only the slop distance.
                if (!dragging) {
                    float dy = ev.getY() - downY;
                    if (Math.abs(dy) > touchSlop) {
                        if (dy > 0 && state != LOADING && state != DONE && canPullDown()) {
                            dragDirection = 1;
                            dragging = true;
                        } else if (dy < 0 && state != REFRESHING && state != DONE && canPullUp()) {
                            dragDirection = -1;
                            dragging = true;
                        }
                        // Updated even when the drag was refused, so a later start measures from
                        // this point.
                        lastY = ev.getY();
                    }
                    return true;
                }
                // Half the finger travel: a 100 px move adds 50 px of offset.
                float delta = (ev.getY(0) - lastY) / DRAG_RATIO;
                lastY = ev.getY(0);
                if (dragDirection > 0) {
                    // Clamped between 0 and the layout's height; with a 180 px header the finger
                    // must travel 360 px to reach release.
                    pullDownY = Math.max(0, Math.min(getMeasuredHeight(), pullDownY + delta));
                    // Crossing the header height flips INIT and RELEASE_TO_REFRESH both ways;
                    // REFRESHING and DONE stay as they are while dragged.
                    if (state == INIT && pullDownY >= headerView.getMeasuredHeight()) {
                        changeState(RELEASE_TO_REFRESH);
                    } else if (state == RELEASE_TO_REFRESH && pullDownY < headerView.getMeasuredHeight()) {
                        changeState(INIT);
                    }
                } else if (dragDirection < 0) {
                    pullUpY = Math.min(0, Math.max(-getMeasuredHeight(), pullUpY + delta));
                    if (state == INIT && -pullUpY >= footerView.getMeasuredHeight()) {
                        changeState(RELEASE_TO_LOAD);
                    } else if (state == RELEASE_TO_LOAD && -pullUpY < footerView.getMeasuredHeight()) {
                        changeState(INIT);
                    }
                }
                // onLayout reads the offsets, so a new layout pass moves the content.
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    onRelease();
                }
                dragging = false;
                return true;
        }
        return true;
    }

    /**
     * A release past the threshold becomes REFRESHING or LOADING before settle runs, so the
     * animation targets the held position; other releases just settle.
     */
    private void onRelease() {
        dragDirection = 0;
        if (state == RELEASE_TO_REFRESH) {
            changeState(REFRESHING);
            // settle only posts, so the listener call below runs before the first animation step.
            settle();
            if (listener != null) {
                listener.onRefresh(this);
            } else {
                refreshFinish(SUCCEED);
            }
        } else if (state == RELEASE_TO_LOAD) {
            changeState(LOADING);
            if (pullableView != null) {
                pullableView.setLoading(true);
            }
            settle();
            if (listener != null) {
                listener.onLoadMore(this);
            } else {
                finishLoading(SUCCEED);
            }
        } else {
            settle();
        }
    }

    /** Moves the content back to where the current state keeps it. */
    private void settle() {
        // Removing first keeps a single runnable chain, so steps never double up per frame.
        removeCallbacks(settleRunnable);
        post(settleRunnable);
    }

    /** One animation frame; returns true while the content is still moving. */
    private boolean settleStep() {
        // Held at the header height while refreshing or showing a refresh result, at minus the
        // footer height while loading or showing a load result, and at 0 otherwise.
        float downTarget = state == REFRESHING || (state == DONE && pullDownY > 0)
                ? headerView.getMeasuredHeight() : 0;
        float upTarget = state == LOADING || (state == DONE && pullUpY < 0)
                ? -footerView.getMeasuredHeight() : 0;
        if (state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
            // A release that was not far enough goes back to the start.
            changeState(INIT);
            downTarget = 0;
            upTarget = 0;
        }
        pullDownY = approach(pullDownY, downTarget);
        pullUpY = approach(pullUpY, upTarget);
        requestLayout();
        // True keeps settleRunnable reposting; both offsets must reach their targets exactly,
        // which approach guarantees by snapping.
        return pullDownY != downTarget || pullUpY != upTarget;
    }

    /**
     * Closes a third of the gap per step and snaps once the step is under 2 px: from 180 to 0 it
     * goes 120, 80, 53.3, 35.6, 23.7, 15.8, 10.5, 7.0, 4.7, then 0, ten frames in all.
     */
    private float approach(float value, float target) {
        float step = (target - value) / 3f;
        if (Math.abs(step) < 2f) {
            return target;
        }
        return value + step;
    }

    /**
     * Header and footer get the inner width and their natural height; the content gets the inner
     * size exactly unless the parent left that dimension unspecified. The layout's own size is the
     * content's size plus padding, resolved against the specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Padding larger than the view gives 0 instead of a negative size.
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int contentHeight = 0;
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == headerView || child == footerView) {
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                int widthMode = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                        ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY;
                int heightMode = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                        ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY;
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, widthMode),
                        MeasureSpec.makeMeasureSpec(innerHeight, heightMode));
                contentWidth = Math.max(contentWidth, child.getMeasuredWidth());
                contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // One offset moves everything: pulled down 90 px, the content top sits at paddingTop + 90
        // and the header ends right above it.
        int offset = (int) (pullDownY + pullUpY);
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        // Used for the footer when there is no visible content child: the bottom of the padded
        // area, shifted by the offset.
        int contentBottom = top + getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView || child == footerView || child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            contentBottom = top + child.getMeasuredHeight();
        }
        // The header fills the band ending at the content's top, so at rest it lies above the
        // layout's top edge.
        headerView.layout(left, top - headerView.getMeasuredHeight(),
                left + headerView.getMeasuredWidth(), top);
        // The footer starts at the content's bottom, so it shows only once the content is pulled
        // up.
        footerView.layout(left, contentBottom,
                left + footerView.getMeasuredWidth(), contentBottom + footerView.getMeasuredHeight());
    }
}
