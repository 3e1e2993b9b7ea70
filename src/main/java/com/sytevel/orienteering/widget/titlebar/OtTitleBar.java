/*
 * A RelativeLayout title bar that inflates its own layout and shows a signal indicator and a
 * duration text. It forwards taps on two views to an ActionListener: the left view calls
 * onIvLeftClicked and the check point info view calls onTvRightClicked. A single shared click
 * handler tells the two views apart by id. The setters push values straight into the child views,
 * so they work only once init has run, which every constructor does.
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
public class OtTitleBar extends RelativeLayout {
    private volatile boolean initialized = false;
    private SignalIndicator signalIndicator;
    private ActionListener actionListener;
    private FontTextView tvLeft = null;
    private TextView tvDuration;
    private TextView tvCheckPointInfo;

    public interface ActionListener {
        void onIvLeftClicked();

        void onTvRightClicked();
    }

    public OtTitleBar(Context context) {
        super(context);
        init(context);
    }

    public OtTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OtTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OtTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_ot_title_bar, this, false);
        this.addView(layout);

        this.tvLeft = (FontTextView) this.findViewById(R.id.tv_left);
        // onClickListener is a field initializer, and those run before the constructor body calls
        // init, so the listener is already set here.
        this.tvLeft.setOnClickListener(this.onClickListener);
        UiUtil.expandViewTouchDelegate(tvLeft, 10, 10, 10, 10);
        signalIndicator = (SignalIndicator) this.findViewById(R.id.signal_indicator);
        tvDuration = (TextView) this.findViewById(R.id.tv_duration);

        // This view is the one that fires onTvRightClicked, despite the callback's name.
        this.tvCheckPointInfo = (TextView) this.findViewById(R.id.tv_check_point_info);
        UiUtil.expandViewTouchDelegate(tvCheckPointInfo, 10, 10, 10, 10);
        this.tvCheckPointInfo.setOnClickListener(this.onClickListener);
    }


    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Taps are routed by view id. Ids other than the two wired in init fall to default and are
     * ignored. If no listener is set, a tap does nothing.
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
                case R.id.tv_check_point_info:
                    if (actionListener != null) {
                        actionListener.onTvRightClicked();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The value is passed to the SignalIndicator unchanged; this class does no range check.
     */
    public void setSignalAccuracy(float accuracy) {
        signalIndicator.setSignalAccuracy(accuracy);
    }

    /**
     * A null duration goes straight to setText; what that shows is up to TextView.
     */
    public void setDuration(String duration) {
        tvDuration.setText(duration);
    }
}
