/*
 * Draws a stroked full circle as the track and, once progress is above zero, an arc over it whose
 * sweep is progress as a share of 360 degrees. Both paints get one stroke width in init. onDraw
 * works out the ring from the current size and padding on every draw, so no layout callback is
 * needed. The setters only change a paint or the clamped value, then call invalidate.
 */
package com.sytevel.orienteering.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress from 0 to 100, drawn clockwise from twelve o'clock over a full-circle
 * track. setBackgroundColor tints the track instead of filling the view.
 */
public class CircleProgressBar extends View {
    private static final float STROKE_WIDTH_DP = 4f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    private float progress = 0;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Converted from dp to pixels once, so a density of 2 gives an 8 px stroke.
        float strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Round caps give the progress arc rounded ends.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(float progress) {
        // Example: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgress(long progress) {
        setProgress((float) progress);
    }

    /**
     * Colour of the progress arc.
     */
    public void setColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * Colour of the ring track under the arc; the view itself keeps no background.
     */
    @Override
    public void setBackgroundColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the path, so the radius is pulled in by half the stroke to keep
        // it inside the content area: 100x100 content with an 8 px stroke gives radius 46.
        float half = progressPaint.getStrokeWidth() / 2;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(contentWidth, contentHeight) / 2f - half;
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawCircle(cx, cy, radius, trackPaint);
        if (progress > 0) {
            // A start of -90 degrees puts the arc's start at the top, so progress 25 sweeps 90
            // degrees and ends at three o'clock.
            canvas.drawArc(ringRect, -90, 360 * progress / 100, false, progressPaint);
        }
    }
}
