/*
 * Walks a logged-in user through the orders screens under Robolectric, checking each step against
 * both the screen and the order data read back through MineJobs.call. Each test seeds its orders
 * with apply_act calls, opens MyOrderActivity from the mine tab and drives the list, the
 * OrderDetailActivity page and the confirm dialogs by clicking views. The helpers row, open,
 * confirm and status are shared by the three tests. row only sees rows the ListView has laid out,
 * so every test first waits for the expected child count.
 */
package com.sytevel.orienteering.main.mine;

import android.view.View;
import android.widget.ListView;

import com.sytevel.orienteering.AppTestSupport;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.MainActivity;
import com.sytevel.orienteering.main.mine.order.MyOrderActivity;
import com.sytevel.orienteering.main.mine.order.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** My orders, their detail, cancel, delete and paying again. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobTest {

    /**
     * The order status is read with status() after each action, so every UI step is checked
     * against the stored order and not only against its label.
     */
    @Test
    public void ordersAreListedPaidAgainCancelledAndDeleted() throws Exception {
        MainActivity main = MineJobs.startLoggedIn();
        // Done before any pay tap; the detail page for the paid order later reports its payment as
        // wx.
        MineJobs.installWeChat();
        MineJobs.call("apply_act", "actId", "1002", "actLevelId", "3003", "actName", "朝阳公园积分定向赛", "applyCode", "CY2024C");
        // The first order number is read right after the first apply, while it is the only order,
        // so index 0 cannot pick up the second order whatever order get_orders returns.
        String unpaid = MineJobs.call("get_orders").getAsJsonArray("orders").get(0).getAsJsonObject().get("orderNo").getAsString();
        // An empty applyCode gives an order that is listed as already complete, beside the first
        // order's fee of ¥20.00.
        MineJobs.call("apply_act", "actId", "1003", "actLevelId", "3005", "actName", "世纪公园春季定向赛", "applyCode", "");

        MineJobs.tab(main, "mine").findViewById(R.id.rl_order).performClick();
        MyOrderActivity orders = MineJobs.next(main, MyOrderActivity.class);
        ListView list = orders.findViewById(R.id.listview);
        // The list fills after its data loads; both rows must be laid out before row() can find
        // them.
        AppTestSupport.waitUntil(() -> list.getChildCount() == 2);
        View unpaidRow = row(list, "朝阳公园积分定向赛");
        assertEquals("待支付", MineJobs.text(unpaidRow, R.id.tv_order_status));
        assertEquals("实付：¥20.00", MineJobs.text(unpaidRow, R.id.tv_money));
        assertEquals("已完成", MineJobs.text(row(list, "世纪公园春季定向赛"), R.id.tv_order_status));

        // Paying from the row is checked by polling the stored status until it reads 1; the pause
        // that follows lets any late reaction show that the list stays open.
        unpaidRow.findViewById(R.id.tv_pay).performClick();
        AppTestSupport.waitUntil(() -> status(unpaid) == 1);
        AppTestSupport.runFor(300);
        assertFalse(orders.isFinishing());

        OrderDetailActivity detail = open(orders, list, "朝阳公园积分定向赛");
        View page = detail.getWindow().getDecorView();
        // Waiting for the payment field marks the end of the detail load, after which the other
        // fields can be read.
        AppTestSupport.waitUntil(() -> "wx".equals(MineJobs.text(page, R.id.tv_order_payment)));
        assertEquals("￥:20.00", MineJobs.text(page, R.id.tv_money));
        assertEquals(unpaid, MineJobs.text(page, R.id.tv_order_num));
        // The order still offers cancelling, not deleting, while its status is 1.
        assertEquals("取消订单", MineJobs.text(page, R.id.tv_order_del));
        // A second pay tap from the detail leaves the status at 1 and the page open.
        detail.findViewById(R.id.tv_order_pay).performClick();
        AppTestSupport.runFor(500);
        assertEquals(1, status(unpaid));
        assertFalse(detail.isFinishing());

        detail.findViewById(R.id.tv_order_del).performClick();
        AppTestSupport.runFor(100);
        // Dismissing the dialog with its cancel button must not change the order, so the status
        // stays 1 and the page stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        AppTestSupport.runFor(300);
        assertEquals(1, status(unpaid));
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.tv_order_del).performClick();
        confirm();
        // Confirming makes the detail page finish on its own; returnTo then brings the list back
        // to the front.
        AppTestSupport.waitUntil(detail::isFinishing);
        MineJobs.returnTo(orders, detail);
        assertEquals(-2, status(unpaid));
        // The list row picks up the new label only after it reloads on return, so it is polled.
        AppTestSupport.waitUntil(() -> "已取消".equals(MineJobs.text(row(list, "朝阳公园积分定向赛"), R.id.tv_order_status)));

        detail = open(orders, list, "朝阳公园积分定向赛");
        // Once the order has status -2, the same button reads delete instead of cancel.
        assertEquals("删除订单", MineJobs.text(detail.getWindow().getDecorView(), R.id.tv_order_del));
        detail.findViewById(R.id.tv_order_del).performClick();
        confirm();
        AppTestSupport.waitUntil(detail::isFinishing);
        MineJobs.returnTo(orders, detail);
        // Deleting from the detail removes the row, leaving one child, and row() then returns null
        // for that game.
        AppTestSupport.waitUntil(() -> list.getChildCount() == 1);
        assertNull(row(list, "朝阳公园积分定向赛"));

        // The remaining order is deleted through its row icon, and the empty view shows only once
        // no orders are left.
        row(list, "世纪公园春季定向赛").findViewById(R.id.iv_order_del).performClick();
        confirm();
        AppTestSupport.waitUntil(() -> orders.findViewById(R.id.ll_empty).isShown());
        assertEquals(0, MineJobs.call("get_orders").getAsJsonArray("orders").size());
    }

    /**
     * The detail page shows the list's entry (fee in yuan, labels of its status) and keeps it when
     * the detail cannot load; a loaded paid order offers delete only.
     */
    @Test
    public void detailShowsTheOrderByItsStatus() throws Exception {
        MainActivity main = MineJobs.startLoggedIn();
        MineJobs.call("apply_act", "actId", "1002", "actLevelId", "3003", "actName", "朝阳公园积分定向赛", "applyCode", "CY2024A");
        String unpaid = MineJobs.call("get_orders").getAsJsonArray("orders").get(0).getAsJsonObject().get("orderNo").getAsString();
        MineJobs.call("apply_act", "actId", "1003", "actLevelId", "3005", "actName", "世纪公园春季定向赛", "applyCode", "");
        MineJobs.tab(main, "mine").findViewById(R.id.rl_order).performClick();
        MyOrderActivity orders = MineJobs.next(main, MyOrderActivity.class);
        ListView list = orders.findViewById(R.id.listview);
        AppTestSupport.waitUntil(() -> list.getChildCount() == 2);

        // Meanwhile the unpaid order is cancelled and deleted elsewhere, so its detail fails to load.
        MineJobs.call("cancel_order", "orderNo", unpaid);
        MineJobs.call("del_order", "orderNo", unpaid);
        View page = open(orders, list, "朝阳公园积分定向赛").getWindow().getDecorView();
        AppTestSupport.runFor(500);
        assertEquals("￥:20.00", MineJobs.text(page, R.id.tv_money));
        assertEquals("待支付", MineJobs.text(page, R.id.tv_top));
        assertEquals("取消订单", MineJobs.text(page, R.id.tv_order_del));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_order_pay).getVisibility());

        View paid = open(orders, list, "世纪公园春季定向赛").getWindow().getDecorView();
        AppTestSupport.waitUntil(() -> "free".equals(MineJobs.text(paid, R.id.tv_order_payment)));
        assertEquals("￥:0.00", MineJobs.text(paid, R.id.tv_money));
        assertEquals("已完成", MineJobs.text(paid, R.id.tv_top));
        assertEquals("删除订单", MineJobs.text(paid, R.id.tv_order_del));
        assertEquals(View.GONE, paid.findViewById(R.id.tv_order_pay).getVisibility());
    }

    /** A paying order shows no status, also in the row that a deleted paid order leaves to it. */
    @Test
    public void payingOrderMovesUpWithNoStatus() throws Exception {
        MainActivity main = MineJobs.startLoggedIn();
        MineJobs.call("apply_act", "actId", "1002", "actLevelId", "3003", "actName", "朝阳公园积分定向赛", "applyCode", "CY2024B");
        String paying = MineJobs.call("get_orders").getAsJsonArray("orders").get(0).getAsJsonObject().get("orderNo").getAsString();
        MineJobs.call("re_pay_order", "orderNo", paying);
        MineJobs.call("apply_act", "actId", "1003", "actLevelId", "3005", "actName", "世纪公园春季定向赛", "applyCode", "");
        MineJobs.tab(main, "mine").findViewById(R.id.rl_order).performClick();
        MyOrderActivity orders = MineJobs.next(main, MyOrderActivity.class);
        ListView list = orders.findViewById(R.id.listview);
        AppTestSupport.waitUntil(() -> list.getChildCount() == 2);
        assertEquals("", MineJobs.text(row(list, "朝阳公园积分定向赛"), R.id.tv_order_status));

        row(list, "世纪公园春季定向赛").findViewById(R.id.iv_order_del).performClick();
        confirm();
        AppTestSupport.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("", MineJobs.text(row(list, "朝阳公园积分定向赛"), R.id.tv_order_status));
    }

    /**
     * Returns the first laid-out row whose views contain the game text, or null when none does.
     * Only children currently attached to the ListView are searched.
     */
    static View row(ListView list, String game) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (MineJobs.withText(list.getChildAt(i), game) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * getPositionForView maps the row view to its adapter position, which is passed as both
     * position and id. The started detail activity is returned through MineJobs.next.
     */
    static OrderDetailActivity open(MyOrderActivity orders, ListView list, String game) {
        View row = row(list, game);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        return MineJobs.next(orders, OrderDetailActivity.class);
    }

    /** Taps confirm in the delete/cancel dialog. */
    static void confirm() {
        // The pause lets the dialog appear first; otherwise getLatestDialog could return an
        // earlier dialog, such as the one dismissed in the first test.
        AppTestSupport.runFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * Reads orderStatus as an int from the get_order_detail reply; for example, it gives -2 once
     * the order has been cancelled.
     */
    static int status(String orderNo) throws Exception {
        return MineJobs.call("get_order_detail", "orderNo", orderNo).get("orderStatus").getAsInt();
    }
}
