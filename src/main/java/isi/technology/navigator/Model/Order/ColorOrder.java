/*
 * Pairs a color value with an order id; both are plain ints that stay 0 until their setters are
 * called.
 */
package isi.technology.navigator.Model.Order;

public class ColorOrder {
    protected int color;
    protected int order_id;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }
}
