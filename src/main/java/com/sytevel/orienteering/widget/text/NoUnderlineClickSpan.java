/*
 * A clickable span drawn in the color given at construction and without the usual link underline;
 * subclasses supply onClick.
 */
package com.sytevel.orienteering.widget.text;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class NoUnderlineClickSpan extends ClickableSpan {

    private int mColor;

    public NoUnderlineClickSpan(int color) {
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }
}
