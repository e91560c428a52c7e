/*
 * Shows the details of one order passed in the arguments under "ORDER_ITEM" and keeps that screen
 * current while it is open. onViewCreated binds the views, registers with EventBus, fills the
 * views through init and asks the server for the order's latest notes; the reply comes back
 * through the INotes callback onResponseNotes and is drawn into notes_content. init is run again
 * from the String EventBus handler, using the copy of the order held in OrdersSingleton. An Order
 * event for the same order id that carries a cancel or unassign message closes the screen through
 * the activity's back handling. EventBus registration lasts from onViewCreated to onDestroyView.
 */
package isi.technology.navigator.UI.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.INotes;
import isi.technology.navigator.DataLogic.ItemUILogic;
import isi.technology.navigator.DataLogic.NoteUILogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.Notes.Note;
import isi.technology.navigator.Model.Notes.Notes;
import isi.technology.navigator.Model.Notes.NotesResponse;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Activity.MainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderDetailFragment extends BaseFragment implements INotes {
    /**
     * Log tag for the lifecycle and EventBus messages below.
     */
    private final String TAG = "ISI_ORDER_DETAIL_FRAG";
    private NoteUILogic noteUILogic;
    private ApiRequest apiRequest;
    /**
     * Order read from the arguments and kept for the later handlers: the phone click and both
     * EventBus handlers compare against it or read from it. It is assigned only when the argument
     * is non-null, so otherwise it stays null.
     */
    private Order orderDetail;
    //UI
    private CardView toolbar;
    private ImageView img_back;
    private TextView tv_client_name, tv_phone_value, tv_pu_address_value,
            tv_do_address_value, tv_date_value, tv_time_value, tv_account_name_value,
            tv_trip_type_value, tv_mileage_value, tv_client_weight_value, tv_need_wheelchairs_value, tv_price_value;
    private TextView tv_floor_value, tv_room_value, tv_bed_value;
    private LinearLayout account_content, need_wheelchairs_content, price_content;
    private LinearLayout floor_content, room_content, bed_content;
    private LinearLayout notes_content;
    private LinearLayout personal_notes_content;
    private LinearLayout items_content;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_order_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.w(TAG, "onViewCreated");
        setUIContent(view);
        // The isRegistered guard matters because EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        noteUILogic = new NoteUILogic(getActivity());
        apiRequest = new ApiRequest(getActivity());
        // The fragment is the notes listener, so the reply to the request below arrives in
        // onResponseNotes.
        apiRequest.setOnNotesResponseListener(this);
        // If getArguments() is null, the NullPointerException is caught and printed here; the
        // screen stays unfilled and no notes are requested.
        try {
            Order order = getArguments().getParcelable("ORDER_ITEM");
            if (order != null) {
                orderDetail = order;
                // init fills every view from the order at once; the notes request that follows
                // fills notes_content later, when its reply arrives.
                init(order);
                // The request asks for the order's last active notes: "ct" is the order content
                // type from preferences, "object" is the order id and "last_active" is "1".
                Map<String, String> request = new HashMap<>();
                request.put("ct", SharedPreferencesManager.getInstance().getOrderCT());
                request.put("object", String.valueOf(order.getId()));
                request.put("last_active", "1");
                apiRequest.setRequestLastNotes(SharedPreferencesManager.getInstance().getToken(), request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The back icon goes through the activity's back handling, the same path the system back
        // key takes.
        RxView.clicks(img_back).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // The number is read from orderDetail at tap time. The host activity is cast to
        // MainActivity, so this fragment must sit in that activity. Nothing happens when the
        // client detail or its phone1 is null.
        RxView.clicks(tv_phone_value).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                MainActivity activity = (MainActivity) getActivity();
                String phone1 = null;
                if (orderDetail.getClient_detail() != null && orderDetail.getClient_detail().getPhone1() != null) {
                    phone1 = orderDetail.getClient_detail().getPhone1();
                }
                if (phone1 != null && activity != null) {
                    activity.callToPhone(phone1);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // This unregister pairs with the register in onViewCreated, so events stop reaching the
        // fragment once its views are gone.
        Log.w(TAG, "onDestroyView");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void setUIContent(View view) {
        // When the fragment is not added, none of the view fields are bound, and later calls on
        // them would find null.
        if (isAdded()) {
            toolbar = view.findViewById(R.id.toolbar);
            img_back = view.findViewById(R.id.img_back);
            tv_client_name = view.findViewById(R.id.tv_client_name);
            tv_phone_value = view.findViewById(R.id.tv_phone_value);
            tv_pu_address_value = view.findViewById(R.id.tv_pu_address_value);
            tv_do_address_value = view.findViewById(R.id.tv_do_address_value);
            tv_date_value = view.findViewById(R.id.tv_date_value);
            tv_time_value = view.findViewById(R.id.tv_time_value);
            account_content = view.findViewById(R.id.account_content);
            tv_account_name_value = view.findViewById(R.id.tv_account_name_value);
            tv_trip_type_value = view.findViewById(R.id.tv_trip_type_value);
            tv_mileage_value = view.findViewById(R.id.tv_mileage_value);
            tv_client_weight_value = view.findViewById(R.id.tv_client_weight_value);
            need_wheelchairs_content = view.findViewById(R.id.need_wheelchairs_content);
            tv_need_wheelchairs_value = view.findViewById(R.id.tv_need_wheelchairs_value);
            price_content = view.findViewById(R.id.price_content);
            tv_price_value = view.findViewById(R.id.tv_price_value);
            floor_content = view.findViewById(R.id.floor_content);
            tv_floor_value = view.findViewById(R.id.tv_floor_value);
            room_content = view.findViewById(R.id.room_content);
            tv_room_value = view.findViewById(R.id.tv_room_value);
            bed_content = view.findViewById(R.id.bed_content);
            tv_bed_value = view.findViewById(R.id.tv_bed_value);
            notes_content = view.findViewById(R.id.notes_content);
            personal_notes_content = view.findViewById(R.id.personal_notes_content);
            items_content = view.findViewById(R.id.items_content);
        }
    }

    /**
     * Fills every view from the given order; it runs once from onViewCreated and again for each
     * refresh event. Row visibility is set both ways on each run, so a re-run with new data shows
     * or hides rows correctly. Toolbar colours are applied only for IN_ROUTE or LOADED, and any
     * other status leaves the colours the toolbar already has.
     */
    private void init(Order order) {
        if (getActivity() != null) {
            // Client detail may be null, as the check before the personal notes request says; its
            // name, phone and weight are then left out.
            if (order.getClient_detail() != null) {
                tv_client_name.setText(order.getClient_detail().getFirstName() + " " + order.getClient_detail().getLastName() + " - " + order.getStatus_value());
            }
            // Date and time come from the perfect pickup time when it is set, and from the initial
            // time otherwise.
            String date = null;
            String time = null;
            if (order.getPerfect_pu_time() != null) {
                date = ISIHelper.getDateOrder(order.getPerfect_pu_time());
                time = ISIHelper.get12hTime(order.getPerfect_pu_time());
            } else {
                date = ISIHelper.getDateOrder(order.getInitial_time());
                time = ISIHelper.get12hTime(order.getInitial_time());
            }
            //Depend of status
            if (order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE) {
                toolbar.setCardBackgroundColor(getResources().getColor(android.R.color.holo_blue_dark));
                tv_client_name.setTextColor(getResources().getColor(android.R.color.white));
                ISIHelper.imageIconColor(img_back, getResources().getColor(android.R.color.white));
            }
            // LOADED gives a green toolbar. The shown time becomes the planned drop-off time, when
            // that is set, in place of the pickup time.
            if (order.getStatus() == ISIConstants.OrderStatus.LOADED) {
                toolbar.setCardBackgroundColor(getResources().getColor(R.color.green1));
                tv_client_name.setTextColor(getResources().getColor(android.R.color.white));
                ISIHelper.imageIconColor(img_back, getResources().getColor(android.R.color.white));
                if (order.getPlanned_do() != null) {
                    time = ISIHelper.get12hTime(order.getPlanned_do());
                }
            }
            // The fake status is checked after the real one, so when both are set the fake status
            // decides the look. For example, status IN_ROUTE with fake status LOADED ends green
            // and shows the planned drop-off time.
            if (order.getFake_status() != null) {
                if (order.getFake_status() == ISIConstants.OrderStatus.IN_ROUTE) {
                    toolbar.setCardBackgroundColor(getResources().getColor(android.R.color.holo_blue_dark));
                    tv_client_name.setTextColor(getResources().getColor(android.R.color.white));
                    ISIHelper.imageIconColor(img_back, getResources().getColor(android.R.color.white));
                }
                if (order.getFake_status() == ISIConstants.OrderStatus.LOADED) {
                    toolbar.setCardBackgroundColor(getResources().getColor(R.color.green1));
                    tv_client_name.setTextColor(getResources().getColor(android.R.color.white));
                    ISIHelper.imageIconColor(img_back, getResources().getColor(android.R.color.white));
                    if (order.getPlanned_do() != null) {
                        time = ISIHelper.get12hTime(order.getPlanned_do());
                    }
                }
            }

            //Set Phone
            if (order.getClient_detail() != null) {
                tv_phone_value.setText(order.getClient_detail().getPhone1());
            }
            //Set PU
            tv_pu_address_value.setText(order.getPick_up_address());
            //Set DO
            tv_do_address_value.setText(order.getDrop_off_address());
            //Set Date
            tv_date_value.setText(date);
            //Set time
            tv_time_value.setText(time);
            //Set Account Name
            if (order.getAccount_detail() != null && order.getAccount_detail().getMobile_name() != null) {
                tv_account_name_value.setText(order.getAccount_detail().getMobile_name());
                account_content.setVisibility(View.VISIBLE);
            } else {
                account_content.setVisibility(View.GONE);
            }
            //Set Trip Type
            tv_trip_type_value.setText(order.getCustom_trip_type_value());
            //Set Mileage
            tv_mileage_value.setText(String.valueOf(order.getDistance()));
            //Set Weight
            if (order.getClient_detail() != null) {
                tv_client_weight_value.setText(order.getClient_detail().getWeight() + " lbs");
            }
            //Need Wheelchair
            if (order.isNeed_wheelchair()) {
                tv_need_wheelchairs_value.setText(getActivity().getResources().getString(R.string.Yes));
            } else {
                tv_need_wheelchairs_value.setText(getActivity().getResources().getString(R.string.No));
            }
            if (order.getCustom_trip_type_base() == ISIConstants.CustomTripType.WHEELCHAIR) {
                need_wheelchairs_content.setVisibility(View.VISIBLE);
            } else {
                need_wheelchairs_content.setVisibility(View.GONE);
            }
            //Price
            if (!SharedPreferencesManager.getInstance().getUserProfile().getProfile().isShow_orders_pricing()) {
                price_content.setVisibility(View.GONE);
            } else {
                price_content.setVisibility(View.VISIBLE);
            }
            // For example, a driver price of 45.5 is shown as "45.5$".
            tv_price_value.setText(order.getDriver_price() + "$");
            //Floor
            tv_floor_value.setText(order.getFloor());
            tv_room_value.setText(order.getRoom());
            tv_bed_value.setText(order.getBed());
            //Set Content
            if (order.getFloor() == null || order.getFloor().equals("") || order.getFloor().equals("N/A")) {
                floor_content.setVisibility(View.GONE);
            } else {
                floor_content.setVisibility(View.VISIBLE);
            }
            if (order.getRoom() == null || order.getRoom().equals("") || order.getRoom().equals("N/A")) {
                room_content.setVisibility(View.GONE);
            } else {
                room_content.setVisibility(View.VISIBLE);
            }
            if (order.getBed() == null || order.getBed().equals("") || order.getBed().equals("N/A")) {
                bed_content.setVisibility(View.GONE);
            } else {
                bed_content.setVisibility(View.VISIBLE);
            }
            //Personal Notes
            if (order.getClient_detail() != null &&
                    order.getClient_detail().getId() != 0 &&
                    SharedPreferencesManager.getInstance().getContentTypes() != null) {
                // Requests up to 10 personal notes from offset 0 for the client content type and
                // the client id, limited to active notes and tied to this order. NoteUILogic fills
                // personal_notes_content with the result itself, so no INotes callback here is
                // involved.
                Map<String, String> request = new HashMap<>();
                request.put("limit", String.valueOf(10));
                request.put("offset", String.valueOf(0));
                request.put("ct", String.valueOf(SharedPreferencesManager.getInstance().getContentTypes().getClient()));
                // Reads the client id from the order whose client detail was checked above.
                request.put("object", String.valueOf(order.getClient_detail().getId()));
                request.put("is_active", "yes");
                request.put("order_id", String.valueOf(order.getId()));
                noteUILogic.requestPersonalNotes(request, personal_notes_content, 3);
            }

            //Order Items
            ItemUILogic itemUILogic = new ItemUILogic(getContext());
            itemUILogic.setAllItems(items_content, order.getOrder_items());
        }
    }

    //Interface INotes START

    @Override
    public void onResponseNotes(List<Note> notes) {
        // The latest order notes returned by the request made in onViewCreated.
        setAllNotes(notes_content, notes);
    }

    /**
     * The other INotes callbacks do nothing on this screen; in particular, a failed notes request
     * leaves notes_content as it was.
     */
    @Override
    public void onResponseNote(Notes note) {

    }

    @Override
    public void onCreateNote(Note note) {

    }

    @Override
    public void onResponsePersonalNotes(NotesResponse response) {

    }

    @Override
    public void onNoteFail(int code, String message) {

    }

    /**
     * The isAdded check skips drawing when the reply arrives after the fragment has left its
     * activity; the 0 is passed to NoteUILogic as it stands.
     */
    private void setAllNotes(LinearLayout linearLayout, List<Note> notes) {
        if (isAdded()) {
            noteUILogic.setAllNotes(linearLayout, notes, 0);
        }
    }

    //Interface INotes END


    //EVENTBUS

    @Subscribe
    public void onEvent(final Order order) {
        // The match runs on the computation scheduler: same id as orderDetail and a websocket
        // message of "cancel_order" or "unassign_order". The back action is then taken on the main
        // thread, closing this screen.
        Observable.just(order)
                .observeOn(Schedulers.computation())
                .filter(new Predicate<Order>() {
                    @Override
                    public boolean test(@NonNull Order order) throws Exception {
                        return order.getId() == orderDetail.getId() &&
                                (order.getWebSocketMessage().equals("cancel_order") ||
                                        order.getWebSocketMessage().equals("unassign_order"));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Order>() {
                    @Override
                    public void accept(Order order) throws Exception {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                });
    }

    @Subscribe
    public void onEvent(final String event) {
        // The lookup runs on the posting thread before the stream starts. When OrdersSingleton no
        // longer holds the order, the filter drops the event.
        Log.w(TAG, "EventBus " + event);
        final Order order = OrdersSingleton.getInstance().findOrder(orderDetail);
        Observable.just(event)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(@NonNull String s) throws Exception {
                        return order != null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String s) throws Exception {
                        // "resume", "new_order", "multiload" and "update_processes" all redraw the
                        // screen with the stored copy of the order; any other string is ignored.
                        // orderDetail itself is not replaced.
                        switch (s) {
                            case "resume":
                                Log.w(TAG, event);
                                init(order);
                                break;
                            case "new_order":
                                Log.w(TAG, event);
                                init(order);
                                break;
                            case "multiload":
                                Log.w(TAG, event);
                                init(order);
                                break;
                            case "update_processes":
                                Log.w(TAG, event);
                                init(order);
                                break;
                        }
                    }
                });
    }
}
