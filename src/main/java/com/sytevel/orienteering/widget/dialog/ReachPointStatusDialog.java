/*
 * Progress and result dialog for reaching a checkpoint, with one layout driven by a Status value
 * fixed at construction. Processing and Uploading show a spinner and block both touch-outside and
 * back. Success and Failed show an icon, allow touch-outside cancel and close themselves after
 * three seconds. setMessage can later switch the text lines to a failure title plus detail.
 */
package com.sytevel.orienteering.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.run.ot.model.ReachCheckPointResponse;

public class ReachPointStatusDialog extends Dialog {

    private Context mContext;
    private TextView tvPointId;
    private TextView tvStatusLine1;
    private TextView tvStatusLine2;
    private ImageView ivStatus;
    private View progress;
    /**
     * onBackPressed reads this again, so it must match the status the views were set up for.
     */
    private Status mStatus;
    private ReachCheckPointResponse.Point mPoint;
    private String mMessage;

    /**
     * Works on the views bound by the constructor; a non-empty message overwrites both status
     * lines with the failure title and the given text, while a null or empty one hides only the
     * first line.
     */
    public void setMessage(String message) {
        mMessage = message;
        if (!TextUtils.isEmpty(mMessage)) {
            tvStatusLine1.setVisibility(View.VISIBLE);
            tvStatusLine1.setText(R.string.reach_point_failed);
            tvStatusLine2.setVisibility(View.VISIBLE);
            tvStatusLine2.setText(mMessage);
        } else {
            tvStatusLine1.setVisibility(View.INVISIBLE);
        }
    }

    public enum Status {
        Processing, Success, Failed, Uploading
    }

    public ReachPointStatusDialog(Context context, Status status, ReachCheckPointResponse.Point point) {
        super(context);
        setContentView(R.layout.dialog_reach_point_status);
        mContext = context;
        mStatus = status;
        mPoint = point;
        progress = findViewById(R.id.progress);
        ivStatus = (ImageView) findViewById(R.id.iv_status);
        tvPointId = (TextView) findViewById(R.id.tv_point_id);
        tvStatusLine1 = (TextView) findViewById(R.id.tv_status_line1);
        tvStatusLine2 = (TextView) findViewById(R.id.tv_status_line2);
        // Only the two in-progress states are modal; the final states can be tapped away and also
        // start the auto-close timer.
        if (Status.Processing == status || Status.Uploading == status) {
            setCanceledOnTouchOutside(false);
        } else {
            setCanceledOnTouchOutside(true);
            setAutoClose();
        }
        // 如果是正在处理中
        if (Status.Processing == status) {
            progress.setVisibility(View.VISIBLE);
            ivStatus.setVisibility(View.GONE);
            tvPointId.setVisibility(View.INVISIBLE);
            tvStatusLine1.setVisibility(View.INVISIBLE);
            tvStatusLine2.setVisibility(View.VISIBLE);
            tvStatusLine2.setText(R.string.reaching_point);
        } else if (Status.Success == status) {
            progress.setVisibility(View.GONE);
            ivStatus.setVisibility(View.VISIBLE);
            // 显示完成图片
            ivStatus.setImageResource(R.drawable.checked);
            // The point number is shown only when a point is supplied; with a null point the id
            // slot stays invisible but the check-point label still shows.
            if (point != null) {
                tvPointId.setVisibility(View.VISIBLE);
                tvPointId.setText(point.pointNumber);
            } else {
                tvPointId.setVisibility(View.INVISIBLE);
            }
            tvStatusLine1.setVisibility(View.VISIBLE);
            tvStatusLine1.setText(R.string.check_point);
            tvStatusLine2.setVisibility(View.VISIBLE);
            tvStatusLine2.setText(R.string.reach_point_success);
        } else if (Status.Uploading == status) {
            progress.setVisibility(View.VISIBLE);
            ivStatus.setVisibility(View.GONE);
            tvPointId.setVisibility(View.INVISIBLE);
            tvStatusLine1.setVisibility(View.VISIBLE);
            tvStatusLine1.setText(R.string.uploading_data);
            tvStatusLine2.setVisibility(View.VISIBLE);
            tvStatusLine2.setText(R.string.generate_data);
        } else {
            progress.setVisibility(View.GONE);
            ivStatus.setVisibility(View.VISIBLE);
            ivStatus.setImageResource(R.drawable.failed);
            tvPointId.setVisibility(View.INVISIBLE);
            tvStatusLine1.setVisibility(View.INVISIBLE);
            tvStatusLine2.setText(R.string.reach_point_failed);
        }
    }

    /**
     * Posts the close through the icon view's handler after 3 * 1000 ms, i.e. three seconds; the
     * isShowing check skips dismiss if the dialog was already closed within that time.
     */
    private void setAutoClose() {
        ivStatus.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 3 * 1000);
    }

    @Override
    public void onBackPressed() {
        // 如果正在处理中或者上传成绩中不能返回。
        if (mStatus == Status.Processing || mStatus == Status.Uploading) {
            return;
        }
        // Success and Failed keep the default back handling, which cancels the dialog.
        super.onBackPressed();
    }

}
