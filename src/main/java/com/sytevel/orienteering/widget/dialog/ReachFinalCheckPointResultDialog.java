/*
 * Plain dialog that inflates the final-checkpoint result layout and wires its check-score label to
 * dismiss the dialog. It offers no callback, so any follow-up action has to rely on the dialog's
 * own dismiss handling.
 */
package com.sytevel.orienteering.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sytevel.orienteering.R;

public class ReachFinalCheckPointResultDialog extends Dialog {

    public ReachFinalCheckPointResultDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_reach_final_point_result);
        TextView tvCheckScore = (TextView) findViewById(R.id.tv_check_score_now);
        tvCheckScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
