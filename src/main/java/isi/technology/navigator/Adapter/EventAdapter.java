/*
 * Keeps a list of EventOrder cards, and onBindViewHolder draws each one by its event code. Binding
 * first resets the reused row with ViewHolder.clear, then fills the texts, shows only the buttons
 * that event offers and may start a countdown. The add methods append to the shared list and, for
 * timed events, store an absolute finish time in finishTimes. The remove methods walk the list
 * through removeEvent, which also drops the card's finish time and kept custom view, and then
 * onRemoved redraws and settles the pick-up/drop-off panel. Order buttons go through showAction
 * into onAction, which picks the offline or online listener at click time.
 */
package isi.technology.navigator.Adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import isi.technology.navigator.Adapter.Interface.IEventAdapter;
import isi.technology.navigator.Adapter.Interface.IOrderAction;
import isi.technology.navigator.Adapter.Interface.IOrderActionOfflineMode;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.EventOrder;
import isi.technology.navigator.Model.MultiLoad.MultiLoad;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.RunLeg;
import isi.technology.navigator.Model.Order.RunLegRequest;
import isi.technology.navigator.OfflineMode.OfflineModeLogic;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.CustomeView.MultiLoadView.Interface.IMultiLoadView;
import isi.technology.navigator.UI.CustomeView.MultiLoadView.MultiOrderView;
import isi.technology.navigator.UI.CustomeView.RunLegView.Interface.IRunLegView;
import isi.technology.navigator.UI.CustomeView.RunLegView.RunLegView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Event cards above the map, one per EventOrder, drawn by its event code (ISIConstants.EventOrder).
 * Timed events count time_to_order down; multi-load and run-leg cards hold a MultiOrderView or a
 * RunLegView. Order buttons call IOrderAction, or IOrderActionOfflineMode while offline mode is on.
 */
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {

    // The order buttons' actions, passed on by onAction.
    private static final int VIEW = 0, ACCEPT = 1, DECLINE = 2, GO_NOW = 3, GO_NOW_YES = 4, GO_NOW_NO = 5,
            IN_ROUTE = 6, CALL_OUT = 7, NO_SHOW = 8, LOADED = 9, COMPLETE = 10;

    /**
     * Used for colours, strings and for building the multi-load and run-leg views; rows themselves
     * are inflated from the parent's context.
     */
    private Context context;
    /**
     * One layout resource for every row, whatever the event, so it must hold every view id
     * ViewHolder looks up, since clear touches each of them.
     */
    private Integer layout;
    /**
     * Kept by reference, not copied, so the caller and this adapter share the same cards and
     * getEventOrders hands back that same list.
     */
    private List<EventOrder> eventOrders;
    /**
     * When each timed event ends (elapsed realtime), so its countdown goes on while its row is
     * rebound or off screen.
     */
    private Map<EventOrder, Long> finishTimes = new HashMap<>();
    /**
     * MultiOrderView and RunLegView register with EventBus, so each is built once for its event
     * and unregistered when the event is removed.
     */
    private Map<EventOrder, LinearLayout> customViews = new HashMap<>();

    /**
     * Online handler for order buttons; while it is null, onAction drops every click that offline
     * mode did not take.
     */
    private IOrderAction iOrderAction;
    /**
     * While this is null isOfflineMode reports false, so the adapter behaves as online whatever
     * OfflineModeLogic says.
     */
    private IOrderActionOfflineMode iOrderActionOfflineMode;
    /**
     * Receives card-level events (hide, cancel, to depot, panel visibility, custom view
     * callbacks); every use checks it for null.
     */
    private IEventAdapter iEventAdapter;

    public EventAdapter(Context context, Integer layout, List<EventOrder> eventOrders) {
        this.context = context;
        this.layout = layout;
        this.eventOrders = eventOrders;
    }

    public void setOnOrderActionAdapterListener(IOrderAction iOrderAction) {
        this.iOrderAction = iOrderAction;
    }

    public void setOnOrderActionOfflineModeAdapterListener(IOrderActionOfflineMode iOrderActionOfflineMode) {
        this.iOrderActionOfflineMode = iOrderActionOfflineMode;
    }

    public void setOnEventAdapterListener(IEventAdapter iEventAdapter) {
        this.iEventAdapter = iEventAdapter;
    }

    public List<EventOrder> getEventOrders() {
        return eventOrders;
    }

    public void addData(EventOrder eventOrder) {
        // The finish time is fixed here on the elapsed-realtime clock, not on bind: a 30000 ms
        // event added at clock 1000000 ends at 1030000, and a row bound 10 s later starts its
        // countdown at 20000. An event with 0 or less gets no entry, which startTimer reads as
        // already over.
        if (eventOrder.getTime_to_order() > 0)
            finishTimes.put(eventOrder, SystemClock.elapsedRealtime() + eventOrder.getTime_to_order());
        eventOrders.add(eventOrder);
        // Redraws the whole list rather than inserting one item, then tells the listener a card
        // was shown.
        notifyDataSetChanged();
        if (iEventAdapter != null)
            iEventAdapter.onShowEvent();
    }

    public void addNewData(Order order, int event) {
        // A time of 0 stores no finish time, so if this card's event runs a countdown, startTimer
        // treats it as already over.
        addNewData(order, event, 0);
    }

    /**
     * @param time countdown length in ms; 0 for an event without countdown
     */
    public void addNewData(Order order, int event, long time) {
        EventOrder eventOrder = new EventOrder();
        eventOrder.setEvent(event);
        eventOrder.setOrder(order);
        eventOrder.setTime_to_order(time);
        addData(eventOrder);
    }

    /**
     * Adds the event only when this order does not already show it.
     */
    public void addNewDataAndCheckEvent(Order order, int event) {
        if (checkEvent(order, event))
            addNewData(order, event);
    }

    /**
     * @return true when no card shows this event for this order
     */
    public boolean checkEvent(Order order, int event) {
        for (EventOrder eventOrder : eventOrders) {
            // Matches on event code and order id only; if the passed order is null nothing
            // matches, so the result is true.
            if (eventOrder.getEvent() == event && isSameOrder(eventOrder, order))
                return false;
        }
        return true;
    }

    public void removeEventByEvent(int event) {
        boolean removed = false;
        // Walks backwards so removing index i does not shift the indexes still to be visited; the
        // other remove methods loop the same way.
        for (int i = eventOrders.size() - 1; i >= 0; i--) {
            if (eventOrders.get(i).getEvent() == event) {
                removeEvent(i);
                removed = true;
            }
        }
        // onRemoved does nothing when no card matched, so a miss neither redraws nor touches the
        // panel.
        onRemoved(removed);
    }

    /**
     * Removes the cards of the order with this id.
     */
    public void removeEventById(int id) {
        boolean removed = false;
        for (int i = eventOrders.size() - 1; i >= 0; i--) {
            // Cards with no order are skipped instead of failing on getId.
            if (eventOrders.get(i).getOrder() != null && eventOrders.get(i).getOrder().getId() == id) {
                removeEvent(i);
                removed = true;
            }
        }
        onRemoved(removed);
    }

    public void removeEventByOrder(Order order) {
        // The order must not be null, since its id is read at once.
        removeEventById(order.getId());
    }

    public void removeEventByMultiLoadId(MultiLoad multiLoad) {
        boolean removed = false;
        for (int i = eventOrders.size() - 1; i >= 0; i--) {
            // Matches by multi-load id, so a card holding a different MultiLoad object with the
            // same id is removed too.
            if (eventOrders.get(i).getMultiLoad() != null && eventOrders.get(i).getMultiLoad().getId() == multiLoad.getId()) {
                removeEvent(i);
                removed = true;
            }
        }
        onRemoved(removed);
    }

    public void removeEventByRunLegId(RunLeg runLeg) {
        boolean removed = false;
        for (int i = eventOrders.size() - 1; i >= 0; i--) {
            if (eventOrders.get(i).getRunLeg() != null && eventOrders.get(i).getRunLeg().getId() == runLeg.getId()) {
                removeEvent(i);
                removed = true;
            }
        }
        onRemoved(removed);
    }

    /**
     * Removes the cards whose order the driver no longer holds. Cards without an order, or with
     * the blank order of the logout notice (id 0), stay.
     */
    public void removeOrderEvent() {
        boolean removed = false;
        for (int i = eventOrders.size() - 1; i >= 0; i--) {
            Order order = eventOrders.get(i).getOrder();
            // A null result from findOrder is what marks the order as no longer held.
            if (order != null && order.getId() != 0 && OrdersSingleton.getInstance().findOrder(order) == null) {
                removeEvent(i);
                removed = true;
            }
        }
        onRemoved(removed);
    }

    public void removeAllEvent() {
        for (int i = eventOrders.size() - 1; i >= 0; i--)
            removeEvent(i);
        // Passes true even when the list was already empty, so the redraw always runs and, with a
        // listener set, the panel is hidden.
        onRemoved(true);
    }

    /**
     * Puts the updated order into its cards, which then redraw from it (for example after a call
     * out).
     */
    public void updateEventByOrder(Order order) {
        // Swaps the Order object in every card with that id; buttons bound earlier keep the old
        // object until the redraw below rebinds them.
        for (EventOrder eventOrder : eventOrders) {
            if (isSameOrder(eventOrder, order))
                eventOrder.setOrder(order);
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws every card, for example when the connection (and with it offline mode) changes.
     */
    public void updateEvents() {
        notifyDataSetChanged();
    }

    private boolean isSameOrder(EventOrder eventOrder, Order order) {
        // Equal ids count as the same order even when the objects differ; a null on either side is
        // never the same.
        return eventOrder.getOrder() != null && order != null && eventOrder.getOrder().getId() == order.getId();
    }

    private void removeEvent(int position) {
        // The card, its finish time and its kept custom view are removed together, keyed by the
        // same object, so the maps never outlive their card. This does not redraw; callers finish
        // with onRemoved.
        EventOrder eventOrder = eventOrders.remove(position);
        finishTimes.remove(eventOrder);
        LinearLayout customView = customViews.remove(eventOrder);
        // Unregistering stops EventBus from holding and calling a view whose card is gone.
        if (customView != null && EventBus.getDefault().isRegistered(customView))
            EventBus.getDefault().unregister(customView);
    }

    /**
     * Redraws after a removal and shows the pick-up/drop-off panel only while a pick-up (3) or
     * drop-off (7) card is left.
     */
    private void onRemoved(boolean removed) {
        if (!removed)
            return;
        notifyDataSetChanged();
        if (iEventAdapter == null)
            return;
        // The first pick-up or drop-off card found is enough to show the panel; only a full pass
        // without one hides it.
        for (EventOrder eventOrder : eventOrders) {
            if (eventOrder.getEvent() == ISIConstants.EventOrder.PICK_UP || eventOrder.getEvent() == ISIConstants.EventOrder.DROP_OFF) {
                iEventAdapter.onShowPUDO();
                return;
            }
        }
        iEventAdapter.onHidePUDO();
    }

    private boolean isOfflineMode() {
        // Both are needed: without an offline listener there is nowhere to send offline actions,
        // so the card stays online.
        return iOrderActionOfflineMode != null && OfflineModeLogic.getInstance().isOfflineMode();
    }

    /**
     * Package-private and static so MultiOrderAdapter decides on its answer buttons the same way;
     * a missing profile at any level counts as not independent.
     */
    static boolean isIndependentDriver() {
        return SharedPreferencesManager.getInstance().getUserProfile() != null &&
                SharedPreferencesManager.getInstance().getUserProfile().getProfile() != null &&
                SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_type() == ISIConstants.DriverType.INDEPENDENT;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every event shares one layout, so viewType is ignored and binding decides what shows.
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Cancels the row's countdown before the row is reused, so its ticks stop writing into a
        // row that shows another card; the remaining time is still kept in finishTimes.
        holder.stopTimer();
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final EventOrder eventOrder = eventOrders.get(position);
        final Order order = eventOrder.getOrder();
        // Reset first, since each case below only turns on what it needs.
        holder.clear();
        // Wired for every event; it reports onHideEvent without saying which card was tapped.
        holder.btn_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iEventAdapter != null)
                    iEventAdapter.onHideEvent();
            }
        });
        // Any exception while binding is printed and swallowed, as in the other adapters, so one
        // bad card does not break the list.
        try {
            // An event code no case matches leaves the cleared, blank card.
            switch (eventOrder.getEvent()) {
                case ISIConstants.EventOrder.VIEW:
                    holder.tv_event_title.setText("New Order");
                    setOrderText(holder, order, true, true);
                    // For a new order an independent driver answers on the card; any other driver
                    // only gets View.
                    if (isIndependentDriver()) {
                        showAction(holder.btn_accept, order, ACCEPT);
                        showAction(holder.btn_decline, order, DECLINE);
                    } else {
                        showAction(holder.btn_view, order, VIEW);
                    }
                    setHeaderColor(holder, context.getResources().getColor(android.R.color.holo_orange_light));
                    break;
                case ISIConstants.EventOrder.INDEPENDENT:
                    holder.tv_event_title.setText("Order Offer");
                    setOrderText(holder, order, true, true);
                    showAction(holder.btn_accept, order, ACCEPT);
                    showAction(holder.btn_decline, order, DECLINE);
                    setHeaderColor(holder, context.getResources().getColor(android.R.color.holo_orange_light));
                    break;
                // Both in-route codes draw the same card.
                case ISIConstants.EventOrder.IN_ROUTE:
                case ISIConstants.EventOrder.MULTI_IN_ROUTE:
                    holder.tv_event_title.setText("Next Order");
                    setOrderText(holder, order, true, false);
                    bindInRoute(holder, eventOrder, order);
                    break;
                case ISIConstants.EventOrder.PICK_UP:
                    holder.tv_event_title.setText(context.getResources().getText(R.string.pick_up_text));
                    setOrderText(holder, order, true, false);
                    // Call out has no offline counterpart, and is offered once per order.
                    if (!order.isCall_out() && !isOfflineMode())
                        showAction(holder.btn_call_out, order, CALL_OUT);
                    // No show and loaded show online and offline; onAction sends them to the
                    // offline listener when offline mode is on.
                    showAction(holder.btn_no_show, order, NO_SHOW);
                    showAction(holder.btn_loaded, order, LOADED);
                    showCancel(holder, order);
                    setHeaderColor(holder, context.getResources().getColor(android.R.color.holo_blue_dark));
                    break;
                case ISIConstants.EventOrder.WAITING:
                    holder.tv_event_title.setText("Waiting");
                    // The pending-logout card carries a blank order without a client.
                    if (order != null && order.getClient_detail() != null) {
                        // With a client the title becomes No Show and the order line and cancel
                        // button appear; the waiting line is added below in both cases.
                        holder.tv_event_title.setText("No Show");
                        setOrderText(holder, order, true, false);
                        showCancel(holder, order);
                    }
                    // Adds a line break only when order text is already there, so the blank-order
                    // card starts with the message.
                    holder.tv_info.append(holder.tv_info.length() > 0 ? "\n" : "");
                    holder.tv_info.append("Waiting for the dispatcher's answer...");
                    break;
                case ISIConstants.EventOrder.KEEP_WAITING:
                    holder.tv_event_title.setText("Keep Waiting");
                    setOrderText(holder, order, true, false);
                    showAction(holder.btn_loaded, order, LOADED);
                    // No show again only once the waiting time is over.
                    startTimer(holder, eventOrder, new Runnable() {
                        @Override
                        public void run() {
                            showAction(holder.btn_no_show, order, NO_SHOW);
                        }
                    });
                    setHeaderColor(holder, context.getResources().getColor(android.R.color.holo_blue_dark));
                    break;
                case ISIConstants.EventOrder.DROP_OFF:
                    holder.tv_event_title.setText(context.getResources().getText(R.string.drop_off_text));
                    setOrderText(holder, order, false, true);
                    // Complete is the only action on a drop-off card.
                    showAction(holder.btn_complete, order, COMPLETE);
                    setHeaderColor(holder, context.getResources().getColor(R.color.green1));
                    break;
                case ISIConstants.EventOrder.TO_DEPOT:
                    holder.tv_event_title.setText(context.getResources().getText(R.string.depot));
                    holder.tv_info.setText("Your route is ending. Return to the depot.");
                    // To depot goes to the card listener, not through onAction, so offline mode
                    // does not reroute it.
                    holder.btn_to_depot.setVisibility(View.VISIBLE);
                    holder.btn_to_depot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (iEventAdapter != null)
                                iEventAdapter.onToDepot();
                        }
                    });
                    // The depot countdown only shows the time; nothing runs when it ends.
                    startTimer(holder, eventOrder, null);
                    break;
                case ISIConstants.EventOrder.GO_NOW:
                    holder.tv_event_title.setText("Go Now");
                    setOrderText(holder, order, true, false);
                    holder.tv_info.append("\n");
                    // The count comes from the event's route response, so GO_NOW events are
                    // expected to carry one.
                    holder.tv_info.append(eventOrder.getRouteResponse().getOrders().size() + " trip(s) are planned before this one. Go now?");
                    // Yes and no are actions of their own, apart from Go Now, each passed to its
                    // own IOrderAction method.
                    showAction(holder.btn_yes, order, GO_NOW_YES);
                    showAction(holder.btn_no, order, GO_NOW_NO);
                    break;
                case ISIConstants.EventOrder.MULTI_VIEW:
                    holder.tv_event_title.setText("Multi Load");
                    // The custom view is kept per event and only moved into this row, so its state
                    // and EventBus registration last across rebinds.
                    addCustomView(holder, getMultiOrderView(eventOrder));
                    setHeaderColor(holder, context.getResources().getColor(android.R.color.holo_orange_light));
                    break;
                case ISIConstants.EventOrder.RUN_LEG:
                    holder.tv_event_title.setText("Run Leg");
                    addCustomView(holder, getRunLegView(eventOrder));
                    setHeaderColor(holder, context.getResources().getColor(android.R.color.holo_orange_light));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In route: Go Now while the start is still ahead, In Route once the countdown is over. Go
     * Now needs the server, so offline mode offers In Route at once.
     */
    private void bindInRoute(final ViewHolder holder, EventOrder eventOrder, final Order order) {
        if (isOfflineMode()) {
            showAction(holder.btn_in_route, order, IN_ROUTE);
            return;
        }
        showAction(holder.btn_go_now, order, GO_NOW);
        // If the countdown is already over, startTimer runs this at once, so the row ends up
        // showing In Route and not Go Now.
        startTimer(holder, eventOrder, new Runnable() {
            @Override
            public void run() {
                holder.btn_go_now.setVisibility(View.GONE);
                showAction(holder.btn_in_route, order, IN_ROUTE);
            }
        });
    }

    /**
     * Client name, then the pick-up and/or drop-off line with its time.
     */
    private void setOrderText(ViewHolder holder, Order order, boolean pickUp, boolean dropOff) {
        // Needs a client; the blank order of the logout card has none, which is why WAITING checks
        // before calling this.
        holder.tv_client_name.setText(order.getClient_detail().getFirstName() + " " + order.getClient_detail().getLastName());
        StringBuilder builder = new StringBuilder();
        if (pickUp) {
            builder.append("PU: ").append(order.getPick_up_address()).append("  ")
                    .append(ISIHelper.get12hTime(order.getPerfect_pu_time() != null ? order.getPerfect_pu_time() : order.getInitial_time()));
        }
        if (dropOff) {
            if (builder.length() > 0)
                builder.append("\n");
            builder.append("DO: ").append(order.getDrop_off_address());
            // The drop-off time is left off when none is planned.
            if (order.getPlanned_do() != null)
                builder.append("  ").append(ISIHelper.get12hTime(order.getPlanned_do()));
        }
        holder.tv_info.setText(builder.toString());
    }

    /**
     * A coloured header gets white text, as the status colours elsewhere in the app do.
     */
    private void setHeaderColor(ViewHolder holder, int color) {
        holder.header_content.setBackgroundColor(color);
        // clear sets both back to black before the next card is bound.
        holder.tv_event_title.setTextColor(context.getResources().getColor(android.R.color.white));
        holder.tv_timer.setTextColor(context.getResources().getColor(android.R.color.white));
    }

    /**
     * Counts the event's time down in the header; onFinish (may be null) runs when it is over,
     * at once if it already is.
     */
    private void startTimer(final ViewHolder holder, final EventOrder eventOrder, final Runnable onFinish) {
        Long finish = finishTimes.get(eventOrder);
        // Time left is measured from the stored finish, not from time_to_order, so rebinding does
        // not restart the count: finish 1030000 at clock 1012500 leaves 17500 ms, shown as 00:17.
        long left = finish == null ? 0 : finish - SystemClock.elapsedRealtime();
        holder.tv_timer.setVisibility(View.VISIBLE);
        holder.tv_timer.setText(formatTime(left));
        if (left <= 0) {
            // Writing 0 back keeps the event's time_to_order in line with the finished countdown.
            eventOrder.setTime_to_order(0);
            if (onFinish != null)
                onFinish.run();
            return;
        }
        // Stored on the holder so clear and onViewRecycled can cancel it; it ticks each second and
        // copies the remaining time into the event.
        holder.timer = new CountDownTimer(left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                eventOrder.setTime_to_order(millisUntilFinished);
                holder.tv_timer.setText(formatTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                eventOrder.setTime_to_order(0);
                holder.tv_timer.setText(formatTime(0));
                if (onFinish != null)
                    onFinish.run();
            }
        }.start();
    }

    /**
     * For example 125000 ms gives "02:05".
     */
    private String formatTime(long ms) {
        // Negative values show as 00:00, and minutes are not capped at 59, so 3725000 ms gives
        // 62:05.
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Cancel goes to the card listener, not IOrderAction, so it acts the same online and offline.
     */
    private void showCancel(ViewHolder holder, final Order order) {
        holder.btn_cancel.setVisibility(View.VISIBLE);
        holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iEventAdapter != null)
                    iEventAdapter.onCancel(order);
            }
        });
    }

    /**
     * The click listener captures the order given now; a later updateEventByOrder reaches it only
     * once the row is rebound.
     */
    private void showAction(Button button, final Order order, final int action) {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction(order, action);
            }
        });
    }

    /**
     * In offline mode the status actions go to the offline listener; the others need the server.
     */
    private void onAction(Order order, int action) {
        // Only the four status actions have offline handlers; any other action falls through to
        // the online listener even in offline mode.
        if (isOfflineMode()) {
            switch (action) {
                case IN_ROUTE:
                    iOrderActionOfflineMode.onInRouteOffline(order);
                    return;
                case NO_SHOW:
                    iOrderActionOfflineMode.onNoShowOffline(order);
                    return;
                case LOADED:
                    iOrderActionOfflineMode.onLoadedOffline(order);
                    return;
                case COMPLETE:
                    iOrderActionOfflineMode.onCompleteOffline(order);
                    return;
            }
        }
        // Without an online listener the click is dropped.
        if (iOrderAction == null)
            return;
        switch (action) {
            case VIEW:
                iOrderAction.onView(order);
                break;
            case ACCEPT:
                iOrderAction.onAccept(order);
                break;
            case DECLINE:
                iOrderAction.onDecline(order);
                break;
            case GO_NOW:
                iOrderAction.onGoNow(order);
                break;
            case GO_NOW_YES:
                iOrderAction.onGoNowYes(order);
                break;
            case GO_NOW_NO:
                iOrderAction.onGoNowNo(order);
                break;
            case IN_ROUTE:
                iOrderAction.onInRoute(order);
                break;
            case CALL_OUT:
                iOrderAction.onCallOut(order);
                break;
            case NO_SHOW:
                iOrderAction.onNoShow(order);
                break;
            case LOADED:
                iOrderAction.onLoaded(order);
                break;
            case COMPLETE:
                iOrderAction.onComplete(order);
                break;
        }
    }

    private void addCustomView(ViewHolder holder, View view) {
        // A kept view may still sit in the row it was bound to before.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        holder.custom_content.addView(view);
    }

    private View getMultiOrderView(final EventOrder eventOrder) {
        // The map is keyed by the EventOrder object, and the cast expects the kind of view this
        // event's code built.
        MultiOrderView multiOrderView = (MultiOrderView) customViews.get(eventOrder);
        if (multiOrderView == null) {
            // Built once per card, with the card's MultiLoad passed in at construction.
            multiOrderView = new MultiOrderView(context, eventOrder.getMultiLoad());
            multiOrderView.setOnMultiLoadViewListener(new IMultiLoadView() {
                @Override
                public void onMultiView(MultiLoad multiLoad) {
                    if (iEventAdapter != null)
                        iEventAdapter.onMultiOrderView(multiLoad);
                }

                @Override
                public void onMultiAccept(MultiLoad multiLoad) {
                    if (iEventAdapter != null)
                        iEventAdapter.onMultiOrderAccept(multiLoad);
                }

                @Override
                public void onMultiViewClose() {
                    if (iEventAdapter != null)
                        iEventAdapter.onMultiOrderClose(eventOrder);
                }
            });
            // Keeping the view here is what lets removeEvent unregister it from EventBus later.
            customViews.put(eventOrder, multiOrderView);
        }
        return multiOrderView.getMultiOrderView();
    }

    private View getRunLegView(final EventOrder eventOrder) {
        RunLegView runLegView = (RunLegView) customViews.get(eventOrder);
        if (runLegView == null) {
            runLegView = new RunLegView(context, eventOrder.getRunLeg());
            runLegView.setOnRunLegViewListener(new IRunLegView() {
                @Override
                public void onRunLegView(RunLegRequest runLegRequest) {
                    if (iEventAdapter != null)
                        iEventAdapter.onRunLegView(runLegRequest);
                }

                @Override
                public void onRunLegAccept(RunLegRequest runLegRequest) {
                    if (iEventAdapter != null)
                        iEventAdapter.onRunLegAccept(runLegRequest);
                }

                @Override
                public void onRunLegViewClose() {
                    if (iEventAdapter != null)
                        iEventAdapter.onRunLegClose(eventOrder);
                }
            });
            // Same keeping as for multi-load views, so removeEvent can unregister this one too.
            customViews.put(eventOrder, runLegView);
        }
        return runLegView.getView();
    }

    @Override
    public int getItemCount() {
        return eventOrders.size();
    }

    /**
     * Non-static so clear can read the adapter's context.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout header_content, custom_content, btn_content;
        private TextView tv_event_title, tv_timer, tv_client_name, tv_info;
        private Button btn_hide, btn_view, btn_accept, btn_decline, btn_go_now, btn_in_route, btn_call_out,
                btn_no_show, btn_loaded, btn_complete, btn_to_depot, btn_yes, btn_no, btn_cancel;
        /**
         * Set only by startTimer for the card now bound; null when no countdown runs.
         */
        private CountDownTimer timer;

        private ViewHolder(View view) {
            super(view);
            header_content = view.findViewById(R.id.header_content);
            custom_content = view.findViewById(R.id.custom_content);
            // Parent of the action buttons; clear hides each child it holds.
            btn_content = view.findViewById(R.id.btn_content);
            tv_event_title = view.findViewById(R.id.tv_event_title);
            tv_timer = view.findViewById(R.id.tv_timer);
            tv_client_name = view.findViewById(R.id.tv_client_name);
            tv_info = view.findViewById(R.id.tv_info);
            btn_hide = view.findViewById(R.id.btn_hide);
            btn_view = view.findViewById(R.id.btn_view);
            btn_accept = view.findViewById(R.id.btn_accept);
            btn_decline = view.findViewById(R.id.btn_decline);
            btn_go_now = view.findViewById(R.id.btn_go_now);
            btn_in_route = view.findViewById(R.id.btn_in_route);
            btn_call_out = view.findViewById(R.id.btn_call_out);
            btn_no_show = view.findViewById(R.id.btn_no_show);
            btn_loaded = view.findViewById(R.id.btn_loaded);
            btn_complete = view.findViewById(R.id.btn_complete);
            btn_to_depot = view.findViewById(R.id.btn_to_depot);
            btn_yes = view.findViewById(R.id.btn_yes);
            btn_no = view.findViewById(R.id.btn_no);
            btn_cancel = view.findViewById(R.id.btn_cancel);
        }

        private void stopTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        /**
         * A recycled row keeps the previous card's state, so everything is reset before binding.
         */
        private void clear() {
            stopTimer();
            header_content.setBackgroundColor(context.getResources().getColor(R.color.gray1));
            tv_event_title.setTextColor(context.getResources().getColor(android.R.color.black));
            tv_timer.setTextColor(context.getResources().getColor(android.R.color.black));
            tv_event_title.setText("");
            tv_timer.setVisibility(View.GONE);
            tv_client_name.setText("");
            tv_info.setText("");
            custom_content.removeAllViews();
            // Hides every direct child of btn_content, so a button added there in the layout
            // starts hidden with no change here.
            for (int i = 0; i < btn_content.getChildCount(); i++)
                btn_content.getChildAt(i).setVisibility(View.GONE);
        }
    }
}
