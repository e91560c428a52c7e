/*
 * Two void hooks: a BreakResponse on success, and an int code with message on failure.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Break.BreakResponse;

public interface IBreaks {
    public void onGetBreakSuccess(BreakResponse response);
    void onBreakFail(int code, String message);

}
