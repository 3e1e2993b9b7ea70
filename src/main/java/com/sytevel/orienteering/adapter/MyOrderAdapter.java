/*
 * Shows a user's orders as rows with name, image, chosen level, order time, fee, a pay button and
 * a delete icon. getView compares orderStatus with OrderStatus values to pick the status text and
 * which controls appear. Taps are forwarded to the IManagerOrderListener set through
 * setiManagerOrderListener, if one is set. removeOrChangeOrderStatus rebuilds the backing list
 * after an order is deleted or paid, matching orders by orderNo.
 */
package com.sytevel.orienteering.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.constant.OrderStatus;
import com.sytevel.orienteering.main.mine.order.model.GetMyOrderResponse;
import com.sytevel.orienteering.model.imageloader.ImageLoaderProxy;
import com.sytevel.orienteering.utils.AppUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends ArrayListAdapter<GetMyOrderResponse.Orders> {

    /**
     * Formats fees with at least one integer digit and exactly two decimals, e.g. 0.5 becomes
     * 0.50.
     */
    private DecimalFormat df = new DecimalFormat("#0.00");

    /**
     * The adapter only passes the tapped row's item; deletion or payment is left to the
     * implementer.
     */
    public interface IManagerOrderListener {
        void delOrder(GetMyOrderResponse.Orders item);
        void payOrBuy(GetMyOrderResponse.Orders item);
    }

    private IManagerOrderListener iManagerOrderListener;

    public void setiManagerOrderListener(IManagerOrderListener iManagerOrderListener) {
        this.iManagerOrderListener = iManagerOrderListener;
    }

    public MyOrderAdapter(Activity context) {
        super(context);
    }

    /**
     * 付款后修改状态 - 或去除删除的订单
     * @param item
     * @param type 1.删除 2.修改
     */
    public void removeOrChangeOrderStatus(GetMyOrderResponse.Orders item, int type) {
        // Builds a new list: orders with another orderNo are kept. The matching order is dropped
        // when type is 1 and otherwise replaced by the passed item at the same position. Each
        // listed order's orderNo must be non-null. No notifyDataSetChanged is sent here, so rows
        // redraw on a later notification.
        if(mList != null && !mList.isEmpty()) {
            List<GetMyOrderResponse.Orders> towList = new ArrayList<>();
            for(GetMyOrderResponse.Orders i : mList) {
                if(!i.orderNo.equals(item.orderNo)) {
                    towList.add(i);
                } else {
                    if(type != 1) {
                        towList.add(item);
                    }
                }
                // Reassigning mList inside the loop does not change what is being iterated, since
                // the for-each holds the iterator of the original list. After the last pass, mList
                // is the complete rebuilt list.
                mList = towList;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each status branch below sets the status text, tvPay and the
        // delete icon's visibility and listener itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_order_item, null);
        }
        TextView tvOrderName = ViewHolder.get(convertView, R.id.tv_order_name);
        ImageView image = ViewHolder.get(convertView, R.id.image);
        TextView tvJoinProject = ViewHolder.get(convertView,R.id.tv_join_project);
        TextView tvRegistrationTime = ViewHolder.get(convertView,R.id.tv_registration_time);
        TextView tvOrderStatus = ViewHolder.get(convertView, R.id.tv_order_status);
        TextView tvPay = ViewHolder.get(convertView, R.id.tv_pay);
        ImageView ivOrderDel = ViewHolder.get(convertView, R.id.iv_order_del);
        TextView tvMoney = ViewHolder.get(convertView, R.id.tv_money);
        // Rows are read from mList by position, so position must be below getCount.
        final GetMyOrderResponse.Orders item = mList.get(position);
        tvOrderName.setText(item.actName);
        ImageLoaderProxy.getInstance().displayImage(item.actImage, image, R.drawable.default_image);
        tvJoinProject.setText("参加项目: " + item.actLevelName);
        tvRegistrationTime.setText("报名时间: " + AppUtil.millisToStringDate(item.orderTime));
        // actLevelFee is divided by 100.0 before formatting, e.g. 1250 shows as 12.50 inside the
        // str_pay_money format.
        tvMoney.setText(String.format(mContext.getString(R.string.str_pay_money), df.format(item.actLevelFee/100.0)));
        int orderStatus = item.orderStatus;
        // A status matching none of these branches leaves the status text, tvPay and the delete
        // icon as the recycled row last set them.
        if(orderStatus == OrderStatus.CANCEL.value) {
            //订单已取消
            tvOrderStatus.setText(R.string.str_order_cancel);
            tvPay.setText(R.string.str_go_buy_again);
            tvPay.setVisibility(View.GONE);
            ivOrderDel.setVisibility(View.GONE);
            // Clearing the listener keeps a recycled row from carrying a delete handler bound to
            // an earlier order.
            ivOrderDel.setOnClickListener(null);
        } else if(orderStatus == OrderStatus.FAILED.value) {
            //订单异常
            tvOrderStatus.setText("");
            tvPay.setText(R.string.str_go_pay);
            tvPay.setVisibility(View.VISIBLE);
            ivOrderDel.setVisibility(View.GONE);
            ivOrderDel.setOnClickListener(null);
        } else if(orderStatus == OrderStatus.ORDER.value) {
            //订单未付款
            tvOrderStatus.setText(R.string.str_order_not_pay);
            tvPay.setText(R.string.str_go_pay);
            tvPay.setVisibility(View.VISIBLE);
            ivOrderDel.setVisibility(View.GONE);
            ivOrderDel.setOnClickListener(null);
        } else if(orderStatus == OrderStatus.PAYING.value) {
            //支付中
            tvOrderStatus.setText("");
            tvPay.setText(R.string.str_go_pay);
            tvPay.setVisibility(View.VISIBLE);
            ivOrderDel.setVisibility(View.GONE);
            ivOrderDel.setOnClickListener(null);
        } else if(orderStatus == OrderStatus.PAY_SUCCESS.value) {
            //支付成功
            tvOrderStatus.setText(R.string.str_order_complete);
            tvPay.setText(R.string.str_go_buy_again);
            tvPay.setVisibility(View.GONE);
            ivOrderDel.setVisibility(View.VISIBLE);
            // Only completed orders offer deletion; the click handler captures this row's final
            // item.
            ivOrderDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(iManagerOrderListener != null) {
                        iManagerOrderListener.delOrder(item);
                    }
                }
            });
        }


        // This is set for every status, even when tvPay is hidden, so a visible pay button reports
        // this row's item.
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iManagerOrderListener != null) {
                    iManagerOrderListener.payOrBuy(item);
                }
            }
        });

        return convertView;
    }

}
