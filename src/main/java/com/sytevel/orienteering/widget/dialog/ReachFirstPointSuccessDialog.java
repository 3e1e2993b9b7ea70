/*
 * Dialog reporting whether the starting point was reached. The constructor picks the success or
 * failure message from the flag. Tapping confirm reports that same flag to the optional listener
 * and then closes the dialog.
 */
package com.sytevel.orienteering.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sytevel.orienteering.R;

public class ReachFirstPointSuccessDialog extends Dialog implements View.OnClickListener {

    private TextView tvConfirm;
    private TextView tvMsgLarge;
    /**
     * Stored by the constructor so onClick can pass the same outcome back to the listener.
     */
    private boolean isSuccess;

    public interface ActionListener {
        void onDialogConfirmed(boolean isSuccess);
    }

    private ActionListener mActionListener;

    public ReachFirstPointSuccessDialog(Context context, boolean isSuccess) {
        super(context);
        setContentView(R.layout.dialog_reach_first_point_result);
        this.isSuccess = isSuccess;
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
        tvMsgLarge = (TextView) findViewById(R.id.tv_msg_large);
        if (isSuccess) {
            tvMsgLarge.setText(R.string.reach_start_point_success);
        } else {
            tvMsgLarge.setText(R.string.reach_start_point_failed);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            if (mActionListener != null) {
                mActionListener.onDialogConfirmed(isSuccess);
            }
            // Dismisses even without a listener, so confirm always closes the dialog.
            dismiss();
        }
    }

    /**
     * Can be set any time before the user taps confirm; null turns off the callback.
     */
    public void setActionListener(ActionListener mActionListener) {
        this.mActionListener = mActionListener;
    }
}
