// Stand-in for WheelPicker's LinkagePicker (cn.qqtheme.framework.picker; not served here): a
// bottom popup with cancel/confirm and up to three linked wheels made by a subclass.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.qqtheme.framework.widget.WheelView;

/**
 * Keeps the selected index and item of each of three levels whose data come from a Provider. A
 * subclass builds the wheels in makeCenterView and reports the pick in onSubmit. show() opens the
 * popup at the bottom of the screen: a row with 取消 and 确定 above the subclass's view. 确定
 * closes it and calls onSubmit, 取消 or a touch outside only closes it.
 */
public abstract class LinkagePicker<Fst, Snd, Trd> {
    protected Activity activity;
    protected Provider<Fst, Snd, Trd> provider;
    protected int selectedFirstIndex = 0;
    protected int selectedSecondIndex = 0;
    protected int selectedThirdIndex = 0;
    protected Fst selectedFirstItem;
    protected Snd selectedSecondItem;
    protected Trd selectedThirdItem;
    protected float firstColumnWeight = 1.0f;
    protected float secondColumnWeight = 1.0f;
    protected float thirdColumnWeight = 1.0f;
    protected WheelView.DividerConfig dividerConfig = new WheelView.DividerConfig();
    private OnLinkageListener onLinkageListener;

    public LinkagePicker(Activity activity, Provider<Fst, Snd, Trd> provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Selects the items whose toString equals that of the given ones, level by level. A level
     * with no match selects its first item.
     */
    public void setSelectedItem(Fst first, Snd second, Trd third) {
        List<Fst> firsts = provider.initFirstData();
        selectedFirstIndex = indexOf(firsts, first);
        selectedFirstItem = firsts.isEmpty() ? null : firsts.get(selectedFirstIndex);
        List<Snd> seconds = provider.linkageSecondData(selectedFirstIndex);
        selectedSecondIndex = indexOf(seconds, second);
        selectedSecondItem = seconds.isEmpty() ? null : seconds.get(selectedSecondIndex);
        selectedThirdIndex = 0;
        selectedThirdItem = null;
        if (!provider.isOnlyTwo() && !seconds.isEmpty()) {
            List<Trd> thirds = provider.linkageThirdData(selectedFirstIndex, selectedSecondIndex);
            selectedThirdIndex = indexOf(thirds, third);
            selectedThirdItem = thirds.isEmpty() ? null : thirds.get(selectedThirdIndex);
        }
    }

    private static int indexOf(List<?> items, Object item) {
        for (int i = 0; i < items.size(); i++) {
            if (String.valueOf(items.get(i)).equals(String.valueOf(item))) {
                return i;
            }
        }
        return 0;
    }

    public void setOnLinkageListener(OnLinkageListener listener) {
        onLinkageListener = listener;
    }

    /**
     * Builds the view with the wheels, shown below the cancel/confirm row.
     */
    protected abstract View makeCenterView();

    /**
     * Called when the user confirms: hands the selected items to the linkage listener.
     */
    public void onSubmit() {
        if (onLinkageListener != null) {
            onLinkageListener.onPicked(selectedFirstItem, selectedSecondItem, selectedThirdItem);
        }
    }

    protected WheelView createWheelView() {
        WheelView wheelView = new WheelView(activity);
        wheelView.setDividerConfig(dividerConfig);
        return wheelView;
    }

    /**
     * Opens the popup, with a center view made afresh from the current selection.
     */
    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout topBar = new LinearLayout(activity);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancelView = makeButton("取消");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView submitView = makeButton("确定");
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit();
            }
        });
        topBar.addView(cancelView);
        topBar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1.0f));
        topBar.addView(submitView);
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(makeCenterView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView makeButton(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(0xFF0288CE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                activity.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * Receives the selected items of the three levels when the user confirms.
     */
    public interface OnLinkageListener {
        void onPicked(Object first, Object second, Object third);
    }

    /**
     * The data of the three levels: the second depends on the first index, the third on both.
     */
    public interface Provider<Fst, Snd, Trd> {
        boolean isOnlyTwo();

        List<Fst> initFirstData();

        List<Snd> linkageSecondData(int firstIndex);

        List<Trd> linkageThirdData(int firstIndex, int secondIndex);
    }
}
