/*
 * Two void hooks: a List of Order on success, and an int code with message on failure.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Order.Order;

import java.util.List;

public interface ISearchRequest {
    void responseSuccess(List<Order> orders);
    void responseFail(int code, String message);
}
