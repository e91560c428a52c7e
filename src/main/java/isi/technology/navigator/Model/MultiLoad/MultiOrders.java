package isi.technology.navigator.Model.MultiLoad;

import isi.technology.navigator.Model.Order.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * Local group of a multi-load's orders that share a pick-up address; the list starts empty.
 */
public class MultiOrders {

    protected List<Order> orderList = new ArrayList<>();

    /**
     * Returns the live list, so adding to it changes this group.
     */
    public List<Order> getOrderList() {
        return orderList;
    }
}
