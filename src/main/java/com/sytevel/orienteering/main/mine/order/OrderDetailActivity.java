/*
 * Shows one order from the user's order list and lets the user delete it, cancel it, or pay for it
 * again. The order passed in the intent is drawn at once by showOrder. OrderDetailPresenter then
 * fetches the full detail, and showOrderDetail overwrites the same views and syncs the order's
 * status. That status picks the left button's action (delete or cancel, confirmed through
 * DelOrCancelOrderDialog) and whether the pay button shows. Paying goes through repayOrder, then
 * Pingpp.createPayment, then onActivityResult, which fetches the detail again on success; a delete
 * or cancel returns the order to the caller and finishes.
 */
package com.sytevel.orienteering.main.mine.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.impl.ActionListenerImpl;
import com.sytevel.orienteering.main.constant.Gender;
import com.sytevel.orienteering.main.constant.OrderStatus;
import com.sytevel.orienteering.main.games.contract.ApplyActResponse;
import com.sytevel.orienteering.main.mine.order.model.GetMyOrderResponse;
import com.sytevel.orienteering.main.mine.order.model.GetOrderDetailResponse;
import com.sytevel.orienteering.model.imageloader.ImageLoaderProxy;
import com.sytevel.orienteering.utils.AppUtil;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.dialog.DelOrCancelOrderDialog;
import com.sytevel.orienteering.widget.state.StateTextView;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.utils.ToastUtil;
import com.pingplusplus.android.Pingpp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * <pre>
 * remark 我的订单的详情页
 * </pre>
 */
public class OrderDetailActivity extends BaseRxFragmentActivity implements OrderDetailContract.View, DelOrCancelOrderDialog.IDelOrCancelOrderListener, View.OnClickListener {


    private TextView tvName;
    private TextView tvGender;
    private TextView tvTel;
    private TextView tvAddress;
    private TextView tvOrderName;
    private TextView tvOrderProject;
    private TextView tvActiveTime;
    private TextView tvOrderNo;
    private TextView tvOrderPayTime;
    private TextView tvOrderPayment;
    private TextView tvPayMoney;
    private StateTextView tvDelOrCancelOrder;
    private StateTextView tvPayOrder;
    private TextView tvOrderStatus;
    private ImageView ivActive;

    /**
     * Order handed in by the caller; showOrderDetail copies the server's status into it, so the
     * dialog, doDelOrCancelOrder and the result intent all act on the latest status.
     */
    private GetMyOrderResponse.Orders order;
    /**
     * Created in initData; every network action goes through it, and each Subscription it returns
     * is passed to subscribe() from the base activity.
     */
    private OrderDetailPresenter presenter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // initView must run first, because initData calls showOrder, which writes to the views
        // that initView looks up.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = this.getIntent();
        // Precondition: the launching intent carries a GetMyOrderResponse.Orders under key_order,
        // since showOrder and getOrderDetail both dereference it straight away.
        order = (GetMyOrderResponse.Orders) intent.getSerializableExtra("key_order");
        presenter = new OrderDetailPresenter(this);

        // The list entry's data fills the page while the detail request is still in flight;
        // showOrderDetail later replaces it.
        showOrder();

        Subscription subscription = presenter.getOrderDetail(order.orderNo);
        subscribe(subscription);
    }

    private void initView() {
        initTitleBar();

        tvName = (TextView) findViewById(R.id.tv_name);
        tvGender = (TextView) findViewById(R.id.tv_gender);
        tvTel = (TextView) findViewById(R.id.tv_phone_number);
        tvAddress = (TextView) findViewById(R.id.tv_address);

        tvOrderName = (TextView) findViewById(R.id.tv_order_name);
        tvOrderProject = (TextView) findViewById(R.id.tv_join_project);
        tvActiveTime = (TextView) findViewById(R.id.tv_registration_time);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_num);
        tvOrderPayTime = (TextView) findViewById(R.id.tv_pay_time);
        tvOrderPayment = (TextView) findViewById(R.id.tv_order_payment);
        tvPayMoney = (TextView) findViewById(R.id.tv_money);
        tvDelOrCancelOrder = (StateTextView) findViewById(R.id.tv_order_del);
        tvPayOrder = (StateTextView) findViewById(R.id.tv_order_pay);
        tvOrderStatus = (TextView) findViewById(R.id.tv_top);
        ivActive = (ImageView) findViewById(R.id.image);

        // Both buttons share onClick, which tells them apart by view id.
        tvDelOrCancelOrder.setOnClickListener(this);
        tvPayOrder.setOnClickListener(this);
    }

    /**
     * 展示活动的基本信息
     */
    private void showOrder() {
        tvOrderNo.setText(order.orderNo);
        tvOrderName.setText(order.actName);
        ImageLoaderProxy.getInstance().displayImage(order.actImage, ivActive, R.drawable.default_image);
        tvOrderProject.setText("参加项目: "+order.actLevelName);
        tvActiveTime.setText("报名时间: "+AppUtil.millisToStringDate(order.orderTime));
        // actLevelFee is divided by 100 and formatted with exactly two decimals, so 1250 shows as
        // ￥:12.50 and 5 shows as ￥:0.05.
        tvPayMoney.setText("￥:"+new DecimalFormat("#0.00").format((double)order.actLevelFee/100.0));

        // Status decides the buttons. CANCEL and PAY_SUCCESS offer delete and hide the pay button,
        // FAILED offers delete with pay, and ORDER and PAYING offer cancel with pay. The status
        // label is set only for CANCEL, ORDER and PAY_SUCCESS, so FAILED and PAYING keep the
        // layout's text, and any other value leaves every button as laid out.
        if (order.orderStatus == OrderStatus.CANCEL.value) {

            tvDelOrCancelOrder.setText(R.string.str_del_order);
            tvOrderStatus.setText(R.string.str_order_cancel);
            tvPayOrder.setText(R.string.str_go_buy_again);
            tvPayOrder.setVisibility(View.GONE);

        } else if (order.orderStatus == OrderStatus.FAILED.value) {

            tvDelOrCancelOrder.setText(R.string.str_del_order);
            tvPayOrder.setText(R.string.str_go_pay);


        } else if (order.orderStatus == OrderStatus.ORDER.value) {

            tvDelOrCancelOrder.setText(R.string.str_do_cancel_order);
            tvOrderStatus.setText(R.string.str_order_not_pay);
            tvPayOrder.setText(R.string.str_go_pay);


        } else if (order.orderStatus == OrderStatus.PAYING.value) {

            tvDelOrCancelOrder.setText(R.string.str_do_cancel_order);
            tvPayOrder.setText(R.string.str_go_pay);

        } else if (order.orderStatus == OrderStatus.PAY_SUCCESS.value) {

            tvDelOrCancelOrder.setText(R.string.str_del_order);
            tvOrderStatus.setText(R.string.str_order_complete);
            tvPayOrder.setText(R.string.str_go_buy_again);
            tvPayOrder.setVisibility(View.GONE);

        }

    }

    /**
     * 填充订单的详细信息
     */
    private void showOrderDetail(GetOrderDetailResponse.Data data) {

        tvName.setText(data.applyCardName);
        tvTel.setText(data.applyCardMobile);
        tvAddress.setText(data.applyCardAddress);
        // Any sex value other than Gender.MAN, including an unset one, is shown as woman.
        if (data.applyCardSex == Gender.MAN.value ) {
            tvGender.setText(R.string.str_gender_man);
        } else {
            tvGender.setText(R.string.str_gender_woman);
        }

        // Both the pay-time row and the registration-time row below are filled from
        // data.orderTime.
        tvOrderPayTime.setText(AppUtil.millisToStringDate(data.orderTime));
        tvOrderPayment.setText(data.payChannel);

        // Overwrites, with the server's values, the fields that showOrder filled from the list
        // entry; the fee uses the same divide-by-100, two-decimal format.
        tvOrderNo.setText(data.orderNo);
        tvOrderName.setText(data.actName);
        ImageLoaderProxy.getInstance().displayImage(data.actImage, ivActive, R.drawable.default_image);
        tvOrderProject.setText("参加项目: "+data.actLevelName);
        tvActiveTime.setText("报名时间: "+AppUtil.millisToStringDate(data.orderTime));
        //保留两位小数
        tvPayMoney.setText("￥:"+new DecimalFormat("#0.00").format((double)data.actLevelFee/100.0));

        // The server status is copied into order before the buttons are chosen, so a later dialog
        // or result intent sees the refreshed status; the branches below follow the same mapping
        // as showOrder.
        order.orderStatus = data.orderStatus;
        if (data.orderStatus == OrderStatus.CANCEL.value) {

            tvDelOrCancelOrder.setText(R.string.str_del_order);
            tvOrderStatus.setText(R.string.str_order_cancel);
            tvPayOrder.setText(R.string.str_go_buy_again);
            tvPayOrder.setVisibility(View.GONE);

        } else if (data.orderStatus == OrderStatus.FAILED.value) {

            tvDelOrCancelOrder.setText(R.string.str_del_order);
            tvPayOrder.setText(R.string.str_go_pay);


        } else if (data.orderStatus == OrderStatus.ORDER.value) {

            tvDelOrCancelOrder.setText(R.string.str_do_cancel_order);
            tvOrderStatus.setText(R.string.str_order_not_pay);
            tvPayOrder.setText(R.string.str_go_pay);


        } else if (data.orderStatus == OrderStatus.PAYING.value) {

            tvDelOrCancelOrder.setText(R.string.str_do_cancel_order);
            tvPayOrder.setText(R.string.str_go_pay);

        } else if (data.orderStatus == OrderStatus.PAY_SUCCESS.value) {

            tvDelOrCancelOrder.setText(R.string.str_del_order);
            tvOrderStatus.setText(R.string.str_order_complete);
            tvPayOrder.setText(R.string.str_go_buy_again);
            tvPayOrder.setVisibility(View.GONE);

        }
    }

    private void initTitleBar() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.run_record_title_view);
        titleBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.view_title_bar_green));
        titleBarView.setTitleText(getResources().getText(R.string.str_order_detail));
        titleBarView.showIvRightLeft(false);
        titleBarView.showIvRight(false);
        // The left title-bar icon behaves like the back key.
        titleBarView.setActionListener(new ActionListenerImpl() {
            @Override
            public void onIvLeftClicked() {
                onBackPressed();
            }
        });
    }


    @Override
    public void notifyGetOrderDetailStart(String msg) {

    }

    @Override
    public void notifyGetOrderDetailSuccess(GetOrderDetailResponse.Data data) {
        showOrderDetail(data);
    }

    @Override
    public void notifyGetOrderDetailFailed(String msg) {

    }

    @Override
    public void notifyDelOrCancelOrderStart(String msg) {

    }

    @Override
    public void notifyDelOrCancelOrderSuccess(int type) {
        Intent intent = new Intent();
        // For a cancel, the returned order carries status CANCEL. Any other type is normalised to
        // DO_DEL_TYPE, so the caller only ever receives one of the two presenter constants.
        if (type == OrderDetailPresenter.DO_CANCEL_TYPE) {
            //取消订单
            order.orderStatus = OrderStatus.CANCEL.value;
        } else {
            //删除订单
            type = OrderDetailPresenter.DO_DEL_TYPE;
        }
        // The type and the possibly updated order go back to the caller under RESULT_OK before the
        // screen closes.
        intent.putExtra("key_order_type", type);
        intent.putExtra("key_order", order);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void notifyDelOrCancelOrderFailed(String msg) {

    }

    @Override
    public void notifyRepayOrderStart(String msg) {

    }

    @Override
    public void notifyRepayOrderSuccess(ApplyActResponse response) {
        if (response != null) {

            if (response.isOK() && response.data != null) {
                // A needPay other than 1 means no charge is created, and the method returns
                // without any message.
                if (response.data.needPay != 1) {
                    return;
                }
                // Payment starts only when the IWXAPI install check passes; checkWx shows its own
                // toast when it fails.
                if (!checkWx()) {

                    return;
                }
                Lg.d("创建支付");
                try {
                    // The charge string is read from the raw JSON body at data.charge rather than
                    // from the parsed response. Pingpp.createPayment then hands it to the payment
                    // flow, whose outcome arrives in onActivityResult under
                    // Pingpp.REQUEST_CODE_PAYMENT.
                    JSONObject obj = new JSONObject(response.hiddenBody).getJSONObject("data");
                    if (obj != null) {
                        Pingpp.createPayment(this, obj.getString("charge"));
                    }

                } catch (JSONException e) {
                    // A malformed body or a missing charge key is only printed to the stack trace;
                    // the user sees nothing.
                    e.printStackTrace();
                }
            }
        } else {
            // OrderDetailPresenter passes only non-null, OK responses here, so this toast is
            // reached only by a null argument.
            ToastUtil.toast(this, "支付失败");
        }
    }

    @Override
    public void notifyRepayOrderFailed(String msg) {
        ToastUtil.toast(msg);
    }

    private boolean checkWx() {
        // Registers the app id with the IWXAPI client, then asks whether the app is installed; it
        // shows a toast and returns false when it is not.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        iwxapi.registerApp("YOUR_WX_APP_ID");
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.toast("请安装微信");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_order_del:
                // The dialog receives the current order in its arguments and calls
                // doDelOrCancelOrder through setListener once the user confirms.
                DelOrCancelOrderDialog dialog = new DelOrCancelOrderDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_order", order);
                dialog.setArguments(bundle);
                dialog.setListener(this).show(getSupportFragmentManager(), "delOrCancelOrderDialog");
                break;
            case R.id.tv_order_pay:
                //点击继续支付
                Subscription subscription = presenter.repayOrder(order.orderNo);
                subscribe(subscription);
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Only RESULT_OK is inspected. pay_result, error_msg and extra_msg are logged, and
            // only a result of success fetches the detail again so the page picks up the server's
            // new status.
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 错误信息 */
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                showMsg(result, errorMsg, extraMsg);
                if ("success".equals(result)) {
                    Subscription subscription = presenter.getOrderDetail(order.orderNo);
                    subscribe(subscription);
                }
            }
        }
    }

    private void showMsg(String result, String errorMsg, String extraMsg) {
        Lg.d(String.format("result: %s, errorMsg: %s, extraMsg: %s", result, errorMsg, extraMsg));
    }



    @Override
    public void doDelOrCancelOrder(GetMyOrderResponse.Orders orders) {
        //点击确定后的回调方法
        Subscription subscription;
        // FAILED, PAY_SUCCESS and CANCEL orders are deleted, and any other status, such as ORDER
        // or PAYING, is cancelled; this matches the label showOrder and showOrderDetail put on the
        // button.
        if (orders.orderStatus == OrderStatus.FAILED.value
                || orders.orderStatus == OrderStatus.PAY_SUCCESS.value
                || orders.orderStatus == OrderStatus.CANCEL.value) {
            subscription = presenter.delOrder(orders.orderNo);
        } else {
            subscription = presenter.cancelOrder(orders.orderNo);
        }
        subscribe(subscription);
    }
}
