package com.sytevel.orienteering.widget.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout-based group. The app uses only its LayoutParams (width, height, weight), as
 * params for views added to a LinearLayout.
 */
public class RadioGroupPlus extends LinearLayout {

    public RadioGroupPlus(Context context) {
        super(context);
    }

    public RadioGroupPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }
    }
}
