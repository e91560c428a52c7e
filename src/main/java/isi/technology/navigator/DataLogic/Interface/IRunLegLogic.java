/*
 * Callbacks for run legs. onRungLegs is overloaded, so an implementer receives either the wrapping
 * RunLegResponse or a plain list, and there are also separate notices for a single leg and an
 * accepted leg.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Order.RunLeg;
import isi.technology.navigator.Model.Order.RunLegResponse;

import java.util.List;

public interface IRunLegLogic {
    void onRungLegs(RunLegResponse runLegResponse);
    void onRungLeg(RunLeg runLeg);
    void onRungLegAccepted(RunLeg runLeg);

    void onRungLegs(List<RunLeg> runLegs);
}
