/*
 * Shows the user's order list and drives deleting and repaying orders through GetMyOrderPresenter.
 * onCreate wires the views, then creates the adapter and presenter and starts the first fetch.
 * Presenter results come back through the View callbacks, which switch between the list, an empty
 * panel and an error panel held in one container. Deletion goes through a confirm dialog whose
 * callback calls the presenter. A repay that needs payment launches Pingpp after checking that
 * WeChat is installed, and a successful payment result reloads the list. The detail screen reports
 * deletions or status changes back through onActivityResult.
 */
package com.sytevel.orienteering.main.mine.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.adapter.MyOrderAdapter;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.impl.ActionListenerImpl;
import com.sytevel.orienteering.main.constant.OrderStatus;
import com.sytevel.orienteering.main.games.GamesFragment;
import com.sytevel.orienteering.main.games.contract.ApplyActResponse;
import com.sytevel.orienteering.main.mine.order.model.GetMyOrderResponse;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.dialog.DelOrCancelOrderDialog;
import com.sytevel.orienteering.widget.titlebar.TitleBarView;
import com.sytevel.orienteering.widget.utils.ToastUtil;
import com.pingplusplus.android.Pingpp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class MyOrderActivity extends BaseRxFragmentActivity implements GetMyOrderContract.View, AdapterView.OnItemClickListener, DelOrCancelOrderDialog.IDelOrCancelOrderListener, View.OnClickListener {
    /**
     * Request code for the order detail screen; onActivityResult uses it to tell that result apart
     * from the Pingpp payment result.
     */
    public final static int REQUEST_ORDER_CODE = 0x20;
    public final static String KEY_ORDER = "key_order";
    private ListView listView;
    private MyOrderAdapter adapter;
    private GetMyOrderPresenter presenter;
    private ViewGroup rlError, llEmpty, llError;
    private TextView tvCheckGames;
    /**
     * Action types given to the adapter's removeOrChangeOrderStatus; the detail screen returns one
     * under KEY_DO_ORDER_TYPE.
     */
    public static final int TYPE_DEL_ORDER = 1;
    public static final int TYPE_CANCEL_ORDER = 2;
    public static final int TYPE_PAY_ORDER = 3;
    public static final String KEY_DO_ORDER_TYPE = "key_order_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        // initView must run first, because initData binds the adapter to listView, which is null
        // until it is looked up.
        initView();
        initData();
    }

    private void initData() {
        adapter = new MyOrderAdapter(this);
        listView.setAdapter(adapter);

        presenter = new GetMyOrderPresenter(this);
        Subscription subscription = presenter.getMyOrder();
        subscribe(subscription);

        adapter.setiManagerOrderListener(new MyOrderAdapter.IManagerOrderListener() {
            @Override
            public void delOrder(GetMyOrderResponse.Orders order) {
                // The order travels to the dialog as a Serializable argument, and confirmation
                // comes back through the IDelOrCancelOrderListener that this activity implements.
                DelOrCancelOrderDialog delDialog = new DelOrCancelOrderDialog();
                Bundle b = new Bundle();
                b.putSerializable(KEY_ORDER, order);
                delDialog.setArguments(b);
                delDialog.setListener(MyOrderActivity.this).show(getSupportFragmentManager(), "delOrderDialog");
            }

            @Override
            public void payOrBuy(GetMyOrderResponse.Orders order) {
                // Orders already in PAY_SUCCESS status are ignored. Any other status asks the
                // server to repay, and the outcome arrives in notifyRepayOrderSuccess or
                // notifyRepayOrderFailed.
                if (order.orderStatus != OrderStatus.PAY_SUCCESS.value) {
                    subscribe(presenter.repayOrder(order));
                }
            }
        });
    }

    private void initView() {
        initTitleBar();
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        rlError = (ViewGroup) findViewById(R.id.rl_error);
        llEmpty = (ViewGroup) findViewById(R.id.ll_empty);
        tvCheckGames = (TextView) findViewById(R.id.tv_check_hot_games);
        tvCheckGames.setOnClickListener(this);
        llError = (ViewGroup) findViewById(R.id.ll_error);
        llError.setOnClickListener(this);
    }

    private void initTitleBar() {
        TitleBarView view = (TitleBarView) findViewById(R.id.run_record_title_view);
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.view_title_bar_green));
        view.setTitleText(getResources().getText(R.string.str_my_order));
        view.showIvRightLeft(false);
        view.showIvRight(false);
        view.setActionListener(new ActionListenerImpl() {
            @Override
            public void onIvLeftClicked() {
                onBackPressed();
            }
        });
    }

    @Override
    public void notifyGetMyOrderSuccess(List<GetMyOrderResponse.Orders> orders) {
        // A null or empty list shows the empty panel. Otherwise the list is loaded and the rlError
        // container holding both panels is hidden, leaving the list in view.
        if (orders != null && !orders.isEmpty()) {
            adapter.setList(orders);
            rlError.setVisibility(View.GONE);
        } else {
            showEmptyView();
        }
    }

    /**
     * rlError wraps both panels, so either state makes the container visible and picks one child;
     * llEmpty and llError are never visible together.
     */
    private void showEmptyView() {
        rlError.setVisibility(View.VISIBLE);
        llEmpty.setVisibility(View.VISIBLE);
        llError.setVisibility(View.GONE);
    }

    private void showErrorView() {
        rlError.setVisibility(View.VISIBLE);
        llEmpty.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyGetMyOrderFailed(String msg) {
        showErrorView();
    }

    @Override
    public void notifyGetMyOrderUserInfo(String uid) {

    }

    @Override
    public void notifyDelOrderStart(String s) {

    }

    @Override
    public void notifyDelOrderSuccess(GetMyOrderResponse.Orders order) {
        // TYPE_DEL_ORDER makes the adapter drop the order. The empty check runs before the redraw,
        // so deleting the last order switches to the empty panel.
        adapter.removeOrChangeOrderStatus(order, TYPE_DEL_ORDER);
        if (adapter.isEmpty()) {
            showEmptyView();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDelOrderFailed(String s) {
        ToastUtil.toast(s);
    }

    @Override
    public void notifyRepayOrderStart(String s) {

    }

    @Override
    public void notifyRepayOrderFailed(String s) {
        ToastUtil.toast(s);
    }

    /**
     * Payment starts only when data.needPay is 1 and WeChat is installed. Any other needPay value
     * is treated as free and returns with nothing further.
     */
    @Override
    public void notifyRepayOrderSuccess(ApplyActResponse applyActResponse) {
        if (applyActResponse != null) {
            if (applyActResponse.isOK()) {
                ApplyActResponse.Data data = applyActResponse.data;
                if (data != null) {
                    int needPay = data.needPay;
                    if (needPay != 1) {
                        // 免费
                        return;
                    }
                    if (!checkWx()) {
                        return;
                    }
                    Lg.d("创建支付");
                    try {
                        // The charge is read from hiddenBody, a JSON string whose data.charge
                        // field goes to Pingpp.createPayment; a JSONException is only printed.
                        JSONObject hiddenBody = new JSONObject(applyActResponse.hiddenBody);
                        JSONObject data1 = hiddenBody.getJSONObject("data");
                        if (data1 != null) {
                            // Pingpp returns its outcome to onActivityResult under
                            // Pingpp.REQUEST_CODE_PAYMENT.
                            Pingpp.createPayment(this, data1.getString("charge"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            // Only a null response gets the payment-failed toast.
            ToastUtil.toast(this, "支付失败");
        }
    }

    private boolean checkWx() {
        // A WeChat API instance is created and registered on every check. A false result stops the
        // payment after prompting the user to install WeChat.
        IWXAPI api = WXAPIFactory.createWXAPI(MyOrderActivity.this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.toast("请安装微信");
            return false;
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped order is taken from the adapter and sent to the detail screen for a result,
        // so changes made there come back through onActivityResult.
        GetMyOrderResponse.Orders orders = (GetMyOrderResponse.Orders) parent.getAdapter().getItem(position);
        IPageJumper.Factory.newInstance().putExtra(KEY_ORDER, orders).goToOrderDetailActivityForResult(this, REQUEST_ORDER_CODE);
    }

    @Override
    public void doDelOrCancelOrder(final GetMyOrderResponse.Orders order) {
        Subscription subscription = presenter.delOrder(order);
        subscribe(subscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as RESULT_CANCELED from a back press, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ORDER_CODE) {
                // The type defaults to 0 when absent and is passed to the adapter as is, together
                // with the returned order; a missing order skips the update.
                int type = data.getIntExtra(KEY_DO_ORDER_TYPE, 0);
                GetMyOrderResponse.Orders order = (GetMyOrderResponse.Orders) data.getSerializableExtra(KEY_ORDER);
                if (order != null) {
                    adapter.removeOrChangeOrderStatus(order, type);
                    if (adapter.isEmpty()) {
                        showEmptyView();
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                String result = data.getExtras().getString("pay_result");
                /**
                 * 处理返回值
                 * "success" - 支付成功
                 * "fail"    - 支付失败
                 * "cancel"  - 取消支付
                 * "invalid" - 支付插件未安装（一般是微信客户端未安装的情况）
                 * "unknown" - app进程异常被杀死(一般是低内存状态下,app进程被杀死)
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                showMsg(result, errorMsg, extraMsg);
                // Only "success" changes anything: the whole list is fetched again to show the
                // payment. Every result is first logged through showMsg.
                if ("success".equals(result)) {
                    Subscription subscriptionForPayOrder = presenter.getMyOrder();
                    subscribe(subscriptionForPayOrder);
                }
            }
        }
    }

    private void showMsg(String title, String msg1, String msg2) {
        String str = String.format("result: %s, errorMsg: %s, extraMsg: %s", title, msg1, msg2);
        Lg.d(str);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The empty panel's link opens the main screen on the games fragment and closes this
        // activity. Tapping the error panel retries the fetch.
        if (i == R.id.tv_check_hot_games) {
            IPageJumper.Factory.newInstance().putExtra("extra_fragment", GamesFragment.getName()).gotoMain(this);
            finish();
        } else if (i == R.id.ll_error) {
            Subscription subscription = presenter.getMyOrder();
            subscribe(subscription);
        }
    }
}
