/*
 * Draws one bar per value in equal slots across the padded width, with each title centred above
 * its bar, and lets a tap choose the selected bar. The three lists are matched by index: dataList
 * sets how many slots there are, while topTextList and keys are read only where they have an entry
 * at that index. The selected bar and its title draw opaque white and the others translucent.
 */
package com.sytevel.orienteering.widget.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Vertical bar chart with one bar per period and the period's title above its bar. Bar heights are
 * value / max of the chart height. The bars share the width equally; tapping one selects it and
 * reports its key.
 */
public class BarView extends View {
    private static final float DEFAULT_HEIGHT_DP = 160f;
    // Drawn on the green record header, so the bars and titles are white.
    private static final int BAR_COLOR = 0x66FFFFFF;
    private static final int BAR_COLOR_SELECTED = 0xFFFFFFFF;
    private static final int TEXT_COLOR = 0x99FFFFFF;
    private static final int TEXT_COLOR_SELECTED = 0xFFFFFFFF;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final float density;

    private ArrayList<String> topTextList = new ArrayList<>();
    private ArrayList<Integer> dataList = new ArrayList<>();
    private ArrayList<String> keys = new ArrayList<>();
    /**
     * Value that reaches the full chart height; larger values are clamped to it, and 0 or less
     * draws every bar at zero height.
     */
    private int max;
    private int selectedIndex = 0;

    private ActionListener actionListener;

    public BarView(Context context) {
        this(context, null);
    }

    public BarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Titles drawn above the bars, in bar order.
     */
    public void setTopTextList(ArrayList<String> topTextList) {
        this.topTextList = topTextList;
        invalidate();
    }

    /**
     * Bar values and the value that fills the whole chart height. New data selects the first bar.
     */
    public void setDataList(ArrayList<Integer> dataList, int max) {
        this.dataList = dataList;
        this.max = max;
        selectedIndex = 0;
        invalidate();
    }

    /**
     * Keys reported by onBarSelected, in bar order.
     */
    public void setKeys(ArrayList<String> keys) {
        this.keys = keys;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 160dp unless the parent's spec forces an exact size or a smaller bound; width
        // takes the size the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
    }

    private float getSlotWidth() {
        // Divides by the bar count, so callers skip the empty case: onDraw returns early, and
        // ACTION_DOWN declines the gesture so no ACTION_UP follows.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) dataList.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList.isEmpty()) {
            return;
        }
        float slot = getSlotWidth();
        // Half a slot, capped at 24dp: 360px wide, no padding, 6 bars and density 2 give slot 60
        // and bar width min(30, 48) = 30.
        float barWidth = Math.min(slot * 0.5f, 24 * density);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textGap = 4 * density;
        float textHeight = fm.descent - fm.ascent;
        float bottom = getHeight() - getPaddingBottom();
        // The tallest bar still leaves room for its title above it.
        float chartHeight = bottom - getPaddingTop() - textHeight - textGap;

        for (int i = 0; i < dataList.size(); i++) {
            boolean selected = i == selectedIndex;
            float centerX = getPaddingLeft() + slot * i + slot / 2;
            Integer value = dataList.get(i);
            // Example: chartHeight 280, value 30 and max 60 give 140; a null value or a max of 0
            // gives a zero-height bar whose title still sits just above the bottom.
            float barHeight = (max > 0 && value != null) ? chartHeight * Math.min(1f, value / (float) max) : 0;
            barRect.set(centerX - barWidth / 2, bottom - barHeight, centerX + barWidth / 2, bottom);
            barPaint.setColor(selected ? BAR_COLOR_SELECTED : BAR_COLOR);
            canvas.drawRect(barRect, barPaint);

            if (i < topTextList.size()) {
                textPaint.setColor(selected ? TEXT_COLOR_SELECTED : TEXT_COLOR);
                // Offsetting the baseline by descent puts the bottom of the text textGap above the
                // bar top.
                canvas.drawText(topTextList.get(i), centerX, barRect.top - textGap - fm.descent, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return !dataList.isEmpty();
            case MotionEvent.ACTION_UP:
                // Truncation maps x to a slot: x 130 with slot 60 gives index 2.
                int index = (int) ((event.getX() - getPaddingLeft()) / getSlotWidth());
                if (index >= 0 && index < dataList.size()) {
                    selectedIndex = index;
                    invalidate();
                    // The bar is selected even when keys has no entry for it; only the callback is
                    // skipped.
                    if (actionListener != null && index < keys.size()) {
                        actionListener.onBarSelected(keys.get(index));
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface ActionListener {
        void onBarSelected(String key);
    }
}
