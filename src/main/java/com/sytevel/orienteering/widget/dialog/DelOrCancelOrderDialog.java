/*
 * Confirmation dialog fragment for a single order. It reads the order from its arguments and picks
 * a delete or cancel prompt from the order status. On confirm it hands the order to the registered
 * listener and then dismisses. Callers must put the order under "key_order" in the arguments
 * before the view is created.
 */
package com.sytevel.orienteering.widget.dialog;

import android.content.DialogInterface;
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
import com.sytevel.orienteering.main.constant.OrderStatus;
import com.sytevel.orienteering.main.mine.order.model.GetMyOrderResponse;

public class DelOrCancelOrderDialog extends BaseDialogFragment implements View.OnClickListener {

    private IDelOrCancelOrderListener listener;
    private GetMyOrderResponse.Orders order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested in onCreateView, before the view is returned, because Android window features
        // must be requested before the dialog's content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.CENTER);
        }
        getDialog().setCanceledOnTouchOutside(true);
        Bundle bundle = getArguments();
        order = (GetMyOrderResponse.Orders) bundle.getSerializable("key_order");
        // Uses the exit-app layout; only its tv_cancel, tv_confirm and tv_msg views are used here.
        View view = inflater.inflate(R.layout.dialog_exit_app, container, false);
        initView(view);
        return view;
    }

    /**
     * Returns this so the call can be chained right after construction, e.g. new
     * DelOrCancelOrderDialog().setListener(l).
     */
    public DelOrCancelOrderDialog setListener(IDelOrCancelOrderListener listener) {
        this.listener = listener;
        return this;
    }

    private void initView(View view) {
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        int status = order.orderStatus;
        // Failed, paid and cancelled orders get the delete prompt; any other status value gets the
        // cancel prompt.
        if (status == OrderStatus.FAILED.value
                || status == OrderStatus.PAY_SUCCESS.value
                || status == OrderStatus.CANCEL.value) {
            tvMsg.setText(R.string.str_confirm_del_order);
        } else {
            tvMsg.setText(R.string.str_confirm_cancel_order);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.doDelOrCancelOrder(order);
                }
                // Dismisses after confirm whether or not a listener is set.
                dismiss();
                break;
        }
    }

    public interface IDelOrCancelOrderListener {
        void doDelOrCancelOrder(GetMyOrderResponse.Orders order);
    }
}
