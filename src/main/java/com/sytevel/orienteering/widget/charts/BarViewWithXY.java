/*
 * Lays out a horizontal axis above a row of labels, splits the padded width into equal slots, and
 * draws a green bar and a label centred in each. Bars scale each section's value against max and
 * stay between the top padding and the axis. The two lists may differ in length: there is a slot
 * for every entry of the longer one, and each list is drawn only where it has an entry.
 */
package com.sytevel.orienteering.widget.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sytevel.orienteering.main.home.records.entities.RunSection;

import java.util.ArrayList;

/**
 * Bar chart with an x axis: one bar per section, height RunSection.getValue() / max of the chart
 * area, with its label under the axis. The y axis labels are drawn by the caller beside it.
 */
public class BarViewWithXY extends View {
    private static final float DEFAULT_HEIGHT_DP = 180f;
    private static final int BAR_COLOR = 0xFF7ED321;
    private static final int AXIS_COLOR = 0x80FFFFFF;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final float density;

    private ArrayList<String> bottomTextList = new ArrayList<>();
    private ArrayList<RunSection> dataList = new ArrayList<>();
    /**
     * Value that fills chartHeight; at 0 or less no bars are drawn.
     */
    private float max;

    public BarViewWithXY(Context context) {
        this(context, null);
    }

    public BarViewWithXY(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarViewWithXY(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        barPaint.setColor(BAR_COLOR);
        axisPaint.setColor(AXIS_COLOR);
        axisPaint.setStrokeWidth(density);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Labels under the x axis, in bar order.
     */
    public void setBottomTextList(ArrayList<String> bottomTextList) {
        this.bottomTextList = bottomTextList;
        invalidate();
    }

    /**
     * Sections to draw and the value that fills the whole chart height.
     */
    public void setDataList(ArrayList<RunSection> dataList, float max) {
        this.dataList = dataList;
        this.max = max;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textGap = 4 * density;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // The x axis sits above the row of bottom labels.
        float axisY = getHeight() - getPaddingBottom() - (fm.descent - fm.ascent) - textGap;
        float chartHeight = axisY - getPaddingTop();
        // The axis is drawn before the empty check, so an empty chart still shows it.
        canvas.drawLine(left, axisY, right, axisY, axisPaint);

        // Taking the larger size gives every label and every bar its own slot.
        int count = Math.max(dataList.size(), bottomTextList.size());
        if (count == 0) {
            return;
        }
        float slot = (right - left) / count;
        // 60% of a slot, capped at 16dp.
        float barWidth = Math.min(slot * 0.6f, 16 * density);
        for (int i = 0; i < count; i++) {
            float centerX = left + slot * i + slot / 2;
            if (i < dataList.size() && max > 0) {
                // The ratio is clamped to 0..1, so a negative value draws nothing and one above
                // max stops at the top.
                float barHeight = chartHeight * Math.max(0, Math.min(1f, dataList.get(i).getValue() / max));
                barRect.set(centerX - barWidth / 2, axisY - barHeight, centerX + barWidth / 2, axisY);
                canvas.drawRect(barRect, barPaint);
            }
            if (i < bottomTextList.size()) {
                // Ascent is negative, so subtracting it puts the top of the label textGap below
                // the axis.
                canvas.drawText(bottomTextList.get(i), centerX, axisY + textGap - fm.ascent, textPaint);
            }
        }
    }
}
