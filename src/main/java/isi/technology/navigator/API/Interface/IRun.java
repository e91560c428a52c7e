/*
 * Void hooks for run legs: list and single-leg success cases, plus a code-and-message failure.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Order.RunLeg;
import isi.technology.navigator.Model.Order.RunLegResponse;

import java.util.List;

public interface IRun {
    void onResponseRunLegsSuccess(RunLegResponse response);
    /**
     * Overload of the RunLegResponse hook taking a bare List of RunLeg; Java chooses by argument
     * type.
     */
    void onResponseRunLegsSuccess(List<RunLeg> response);
    void onResponseRunLegAcceptSuccess(RunLeg runLeg);
    void onRunLegFail(int code, String message);
}
