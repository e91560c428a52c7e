/*
 * Uses the process-wide OrdersSingleton with Orders parsed from minimal id and status JSON. It
 * checks lookup, in-place replacement by id, removal by id, and which orders count as active.
 * Because the instance is shared, setOrders first fixes the list the test starts from.
 */
package isi.technology.navigator.Singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;

import isi.technology.navigator.Model.Order.Order;

public class OrdersSingletonTest {

    private static Order order(int id, int status) {
        return new Gson().fromJson("{\"id\":" + id + ",\"status\":" + status + "}", Order.class);
    }

    /** Orders matched by id: found, replaced in place, removed, and in route only at 5 or 6. */
    @Test
    public void ordersAreMatchedById() {
        OrdersSingleton orders = OrdersSingleton.getInstance();
        orders.setOrders(Arrays.asList(order(101, 3), order(102, 2)));
        assertEquals(2, orders.findOrderById(102).getStatus());
        assertNull(orders.findOrderById(999));
        assertFalse(orders.hasActiveOrder());

        Order inRoute = order(101, 5);
        // isOrderInRoute goes by the stored order with the same id. So it is false while 101 is
        // stored at status 3, and true once the status-5 order is set, even for a probe at 3.
        assertFalse(orders.isOrderInRoute(inRoute));
        orders.setOrder(inRoute);
        assertSame(inRoute, orders.getActiveOrders().get(0));
        assertTrue(orders.isOrderInRoute(order(101, 3)));
        assertTrue(orders.hasActiveOrder());

        orders.setOrder(order(103, 6));
        orders.removeOrder(order(101, 0));
        assertNull(orders.findOrderById(101));
        assertEquals(Arrays.asList(102, 103), Arrays.asList(orders.getAllActiveOrders().get(0).getId(),
                orders.getAllActiveOrders().get(1).getId()));
    }
}
