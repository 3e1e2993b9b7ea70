/*
 * Shows the outcome of a track upload. The layout as inflated stands for success, and a failure
 * swaps in a failed icon and message.
 */
package com.sytevel.orienteering.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevel.orienteering.R;

public class UploadTrackResultDialog extends Dialog {
	public UploadTrackResultDialog(Context context, boolean success) {
		super(context);
		this.setContentView(R.layout.dialog_upload_track_result);
		this.setCanceledOnTouchOutside(false);

		ImageView ivStatus = (ImageView) findViewById(R.id.iv_status);
		TextView tvStatusLine1 = (TextView) findViewById(R.id.tv_status_line1);
		TextView tvStatusLine2 = (TextView) findViewById(R.id.tv_status_line2);

        TextView  tvCheckScoreNow = (TextView) findViewById(R.id.tv_check_score_now);
        // The check-score button only dismisses the dialog here.
        tvCheckScoreNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

		if (!success) {
			ivStatus.setImageResource(R.drawable.failed);
			// INVISIBLE rather than GONE keeps the first line's space, so the layout does not
			// shift on failure.
			tvStatusLine1.setVisibility(View.INVISIBLE);
			tvStatusLine2.setText(R.string.upload_failed);
		}
	}
}
