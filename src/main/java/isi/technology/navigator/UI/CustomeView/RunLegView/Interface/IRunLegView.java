/*
 * Listener that RunLegView calls with a RunLegRequest when one of its buttons is pressed, and with
 * no arguments once its last order is unassigned.
 */
package isi.technology.navigator.UI.CustomeView.RunLegView.Interface;

import isi.technology.navigator.Model.Order.RunLegRequest;

public interface IRunLegView {

    void onRunLegView(RunLegRequest runLegRequest);
    void onRunLegAccept(RunLegRequest runLegRequest);
    void onRunLegViewClose();

}
