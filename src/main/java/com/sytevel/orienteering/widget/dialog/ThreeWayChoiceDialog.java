/*
 * A plain dialog with a message and three text buttons, configured through a fluent Builder that
 * build passes to the constructor. The constructor copies the message, the button texts and the
 * action listener from the builder into the views, and the builder is not read again after that.
 * Each button tap calls the matching listener method and then dismisses the dialog. The listener
 * is cleared once the dialog leaves its window.
 */
package com.sytevel.orienteering.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.sytevel.orienteering.R;

public class ThreeWayChoiceDialog extends Dialog implements View.OnClickListener {
	private Builder mBuilder;

	public ThreeWayChoiceDialog(Context context, Builder builder) {
		// Cancel behaviour is fixed from the builder at construction, before any view is set up.
		super(context, builder.cancelable, builder.cancelListener);
		init(context, builder);
	}

    private boolean initialized;

	private void init(Context context, Builder builder) {
		this.setContentView(R.layout.dialog_3way_choice);

		this.tvMsg = (TextView) findViewById(R.id.tv_msg);
		this.tvMsg.setText(builder.msg);

		this.tvBtn0 = (TextView) findViewById(R.id.btn_choice0);
		this.tvBtn0.setText(builder.btn0Text);
		this.tvBtn0.setOnClickListener(this);

		this.tvBtn1 = (TextView) findViewById(R.id.btn_choice1);
		this.tvBtn1.setText(builder.btn1Text);
		this.tvBtn1.setOnClickListener(this);

		this.tvBtn2 = (TextView) findViewById(R.id.btn_choice2);
		this.tvBtn2.setText(builder.btn2Text);
		this.tvBtn2.setOnClickListener(this);

		// Copies the builder's listener into the dialog, so later changes to the builder do not
		// reach this dialog.
		this.setActionListener(builder.actionListener);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After the listener is dropped on detach, a tap calls nothing until a listener is set
		// again through setActionListener.
		this.setActionListener(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case notifies the listener before dismissing, so the listener sees the dialog still
		// showing. With no listener set, a tap neither notifies nor dismisses.
		case R.id.btn_choice0:
			if (null != actionListener) {
				actionListener.onButton0Clicked(this);
				this.dismiss();
			}
			break;

		case R.id.btn_choice1:
			if (null != actionListener) {
				actionListener.onButton1Clicked(this);
				this.dismiss();
			}
			break;

		case R.id.btn_choice2:
			if (null != actionListener) {
				actionListener.onButton2Clicked(this);
				this.dismiss();
			}
			break;
		}
	}

	private TextView tvMsg;
	private TextView tvBtn0;
	private TextView tvBtn1;
	private TextView tvBtn2;

	private ActionListener actionListener;

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	public interface ActionListener {
		void onButton0Clicked(ThreeWayChoiceDialog dialog);

		void onButton1Clicked(ThreeWayChoiceDialog dialog);

		void onButton2Clicked(ThreeWayChoiceDialog dialog);
	}

	public static class Builder {
		private String msg;

		private String btn0Text;
		private String btn1Text;
		private String btn2Text;

		private boolean cancelable;
		private DialogInterface.OnCancelListener cancelListener;

		private ActionListener actionListener;

		/**
		 * Static factory equal to new Builder(); every field starts as null or false until it is
		 * set.
		 */
		public static Builder newBuilder() {
			return new Builder();
		}

		public Builder setMsg(String msg) {
			this.msg = msg;
			return this;
		}

		/**
		 * 最左侧阿按钮文字
		 */
		public Builder setBtn0Text(String btn0Text) {
			this.btn0Text = btn0Text;
			return this;
		}

		/**
		 * 中间按钮文字
		 */
		public Builder setBtn1Text(String btn1Text) {
			this.btn1Text = btn1Text;
			return this;
		}

		/**
		 * 右侧按钮文字
		 */
		public Builder setBtn2Text(String btn2Text) {
			this.btn2Text = btn2Text;
			return this;
		}

		public Builder setActionListener(ActionListener actionListener) {
			this.actionListener = actionListener;
			return this;
		}

		/**
		 * Each call creates a new dialog from the builder's current values, so one builder can
		 * produce several dialogs.
		 */
		public ThreeWayChoiceDialog build(Context context) {
			return new ThreeWayChoiceDialog(context, this);
		}
	}

}
