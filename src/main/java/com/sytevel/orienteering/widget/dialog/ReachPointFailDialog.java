/*
 * Dialog shown when reaching a checkpoint fails: it shows an optional cause and offers a retry
 * button that notifies the listener and closes the dialog. The constructor takes OtActivity but
 * uses it only as the dialog context.
 */
package com.sytevel.orienteering.widget.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.run.ot.OtActivity;

public class ReachPointFailDialog extends Dialog implements View.OnClickListener {

    public ReachPointFailDialog(OtActivity activity, String cause) {
        super(activity);
        setContentView(R.layout.dialog_reach_point_fail);
        TextView tvOK = (TextView) findViewById(R.id.tv_check_point_again);
        tvOK.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        TextView tvCause = (TextView) findViewById(R.id.tv_cause);
        // A null or empty cause leaves the cause view INVISIBLE, which keeps its space so the
        // layout does not shift.
        if (!TextUtils.isEmpty(cause)) {
            tvCause.setVisibility(View.VISIBLE);
            tvCause.setText(cause);
        } else {
            tvCause.setVisibility(View.INVISIBLE);
        }
    }

    private ActionListener actionListener;

    public interface ActionListener {
        void onCheckPointAgain();
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_check_point_again) {
            if (actionListener != null) {
                actionListener.onCheckPointAgain();
            }
            // Dismisses whether or not a listener is set.
            dismiss();
        }
    }
}
