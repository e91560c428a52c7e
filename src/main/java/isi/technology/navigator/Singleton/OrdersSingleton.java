package isi.technology.navigator.Singleton;

import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Order.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's active orders, shared by the screens, the services and the WebSocket. Orders are
 * matched by id. refreshOrders() stores the list in SharedPreferencesManager, and loadOrders()
 * brings it back when the server cannot be reached.
 */
public class OrdersSingleton {

    private static OrdersSingleton sInstance;

    private final List<Order> orders = new ArrayList<>();

    private OrdersSingleton() {
    }

    public static synchronized OrdersSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new OrdersSingleton();
        }
        return sInstance;
    }

    /**
     * Replaces the held orders with the server's list.
     */
    public synchronized void setOrders(List<Order> orderList) {
        // Clear and add happen under one lock, so a copy from getAllActiveOrders sees the old list
        // or the new one, never half of each.
        orders.clear();
        orders.addAll(orderList);
    }

    /**
     * The held list itself, so changes to it (e.g. sorting) change the held orders.
     */
    public List<Order> getActiveOrders() {
        // Not synchronized and not a copy: iterating it while another thread changes the list can
        // throw ConcurrentModificationException.
        return orders;
    }

    /**
     * A copy of the held orders, safe to walk while the held list changes.
     */
    public synchronized List<Order> getAllActiveOrders() {
        return new ArrayList<>(orders);
    }

    /**
     * True when some order is under way: in route (5) or loaded (6).
     */
    public synchronized boolean hasActiveOrder() {
        for (Order order : orders) {
            if (order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE || order.getStatus() == ISIConstants.OrderStatus.LOADED) return true;
        }
        return false;
    }

    /**
     * True when the held copy of this order is the one under way: in route (5) or loaded (6).
     */
    public synchronized boolean isOrderInRoute(Order order) {
        Order held = findOrder(order);
        return held != null && (held.getStatus() == ISIConstants.OrderStatus.IN_ROUTE || held.getStatus() == ISIConstants.OrderStatus.LOADED);
    }

    /**
     * The held order with this id, or null.
     */
    public synchronized Order findOrderById(int id) {
        for (Order order : orders) {
            if (order.getId() == id) return order;
        }
        return null;
    }

    /**
     * The held order with the same id as this one, or null.
     */
    public synchronized Order findOrder(Order order) {
        // The order passed in must not be null.
        return findOrderById(order.getId());
    }

    public synchronized void addOrder(Order order) {
        // Appends without an id check; setOrder or addOrders replace by id.
        orders.add(order);
    }

    /**
     * Adds the orders, each replacing a held order with the same id.
     */
    public synchronized void addOrders(List<Order> orderList) {
        for (Order order : orderList) {
            // The order is removed first, so the new copy goes to the end, not to the old one's
            // position as in setOrder.
            removeOrderById(order.getId());
            orders.add(order);
        }
    }

    /**
     * Puts the order in place of the held one with the same id, or adds it if none is held.
     */
    public synchronized void setOrder(Order order) {
        int id = order.getId();
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getId() == id) {
                orders.set(i, order);
                return;
            }
        }
        orders.add(order);
    }

    public synchronized void removeOrder(Order order) {
        removeOrderById(order.getId());
    }

    public synchronized void removeOrderById(int id) {
        // Walks backwards so each removal does not skip the next element, and every held copy with
        // this id is dropped.
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).getId() == id) orders.remove(i);
        }
    }

    /**
     * Puts the order back at its place marked as having shown its pick-up dialog, so a
     * keep-waiting order does not raise the pick-up prompt again.
     */
    public synchronized void replaceItemPositionIsDialogShow(Order order) {
        int id = order.getId();
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getId() == id) {
                // The flag is set on the passed object, which then replaces the held one. An order
                // not held is left out and not added.
                order.setDialogShowPickUp(true);
                orders.set(i, order);
                return;
            }
        }
    }

    /**
     * Stores the held orders, for loadOrders() to bring back.
     */
    public synchronized void refreshOrders() {
        SharedPreferencesManager.getInstance().setUserOrders(orders);
    }

    /**
     * Replaces the held orders with the stored ones.
     */
    public synchronized void loadOrders() {
        // Goes through setOrders, so the stored orders are copied into the held list, not held in
        // their place.
        setOrders(SharedPreferencesManager.getInstance().getUserOrders());
    }

    public synchronized void clearAll() {
        orders.clear();
    }
}
