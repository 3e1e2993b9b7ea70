package backend;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test code only: plays a payment that Ping++ (whose stand-in always answers unpaid) would have
 * taken, by marking the order paid in the running backend stand-in.
 */
public final class PaidOrders {
    private PaidOrders() {
    }

    public static void markPaid(BackendServer server, String orderNo) throws ReflectiveOperationException {
        Field orders = Games.class.getDeclaredField("orders");
        orders.setAccessible(true);
        ((Games.Order) ((Map<?, ?>) orders.get(server.games)).get(orderNo)).status = Games.PAID;
    }
}
