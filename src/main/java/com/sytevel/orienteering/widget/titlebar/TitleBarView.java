/*
 * A RelativeLayout title bar with a left button, a title, a second centered title and two
 * right-side buttons. init inflates one layout and caches every child, and each public method sets
 * text, icon, color or visibility on one cached view. Taps on the left, right and right-left
 * buttons go through one shared click handler. That handler maps each button's id to its own
 * ActionListener callback. All setters depend on init having found every view, so the layout must
 * contain each of the ids looked up there.
 */
package com.sytevel.orienteering.widget.titlebar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.widget.text.FontTextView;
import com.sytevel.orienteering.widget.utils.UiUtil;

/**
 * @Description 标题栏view
 */
public class TitleBarView extends RelativeLayout {

    private boolean initialized = false;
    private FontTextView tvLeft = null;
    private TextView tvTitle = null;
    private FontTextView tvRight = null;
    private FontTextView tvRightLeft = null;
    private ActionListener actionListener = null;
    private TextView tvTitleCenter = null;


    public interface ActionListener {
        void onIvLeftClicked();

        void onIvRightClicked();

        void onIvRightLeftClicked();
    }

    public TitleBarView(Context context) {
        super(context);
        init(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor runs this after its super call; the flag keeps a second call from adding
     * the layout twice.
     */
    private void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        // Inflating against this without attaching gives the layout root RelativeLayout params
        // from its XML before addView makes it the child.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, false);
        this.addView(layout);

        this.tvLeft = (FontTextView) this.findViewById(R.id.tv_left);
        UiUtil.expandViewTouchDelegate(tvLeft, 10, 10, 10, 10);
        this.tvLeft.setOnClickListener(this.onClickListener);
        this.tvTitle = (TextView) this.findViewById(R.id.tv_title);


        this.tvRight = (FontTextView) this.findViewById(R.id.tv_right);
        UiUtil.expandViewTouchDelegate(tvRight, 10, 10, 10, 10);
        this.tvRight.setOnClickListener(this.onClickListener);

        this.tvRightLeft = (FontTextView) this.findViewById(R.id.tv_right_left);
        UiUtil.expandViewTouchDelegate(tvRightLeft, 10, 10, 10, 10);
        this.tvRightLeft.setOnClickListener(this.onClickListener);

        // The centered title gets no click listener; showCenterTitle and setCenterTitleText are
        // its only setters.
        this.tvTitleCenter = (TextView) this.findViewById(R.id.tv_title_center);
    }

    // 设置中间标题栏显示
    public void showCenterTitle(boolean show) {
        if (show) {
            tvTitleCenter.setVisibility(VISIBLE);
        } else {
            tvTitleCenter.setVisibility(GONE);
        }
    }

    // 设置中间标题栏显示内容
    public void setCenterTitleText(String title) {
        tvTitleCenter.setText(title);
    }

    //设置标题样式
    public void setTitleTextAlign(int align) {
        // The value is a Gravity flag set, for example Gravity.CENTER or Gravity.START |
        // Gravity.CENTER_VERTICAL.
        tvTitle.setGravity(align);
    }
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setIvLeftIcon(char iconCharCode) {
        tvLeft.setCharSafely(iconCharCode);
    }

    public void showIvLeft(boolean show) {
        tvLeft.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE as is; unlike the boolean overload, this one can keep
     * the button's space while it is hidden.
     */
    public void showIvLeft(int visible) {
        tvLeft.setVisibility(visible);
    }


    public void setIvRightIcon(char iconCharCode) {
        tvRight.setCharSafely(iconCharCode);
    }

    public void showIvRight(boolean show) {
        tvRight.setVisibility(show ? VISIBLE : GONE);
    }

    //second right text view and its icon
    public void setIvRightLeftIcon(char iconUnicodeString) {
        tvRightLeft.setCharSafely(iconUnicodeString);
    }

    public void showIvRightLeft(boolean show) {
        tvRightLeft.setVisibility(show ? VISIBLE : GONE);
    }

    public void setIvRightText(CharSequence text) {
        tvRight.setText(text);
    }

    public void setIvRightTextSize(float size) {
        // The size is read in dip, not sp, so it does not scale with the user's font-size setting;
        // passing 16 gives 16dp text.
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void showTitle(boolean show) {
        tvTitle.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTitleText(CharSequence text) {
        tvTitle.setText(text);
    }

    public void setIvLeftIconColor(int colorId) {
        tvLeft.setTextColor(colorId);
    }

    public void setIvRightIconColor(int colorId) {
        // The same call as setIvRightTextColor; both set tvRight's text color, so whichever runs
        // last wins.
        tvRight.setTextColor(colorId);
    }

    public void setTvTitleColor(int colorId) {
        tvTitle.setTextColor(colorId);
    }

    public void setIvRightTextColor(int colorId) {
        tvRight.setTextColor(colorId);
    }

    /**
     * Field initializers run before the constructor body, so this listener exists when init
     * registers it. Each button id reaches its own callback, unknown ids are ignored, and a null
     * actionListener turns every tap into a no-op.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.tv_left:
                    if (actionListener != null) {
                        actionListener.onIvLeftClicked();
                    }
                    break;
                case R.id.tv_right:
                    if (actionListener != null) {
                        actionListener.onIvRightClicked();
                    }
                    break;
                case R.id.tv_right_left:
                    // After this callback, control reaches default, which only breaks, so no other
                    // callback runs.
                    if (actionListener != null) {
                        actionListener.onIvRightLeftClicked();
                    }
                default:
                    break;
            }
        }
    };

}
