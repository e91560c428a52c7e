/*
 * Single callback that delivers a list of Reason objects.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Order.Reason;

import java.util.List;

public interface IReasonLogic {
    void onGetReasons(List<Reason> reasons);
}
