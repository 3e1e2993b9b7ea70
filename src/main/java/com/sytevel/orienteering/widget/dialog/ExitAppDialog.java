/*
 * Shows a centred, untitled white dialog asking to confirm logout. It closes on a tap outside or
 * on either button, and only the confirm button reaches the listener.
 */
package com.sytevel.orienteering.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.sytevel.orienteering.R;

/**
 * Asks whether to log out. Confirm calls the listener's exitApp, then both buttons dismiss.
 */
public class ExitAppDialog extends BaseDialogFragment implements View.OnClickListener {

    private IExitAppListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature must come before DialogFragment adds the returned view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getWindow can return null, so the background and gravity are set only when a window
        // exists.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.CENTER);
        }
        // Tapping outside closes the dialog without calling the listener.
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.dialog_exit_app, container, false);
        initView(view);
        return view;
    }

    /**
     * The listener lives only in a field, so a recreated dialog has none and confirm just
     * dismisses.
     */
    public ExitAppDialog setListener(IExitAppListener listener) {
        this.listener = listener;
        // Returning this lets callers chain setListener right after construction.
        return this;
    }

    private void initView(View view) {
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        // The message is set in code, replacing whatever text the layout gives tv_msg.
        tvMsg.setText("确定退出登录吗？");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // exitApp runs while the dialog is still showing, and dismiss follows whether or
                // not a listener is set.
                if (listener != null) {
                    listener.exitApp();
                }
                dismiss();
                break;
        }
    }

    public interface IExitAppListener {
        void exitApp();
    }
}
