/*
 * A RelativeLayout title bar with a left button, an optional title and a signal indicator. The
 * left button is the only view wired for clicks, and its tap reaches the ActionListener as
 * onIvLeftClicked. init inflates the layout once from every constructor and caches the child
 * views. The other public methods are thin setters on those cached views.
 */
package com.sytevel.orienteering.widget.titlebar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.widget.pager.SignalIndicator;
import com.sytevel.orienteering.widget.text.FontTextView;
import com.sytevel.orienteering.widget.utils.UiUtil;

/**
 * @Description 标题栏view
 */
public class SignalTitleBar extends RelativeLayout {
    private volatile boolean initialized = false;
    private FontTextView tvLeft = null;
    private TextView tvTitle = null;
    private SignalIndicator signalIndicator;
    private ActionListener actionListener;

    public interface ActionListener {
        void onIvLeftClicked();
    }

    public SignalTitleBar(Context context) {
        super(context);
        init(context);
    }

    public SignalTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignalTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SignalTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The flag keeps a repeated call from inflating and attaching the layout again.
     */
    private void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_signal_title_bar, this, false);
        this.addView(layout);

        this.tvLeft = (FontTextView) this.findViewById(R.id.tv_left);
        UiUtil.expandViewTouchDelegate(tvLeft, 10, 10, 10, 10);
        this.tvLeft.setOnClickListener(this.onClickListener);
        this.tvTitle = (TextView) this.findViewById(R.id.tv_title);
        // Here the indicator's id is ll_signal_indicator; OtTitleBar uses signal_indicator, so
        // each class must keep to its own layout.
        signalIndicator = (SignalIndicator) this.findViewById(R.id.ll_signal_indicator);
    }


    public void showTitle(boolean show) {
        // GONE rather than INVISIBLE, so a hidden title gives up its space in the layout.
        tvTitle.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTitleText(CharSequence text) {
        tvTitle.setText(text);
    }

    public void setIvLeftIconColor(int colorId) {
        // TextView.setTextColor(int) takes a packed ARGB color value, so callers must resolve any
        // color resource before calling.
        tvLeft.setTextColor(colorId);
    }

    public void setSignalAccuracy(float signalAccuracy) {
        signalIndicator.setSignalAccuracy(signalAccuracy);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Set as a field initializer, so it already exists when the constructor body runs init and
     * registers it. Only tv_left has a case; a tap with no listener set is dropped.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.tv_left:
                    if (actionListener != null) {
                        actionListener.onIvLeftClicked();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
