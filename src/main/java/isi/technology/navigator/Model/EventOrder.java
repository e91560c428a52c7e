/*
 * Mutable carrier that pairs an int event code with whatever payload that event needs: an order, a
 * next point, a route response, a multi-load or a run leg. Payload fields start as null and are
 * filled through setters, so a reader should check only the field that fits the event.
 */
package isi.technology.navigator.Model;

import isi.technology.navigator.Model.MultiLoad.MultiLoad;
import isi.technology.navigator.Model.NextPoint.NextPoint;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.RunLeg;
import isi.technology.navigator.Model.Route.RouteResponse;

public class EventOrder {
    protected int event;
    protected Order order;
    /**
     * Stays 0 unless set by the two-argument constructor or by the setter.
     */
    protected long time_to_order = 0;

    protected NextPoint nextPoint;
    protected RouteResponse routeResponse;
    protected MultiLoad multiLoad;
    protected RunLeg runLeg;


    public EventOrder() {
    }

    /**
     * Takes time as an int and widens it to long, so this path is limited to the int range, while
     * the setter accepts any long. Example: EventOrder(3, 120) gives event 3 and time_to_order
     * 120L, with all payloads null.
     */
    public EventOrder(int eventType, int time) {
        event = eventType;
        time_to_order = time;
    }


    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public long getTime_to_order() {
        return time_to_order;
    }

    public void setTime_to_order(long time_to_order) {
        this.time_to_order = time_to_order;
    }

    public NextPoint getNextPoint() {
        return nextPoint;
    }

    public void setNextPoint(NextPoint nextPoint) {
        this.nextPoint = nextPoint;
    }

    public RouteResponse getRouteResponse() {
        return routeResponse;
    }

    public void setRouteResponse(RouteResponse routeResponse) {
        this.routeResponse = routeResponse;
    }

    public MultiLoad getMultiLoad() {
        return multiLoad;
    }

    public void setMultiLoad(MultiLoad multiLoad) {
        this.multiLoad = multiLoad;
    }

    public RunLeg getRunLeg() {
        return runLeg;
    }

    public void setRunLeg(RunLeg runLeg) {
        this.runLeg = runLeg;
    }
}
