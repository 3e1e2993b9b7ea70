/*
 * A TextView that draws its text with the icomoon.ttf font loaded from assets in every
 * constructor, so the chars set on it show as that font's glyphs. setCharSafely shows one char and
 * logs any exception instead of throwing it.
 */
package com.sytevel.orienteering.widget.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.sytevel.orienteering.commlib.log.Lg;

/**
 * 使用图标字体 icomoon.ttf 显示文字的 TextView
 */
public class FontTextView extends AppCompatTextView {


    public static final char[] SUPPORT_CHARS = {
    };


    public FontTextView(Context context) {
        super(context);
        init(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A new Typeface is created for each instance; createFromAsset throws if the asset is
        // missing.
        Typeface tf = Typeface.createFromAsset(context
                .getApplicationContext().getAssets(), "fonts/icomoon.ttf");
        this.setTypeface(tf);
    }

    /**
     * 安全地设置单个字符，出错时只记录日志
     *
     * @param ch char/码
     */
    public void setCharSafely(char ch) {
        try {
            setText(new char[]{ch}, 0, 1);
        } catch (Exception e) {
            Lg.e("", e);
        }
    }
}
