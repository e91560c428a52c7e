/*
 * Single hook receiving a List of Reason; no failure hook is declared.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Order.Reason;

import java.util.List;

public interface IReason {
    void onGetReasons(List<Reason> reasonList);
}
