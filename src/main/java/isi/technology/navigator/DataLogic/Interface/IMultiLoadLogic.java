/*
 * Callbacks for multi-load handling. Loaded data arrives wrapped in an EventOrder, failures carry
 * an int code plus the response text, and acceptance carries nothing.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.EventOrder;

public interface IMultiLoadLogic {
    void onGetMultiLoads(EventOrder eventOrder);
    void onMultiLoadFail(int code, String response);
    void onAcceptMultiLoad();
    void onMultiLoadShowProgress();
    void onMultiLoadHideProgress();
}
