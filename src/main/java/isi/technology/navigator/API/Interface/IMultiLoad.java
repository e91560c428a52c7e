/*
 * Void hooks for a no-argument step, MultiLoad results and a code-and-message failure.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.MultiLoad.MultiLoad;

import java.util.List;

public interface IMultiLoad {
    void onPrepareRequest();
    void responseMultiLoadSuccess(MultiLoad response);
    /**
     * Overload of the single-object hook; Java picks between them by the static argument type, a
     * List versus one MultiLoad.
     */
    void responseMultiLoadSuccess(List<MultiLoad> response);
    void responseFail(int code, String message);
}
