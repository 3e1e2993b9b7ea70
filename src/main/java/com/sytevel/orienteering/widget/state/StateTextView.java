package com.sytevel.orienteering.widget.state;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose look follows its state: faded while disabled, slightly dimmed while pressed.
 */
public class StateTextView extends TextView {
    private static final float ALPHA_DISABLED = 0.4f;
    private static final float ALPHA_PRESSED = 0.7f;

    public StateTextView(Context context) {
        super(context);
    }

    public StateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called by setEnabled and setPressed through refreshDrawableState.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (!isEnabled()) {
            setAlpha(ALPHA_DISABLED);
        } else if (isPressed()) {
            setAlpha(ALPHA_PRESSED);
        } else {
            setAlpha(1f);
        }
    }
}
