// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout; not served here): pull down to
// refresh and drag up to load more around one scrolling child.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds the children with the ids swipe_refresh_header, swipe_target and swipe_load_more_footer.
 * The target fills the layout, the header waits above it and the footer below it, both clipped
 * out of sight. Pulling the target down while it is at its top moves all three down and shows the
 * header; letting go once the header is fully shown starts a refresh. Dragging up while the target
 * is at its end does the same with the footer and a load more. The header or footer stays shown
 * until setRefreshing(false) or setLoadingMore(false).
 */
public class SwipeToLoadLayout extends ViewGroup {
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;
    /** Distance used when the header or footer is missing or has no height, in dp. */
    private static final int DEFAULT_DISTANCE_DP = 64;
    /** The children move half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;

    private View headerView;
    private View targetView;
    private View footerView;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    private final int touchSlop;
    private final int defaultDistance;
    private int status = STATUS_DEFAULT;
    /** How far the children are moved: positive shows the header, negative the footer. */
    private int offset = 0;
    private float downY;
    private float lastY;
    private boolean dragging = false;
    /** True while dragging down towards a refresh, false while dragging up towards a load more. */
    private boolean draggingDown;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultDistance = (int) (DEFAULT_DISTANCE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * true shows the header and calls onRefresh; false hides the header when a refresh is shown.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (status != STATUS_REFRESHING) {
                status = STATUS_REFRESHING;
                moveTo(refreshDistance());
                onRefreshListener.onRefresh();
            }
        } else if (status == STATUS_REFRESHING) {
            status = STATUS_DEFAULT;
            moveTo(0);
        }
    }

    /**
     * true shows the footer and calls onLoadMore; false hides the footer when a load more is shown.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (status != STATUS_LOADING_MORE) {
                status = STATUS_LOADING_MORE;
                moveTo(-loadMoreDistance());
                onLoadMoreListener.onLoadMore();
            }
        } else if (status == STATUS_LOADING_MORE) {
            status = STATUS_DEFAULT;
            moveTo(0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The app's R is not visible from here, so the ids are looked up by name.
        headerView = findChildByIdName("swipe_refresh_header");
        targetView = findChildByIdName("swipe_target");
        footerView = findChildByIdName("swipe_load_more_footer");
    }

    private View findChildByIdName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView || child == footerView) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int bottom = getMeasuredHeight() - getPaddingBottom() + offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child == headerView) {
                child.layout(left, top - h, left + w, top);
            } else if (child == footerView) {
                child.layout(left, bottom, left + w, bottom + h);
            } else {
                child.layout(left, top, left + w, top + h);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(ev.getY());
                } else {
                    int moved = offset + (int) ((ev.getY() - lastY) * DRAG_RATE);
                    lastY = ev.getY();
                    if (draggingDown) {
                        moveTo(Math.max(0, Math.min(moved, 2 * refreshDistance())));
                    } else {
                        moveTo(Math.min(0, Math.max(moved, -2 * loadMoreDistance())));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Starts a drag once the finger has moved past the touch slop towards a side that has a
     * listener and where the target cannot scroll any further.
     */
    private void checkDragStart(float y) {
        if (dragging || status != STATUS_DEFAULT || targetView == null) {
            return;
        }
        float dy = y - downY;
        if (dy > touchSlop && onRefreshListener != null && !targetView.canScrollVertically(-1)) {
            draggingDown = true;
        } else if (dy < -touchSlop && onLoadMoreListener != null && !targetView.canScrollVertically(1)) {
            draggingDown = false;
        } else {
            return;
        }
        dragging = true;
        lastY = y;
    }

    private void release() {
        if (draggingDown && offset >= refreshDistance()) {
            setRefreshing(true);
        } else if (!draggingDown && -offset >= loadMoreDistance()) {
            setLoadingMore(true);
        } else {
            moveTo(0);
        }
    }

    private int refreshDistance() {
        return headerView != null && headerView.getMeasuredHeight() > 0
                ? headerView.getMeasuredHeight() : defaultDistance;
    }

    private int loadMoreDistance() {
        return footerView != null && footerView.getMeasuredHeight() > 0
                ? footerView.getMeasuredHeight() : defaultDistance;
    }

    /**
     * Moves every child so that they sit newOffset below their resting place.
     */
    private void moveTo(int newOffset) {
        int delta = newOffset - offset;
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
    }
}
