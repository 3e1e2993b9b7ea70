/*
 * Two-button message dialog set up through a fluent Builder. The builder collects the message,
 * button labels, first-button visibility, cancel settings and a listener. Its build method passes
 * itself to a private constructor, which inflates the layout and copies those values into the
 * views. Button clicks go through onClick to the ActionListener, which is cleared once the dialog
 * leaves its window.
 */
package com.sytevel.orienteering.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sytevel.orienteering.R;

public class ChoiceDialog extends Dialog implements View.OnClickListener {

    private volatile boolean initialized = false;

    public interface ActionListener {
        void onBtn0Clicked(ChoiceDialog dialog);

        void onBtn1Clicked(ChoiceDialog dialog);
    }

    private ActionListener actionListener;

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private Builder builder;
    private TextView tvMsg;
    private TextView btnChoice0;
    private TextView btnChoice1;

    private ChoiceDialog(Context context) {
        super(context);
    }

    private ChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private ChoiceDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private ChoiceDialog(Context context, Builder builder) {
        // Chains to the cancelable constructor so the builder's cancel flag and cancel listener
        // reach the platform Dialog before init sets up the content.
        this(context, builder.cancelable, builder.cancelListener);
        init(context, builder);
    }

    private void init(Context context, Builder builder) {
        setContentView(R.layout.dialog_choice);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        tvMsg.setText(builder.msg);
        btnChoice0 = (TextView) findViewById(R.id.btn_choice0);
        // When hidden, the first button is GONE and gets neither a click listener nor text, so it
        // takes no space in the layout.
        if (!builder.btn0Visible) {
            btnChoice0.setVisibility(View.GONE);
        } else {
            btnChoice0.setOnClickListener(this);
            btnChoice0.setText(builder.btn0Text);
        }
        btnChoice1 = (TextView) findViewById(R.id.btn_choice1);
        btnChoice1.setOnClickListener(this);
        btnChoice1.setText(builder.btn1Text);
        // The listener is copied from the builder only at build time, so changing the builder
        // afterwards does not affect a dialog already built.
        setActionListener(builder.actionListener);
    }

    /**
     * Caller-supplied object returned unchanged by getTag; the dialog never reads it, but
     * listeners receive the dialog and can read it back.
     */
    private Object mTag;

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener here releases the reference to the caller; a dialog that is shown
        // again needs setActionListener called again.
        setActionListener(null);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the two choice buttons register this class as click
        // listener.
        switch (v.getId()) {
            case R.id.btn_choice0:
                if (actionListener != null) {
                    actionListener.onBtn0Clicked(this);
                    dismiss();
                }
                break;

            case R.id.btn_choice1:
                if (actionListener != null) {
                    actionListener.onBtn1Clicked(this);
                    dismiss();
                }
                break;

            default:
                break;
        }
    }

    public static class Builder {
        private boolean cancelable;
        private OnCancelListener cancelListener;
        private String msg;
        private String btn0Text;
        private String btn1Text;
        /**
         * Defaults to true, so the first button is shown unless setBtn0Visible(false) is called;
         * cancelable defaults to false.
         */
        private boolean btn0Visible = true;

        private ActionListener actionListener;

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setBtn0Visible(boolean visible) {
            btn0Visible = visible;
            return this;
        }

        public Builder setBtn0Text(String btn0Text) {
            this.btn0Text = btn0Text;
            return this;
        }

        public Builder setBtn1Text(String btn1Text) {
            this.btn1Text = btn1Text;
            return this;
        }

        public Builder setActionListener(ActionListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        public ChoiceDialog build(Context context) {
            return new ChoiceDialog(context, this);
        }
    }
}
