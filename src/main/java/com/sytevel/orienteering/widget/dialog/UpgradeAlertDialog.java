/*
 * Shows an upgrade prompt with the version log and with cancel and confirm buttons, passing each
 * button tap to an optional action listener. Taps outside the dialog do not close it. For a forced
 * upgrade, the back key ends the whole process.
 */
package com.sytevel.orienteering.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.upgrade.UpgradeManager;

public class UpgradeAlertDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView tvLog;
	private TextView tvCancel;
	private TextView tvConfirm;

	private ActionListener actionListener;
	private final UpgradeManager.VersionNode mNode;

	public UpgradeAlertDialog(Context context, final UpgradeManager.VersionNode node) {
		super(context);
		this.setContentView(R.layout.dialog_upgrade);
		this.setCanceledOnTouchOutside(false);

		mContext = context;
		mNode = node;

		tvLog = (TextView) findViewById(R.id.tv_log);
		// A null node leaves the log text as the layout defines it.
		if (null != node) {
			tvLog.setText(node.versionLog);
		}

		tvCancel = (TextView) this.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);

		tvConfirm = (TextView) this.findViewById(R.id.tv_confirm);
		tvConfirm.setOnClickListener(this);
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The buttons only notify the listener; closing the dialog is left to the listener.
		case R.id.tv_cancel:
			if (null != actionListener) {
				actionListener.onCancel();
			}
			break;
		case R.id.tv_confirm:
			if (null != actionListener) {
				actionListener.onConfirm();
			}
			break;
		}
	}

	public interface ActionListener {
		void onCancel();

		void onConfirm();
	}

	private void exitApp() {
		Lg.d("强制退出");
		// Ends the process at once with exit status 0, skipping the normal activity teardown.
		System.exit(0);
	}

	@Override
	public void onBackPressed() {
		// For forced versions exitApp never returns, so super.onBackPressed runs only for other
		// versions or a null node.
		if (null != mNode && mNode.versionType == UpgradeManager.VersionNode.TYPE_FORCE) {
			exitApp();
		}
		super.onBackPressed();
	}
}
