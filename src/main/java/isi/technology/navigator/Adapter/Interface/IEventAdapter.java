/*
 * Callbacks for event actions: viewing or accepting a MultiLoad or a RunLegRequest, cancelling an
 * Order, closing either kind through an EventOrder, and argument-free show, hide and to-depot
 * signals.
 */
package isi.technology.navigator.Adapter.Interface;

import isi.technology.navigator.Model.EventOrder;
import isi.technology.navigator.Model.MultiLoad.MultiLoad;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.RunLegRequest;

public interface IEventAdapter
{
    void onMultiOrderView(MultiLoad multiLoad);
    void onMultiOrderAccept(MultiLoad multiLoad);
    void onRunLegView(RunLegRequest runLegRequest);
    void onRunLegAccept(RunLegRequest runLegRequest);
    void onCancel(Order order);
    void onShowPUDO();
    void onHidePUDO();
    void onShowEvent();
    void onHideEvent();
    void onToDepot();
    void onMultiOrderClose(EventOrder eventOrder);
    void onRunLegClose(EventOrder eventOrder);
}
