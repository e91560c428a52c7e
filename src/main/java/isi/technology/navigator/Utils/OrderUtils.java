/*
 * Reduces a list of orders to the ids of the accepted ones, keeping their original order.
 * Observable.just takes the list at call time. The filtering runs on the computation scheduler,
 * and the result is delivered on the Android main thread. Nothing runs until a subscriber
 * subscribes.
 */
package isi.technology.navigator.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.Model.Order.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderUtils {

    public static Observable<List<Integer>> getOrderListId(List<Order> orderList) {
        return Observable.just(orderList)
                .observeOn(Schedulers.computation())
                .map(new Function<List<Order>, List<Integer>>() {
                    @Override
                    public List<Integer> apply(List<Order> orders) throws Exception {
                        List<Integer> order_id_list = new ArrayList<>();
                        // For example, orders with ids 3, 5 and 7 where only 5 is accepted give
                        // [5]. An empty list gives an empty list.
                        for (int i = 0; i < orders.size(); i++) {
                            if (orders.get(i).isAccept()) {
                                order_id_list.add(orders.get(i).getId());
                            }
                        }
                        return order_id_list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
