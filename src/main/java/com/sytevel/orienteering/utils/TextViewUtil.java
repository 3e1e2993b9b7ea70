/*
 * Sets a single compound drawable on one side of a TextView, loading it by resource id through
 * ContextCompat and sizing it to its intrinsic bounds. Each call passes null for the other three
 * sides, so any drawables already set there are cleared.
 */
package com.sytevel.orienteering.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * 用于动态给TextView设置Drawable
 */
public class TextViewUtil {
    /**
     * 设置TextView的左边Drawable
     */
    public static void setTextViewLeftDrawable(Context context, int drawableId, TextView textView) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * 设置TextView的左边Drawable
     */
    public static void setTextViewLeftDrawable(int drawableId, TextView textView) {
        // This overload takes the context from the view itself, so callers need not pass one.
        Context context = textView.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * 设置TextView的右边Drawable
     */
    public static void setTextViewRightDrawable(Context context, int drawableId, TextView textView) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Right is the third argument of setCompoundDrawablesWithIntrinsicBounds, whose order is
        // left, top, right, bottom.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * 设置TextView的下边Drawable
     */
    public static void setTextViewBottomDrawable(Context context, int drawableId, TextView textView) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
    }
}
