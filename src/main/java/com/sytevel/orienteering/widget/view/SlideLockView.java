/*
 * Keeps the drag distance in thumbOffset. The touch events set it and onDraw reads it to place the
 * thumb, whose radius and travel both come from the current size and padding. A drag starts only
 * on the thumb and follows the finger horizontally within the track. However it ends, by reaching
 * the right end, lifting or cancelling, the offset goes back to zero.
 */
package com.sytevel.orienteering.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: a round thumb on a rounded track. Dragging the thumb to the right end fires
 * OnLockListener.onOpenLockSuccess and puts the thumb back at the start; letting go earlier just
 * puts it back.
 */
public class SlideLockView extends View {
    private static final String HINT_TEXT = "滑动解锁";
    /**
     * Height used when the layout does not fix one.
     */
    private static final float DEFAULT_HEIGHT_DP = 56f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    private OnLockListener mLockListener;

    /**
     * Distance the thumb has been dragged from its start position, in pixels.
     */
    private float thumbOffset = 0;
    private float downX;
    private boolean isDragging = false;

    public SlideLockView(Context context) {
        super(context);
        init();
    }

    public SlideLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackPaint.setColor(0x66FFFFFF);
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public void setmLockListener(OnLockListener lockListener) {
        this.mLockListener = lockListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For wrap_content, resolveSize gives 56 dp, limited by any at-most bound; when an exact
        // size is given, it uses that.
        int defaultHeight = (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    private float getThumbRadius() {
        // Half the padded height, so the thumb fills the track's height and matches the track's
        // rounded ends.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * How far the thumb can travel: the track width less the thumb's diameter.
     */
    private float getMaxOffset() {
        // Example: 400 px wide and 56 px tall with no padding gives radius 28 and a travel of 344
        // px.
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * getThumbRadius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getThumbRadius();
        trackRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this baseline centres the text's glyph box on the track.
        float textY = trackRect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(HINT_TEXT, trackRect.centerX(), textY, textPaint);

        canvas.drawCircle(getPaddingLeft() + radius + thumbOffset, trackRect.centerY(), radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a drag.
                float thumbLeft = getPaddingLeft() + thumbOffset;
                // Only x is tested, so a touch anywhere in the thumb's column counts.
                isDragging = event.getX() >= thumbLeft && event.getX() <= thumbLeft + 2 * getThumbRadius();
                downX = event.getX();
                // Returning false on a miss means the rest of this gesture is not delivered to
                // this view.
                return isDragging;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    float maxOffset = getMaxOffset();
                    // The offset follows the finger's distance from the down point, clamped to the
                    // track. With a travel of 344, a move 400 px to the right gives 344.
                    thumbOffset = Math.max(0, Math.min(maxOffset, event.getX() - downX));
                    if (thumbOffset >= maxOffset) {
                        // Clearing isDragging makes the rest of the gesture's moves do nothing, so
                        // the listener fires at most once per drag.
                        isDragging = false;
                        thumbOffset = 0;
                        invalidate();
                        if (mLockListener != null) {
                            mLockListener.onOpenLockSuccess();
                        }
                    } else {
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                thumbOffset = 0;
                invalidate();
                return true;
        }
        // Any other action goes to View's default handling.
        return super.onTouchEvent(event);
    }

    public interface OnLockListener {
        void onOpenLockSuccess();
    }
}
