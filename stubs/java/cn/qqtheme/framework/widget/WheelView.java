// Stand-in for WheelPicker's WheelView (cn.qqtheme.framework.widget; not served here): a
// single-column picker that scrolls through a list of items.
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows five rows of a list with the selected item in the middle, between two divider lines. Each
 * item is shown by its toString. Dragging or flinging scrolls the list; it always comes to rest
 * on one item, and if that item differs from the last selected one the listener is told.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int TEXT_SIZE_SP = 16;
    private static final int SNAP_DURATION_MS = 200;
    private static final int COLOR_SELECTED = 0xFF0288CE;
    private static final int COLOR_NORMAL = 0xFF999999;

    private List<?> items = new ArrayList<>();
    private int selectedIndex = 0;
    private OnItemSelectListener onItemSelectListener;
    private DividerConfig dividerConfig = new DividerConfig();

    private final int itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    /** Scroll position in pixels: item i is in the middle when this is i * itemHeight. */
    private int scrollPos = 0;
    private float lastY;
    /** Steps a fling or snap frame by frame; at its end the item in the middle is selected. */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollPos = scroller.getCurrY();
                invalidate();
                postOnAnimation(this);
            } else {
                select(middleIndex());
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setStrokeWidth(Math.max(1, itemHeight / 40));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setItems(List<?> items) {
        setItems(items, 0);
    }

    /**
     * Replaces the items and shows selectedIndex in the middle (clamped into the list). The
     * listener is not called.
     */
    public void setItems(List<?> items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(selectedIndex, items.size() - 1));
        stopSettling();
        scrollPos = this.selectedIndex * itemHeight;
        invalidate();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    public void setDividerConfig(DividerConfig config) {
        dividerConfig = config;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int middle = middleIndex();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < items.size(); i++) {
            int y = centerY + i * itemHeight - scrollPos;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            textPaint.setColor(i == middle ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawText(String.valueOf(items.get(i)), centerX, y + baselineShift, textPaint);
        }
        // The ratio is the share of the width left blank, half on each side.
        float inset = getWidth() * dividerConfig.ratio / 2;
        dividerPaint.setColor(COLOR_SELECTED);
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(inset, top, getWidth() - inset, top, dividerPaint);
        canvas.drawLine(inset, bottom, getWidth() - inset, bottom, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopSettling();
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - lastY);
                // Keeps the fraction for the next move.
                lastY += dy;
                scrollPos = clamp(scrollPos - dy);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, scrollPos, 0, -velocity, 0, 0, 0, maxScrollPos());
                    // Stop the fling exactly on an item.
                    scroller.setFinalY(Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight);
                } else {
                    scroller.startScroll(0, scrollPos, 0, middleIndex() * itemHeight - scrollPos, SNAP_DURATION_MS);
                }
                postOnAnimation(settleStep);
                break;
        }
        return true;
    }

    private void stopSettling() {
        scroller.forceFinished(true);
        removeCallbacks(settleStep);
    }

    /**
     * Rests on index and tells the listener when it differs from the last selected item.
     */
    private void select(int index) {
        scrollPos = index * itemHeight;
        invalidate();
        if (index != selectedIndex && !items.isEmpty()) {
            selectedIndex = index;
            if (onItemSelectListener != null) {
                onItemSelectListener.onSelected(index);
            }
        }
    }

    private int middleIndex() {
        return Math.round(scrollPos / (float) itemHeight);
    }

    private int maxScrollPos() {
        return Math.max(0, items.size() - 1) * itemHeight;
    }

    private int clamp(int pos) {
        return Math.max(0, Math.min(pos, maxScrollPos()));
    }

    /**
     * Called with the index of the item the wheel came to rest on.
     */
    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    /**
     * Look of the two lines around the selected row.
     */
    public static class DividerConfig {
        private float ratio = 0.1f;

        /**
         * Share of the width (0 to 1) left blank beside the lines; 0 draws them full width.
         */
        public void setRatio(float ratio) {
            this.ratio = ratio;
        }
    }
}
