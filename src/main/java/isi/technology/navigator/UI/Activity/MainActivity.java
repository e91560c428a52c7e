/*
 * Runs the driver's main screen: a four-tab host whose first tab shows a navigation map, a list of
 * event cards that prompt order actions, a chat drawer, and the dialogs that move orders through
 * their statuses. Server pushes arrive as EventBus events, and their handlers move onto the main
 * thread through the Handler or an RxJava main-thread scheduler before they add or remove cards,
 * start countdowns or open dialogs. Driver actions from the cards, fragments and dialogs go to the
 * DataLogic objects or ApiRequest, whose results come back through the listener interfaces this
 * activity implements. Shared state lives in OrdersSingleton, NextPointSingleton and
 * SharedPreferencesManager, and several status changes go to OfflineModePresenter instead of the
 * server while OfflineModeLogic reports offline mode. onCreate must bind the views before it
 * builds the logic objects that receive them, and onDestroy unregisters from EventBus and resets
 * the singletons.
 */
package isi.technology.navigator.UI.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jakewharton.rxbinding2.view.RxView;
import com.zentatec.ngx.SKDeveloperKeyException;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitSettings;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.packages.SKPackageManager;
import com.zentatec.ngx.util.SKLogging;
import com.zentatec.ngx.versioning.SKVersioningManager;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.INotes;
import isi.technology.navigator.API.Interface.IRoute;
import isi.technology.navigator.API.Interface.ISignatureSend;
import isi.technology.navigator.API.Interface.IToDepot;
import isi.technology.navigator.API.Interface.IVehicleToHome;
import isi.technology.navigator.API.Interface.IWheelchairs;
import isi.technology.navigator.Adapter.EventAdapter;
import isi.technology.navigator.Adapter.Interface.IEventAdapter;
import isi.technology.navigator.Adapter.Interface.IOrderAction;
import isi.technology.navigator.Adapter.Interface.IOrderActionOfflineMode;
import isi.technology.navigator.App;
import isi.technology.navigator.DataLogic.AttentionLogic;
import isi.technology.navigator.DataLogic.BreakLogic;
import isi.technology.navigator.DataLogic.DropOffLogic;
import isi.technology.navigator.DataLogic.Interface.IAttentionLogic;
import isi.technology.navigator.DataLogic.Interface.IBreakLogic;
import isi.technology.navigator.DataLogic.Interface.IDropOffLogic;
import isi.technology.navigator.DataLogic.Interface.IMaintenanceLogic;
import isi.technology.navigator.DataLogic.Interface.IMultiLoadLogic;
import isi.technology.navigator.DataLogic.Interface.INextPointLogic;
import isi.technology.navigator.DataLogic.Interface.IOrdersImplementation;
import isi.technology.navigator.DataLogic.Interface.IOrdersLogic;
import isi.technology.navigator.DataLogic.Interface.IPickUpDropOffUILogic;
import isi.technology.navigator.DataLogic.Interface.IPickUpLogic;
import isi.technology.navigator.DataLogic.Interface.IRunLegLogic;
import isi.technology.navigator.DataLogic.Interface.ISignatureLogic;
import isi.technology.navigator.DataLogic.Interface.ITaxiUILogic;
import isi.technology.navigator.DataLogic.Interface.IUpdateMultiOrderLogic;
import isi.technology.navigator.DataLogic.Interface.IUpdateOrderLogic;
import isi.technology.navigator.DataLogic.MaintenanceLogic;
import isi.technology.navigator.DataLogic.MultiLoadLogic;
import isi.technology.navigator.DataLogic.NextPointLogic;
import isi.technology.navigator.DataLogic.NextPointManager;
import isi.technology.navigator.DataLogic.OrdersLogic;
import isi.technology.navigator.DataLogic.PickUpDropOffUILogic;
import isi.technology.navigator.DataLogic.PickUpLogic;
import isi.technology.navigator.DataLogic.RunLegLogic;
import isi.technology.navigator.DataLogic.SettingsLogic;
import isi.technology.navigator.DataLogic.SignatureLogic;
import isi.technology.navigator.DataLogic.TaxiUILogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.ISIRingtone;
import isi.technology.navigator.ISISettings;
import isi.technology.navigator.Model.Attention.AttentionMessage;
import isi.technology.navigator.Model.Attention.AttentionRead;
import isi.technology.navigator.Model.Break.BreakResponse;
import isi.technology.navigator.Model.Break.BreakWebSocketResponse;
import isi.technology.navigator.Model.EventOrder;
import isi.technology.navigator.Model.InternetConnection;
import isi.technology.navigator.Model.Logout.LogoutWebSocket;
import isi.technology.navigator.Model.Maintenance.CheckListResponse;
import isi.technology.navigator.Model.Maintenance.MaintenanceMessage;
import isi.technology.navigator.Model.Maintenance.MaintenanceResponse;
import isi.technology.navigator.Model.Map.MapInfo;
import isi.technology.navigator.Model.Message.ChatRoom;
import isi.technology.navigator.Model.Message.Message;
import isi.technology.navigator.Model.MultiLoad.MultiLoad;
import isi.technology.navigator.Model.NextPoint.NextPoint;
import isi.technology.navigator.Model.Notes.Note;
import isi.technology.navigator.Model.Notes.NoteCreateData;
import isi.technology.navigator.Model.Notes.Notes;
import isi.technology.navigator.Model.Notes.NotesResponse;
import isi.technology.navigator.Model.Order.AvailableOrder;
import isi.technology.navigator.Model.Order.CancelOrderResponse;
import isi.technology.navigator.Model.Order.ClientAuthorization;
import isi.technology.navigator.Model.Order.FutureOrderRequest;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderRequest;
import isi.technology.navigator.Model.Order.OrderResponse;
import isi.technology.navigator.Model.Order.Reason;
import isi.technology.navigator.Model.Order.RunLeg;
import isi.technology.navigator.Model.Order.RunLegRequest;
import isi.technology.navigator.Model.Order.RunLegResponse;
import isi.technology.navigator.Model.Order.RunLegWebSocket;
import isi.technology.navigator.Model.Route.RouteRequest;
import isi.technology.navigator.Model.Route.RouteResponse;
import isi.technology.navigator.Model.Route.VehicleRoute;
import isi.technology.navigator.Model.Signature.SignatureData;
import isi.technology.navigator.Model.Vehicle.Mileage;
import isi.technology.navigator.Model.Vehicle.Odometer;
import isi.technology.navigator.Model.Vehicle.VehicleToDepotRequest;
import isi.technology.navigator.Model.Vehicle.Wheelchairs;
import isi.technology.navigator.Model.WebSocket.WebSocketData;
import isi.technology.navigator.Model.WebSocket.WebSocketRemoteLogout;
import isi.technology.navigator.Model.WebSocket.WebSocketResponseData;
import isi.technology.navigator.OfflineMode.OfflineModeLogic;
import isi.technology.navigator.OfflineMode.OfflineModePresenter;
import isi.technology.navigator.OfflineMode.OfflineModePresenterImpl;
import isi.technology.navigator.OfflineMode.OfflineModeView;
import isi.technology.navigator.OfflineMode.Repository.RequestRoom;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.InternetConnectionSingleton;
import isi.technology.navigator.Singleton.NextPointSingleton;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Dialogs.AccountingDialog;
import isi.technology.navigator.UI.Dialogs.AttentionMessageDialog;
import isi.technology.navigator.UI.Dialogs.CapacityDialog;
import isi.technology.navigator.UI.Dialogs.DownloadMapDialog;
import isi.technology.navigator.UI.Dialogs.InfoDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IAccountingDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IAttentionMessageDialog;
import isi.technology.navigator.UI.Dialogs.Interface.ICapacityDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IDownLoadMapDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IMaintenanceDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IMenuDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IMileageDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IOfflineMapDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IReasonDialog;
import isi.technology.navigator.UI.Dialogs.Interface.ISendSignatureDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IUpdateOrderStatusDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IVehicleHomeDialog;
import isi.technology.navigator.UI.Dialogs.ItemDialog;
import isi.technology.navigator.UI.Dialogs.MaintenanceDialog;
import isi.technology.navigator.UI.Dialogs.MenuDialog;
import isi.technology.navigator.UI.Dialogs.MileageDialog;
import isi.technology.navigator.UI.Dialogs.OdometerDialog;
import isi.technology.navigator.UI.Dialogs.OfflineMapsDialog;
import isi.technology.navigator.UI.Dialogs.ReasonDialog;
import isi.technology.navigator.UI.Dialogs.RedispatchOrderDialog;
import isi.technology.navigator.UI.Dialogs.SignatureDialog;
import isi.technology.navigator.UI.Dialogs.TakeVehicleHomeDialog;
import isi.technology.navigator.UI.Dialogs.UpdateOrderStatusDialog;
import isi.technology.navigator.UI.Fragments.ChatFragment;
import isi.technology.navigator.UI.Fragments.DispatchOrdersFragment;
import isi.technology.navigator.UI.Fragments.HistoryFragment;
import isi.technology.navigator.UI.Fragments.Interface.IChatFragment;
import isi.technology.navigator.UI.Fragments.LogOutFragment;
import isi.technology.navigator.UI.Fragments.MessagesFragment;
import isi.technology.navigator.UI.Fragments.NavigationMapBoxFragment;
import isi.technology.navigator.UI.Fragments.NavigationZentatecMapFragment;
import isi.technology.navigator.UI.Fragments.OrdersFragment;
import isi.technology.navigator.UI.Fragments.RouteFragment;
import isi.technology.navigator.Utils.ISIUtils;
import isi.technology.navigator.ViewModel.MainActivityViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the callback interfaces of the logic classes, ApiRequest, dialogs and fragments it
 * works with, so their results and the driver's actions all arrive as method calls on this one
 * instance. Several interfaces declare methods with the same name (onPrepareRequest, responseFail,
 * onComplete), so one method here serves every interface that declares that name.
 */
public class MainActivity extends BaseActivity implements NavigationZentatecMapFragment.INavigationZentatecMapFragment,
        OrdersFragment.IOrdersFragment,
        DispatchOrdersFragment.IDispatchOrdersFragment,
        IChatFragment,
        INextPointLogic,
        IWheelchairs,
        IAccountingDialog,
        INotes,
        ISignatureSend,
        IOrdersLogic,
        IUpdateOrderLogic,
        IOrdersImplementation,
        IMultiLoadLogic,
        IUpdateMultiOrderLogic,
        ISignatureLogic,
        IDownLoadMapDialog,
        IPickUpLogic,
        IDropOffLogic,
        IPickUpDropOffUILogic,
        IMenuDialog,
        IAttentionLogic,
        IMaintenanceLogic,
        IMaintenanceDialog,
        IMileageDialog,
        ITaxiUILogic,
        IRunLegLogic,
        IBreakLogic,
        OfflineModeView,
        LogOutFragment.ILogOutFragment {

    private final String TAG_MAIN_ACTIVITY = "ISI_MAIN_ACTIVITY";
    private TabHost tabHost;
    private DrawerLayout panel_layout;
    private LinearLayout navigate_panel;
    private FloatingActionButton fab_show_pop;
    private LinearLayout pulsator_content;
    private LinearLayout event_content;
    private View order_info_content;
    private RecyclerView recycler_event;
    private LinearLayoutManager mLayoutManager_event;
    /**
     * Backs recycler_event with the event cards (new orders, route prompts, depot, run legs,
     * waiting). Most push handlers and order-status callbacks in this class add or remove cards by
     * event type, by order or by id.
     */
    private EventAdapter eventAdapter;
    private ApiRequest apiRequest;
    private ImageView img_expand;
    private ImageView img_chat;
    private ImageView img_restart_app;
    private ImageView img_menu;
    private TextView tv_online;
    private TextView tv_break;
    private TextView tv_sender;
    private TextView tv_new_message_value;
    private LinearLayout new_message_content;
    private Button btn_reply;
    private ImageView img_dispatch;
    private View bottom_sheet_content;
    /**
     * Countdown started by a pick_up or drop_off push. When it runs out, the pick-up or drop-off
     * prompt opens. closeBackTime and onDestroy cancel it, and showBackTimer cancels an earlier
     * one before starting a new one.
     */
    private CountDownTimer backTimer;
    /**
     * Countdown of the remaining break that is shown in tv_break. showBreakTimer replaces it, and
     * closeBreakTimer and onDestroy cancel it.
     */
    private CountDownTimer breakTimer;
    /**
     * Selected-state icons for the four tabs, read by index in setTabs next to the tab_array
     * string resource. Both need at least four entries, because setTabs reads indexes 0 to 3.
     */
    private Integer[] tab_image_array = {R.drawable.schedule_selected, R.drawable.orders_selected, R.drawable.history_selected, R.drawable.profile_selected};
    /**
     * Main-thread Handler created in onCreate. EventBus handlers post UI work to it, because they
     * run on whatever thread posted the event.
     */
    private Handler handler;
    private CapacityDialog capacityDialog;
    /**
     * Holds at most one live accounting dialog: openAccountingDialog dismisses the current one
     * before it replaces this reference, and closeAccountingDialog(Order) compares against its
     * order.
     */
    private AccountingDialog accountingDialog;
    private MileageDialog mileageDialog;
    private UpdateOrderStatusDialog updateOrderStatusDialog;
    private TakeVehicleHomeDialog takeVehicleHomeDialog;
    private MaintenanceDialog maintenanceDialog;
    private OrdersLogic ordersLogic;
    private NextPointLogic nextPointLogic;
    private SignatureLogic signatureLogic;
    private PickUpLogic pickUpLogic;
    private DropOffLogic dropOffLogic;
    private AttentionLogic attentionLogic;
    private MaintenanceLogic maintenanceLogic;
    private TaxiUILogic taxiUILogic;
    private RunLegLogic runLegLogic;
    private BreakLogic breakLogic;
    private App app;
    private PickUpDropOffUILogic pickUpDropOffUILogic;
    private ISIRingtone ringtone;
    private SettingsLogic settingsLogic;
    private MainActivityViewModel mainActivityViewModel;
    private OfflineModePresenter offlineModePresenter;
    private MultiLoadLogic multiLoadLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.w(TAG_MAIN_ACTIVITY, "onCreate");
        // The App instance supplies the map preferences that openNavigationFragment reads to
        // decide whether an offline map is loaded.
        app = (App) this.getApplication();
        // Views must be bound first. The PickUpDropOffUILogic and TaxiUILogic constructors below
        // receive event_content, order_info_content and bottom_sheet_content, which are null until
        // this call.
        setUIContent();
        ringtone = new ISIRingtone(MainActivity.this);
        // The guard is there because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Feeds the current connection state through the bus handler so tv_online is correct at
        // start. That handler hops to a computation thread and then back to the main thread, so
        // its onNext runs after onCreate returns, when eventAdapter already exists.
        onEvent(InternetConnectionSingleton.getInstance().getInternetConnection());
        // The view model is kept so routePopUpLogic can call completeSetup once the start-of-shift
        // dialogs have been offered.
        mainActivityViewModel = ViewModelProviders.of(this).get(MainActivityViewModel.class);
        mainActivityViewModel.getLiveData().observe(this, o -> {

        });
        handler = new Handler();
        // ApiRequest sends wheelchair, signature and note results to this activity. Route,
        // vehicle-home and to-depot results go to the anonymous listeners set further down.
        apiRequest = new ApiRequest(this);
        apiRequest.setOnWheelchairsListener(this);
        apiRequest.setOnSignatureSendListener(this);
        apiRequest.setOnNotesResponseListener(this);
        // OrdersLogic reports status-update outcomes, order lists and failures back here through
        // three listener interfaces. onActiveOrdersImplementation uses the active-orders result to
        // chain the follow-up requests.
        ordersLogic = new OrdersLogic(this);
        ordersLogic.setOnOrderLogicListener(this);
        ordersLogic.setOnUpdateOrderLogicListener(this);
        ordersLogic.setOnOrdersImplementationListener(this);
        // MultiLoadLogic handles multi-load lists and their acceptance, and the status updates of
        // orders that carry a fake_status.
        multiLoadLogic = new MultiLoadLogic(this);
        multiLoadLogic.setOnMultiLoadLogicListener(this);
        multiLoadLogic.setOnMultiUpdateOrderLogicListener(this);
        nextPointLogic = new NextPointLogic();
        nextPointLogic.onSetNextPointLogicListener(this);
        signatureLogic = new SignatureLogic(this);
        signatureLogic.setOnSignatureLogicListener(this);
        pickUpLogic = new PickUpLogic();
        pickUpLogic.setOnPickUpLogicListener(this);
        dropOffLogic = new DropOffLogic();
        dropOffLogic.setOnDropOffLogicListener(this);
        settingsLogic = new SettingsLogic(this);
        settingsLogic.startLogic();
        // This object shows and hides the pick-up and drop-off panels inside the two views bound
        // by setUIContent.
        pickUpDropOffUILogic = new PickUpDropOffUILogic(MainActivity.this, event_content, order_info_content);
        pickUpDropOffUILogic.setOnPickUpDropOffUILogicListener(this);
        attentionLogic = new AttentionLogic(this);
        attentionLogic.setOnAttentionLogicListener(this);
        maintenanceLogic = new MaintenanceLogic(this);
        maintenanceLogic.setOnIMaintenanceLogicListener(this);
        // TaxiUILogic drives the available-orders bottom sheet. Its open, close and accept actions
        // come back through the onTaxi... callbacks.
        taxiUILogic = new TaxiUILogic(this, bottom_sheet_content);
        taxiUILogic.setOnTaxiLogicListener(this);
        runLegLogic = new RunLegLogic(this);
        runLegLogic.setOnRunLegLogicListener(this);
        breakLogic = new BreakLogic(this);
        breakLogic.setOnBreakLogicListener(this);
        // The presenter stores status changes made while offline and reports them back through the
        // OfflineModeView callbacks. onDestroy detaches it.
        offlineModePresenter = new OfflineModePresenterImpl();
        offlineModePresenter.onAttachView(this);
        // Starts empty. Cards are added later by push handlers and logic callbacks through addData
        // and addNewData.
        eventAdapter = new EventAdapter(this, R.layout.event_item, new ArrayList<>());
        // Online actions from order cards. Most of them send a status string for the order through
        // ordersLogic, whose result arrives in the onOrder... callbacks.
        eventAdapter.setOnOrderActionAdapterListener(new IOrderAction() {
            @Override
            public void onCancel(Order order) {

            }

            @Override
            public void onDispatch(Order order) {

            }

            @Override
            public void onView(Order order) {
                ordersLogic.requestUpdateStatusOrder(order, "view");
            }

            @Override
            public void onInRoute(Order order) {
                ordersLogic.requestUpdateStatusOrder(order, "in_route");
            }

            @Override
            public void onLoaded(Order order) {
                // An order with no fake_status moves straight to "start". One that carries a
                // fake_status is sent to multiLoadLogic instead, which reports through the
                // onMultiOrder... callbacks.
                if (order.getFake_status() == null) {
                    ordersLogic.requestUpdateStatusOrder(order, "start");
                } else {
                    multiLoadLogic.updateMultiLoadOrder(order);
                }
            }

            @Override
            public void onNoShow(Order order) {
                // May open a reason picker before the no_show status is sent, depending on the
                // driver settings checked in requestNO_SHOW.
                requestNO_SHOW(order);
            }

            @Override
            public void onGoNowYes(Order order) {
                // Drops the go-now prompt before the in_route request, so the card cannot be
                // confirmed twice.
                eventAdapter.removeEventByEvent(ISIConstants.EventOrder.GO_NOW);
                ordersLogic.requestUpdateStatusOrder(order, "in_route");
            }

            @Override
            public void onGoNowNo(Order order) {
                // Declining only drops the prompt. The "update_processes" post resets the back
                // timer, the next point and the ringtone through setUpdateProcesses.
                eventAdapter.removeEventByEvent(ISIConstants.EventOrder.GO_NOW);
                EventBus.getDefault().post("update_processes");
            }

            @Override
            public void onCallOut(Order order) {
                ordersLogic.requestUpdateStatusOrder(order, "call_out");
            }

            @Override
            public void onComplete(Order order) {
                // The card goes away at once and the accounting dialog takes over; the ringtone
                // that announced the drop-off is stopped.
                eventAdapter.removeEventByOrder(order);
                openAccountingDialog(order);
                ringtone.stopRingtone();
                // getLastNextPoint is read without a null check. setUpdateProcesses and onDestroy
                // store an empty NextPoint rather than null. When the last point is a multi-load,
                // the payment flow for this single order also starts.
                if (NextPointSingleton.getInstance().getLastNextPoint().isIs_multiload()) {
                    onShowDropOffPaymentForSingleOrder(order);
                }
            }

            @Override
            public void onAccept(Order order) {
                // Accepting or declining an offered order uses the "view" status with the accept
                // flag set to true or false. The full OrderRequest is built here instead of
                // passing the Order itself.
                ordersLogic.requestUpdateStatusOrder(OrderRequest.newBuilder().setStatus("view").setOrder(order.getId()).setAccept(true).build());
            }

            @Override
            public void onDecline(Order order) {
                ordersLogic.requestUpdateStatusOrder(OrderRequest.newBuilder().setStatus("view").setOrder(order.getId()).setAccept(false).build());
            }

            @Override
            public void onNavigateTo(Order order) {

            }

            @Override
            public void onNavigateToGoogle(Order order) {

            }

            @Override
            public void onGoNow(Order order) {
                // Asks the server about the current route before going now. IRoute.responseSuccess
                // below gets this same order back and either moves it to in_route or shows a
                // GO_NOW confirmation.
                RouteRequest routeRequest = new RouteRequest();
                routeRequest.setRoute(SharedPreferencesManager.getInstance().getRouteId());
                apiRequest.setRequestGoNow(SharedPreferencesManager.getInstance().getToken(), routeRequest, order);
            }
        });
        // Offline counterparts of the card actions. Each hands the order to the presenter, which
        // answers through the on...OfflineModeView callbacks near the end of the class.
        eventAdapter.setOnOrderActionOfflineModeAdapterListener(new IOrderActionOfflineMode() {
            @Override
            public void onInRouteOffline(Order order) {
                offlineModePresenter.onInRouteOrderToOffline(order);
            }

            @Override
            public void onLoadedOffline(Order order) {
                offlineModePresenter.onLoadedOrderToOffline(order);
            }

            @Override
            public void onNoShowOffline(Order order) {
                offlineModePresenter.onNoShowOrderToOffline(order);
            }

            @Override
            public void onCompleteOffline(Order order) {
                // Offline completion sends no request here. It only removes the card and opens the
                // accounting dialog, as the online path does.
                eventAdapter.removeEventByOrder(order);
                openAccountingDialog(order);
            }

            @Override
            public void onNavigateToOffline(Order order) {

            }

        });
        eventAdapter.setOnEventAdapterListener(new IEventAdapter() {
            @Override
            public void onToDepot() {
                // Integer.valueOf throws NumberFormatException when the stored user or vehicle id
                // is missing or not numeric. The catch then skips the request without feedback.
                try {
                    VehicleToDepotRequest request = new VehicleToDepotRequest();
                    request.setDriver(Integer.valueOf(SharedPreferencesManager.getInstance().getUserID()));
                    request.setVehicle(Integer.valueOf(SharedPreferencesManager.getInstance().getVehicleID()));
                    apiRequest.setRequestToDepot(SharedPreferencesManager.getInstance().getToken(), request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHideEvent() {
                onHide();
            }

            @Override
            public void onShowEvent() {
                // Re-shows the list, greys the expand icon, and lets the pick-up or drop-off panel
                // match the cards that are now present.
                recycler_event.setVisibility(View.VISIBLE);
                ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
                pickUpDropOffUILogic.onShowOrHideUI(eventAdapter.getEventOrders());
            }

            @Override
            public void onCancel(Order order) {
                // Closing an order card removes it and then, depending on the order's current
                // state in OrdersSingleton, may put a fresh pick-up card and panel back.
                recycler_event.setVisibility(View.VISIBLE);
                eventAdapter.removeEventByOrder(order);
                // The filter drops orders that OrdersSingleton no longer holds, so the findOrder
                // calls inside onNext are never null.
                Observable.just(order).filter(new Predicate<Order>() {
                    @Override
                    public boolean test(Order order) throws Exception {
                        return OrdersSingleton.getInstance().findOrder(order) != null;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Order>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Order order) {
                        // Status is compared against the singleton's copy rather than the card's
                        // order, so a status changed since the card was created is what counts.
                        if (OrdersSingleton.getInstance().findOrder(order).getStatus() == ISIConstants.OrderStatus.IN_ROUTE) {
                            eventAdapter.addNewData(order, ISIConstants.EventOrder.PICK_UP);
                            pickUpDropOffUILogic.showUIPU(order);
                        }
                        // A multi-load order whose fake_status is IN_ROUTE also gets its pick-up
                        // card back. The separate if means an order that matches both checks goes
                        // through addNewData twice.
                        if (OrdersSingleton.getInstance().findOrder(order).getFake_status() != null &&
                                OrdersSingleton.getInstance().findOrder(order).getFake_status() == ISIConstants.OrderStatus.IN_ROUTE) {
                            eventAdapter.addNewData(order, ISIConstants.EventOrder.PICK_UP);
                            pickUpDropOffUILogic.showUIPU(order);
                        }
                        // ASSIGNED orders regain a pick-up card only on routes without segments.
                        // The dialog flag is set on the singleton's copy, which
                        // manual_order_update later reads.
                        if (OrdersSingleton.getInstance().findOrder(order).getStatus() == ISIConstants.OrderStatus.ASSIGNED) {
                            if (!SharedPreferencesManager.getInstance().getWithSegments()) {
                                OrdersSingleton.getInstance().findOrder(order).setDialogShowPickUp(true);
                                eventAdapter.addNewData(order, ISIConstants.EventOrder.PICK_UP);
                                pickUpDropOffUILogic.showUIPU(order);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

            @Override
            public void onMultiOrderView(MultiLoad multiLoad) {
                // Viewing and accepting a multi-load both go through acceptMultiLoad. The result
                // arrives in onAcceptMultiLoad or onMultiLoadFail.
                multiLoadLogic.acceptMultiLoad(multiLoad);
            }

            @Override
            public void onMultiOrderAccept(MultiLoad multiLoad) {
                multiLoadLogic.acceptMultiLoad(multiLoad);
            }

            @Override
            public void onMultiOrderClose(EventOrder eventOrder) {
                eventAdapter.removeEventByMultiLoadId(eventOrder.getMultiLoad());
            }

            @Override
            public void onRunLegView(RunLegRequest request) {
                // Viewing and accepting a run leg send the same request. onRungLegAccepted then
                // removes the card.
                runLegLogic.requestRunLegAccept(request);
            }

            @Override
            public void onRunLegAccept(RunLegRequest request) {
                runLegLogic.requestRunLegAccept(request);
            }

            @Override
            public void onRunLegClose(EventOrder eventOrder) {
                eventAdapter.removeEventByRunLegId(eventOrder.getRunLeg());
            }

            @Override
            public void onShowPUDO() {
                pickUpDropOffUILogic.onShowUI();
            }

            @Override
            public void onHidePUDO() {
                pickUpDropOffUILogic.onHideUI();
            }
        });
        recycler_event.setAdapter(eventAdapter);
        // Handles the go-now route check started by the onGoNow card action.
        apiRequest.setOnRouteListener(new IRoute() {
            @Override
            public void onPrepareRequest() {

            }

            @Override
            public void responseSuccess(RouteResponse routeResponse, Order order) {
                // All route-related prompts are cleared first, so at most one GO_NOW card exists
                // after this callback.
                eventAdapter.removeEventByEvent(ISIConstants.EventOrder.IN_ROUTE);
                eventAdapter.removeEventByEvent(ISIConstants.EventOrder.MULTI_IN_ROUTE);
                eventAdapter.removeEventByEvent(ISIConstants.EventOrder.GO_NOW);
                // An empty order list in the response leads straight to in_route. Otherwise a
                // GO_NOW card carrying the response is added; for example, a response listing two
                // orders produces that card, and the driver's yes or no lands in onGoNowYes or
                // onGoNowNo.
                if (routeResponse.getOrders().isEmpty()) {
                    ordersLogic.requestUpdateStatusOrder(order, "in_route");
                } else {
                    EventOrder eventOrder = new EventOrder();
                    eventOrder.setOrder(order);
                    eventOrder.setEvent(ISIConstants.EventOrder.GO_NOW);
                    eventOrder.setRouteResponse(routeResponse);
                    eventAdapter.addData(eventOrder);
                }
            }

            @Override
            public void responseFail(int failCode, String response) {
                ISIUtils.showToast(getApplicationContext(), response, Toast.LENGTH_LONG);
            }

            @Override
            public void responseVehicleRoute(List<VehicleRoute> vehicleRoute) {

            }
        });
        // Result of the take-vehicle-home request sent from that dialog.
        apiRequest.setOnVehicleToHomeListener(new IVehicleToHome() {
            @Override
            public void responseSuccess() {
                closeTakeVehicleHomeDialog();
                ISIUtils.showToast(getApplicationContext(), "Request Success!", Toast.LENGTH_LONG);
            }

            @Override
            public void responseFail(int failCode, String response) {
                // On a connection error a new dialog is opened so the driver can try again. Any
                // other failure closes it, which also records in preferences that the dialog was
                // handled.
                if (failCode == ISIConstants.ErrorCode.INTERNET_ERROR) {
                    openTakeVehicleHomeDialog();
                } else {
                    closeTakeVehicleHomeDialog();
                }
                ISIUtils.showToast(getApplicationContext(), response, Toast.LENGTH_LONG);
            }
        });
        // The to-depot request started from the depot card. Progress is shown while it runs, and
        // success removes the card and resets the waiting state.
        apiRequest.setOnToDepotListener(new IToDepot() {
            @Override
            public void onPrepareRequest() {
                startProgress();
            }

            @Override
            public void responseToDepotSuccess() {
                eventAdapter.removeEventByEvent(ISIConstants.EventOrder.TO_DEPOT);
                EventBus.getDefault().post("update_processes");
                stopProgress();
            }

            @Override
            public void responseFail(int failCode, String response) {
                stopProgress();
                ISIUtils.showToast(getApplicationContext(), response, Toast.LENGTH_LONG);
            }
        });
        // The tabs are added before the change listener is set. TabHost selects the first tab
        // while the tabs are being added, and that selection does not reach navigateTab; later
        // switches do.
        setTabs();
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                Log.w(TAG_MAIN_ACTIVITY, "current_tab: " + tabId);
                navigateTab(tabId);
            }
        });
        // Tapping the new-message banner opens the chat drawer. The "open_chat" post also tints
        // the chat icon white through the String handler.
        RxView.clicks(new_message_content).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                panel_layout.openDrawer(Gravity.LEFT);
                EventBus.getDefault().post("open_chat");
            }
        });
        RxView.clicks(img_dispatch).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The dispatch screen is a shared instance, added at most once to the child
                // container. Because it goes onto the back stack, onBackPressed pops it, and
                // onCloseDispatchOrdersFragment hides the container.
                if (!DispatchOrdersFragment.getInstance().isAdded()) {
                    try {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.fragment_content_child, DispatchOrdersFragment.getInstance())
                                .addToBackStack(null)
                                .commit();
                        findViewById(R.id.fragment_content_child).setVisibility(View.VISIBLE);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        RxView.clicks(img_expand).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Expanding shows the card list and the matching panel again, then re-offers any
                // pending payment dialog.
                ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
                recycler_event.setVisibility(View.VISIBLE);
                pickUpDropOffUILogic.onShowOrHideUI(eventAdapter.getEventOrders());
                showPaymentDialog();
            }
        });
        RxView.clicks(img_chat).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // White clears the blue tint that a new Message event puts on the chat icon.
                ISIHelper.imageIconColor(img_chat, getResources().getColor(android.R.color.white));
                panel_layout.openDrawer(Gravity.LEFT);
            }
        });
        RxView.clicks(img_restart_app).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                restartApp();
            }
        });
        RxView.clicks(img_menu).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // A new menu dialog is built on every tap. Its choices come back through the
                // IMenuDialog callbacks such as onDownloadMap, onTodayOrders and onTrainingVideo.
                MenuDialog dialog = new MenuDialog(MainActivity.this);
                dialog.setOnMenuDialogListener(MainActivity.this);
                dialog.show();
            }
        });
        // Starts location tracking and the first order refresh. The active-orders result then
        // drives onActiveOrdersImplementation.
        loadService();
        // A pending forced or delayed logout is shown as a WAITING card built on an empty Order.
        // The remote-logout handler removes it once the server answers.
        if (SharedPreferencesManager.getInstance().getIsForce() || SharedPreferencesManager.getInstance().getIsDelay()) {
            eventAdapter.addNewData(new Order(), ISIConstants.EventOrder.WAITING);
        }
        // These start after every listener above is wired, so any signature or attention prompt
        // they raise at once can already be delivered.
        signatureLogic.startLogic();
        initUnconfirmedRoutes();
        attentionLogic.startLogic();
    }

    /**
     * Completes a drop-off that needs a signature. The accounting dialog closes, the driver's text
     * is saved as a note on the order, and the drop-off signature pad opens. When the pad sends,
     * the signature (request key "1") is submitted if a file exists, and the order is completed
     * either way. A missing pick-up signature is requested right after the pad opens.
     */
    @Override
    public void onSignature(Order order, String text) {
        closeAccountingDialog();
        NoteCreateData data = new NoteCreateData();
        data.setContent_type(Integer.valueOf(SharedPreferencesManager.getInstance().getOrderCT()));
        data.setObject_id(order.getId());
        data.setNote_text(text);
        apiRequest.setRequestCreateNote(SharedPreferencesManager.getInstance().getToken(), data);
        // The file name comes from the order, so both signatures of one order are saved under
        // names derived from the same order.
        SignatureDialog dialog = new SignatureDialog(this, "/Pictures/ISI_Order/", ISIHelper.createFileNameSignatureForOrder(order));
        dialog.setUITitle(getResources().getString(R.string.signature_drop_off) + "\n" +
                order.getClient_detail().getFirstName() + " " + order.getClient_detail().getLastName());
        dialog.setOnSignatureSendListener(new ISendSignatureDialog() {
            @Override
            public void sendSignature(File file) {
                if (file != null) {
                    requestSignature(order, file, "1");
                } else {
                    Log.w(TAG_MAIN_ACTIVITY, "Signature: file is null");
                }
                dropOffLogic.onCompleteOrder(order);
            }
        });
        dialog.show();
        onSignatureLoadedOrder(order);
    }

    /**
     * Packs the file, the order id, the order content type and the request key into SignatureData.
     * onPostCreateSignature then queues it offline or sends it.
     */
    private void requestSignature(Order order, File file, String requestKey) {
        SignatureData signatureData = signatureLogic.formatDataForSignature(
                false,
                file,
                String.valueOf(order.getId()),
                SharedPreferencesManager.getInstance().getOrderCT(),
                requestKey);
        onPostCreateSignature(signatureData);
    }

    /**
     * Asks for a pick-up signature (request key "10") only when the order is LOADED, collects one
     * at pick-up, has none yet, and needs signatures. All four conditions must hold.
     */
    private void onSignatureLoadedOrder(Order order) {
        if (order.getStatus() == ISIConstants.OrderStatus.LOADED &&
                order.isCollect_signature_at_pu() &&
                !order.isHas_client_signature_pu() &&
                order.isSignature_need()) {
            signatureLogic.createSignature(false, "/Pictures/ISI_Order/",
                    String.valueOf(order.getId()),
                    SharedPreferencesManager.getInstance().getOrderCT(),
                    "10",
                    getResources().getString(R.string.signature_pick_up) + "\n" +
                            order.getClient_detail().getFirstName() + " " + order.getClient_detail().getLastName(),
                    false,
                    ISIHelper.createFileNameSignatureForOrder(order),
                    false);
        }
    }

    /**
     * Completion without a signature pad: the driver's text is stored as a note before the order
     * is completed.
     */
    @Override
    public void onComplete(Order order, String text) {
        NoteCreateData data = new NoteCreateData();
        data.setContent_type(Integer.valueOf(SharedPreferencesManager.getInstance().getOrderCT()));
        data.setObject_id(order.getId());
        data.setNote_text(text);
        apiRequest.setRequestCreateNote(SharedPreferencesManager.getInstance().getToken(), data);
        dropOffLogic.onCompleteOrder(order);
    }

    /**
     * Mirrors onSignatureLoadedOrder for drop-off. A COMPLETE order that collects a signature at
     * drop-off, has none yet, and needs one gets the drop-off pad with request key "1".
     */
    private void manualCompleteOrderLogic(Order order) {
        if (order.getStatus() == ISIConstants.OrderStatus.COMPLETE &&
                order.isCollect_signature_at_do() &&
                !order.isHas_client_signature_do() &&
                order.isSignature_need()) {
            signatureLogic.createSignature(false, "/Pictures/ISI_Order/",
                    String.valueOf(order.getId()),
                    SharedPreferencesManager.getInstance().getOrderCT(),
                    "1",
                    getResources().getString(R.string.signature_drop_off) + "\n" +
                            order.getClient_detail().getFirstName() + " " + order.getClient_detail().getLastName(),
                    false,
                    ISIHelper.createFileNameSignatureForOrder(order),
                    false);
        }
    }

    /**
     * Break start and stop only switch the header between the online label and the break
     * countdown.
     */
    @Override
    public void onStartBreak(BreakResponse breakResponse) {
        showBreakTimer(breakResponse);
    }

    @Override
    public void onStopBreak(BreakResponse breakResponse) {
        closeBreakTimer();
    }

    @Override
    public void onTakeBreak() {

    }

    @Override
    public void onNoteFail(int fail, String errorMessage) {
        ISIUtils.showToast(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
    }

    /**
     * Switches to the requested tab, which runs navigateTab. An order not yet IN_ROUTE or LOADED
     * is moved to in_route, offline or online. Both map fragments receive the order whichever one
     * is showing, and the tab widget highlight is then set to the first tab.
     */
    @Override
    public void onNavigateToOrder(int tab, Order order) {
        tabHost.setCurrentTab(tab);
        if (order.getStatus() != ISIConstants.OrderStatus.IN_ROUTE && order.getStatus() != ISIConstants.OrderStatus.LOADED) {
            if (OfflineModeLogic.getInstance().isOfflineMode()) {
                offlineModePresenter.onNavigateToOrderToOffline(order);
            } else {
                ordersLogic.requestUpdateStatusOrder(order, "in_route");
            }
        }
        NavigationZentatecMapFragment.getInstance().setOrder(order);
        NavigationMapBoxFragment.getInstance().setOrder(order);
        tabHost.getTabWidget().setCurrentTab(0);
    }

    /**
     * Hands the destination to Google Maps navigation. An order that is not yet picked up goes to
     * its pick-up point, and a LOADED order goes to its drop-off point.
     */
    @Override
    public void onNavigateToGoogleOrder(Order order) {
        LatLng latLng = null;
        // Orders in any other state are first moved to in_route and then routed to their pick-up
        // point, the same as an order already IN_ROUTE.
        if (order.getStatus() != ISIConstants.OrderStatus.IN_ROUTE && order.getStatus() != ISIConstants.OrderStatus.LOADED) {
            if (OfflineModeLogic.getInstance().isOfflineMode()) {
                offlineModePresenter.onNavigateToOrderToOffline(order);
            } else {
                ordersLogic.requestUpdateStatusOrder(order, "in_route");
            }
            latLng = new LatLng(order.getPick_up_point().getLat(), order.getPick_up_point().getLng());
        }
        if (order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE) {
            latLng = new LatLng(order.getPick_up_point().getLat(), order.getPick_up_point().getLng());
        }
        if (order.getStatus() == ISIConstants.OrderStatus.LOADED) {
            latLng = new LatLng(order.getDrop_off_point().getLat(), order.getDrop_off_point().getLng());
        }
        if (latLng != null) {
            // For example, a point at 40.71, -74.0 gives "google.navigation:q=40.71,-74.0". The
            // intent is limited to the Maps package, so a device without it throws
            // ActivityNotFoundException and gets the toast below.
            Uri uri = Uri.parse("google.navigation:q=" + latLng.latitude + "," + latLng.longitude);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ISIUtils.showToast(this, "Please install a Google Maps application", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Routes a status change made in the orders list. Each status string goes to the offline
     * presenter or to the server. Orders that need an odometer reading also get the odometer
     * dialog, in both modes.
     */
    @Override
    public void onUpdateStatusOrderFromOrdersFragment(Order order, OrderRequest orderRequest) {
        if (orderRequest.getStatus().equals("in_route")) {
            if (OfflineModeLogic.getInstance().isOfflineMode()) {
                offlineModePresenter.onInRouteOrderToOffline(orderRequest);
            } else {
                ordersLogic.requestUpdateStatusOrder(orderRequest);
            }
        }
        if (orderRequest.getStatus().equals("start")) {
            if (OfflineModeLogic.getInstance().isOfflineMode()) {
                offlineModePresenter.onLoadedOrderToOffline(orderRequest);
            } else {
                ordersLogic.requestUpdateStatusOrder(orderRequest);
            }
            // The start reading is asked for only while odometer_start is still null, so a
            // repeated "start" does not ask again.
            if (order.isOdometer_reading() && order.getOdometer_start() == null) {
                List<Order> orders = new ArrayList<>();
                orders.add(order);
                onPickUpOrdersForOdometer(orders);
            }
        }
        if (orderRequest.getStatus().equals("no_show")) {
            if (OfflineModeLogic.getInstance().isOfflineMode()) {
                offlineModePresenter.onNoShowOrderToOffline(orderRequest);
            } else {
                requestNO_SHOW(order);
            }
        }
        if (orderRequest.getStatus().equals("finish")) {
            if (OfflineModeLogic.getInstance().isOfflineMode()) {
                offlineModePresenter.onCompleteOrderToOffline(orderRequest);
            } else {
                // Online completion shows the where-to-pay step first and then the accounting
                // dialog. Offline completion opens neither.
                whereToPayLogic(order);
                openAccountingDialog(order);
            }
            if (order.isOdometer_reading() && order.getOdometer_end() == null) {
                List<Order> orders = new ArrayList<>();
                orders.add(order);
                onDropOffOrdersForOdometer(orders);
            }
        }
    }

    /**
     * The request key says which flow signed. "3" is the route attestation, whose stored
     * unconfirmed routes are cleared. "10" is a pick-up signature, where file_name carries the
     * order id that is marked as signed.
     */
    @Override
    public void responseSignatureSuccess(String type_action, String file_name) {
        if (type_action.equals("3")) {
            SharedPreferencesManager.getInstance().setUnconfirmedRoutes(null);
        } else if (type_action.equals("10")) {
            // parseInt throws NumberFormatException if file_name is not a number. This branch
            // therefore expects the "10" flow to pass the order id there.
            Order order = OrdersSingleton.getInstance().findOrderById(Integer.parseInt(file_name));
            if (order != null) {
                order.setHas_client_signature_pu(true);
            }
        }
        stopProgress();
    }

    /**
     * Shared by every implemented interface that declares onPrepareRequest, so each such request
     * shows the same progress indicator.
     */
    @Override
    public void onPrepareRequest() {
        startProgress();
    }

    @Override
    public void responseWheelchairsSuccess(Wheelchairs wheelchairs) {
        closeCapacityDialog();
        stopProgress();
    }

    @Override
    public void responseWheelchairsFail(int failCode, String response) {
        // A connection error leaves the capacity dialog open so the driver can choose again. Any
        // other failure closes it.
        if (failCode != ISIConstants.ErrorCode.INTERNET_ERROR) {
            closeCapacityDialog();
        }
        stopProgress();
    }

    /**
     * Shared failure path for the interfaces whose responseFail lands here. The snackbar is
     * attached to whichever view has focus.
     */
    @Override
    public void responseFail(int failCode, String response) {
        stopProgress();
        showSnackBar(getCurrentFocus(), response);
    }

    @Override
    public void onRequestFail(String message) {
        ISIUtils.showToast(this, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onGetAllOrdersFail(String message) {

    }

    @Override
    public void onNoOrders() {

    }

    @Override
    public void onMoreOrdersScreen() {

    }

    /**
     * A fresh multi-load list replaces any MULTI_VIEW card that is already showing.
     */
    @Override
    public void onGetMultiLoads(EventOrder eventOrder) {
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.MULTI_VIEW);
        eventAdapter.addData(eventOrder);
        stopProgress();
    }

    @Override
    public void onAcceptMultiLoad() {
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.MULTI_VIEW);
        EventBus.getDefault().post("update_processes");
        stopProgress();
    }

    @Override
    public void onMultiLoadShowProgress() {
        startProgress();
    }

    @Override
    public void onMultiLoadHideProgress() {
        stopProgress();
    }

    @Override
    public void onMultiLoadFail(int failCode, String message) {
        stopProgress();
        ISIUtils.showToast(getApplicationContext(), message, Toast.LENGTH_LONG);
    }

    @Override
    public void getOnScheduleOrders(List<Order> orders) {

    }

    @Override
    public void getOnRequestFail(String error) {
        // Redraws the cards so any that changed state while the request was pending reflect the
        // failure.
        eventAdapter.notifyDataSetChanged();
        stopProgress();
        ISIUtils.showToast(getApplicationContext(), error, Toast.LENGTH_LONG);
    }

    @Override
    public void onShowProgress() {
        startProgress();
    }

    @Override
    public void onHideProgress() {
        stopProgress();
    }

    /**
     * Replaces the in-route card with one whose countdown comes from the next point's travel time.
     */
    @Override
    public void onInRoute(NextPoint nextPoint, int totalMinutes, Order order) {
        recycler_event.setVisibility(View.VISIBLE);
        ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.IN_ROUTE);
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.GO_NOW);
        EventOrder eventOrder = new EventOrder();
        eventOrder.setEvent(ISIConstants.EventOrder.IN_ROUTE);
        // Minutes become milliseconds: for 12 minutes, 12 * 1000 * 60 = 720000. The product is
        // int, so very large minute counts would overflow before setTime_to_order receives them.
        eventOrder.setTime_to_order(totalMinutes * 1000 * 60);
        eventOrder.setOrder(order);
        eventAdapter.addData(eventOrder);
    }

    /**
     * Multi-load version of onInRoute. Orders with a fake_status get no card here; the card also
     * carries the next point.
     */
    @Override
    public void onMultiInRoute(NextPoint nextPoint, int totalMinutes, Order order) {
        if (order.getFake_status() == null) {
            recycler_event.setVisibility(View.VISIBLE);
            ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
            eventAdapter.removeEventByEvent(ISIConstants.EventOrder.MULTI_IN_ROUTE);
            eventAdapter.removeEventByEvent(ISIConstants.EventOrder.GO_NOW);
            EventOrder eventOrder = new EventOrder();
            eventOrder.setEvent(ISIConstants.EventOrder.MULTI_IN_ROUTE);
            eventOrder.setTime_to_order(totalMinutes * 1000 * 60);
            eventOrder.setOrder(order);
            eventOrder.setNextPoint(nextPoint);
            eventAdapter.addData(eventOrder);
        }
    }

    /**
     * A new run leg replaces the depot card, because the route continues instead of returning.
     */
    @Override
    public void onRungLeg(RunLeg runLeg) {
        EventOrder eventOrder = new EventOrder();
        eventOrder.setEvent(ISIConstants.EventOrder.RUN_LEG);
        eventOrder.setRunLeg(runLeg);
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.TO_DEPOT);
        eventAdapter.addData(eventOrder);
    }

    @Override
    public void onRungLegAccepted(RunLeg runLeg) {
        eventAdapter.removeEventByRunLegId(runLeg);
    }

    @Override
    public void onRungLegs(RunLegResponse runLegResponse) {

    }

    @Override
    public void onRungLegs(List<RunLeg> runLegs) {

    }

    /**
     * Returning to the depot forces the first tab and disables tabs 1 and 2. A "depot_circle" or
     * new ASSIGNING order push enables the tab widget again.
     */
    @Override
    public void onToDepot(NextPoint nextPoint) {
        if (tabHost.getCurrentTab() != 0) {
            tabHost.setCurrentTab(0);
            tabHost.getTabWidget().setCurrentTab(0);
        }
        tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
        tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
    }

    /**
     * Shows the to-depot card with a countdown and replaces any earlier one.
     */
    @Override
    public void onPreToDepot(NextPoint nextPoint, long time) {
        recycler_event.setVisibility(View.VISIBLE);
        ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.TO_DEPOT);
        EventOrder eventOrder = new EventOrder();
        eventOrder.setEvent(ISIConstants.EventOrder.TO_DEPOT);
        eventOrder.setNextPoint(nextPoint);
        // A negative remaining time (already late) is shown as one second: time = -5000 becomes
        // 1000, so the card's countdown still starts.
        if (time < 0) {
            eventOrder.setTime_to_order(1000L);
        } else {
            eventOrder.setTime_to_order(time);
        }
        eventAdapter.addData(eventOrder);
    }

    @Override
    public void onAddMileage(Mileage mileage) {
        // A dialog cannot be dismissed once its window's activity is finishing or destroyed, so
        // the mileage dialog is only closed while the activity is alive.
        if (!isFinishing() && !isDestroyed()) {
            if (mileageDialog != null) {
                mileageDialog.dismiss();
            }
        }
    }

    @Override
    public void onWaitInstructionsFromServer(NextPoint nextPoint, Order order) {

    }

    @Override
    public void onStartNavigator(NextPoint nextPoint, Order order) {

    }

    /**
     * Retries map start-up. showNavigationZentatecMap falls back to the MapBox fragment if SKMaps
     * fails to initialize again.
     */
    @Override
    public void onSKMapDoNotInitialize() {
        Log.w(TAG_MAIN_ACTIVITY, "SKMap is not Initialize!");
        showNavigationZentatecMap(false);
    }

    @Override
    public void onRequestSendSignatureFail(String message) {

    }

    @Override
    public void onSignatureSendForLogOut() {

    }

    /**
     * Collapses the card list. The blue tint on the expand icon marks that cards are hidden.
     */
    @Override
    public void onHide() {
        ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.holo_blue_dark));
        recycler_event.setVisibility(View.GONE);
        pickUpDropOffUILogic.onHideUI();
    }

    @Override
    public void onShowPickUp(Order order) {
        // Pick-up uses addNewDataAndCheckEvent while drop-off below uses addNewData, so only the
        // pick-up path runs the adapter's event check.
        eventAdapter.addNewDataAndCheckEvent(order, ISIConstants.EventOrder.PICK_UP);
        pickUpDropOffUILogic.showUIPU(order);
    }

    @Override
    public void onPickUpOrdersForOdometer(List<Order> orders) {
        // A dialog shown while the activity finishes would fail to attach, so the odometer request
        // is dropped then. The true flag marks the pick-up reading.
        if (isFinishing()) return;
        OdometerDialog odometerDialog = new OdometerDialog(MainActivity.this, orders, true);
        odometerDialog.show();
    }

    @Override
    public void onShowDropOff(Order order) {
        eventAdapter.addNewData(order, ISIConstants.EventOrder.DROP_OFF);
        pickUpDropOffUILogic.showUIDO(order);
    }

    @Override
    public void onShowDropOffPaymentForSingleOrder(Order order) {
        // paymentMethodLogic comes from the base activity and starts the payment step for this one
        // order.
        paymentMethodLogic(order);
    }

    /**
     * Plain completion sends "finish". onForceComplete below uses a separate force-complete
     * request. Both go to the offline queue when offline.
     */
    @Override
    public void onSimpleComplete(Order order) {
        if (OfflineModeLogic.getInstance().isOfflineMode()) {
            offlineModePresenter.onCompleteOrderToOffline(order);
        } else {
            ordersLogic.requestUpdateStatusOrder(order, "finish");
        }
    }

    @Override
    public void onForceComplete(Order order) {
        if (OfflineModeLogic.getInstance().isOfflineMode()) {
            offlineModePresenter.onCompleteOrderToOffline(order);
        } else {
            ordersLogic.requestForceCompleteOrder(order);
        }
    }

    @Override
    public void onDropOffOrdersForOdometer(List<Order> orders) {
        if (isFinishing()) return;
        // False marks the drop-off reading, the counterpart of onPickUpOrdersForOdometer.
        OdometerDialog odometerDialog = new OdometerDialog(MainActivity.this, orders, false);
        odometerDialog.show();
    }

    @Override
    public void onTrainingVideo() {
        openYoutubeVideoActivity(false);
    }

    @Override
    public void onCheckTrainingVideo() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onDownloadMap() {
        // Two-step flow: the list dialog picks a map, and the download dialog reports back through
        // onMapDownLoadCancel and onMapDownLoadFinish, which opens the navigation fragment.
        OfflineMapsDialog dialog = new OfflineMapsDialog(this);
        dialog.setOnOfflineMapDialogListener(new IOfflineMapDialog() {
            @Override
            public void onDownloadMap(MapInfo mapInfo) {
                DownloadMapDialog downloadMapDialog = new DownloadMapDialog(MainActivity.this, mapInfo);
                downloadMapDialog.setOnDownLoadMapDialogListener(MainActivity.this);
                downloadMapDialog.show();
            }
        });
        dialog.show();
    }

    @Override
    public void onTodayOrders() {
        // Today's orders are fetched for the route id stored at login.
        ordersLogic.requestTodayOrders(SharedPreferencesManager.getInstance().getRouteId());
    }

    @Override
    public void onCloseChat() {
        panel_layout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Viewing an attention message confirms it to the server, and signing opens a signature pad
     * with request key "7" under the attention content type.
     */
    @Override
    public void onShowAttentionMessage(AttentionMessage message) {
        AttentionMessageDialog dialog = new AttentionMessageDialog(MainActivity.this, message);
        dialog.setOnIAttentionMessageDialogListener(new IAttentionMessageDialog() {
            @Override
            public void onAttentionView(AttentionRead attentionRead) {
                attentionLogic.confirmAttention(attentionRead);
            }

            @Override
            public void onAttentionSign(int ID) {
                signatureLogic.createSignature(false, "/Pictures/ISI_BF_Attention/", String.valueOf(ID),
                        String.valueOf(SharedPreferencesManager.getInstance().getCtAttention()), "7",
                        getString(R.string.attention_signature), false, "", false);
            }
        });
        // The dialog is shown only while the activity is alive, because the handler can arrive as
        // the screen closes. The catch keeps a SecurityException from show() from ending the
        // handler.
        if (!isFinishing() && !isDestroyed()) {
            try {
                dialog.show();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switching tabs clears the back stack, shuts down SKMaps and empties the map container, so
     * each tab starts from a clean state before it loads its own fragment.
     */
    private void navigateTab(String tabId) {
        try {
            // The inclusive pop with a null name removes every back-stack entry, including the
            // dispatch screen.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // SKMaps is destroyed here and started again by openNavigation on the first tab, so the
        // map engine does not stay alive under the other tabs.
        if (SKMaps.getInstance().isSKMapsInitialized()) {
            SKMaps.getInstance().destroySKMaps();
        }
        findViewById(R.id.fragment_content).setVisibility(View.VISIBLE);
        removeAllFragments(R.id.fragment_map_content);
        switch (tabId) {
            case "0": {
                // The first tab has no content pane of its own. The content container is emptied
                // and hidden so that only the map container shows.
                removeAllFragments(R.id.fragment_content);
                findViewById(R.id.fragment_content).setVisibility(View.GONE);
                openNavigation();
            }
            // falls through: the first tab also opens the route list
            case "1": {
                openFragment(new RouteFragment(), null, R.id.fragment_content, false);
                break;
            }
            case "2":
                openFragment(new HistoryFragment(), null, R.id.fragment_content, false);
                break;
            case "3":
                openFragment(new LogOutFragment(), null, R.id.fragment_content, false);

                break;
            default:
                break;
        }
    }

    /**
     * Navigation always uses the SKMaps path first. showNavigationZentatecMap falls back to MapBox
     * only when SKMaps reports that it failed to initialize.
     */
    private void openNavigation() {
        showNavigationZentatecMap(false);
    }

    private void openTakeVehicleHomeDialog() {
        // The flag is cleared while the dialog is open and set again by
        // closeTakeVehicleHomeDialog. routePopUpLogic opens the dialog only while the flag is
        // false.
        SharedPreferencesManager.getInstance().setIsVehicleHomeDialog(false);
        takeVehicleHomeDialog = new TakeVehicleHomeDialog(MainActivity.this);
        takeVehicleHomeDialog.setOnVehicleHomeListener(new IVehicleHomeDialog() {
            @Override
            public void isVehicleToHome(boolean isOK) {
                if (isOK) {
                    apiRequest.setRequestVehicleToHome(SharedPreferencesManager.getInstance().getToken());
                } else {
                    closeTakeVehicleHomeDialog();
                }
            }
        });
        if (!isFinishing()) {
            takeVehicleHomeDialog.show();
        }
    }

    /**
     * Setting the flag stops routePopUpLogic from offering this dialog again.
     */
    private void closeTakeVehicleHomeDialog() {
        SharedPreferencesManager.getInstance().setIsVehicleHomeDialog(true);
        if (takeVehicleHomeDialog != null) {
            takeVehicleHomeDialog.dismiss();
        }
    }

    /**
     * The chosen wheelchair capacity goes to the server, and responseWheelchairsSuccess or
     * responseWheelchairsFail decides whether the dialog closes.
     */
    private void openCapacityDialog() {
        capacityDialog = new CapacityDialog(this);
        capacityDialog.setOnCapacityListener(new ICapacityDialog() {
            @Override
            public void onCapacitySelect(Wheelchairs wheelchairs) {
                apiRequest.setRequestSetWheelchairs(SharedPreferencesManager.getInstance().getToken(), wheelchairs);
            }
        });
        if (!isFinishing()) {
            capacityDialog.show();
        }
    }

    /**
     * Setting the flag stops routePopUpLogic from reopening the capacity dialog.
     */
    private void closeCapacityDialog() {
        SharedPreferencesManager.getInstance().setIsCapacityDialog(true);
        if (capacityDialog != null) {
            capacityDialog.dismiss();
        }
    }

    /**
     * Any earlier accounting dialog is closed first, so a new order never stacks a second one. Its
     * results arrive in onSignature or onComplete.
     */
    private void openAccountingDialog(Order order) {
        closeAccountingDialog();
        accountingDialog = new AccountingDialog(this, order);
        accountingDialog.setOnAccountingDialogListener(this);
        if (!isFinishing()) {
            if (!accountingDialog.isShowing()) {
                accountingDialog.show();
            }
        }
    }

    private void closeAccountingDialog() {
        if (!isFinishing()) {
            if (accountingDialog != null) {
                accountingDialog.dismiss();
            }
        }
    }

    /**
     * Closes the dialog only if it belongs to the given order, so a cancel push for one order
     * leaves another order's accounting open.
     */
    private void closeAccountingDialog(Order order) {
        if (!isFinishing()) {
            if (accountingDialog != null) {
                if (accountingDialog.getOrder().getId() == order.getId()) {
                    accountingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Asks the driver to attest routes from earlier shifts that were never signed. The first
     * stored route's id is the signed object, and the request key is "3", which
     * responseSignatureSuccess uses to clear the list. With 2 stored routes the prompt reads "...
     * on previous 2 shift(s) ...".
     */
    private void initUnconfirmedRoutes() {
        if (!SharedPreferencesManager.getInstance().getUnconfirmedRoutesObject().isEmpty()) {
            try {
                signatureLogic.createSignature(true,
                        "/Pictures/ISI_Logout/",
                        String.valueOf(SharedPreferencesManager.getInstance().getUnconfirmedRoutesObject().get(0).getId()),
                        String.valueOf(SharedPreferencesManager.getInstance().getRouteCT()),
                        "3",
                        "You didn\u2019t attest to performed trips on previous " + SharedPreferencesManager.getInstance().getUnconfirmedRoutesObject().size() + " shift(s). Please sign to attest trip performed.",
                        false,
                        "",
                        false);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Undoes onCreate: the bus and presenter are released, both countdowns stop, the order and
     * next-point singletons are reset, and SKMaps is shut down before the base class finishes.
     */
    @Override
    protected void onDestroy() {
        Log.w(TAG_MAIN_ACTIVITY, "onDestroy");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        offlineModePresenter.onDetachView();
        if (backTimer != null) {
            backTimer.cancel();
        }
        if (breakTimer != null) {
            breakTimer.cancel();
        }
        OrdersSingleton.getInstance().clearAll();
        // An empty NextPoint is stored instead of null, because onComplete and other readers use
        // getLastNextPoint without a null check.
        NextPointSingleton.getInstance().setLastNextPoint(new NextPoint());
        if (SKMaps.getInstance().isSKMapsInitialized()) {
            SKMaps.getInstance().destroySKMaps();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without a login token the screen cannot make requests, so it closes on every start.
        if (SharedPreferencesManager.getInstance().getToken() == null) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it instead of the one that
        // created the activity.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts location tracking, then refreshes orders with the stored token. The refresh result
     * flows into onActiveOrdersImplementation.
     */
    private void loadService() {
        startLocationService();
        ordersLogic.onRefresh(SharedPreferencesManager.getInstance().getToken());
    }

    /**
     * Starts SKMaps with its resources under the app's external files directory and opens the map
     * fragment once the library and a local map version are ready. If initialization fails, MapBox
     * navigation is shown. isExistMap is not read.
     */
    private void showNavigationZentatecMap(boolean isExistMap) {
        try {
            Log.w("ISI_SKMap", "is Initialize: " + SKMaps.getInstance().isSKMapsInitialized());
            SKMaps.getInstance().setUpdateToLatestSDKVersion(true);
            SKMapSurfaceView.setPreserveGLContext(false);
            SKLogging.writeLog("ISI_SKMap INIT", "Initialize SKMaps", (byte) 0);
            SKMapsInitSettings mapsInitSettings = new SKMapsInitSettings();
            // getExternalFilesDir returns null when external storage is unavailable. toString then
            // throws, and the general catch below only logs it and stops progress.
            mapsInitSettings.setMapResourcesPath(getExternalFilesDir(null).toString() + "/SKMaps/");
            mapsInitSettings.setPreinstalledMapsPath(getExternalFilesDir(null).toString() + "/SKMaps/PreinstalledMaps/");
            mapsInitSettings.setMapDetailLevel("full/");
            mapsInitSettings.setConnectivityMode(1);
            // Initialization runs only once per library lifetime. When SKMaps is already up, the
            // fragment opens at once in the else branch.
            if (!SKMaps.getInstance().isSKMapsInitialized()) {
                SKMaps.getInstance().initializeSKMaps(this.getApplication(), new SKMapsInitializationListener() {
                    @Override
                    public void onLibraryInitialized(boolean isInitialized) {
                        Log.w("ISI_SKMAP_init", "init " + isInitialized);
                        // After a successful start, a local map version other than 0 opens the map
                        // at once. With version 0 the fragment waits for onMapVersionSet from the
                        // versioning listener.
                        if (isInitialized) {
                            if (SKMaps.getInstance().isSKMapsInitialized()) {
                                Log.w(TAG_MAIN_ACTIVITY, "Zentatec XML Version: " + SKPackageManager.getInstance().getMapsXMLPathForCurrentVersion());
                                Log.w(TAG_MAIN_ACTIVITY, "SK local map: " + SKVersioningManager.getInstance().getLocalMapVersion());
                            }
                            // The fragment also opens when the library reports itself not
                            // initialized despite the success flag, so the driver is not left
                            // without a map screen.
                            if (!SKMaps.getInstance().isSKMapsInitialized() || SKVersioningManager.getInstance().getLocalMapVersion() != 0) {
                                openNavigationFragment(null, R.id.fragment_map_content);
                            } else {
                                SKVersioningManager.getInstance().setMapVersioningListener(new SKMapVersioningListener() {
                                    @Override
                                    public void onNewVersionDetected(int mapVersion) {
                                        Log.w(TAG_MAIN_ACTIVITY, "MapVersion New: " + String.valueOf(mapVersion));
                                    }

                                    @Override
                                    public void onMapVersionSet(int mapVersion) {
                                        Log.w(TAG_MAIN_ACTIVITY, "MapVersionSet: " + String.valueOf(mapVersion));
                                        openNavigationFragment(null, R.id.fragment_map_content);
                                    }

                                    @Override
                                    public void onVersionFileDownloadTimeout() {

                                    }

                                    @Override
                                    public void onNoNewVersionDetected() {
                                        Log.w(TAG_MAIN_ACTIVITY, "NoNewVersionDetected");

                                    }
                                });
                            }
                        } else {
                            // A failed start switches to the MapBox fragment for this session.
                            Log.w("ISI_SKMAP_init", "init fail!");
                            showMapBoxNavigation();
                        }
                        // Progress stops after either outcome of the first initialization. The
                        // version-0 path still opens the fragment later, from the listener.
                        stopProgress();
                    }

                    @Override
                    public void onLibraryAlreadyInitialized() {
                        // A library that was already running needs no versioning step, so the
                        // fragment opens directly.
                        openNavigationFragment(null, R.id.fragment_map_content);
                    }
                }, mapsInitSettings);
            } else {
                openNavigationFragment(null, R.id.fragment_map_content);
                stopProgress();
            }
        } catch (SKDeveloperKeyException skde) {
            skde.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            stopProgress();
        }
    }

    /**
     * Opens the SKMaps navigation fragment if maps can be used, either because online map mode is
     * set or because an offline map is marked as loaded. Otherwise it offers a map download for
     * the company's state.
     */
    private void openNavigationFragment(Bundle b, int containerID) {
        // A finishing activity cannot take fragment transactions, so nothing is opened.
        if (isFinishing()) {
            return;
        }
        boolean offMap = app.getMapPreferences().getBooleanPreference("MAP_OFFLINE_IS_LOADED");
        boolean isReady = false;
        if (ISISettings.getInstance().isMobile_use_maps_online_mode()) {
            isReady = true;
        } else {
            if (offMap) {
                isReady = true;
            }
        }
        if (isReady) {
            Log.w(TAG_MAIN_ACTIVITY, "NavigationZentatecMapFragment is added: " + NavigationZentatecMapFragment.getInstance().isAdded());
            // If the shared fragment is still attached from an earlier opening, its static holder
            // is cleared before getInstance is called again.
            if (NavigationZentatecMapFragment.getInstance().isAdded()) {
                NavigationZentatecMapFragment.setNavigationZentatecMapFragment(null);
            }
            NavigationZentatecMapFragment fragment = NavigationZentatecMapFragment.getInstance();
            if (b != null) {
                fragment.setArguments(b);
            }
            try {
                FragmentTransaction ft = getFragmentTransaction();
                ft.replace(containerID, fragment);
                ft.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                FragmentTransaction ft = getFragmentTransaction();
                ft.replace(containerID, fragment);
                ft.commitAllowingStateLoss();
            }
            // Hides the tab content so the map container fills the screen.
            findViewById(R.id.fragment_content).setVisibility(View.GONE);
        } else {
            MapInfo mapInfo = new MapInfo();
            // The company's state code and name choose the map to download. Without both, the
            // fixed code and name below are used.
            if (SharedPreferencesManager.getInstance().getCompany() != null && SharedPreferencesManager.getInstance().getCompany().getState_code() != null
                    && SharedPreferencesManager.getInstance().getCompany().getState_name() != null) {
                mapInfo.setMap_code(SharedPreferencesManager.getInstance().getCompany().getState_code());
                mapInfo.setMap_name(SharedPreferencesManager.getInstance().getCompany().getState_name());
            } else {
                mapInfo.setMap_code("USNY");
                mapInfo.setMap_name("New York");
            }
            DownloadMapDialog dialog = new DownloadMapDialog(this, mapInfo);
            dialog.setOnDownLoadMapDialogListener(this);
            dialog.show();
        }
    }

    /**
     * Fallback navigation when SKMaps fails to start. It replaces the map container and hides the
     * tab content, as the SKMaps path does.
     */
    private void showMapBoxNavigation() {
        openFragment(NavigationMapBoxFragment.getInstance(), null, R.id.fragment_map_content, false);
        findViewById(R.id.fragment_content).setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer is resized to the new screen width, and the configuration is posted on the
        // bus for any subscriber that needs it.
        reSizeDrawerLayout();
        EventBus.getDefault().post(newConfig);
    }

    /**
     * Binds every view this activity touches and sets its start state: the floating button, pulsar
     * area, order info, message banner and break label begin hidden or empty.
     */
    @Override
    public void setUIContent() {
        img_expand = findViewById(R.id.img_expand);
        img_chat = findViewById(R.id.img_chat);
        img_restart_app = findViewById(R.id.img_restart_app);
        img_menu = findViewById(R.id.img_menu);
        tabHost = findViewById(R.id.tabhost);
        // TabHost.setup must run before any tab is added in setTabs, because a TabHost found by id
        // has no tab widget wired until then.
        tabHost.setup();
        panel_layout = findViewById(R.id.panel_layout);
        reSizeDrawerLayout();
        navigate_panel = findViewById(R.id.navigate_panel);
        fab_show_pop = findViewById(R.id.fab_show_pop);
        fab_show_pop.hide();
        pulsator_content = findViewById(R.id.pulsator_content);
        pulsator_content.removeAllViews();
        event_content = findViewById(R.id.event_content);
        order_info_content = findViewById(R.id.order_info_content);
        // INVISIBLE rather than GONE keeps the order info's space in the layout while it is empty.
        order_info_content.setVisibility(View.INVISIBLE);
        mLayoutManager_event = new LinearLayoutManager(this);
        recycler_event = findViewById(R.id.recycler_event);
        // Fixed size means item changes do not trigger a re-measure of the RecyclerView itself.
        recycler_event.setHasFixedSize(true);
        recycler_event.setLayoutManager(mLayoutManager_event);
        new_message_content = findViewById(R.id.new_message_content);
        new_message_content.setVisibility(View.GONE);
        tv_sender = findViewById(R.id.tv_sender);
        tv_new_message_value = findViewById(R.id.tv_new_message_value);
        btn_reply = findViewById(R.id.btn_reply);
        tv_online = findViewById(R.id.tv_online);
        tv_break = findViewById(R.id.tv_break);
        tv_break.setVisibility(View.GONE);
        img_dispatch = findViewById(R.id.img_dispatch);
        // The dispatch button appears only for an independent driver on a route without segments
        // who manages will-calls. Each link of the profile chain is null-checked first.
        if (SharedPreferencesManager.getInstance().getUserProfile() != null
                && SharedPreferencesManager.getInstance().getUserProfile().getProfile() != null
                && SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_type() == ISIConstants.DriverType.INDEPENDENT
                && !SharedPreferencesManager.getInstance().getWithSegments() && SharedPreferencesManager.getInstance().getUserProfile().getProfile().isManage_will_calls()) {
            img_dispatch.setVisibility(View.VISIBLE);
        } else {
            img_dispatch.setVisibility(View.GONE);
        }
        bottom_sheet_content = findViewById(R.id.bottom_sheet_content);
    }

    /**
     * Makes the chat drawer panel as wide as the screen in pixels. The cast fails if the panel is
     * not a direct DrawerLayout child; the catch then leaves its width unchanged.
     */
    private void reSizeDrawerLayout() {
        try {
            View layout = findViewById(R.id.navigate_panel);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) layout.getLayoutParams();
            params.width = displaymetrics.widthPixels;
            layout.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles order pushes by their web-socket message. Each Order posted on the bus must carry
     * one, because equals is called on it without a null check; onSearchNewOrder sets "new_order"
     * before posting. UI changes go through the Handler, because EventBus calls this on the
     * posting thread.
     */
    @Subscribe
    public void onEvent(final Order order) {
        if (order.getWebSocketMessage().equals("new_order")) {
            if (order.getStatus() == ISIConstants.OrderStatus.ASSIGNING) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // checkEvent gates the card, so an order that the adapter's check rejects,
                        // for example a repeated push, does not ring again or get a second VIEW
                        // card.
                        if (eventAdapter.checkEvent(order, ISIConstants.EventOrder.VIEW)) {
                            recycler_event.setVisibility(View.VISIBLE);
                            ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
                            // A new order to view enables the tab widget again, which onToDepot
                            // had partly disabled.
                            tabHost.getTabWidget().setEnabled(true);
                            eventAdapter.removeEventByEvent(ISIConstants.EventOrder.TO_DEPOT);
                            // Ten is passed with the order sound, the same value used for every
                            // new-order alert in this class.
                            ringtone.playRingtone(R.raw.order, 10);
                            eventAdapter.addNewData(order, ISIConstants.EventOrder.VIEW);
                            EventBus.getDefault().post("close_chat");
                        }
                    }
                });
            }
            // Offered orders become INDEPENDENT cards only for independent drivers. The user
            // profile and its profile are dereferenced here without null checks.
            if (order.getStatus() == ISIConstants.OrderStatus.OFFERED &&
                    SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_type() == ISIConstants.DriverType.INDEPENDENT) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (eventAdapter.checkEvent(order, ISIConstants.EventOrder.INDEPENDENT)) {
                            recycler_event.setVisibility(View.VISIBLE);
                            ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
                            eventAdapter.removeEventByEvent(ISIConstants.EventOrder.TO_DEPOT);
                            ringtone.playRingtone(R.raw.order, 10);
                            eventAdapter.addNewData(order, ISIConstants.EventOrder.INDEPENDENT);
                            EventBus.getDefault().post("close_chat");
                        }
                    }
                });
            }
        }
        if (order.getWebSocketMessage().equals("pick_up")) {
            // Pick-up and drop-off pushes do not prompt at once. They start the back timer with
            // the delay from settings, in seconds, and the prompt opens when it runs out.
            showBackTimer(order, ISISettings.getInstance().TIME_PICK_UP_DIALOG);
        }
        if (order.getWebSocketMessage().equals("drop_off")) {
            showBackTimer(order, ISISettings.getInstance().TIME_DROP_OFF_DIALOG);
        }
        // Cancel and unassign pushes are acted on only for orders this device still holds in
        // OrdersSingleton.
        if (order.getWebSocketMessage().equals("cancel_order")) {
            if (OrdersSingleton.getInstance().findOrder(order) != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recycler_event.setVisibility(View.VISIBLE);
                        ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
                        // Every route prompt is cleared because they may refer to the cancelled
                        // order. The cancellation is then shown, and any payment or accounting
                        // dialog for this order is closed.
                        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.IN_ROUTE);
                        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.MULTI_IN_ROUTE);
                        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.GO_NOW);
                        eventAdapter.removeEventByOrder(order);
                        openUpdateOrderStatusDialog(order);
                        closeWhereToPayDialog(order);
                        closePaymentDialog(order);
                        closeAccountingDialog(order);
                        // "update_processes" resets the back timer and next point, and
                        // "update_event" makes the adapter drop its order cards.
                        EventBus.getDefault().post("update_processes");
                        EventBus.getDefault().post("update_event");
                    }
                });
            }
        }
        if (order.getWebSocketMessage().equals("unassign_order")) {
            if (OrdersSingleton.getInstance().findOrder(order) != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recycler_event.setVisibility(View.VISIBLE);
                        ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
                        // Unlike a cancel, an unassign also removes the order from the singleton
                        // so later lookups no longer find it.
                        OrdersSingleton.getInstance().removeOrder(order);
                        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.IN_ROUTE);
                        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.MULTI_IN_ROUTE);
                        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.GO_NOW);
                        eventAdapter.removeEventByOrder(order);
                        openUpdateOrderStatusDialog(order);
                        closeWhereToPayDialog(order);
                        closePaymentDialog(order);
                        closeAccountingDialog(order);
                        EventBus.getDefault().post("update_processes");
                        EventBus.getDefault().post("update_event");
                    }
                });
            }
        }
        // A status change made by the dispatcher. Pending prompts are closed, signatures that the
        // new status needs are requested, payment dialogs are closed where they no longer apply,
        // and the order's card is removed.
        if (order.getWebSocketMessage().equals("manual_order_update")) {
            if (OrdersSingleton.getInstance().findOrder(order) != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recycler_event.setVisibility(View.VISIBLE);
                        ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
                        Order o = OrdersSingleton.getInstance().findOrder(order);
                        if (order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE || order.getStatus() == ISIConstants.OrderStatus.LOADED
                                || order.getStatus() == ISIConstants.OrderStatus.COMPLETE) {
                            if (o != null) {
                                // The back timer and accounting dialog are closed unless both the
                                // pick-up and drop-off dialogs of the stored copy have already
                                // been shown.
                                if (!o.isDialogShowPickUp() || !o.isDialogShowDropOff()) {
                                    Log.w("ISI_EventAction", order.getId() + "\n" + order.getStatus());
                                    closeBackTime();
                                    closeAccountingDialog();
                                }
                            }
                        }
                        // Runs for every status and opens the drop-off signature pad only for a
                        // COMPLETE order that still needs it.
                        manualCompleteOrderLogic(order);
                        if (order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE) {
                            closeWhereToPayDialog(order);
                            closePaymentDialog(order);
                        }
                        if (order.getStatus() == ISIConstants.OrderStatus.LOADED) {
                            onSignatureLoadedOrder(order);
                        }
                        if (order.getStatus() == ISIConstants.OrderStatus.COMPLETE) {
                            closeWhereToPayDialog(order);
                            closePaymentDialog(order);
                        }
                        eventAdapter.removeEventByOrder(order);
                        EventBus.getDefault().post("update_processes");
                    }
                });
            }
        }
    }

    /**
     * A new multi-load push becomes a MULTI_VIEW card with the order sound. A manual update clears
     * that card and resets the waiting state. Each observer ends on the main thread before it
     * touches the adapter.
     */
    @Subscribe
    public void onEvent(MultiLoad multiLoad) {
        if (multiLoad.getWebSocketMessage().equals("multiload")) {
            // The card is built on a computation thread, and only adding it to the adapter happens
            // on the main thread.
            Observable.just(multiLoad).observeOn(Schedulers.computation()).map(new Function<MultiLoad, EventOrder>() {
                @Override
                public EventOrder apply(MultiLoad multiLoad) throws Exception {
                    EventOrder eventOrder = new EventOrder();
                    eventOrder.setEvent(ISIConstants.EventOrder.MULTI_VIEW);
                    eventOrder.setMultiLoad(multiLoad);
                    return eventOrder;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<EventOrder>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(EventOrder eventOrder) {
                    eventAdapter.removeEventByEvent(ISIConstants.EventOrder.TO_DEPOT);
                    ringtone.playRingtone(R.raw.order, 10);
                    eventAdapter.addData(eventOrder);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });
        }
        if (multiLoad.getWebSocketMessage().equals("manual_multiload_update")) {
            Observable.just(multiLoad).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MultiLoad>() {
                @Override
                public void accept(MultiLoad multiLoad) throws Exception {
                    eventAdapter.removeEventByEvent(ISIConstants.EventOrder.MULTI_VIEW);
                    EventBus.getDefault().post("update_processes");
                }
            });
        }
    }

    /**
     * Run-leg pushes: a new leg replaces the depot card and rings. Unassign and update both remove
     * the leg's card by id, and the server state is fetched again through "update_processes".
     */
    @Subscribe
    public void onEvent(RunLegWebSocket runLegWebSocket) {
        if (runLegWebSocket.getType().equals("new_run_leg")) {
            Observable.just(runLegWebSocket.getData()).observeOn(Schedulers.computation()).map(new Function<RunLeg, EventOrder>() {
                @Override
                public EventOrder apply(RunLeg runLeg) throws Exception {
                    EventOrder eventOrder = new EventOrder();
                    eventOrder.setEvent(ISIConstants.EventOrder.RUN_LEG);
                    eventOrder.setRunLeg(runLeg);
                    return eventOrder;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EventOrder>() {
                @Override
                public void accept(EventOrder eventOrder) throws Exception {
                    eventAdapter.removeEventByEvent(ISIConstants.EventOrder.TO_DEPOT);
                    ringtone.playRingtone(R.raw.order, 10);
                    eventAdapter.addData(eventOrder);
                    recycler_event.setVisibility(View.VISIBLE);
                    ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
                }
            });
        }
        if (runLegWebSocket.getType().equals("unassign_run_leg")) {
            Observable.just(runLegWebSocket.getData()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RunLeg>() {
                @Override
                public void accept(RunLeg runLeg) throws Exception {
                    eventAdapter.removeEventByRunLegId(runLeg);
                    EventBus.getDefault().post("update_processes");
                }
            });
        }
        if (runLegWebSocket.getType().equals("update_run_leg")) {
            Observable.just(runLegWebSocket.getData()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RunLeg>() {
                @Override
                public void accept(RunLeg runLeg) throws Exception {
                    eventAdapter.removeEventByRunLegId(runLeg);
                    EventBus.getDefault().post("update_processes");
                }
            });
        }
    }

    /**
     * Simple string signals from other parts of the app, moved to the main thread and handled by
     * name. Unknown strings are only logged.
     */
    @Subscribe
    public void onEvent(final String message) {
        Observable.just(message).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                switch (s) {
                    case "update_processes":
                        Log.w("ISI_EVENT", message);
                        setUpdateProcesses();
                        break;
                    case "update_event":
                        Log.w("ISI_EVENT", message);
                        eventAdapter.removeOrderEvent();
                        break;
                    case "refresh_orders_status":
                        Log.w("ISI_EVENT", message);
                        // A full status refresh clears every card and rebuilds them by fetching
                        // multi-loads and run legs again. Order cards return through the refreshed
                        // order logic.
                        eventAdapter.removeAllEvent();
                        recycler_event.setVisibility(View.VISIBLE);
                        setUpdateProcesses();
                        multiLoadLogic.getMultiLoad();
                        runLegLogic.requestGetRunLegs(new HashMap<>());
                        break;
                    case "open_chat":
                        ISIHelper.imageIconColor(img_chat, getResources().getColor(android.R.color.white));
                        panel_layout.openDrawer(Gravity.LEFT);
                        break;
                    case "close_chat":
                        panel_layout.closeDrawer(Gravity.LEFT);
                        break;
                    case "outside_waiting_place":
                        // showInfoDialog comes from the base activity and is shown when the driver
                        // is outside the waiting place.
                        showInfoDialog();
                        break;
                    case "depot_circle":
                        tabHost.getTabWidget().setEnabled(true);
                        break;
                    default:
                        Log.w(TAG_MAIN_ACTIVITY, message);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Resets the wait for the next point: the back timer and pulsar are cleared, the last next
     * point becomes an empty one, the stop flag is lowered, and the ringtone stops.
     */
    private void setUpdateProcesses() {
        closeBackTime();
        NextPointSingleton.getInstance().setLastNextPoint(new NextPoint());
        NextPointManager.setIsNextPointStop(false);
        ringtone.stopRingtone();
    }

    /**
     * Shows an incoming chat message as a banner that slides in, stays five seconds, slides out,
     * and is then hidden. The chat icon turns blue and the chat sound plays.
     */
    @Subscribe
    public void onEvent(final Message message) {
        Observable.just(message).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Message>() {
            @Override
            public void accept(Message message) throws Exception {
                ISIHelper.imageIconColor(img_chat, getResources().getColor(android.R.color.holo_blue_dark));
                ISIHelper.playChatRingtone(MainActivity.this);
                // Messages from staff carry a sender. Otherwise the client sender's name is used,
                // which must then be present.
                if (message.getSender() != null) {
                    tv_sender.setText(message.getSender().getFirst_name() + " " + message.getSender().getLast_name());
                } else {
                    tv_sender.setText(message.getClient_sender().getFirst_name() + " " + message.getClient_sender().getLast_name());
                }
                tv_new_message_value.setText(message.getMessage_text());
                Animation top_to_bottom_animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.new_message_top_to_bottom);
                final Animation bottom_to_top_animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.new_message_bottom_to_top);
                new_message_content.startAnimation(top_to_bottom_animation);
                top_to_bottom_animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The five-second hold starts when the slide-in animation ends, and the
                        // slide-out is started on the main thread.
                        Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                new_message_content.startAnimation(bottom_to_top_animation);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bottom_to_top_animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        new_message_content.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // RxView.clicks sets the button's click listener, so each new message replaces the
                // previous binding and Reply opens the thread of the latest message.
                RxView.clicks(btn_reply).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        ChatRoom room = new ChatRoom();
                        room.setId(message.getThread());
                        room.setParticipants_list(message.getThread_data().getParticipants_list());
                        Bundle b = new Bundle();
                        b.putParcelable("CHAT_ROOM", room);
                        openFragment(new MessagesFragment(), b, R.id.chat_fragment_content, true);
                        EventBus.getDefault().post("open_chat");
                    }
                });
                new_message_content.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * An order id on the bus means the driver reached an order's area. A pulsar and the floating
     * button appear, and tapping the button opens the pick-up or drop-off prompt at once instead
     * of waiting for the back timer.
     */
    @Subscribe
    public void onEvent(final Integer id) {
        Log.w("ISI_SecondCircle", "order id: " + id);
        final Order order = OrdersSingleton.getInstance().findOrderById(id);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (order != null) {
                    if (order.getStatus() == ISIConstants.OrderStatus.ASSIGNED || order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE) {
                        // Blue marks an order still to be picked up and green a loaded one. Each
                        // event adds another pulsar view until closeBackTime empties the
                        // container.
                        pulsator_content.addView(ISIHelper.getPulsar(MainActivity.this, Color.rgb(0, 153, 204)));
                        fab_show_pop.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.holo_blue_dark)));
                    }
                }
                if (order != null) {
                    if (order.getStatus() == ISIConstants.OrderStatus.LOADED) {
                        pulsator_content.addView(ISIHelper.getPulsar(MainActivity.this, Color.rgb(56, 204, 95)));
                        fab_show_pop.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green1)));
                    }
                }
                // The button is shown even when the id matched no order; its click then only shows
                // the list and stops the timer.
                fab_show_pop.show();
                fab_show_pop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recycler_event.setVisibility(View.VISIBLE);
                        ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
                        closeBackTime();
                        if (order != null) {
                            if (order.getStatus() == ISIConstants.OrderStatus.ASSIGNED || order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE) {
                                pickUpLogic.startLogic(order);
                            }
                        }
                        if (order != null) {
                            if (order.getStatus() == ISIConstants.OrderStatus.LOADED) {
                                // The drop-off dialog flag is set before the logic starts, so the
                                // manual_order_update check sees that the drop-off prompt was
                                // already shown.
                                order.setDialogShowDropOff(true);
                                dropOffLogic.startLogic(order);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * A bare id push removes the card with that id.
     */
    @Subscribe
    public void onEvent(final WebSocketData webSocketData) {
        Observable.just(webSocketData).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<WebSocketData>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(WebSocketData webSocketData) {
                eventAdapter.removeEventById(webSocketData.getId());
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Handles typed server responses: keep-waiting timers, no-show approval, prepare-logout,
     * driver-ready reset, maintenance, next-route notice and route change. Most branches move to
     * the main thread before they touch views.
     */
    @Subscribe
    public void onEvent(final WebSocketResponseData webSocketResponseData) {
        if (webSocketResponseData.getType().equals("keep_waiting")) {
            final Order order = OrdersSingleton.getInstance().findOrderById(webSocketResponseData.getData().getId());
            if (order != null) {
                // The singleton entry is updated on the posting thread, before the card work runs
                // on the main thread.
                OrdersSingleton.getInstance().replaceItemPositionIsDialogShow(order);
                Observable.just(order).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Order>() {
                    @Override
                    public void accept(Order order1) throws Exception {
                        recycler_event.setVisibility(View.VISIBLE);
                        ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
                        eventAdapter.removeEventById(webSocketResponseData.getData().getId());
                        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.WAITING);
                        // The wait is given in minutes and the card takes milliseconds: 5 minutes
                        // gives 5 * 1000 * 60 = 300000. The WAITING card and the order's old card
                        // are removed first, so only the keep-waiting card remains.
                        eventAdapter.addNewData(order1, ISIConstants.EventOrder.KEEP_WAITING, webSocketResponseData.getData().getWaitTime() * 1000 * 60);
                    }
                });
            }
        }
        if (webSocketResponseData.getType().equals("no_show_approve")) {
            Observable.just(webSocketResponseData).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<WebSocketResponseData>() {
                @Override
                public void accept(WebSocketResponseData webSocketResponseData) throws Exception {
                    // An approved no-show opens the redispatch dialog and forgets the order. The
                    // waiting state is reset even if the order is not found.
                    Order order = OrdersSingleton.getInstance().findOrderById(webSocketResponseData.getData().getId());
                    if (order != null) {
                        RedispatchOrderDialog dialog = new RedispatchOrderDialog(MainActivity.this, order);
                        dialog.show();
                        eventAdapter.removeEventById(webSocketResponseData.getData().getId());
                        OrdersSingleton.getInstance().removeOrder(order);
                    }
                    EventBus.getDefault().post("update_processes");
                }
            });
        }
        if (webSocketResponseData.getType().equals("depot_prepare_logout")) {
            Observable.just(webSocketResponseData).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<WebSocketResponseData>() {
                @Override
                public void accept(WebSocketResponseData webSocketResponseData) throws Exception {
                    // Before an automatic logout the driver is asked to attest all trips of the
                    // current route (request key "3") and is told how many minutes remain.
                    signatureLogic.createSignature(false, "/Pictures/ISI_Logout/",
                            String.valueOf(SharedPreferencesManager.getInstance().getRouteId()),
                            String.valueOf(SharedPreferencesManager.getInstance().getRouteCT()), "3",
                            getString(R.string.attest_to_all_trips_performed), false, "", false);
                    int time = webSocketResponseData.getData().getWaitTime();
                    openInfoDialog("You will automatically be logged out in " + time + " minutes!");
                }
            });
        }
        if (webSocketResponseData.getType().equals("unset_driver_ready")) {
            Observable.just(webSocketResponseData).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<WebSocketResponseData>() {
                @Override
                public void accept(WebSocketResponseData webSocketResponseData) throws Exception {
                    Bundle b = new Bundle();
                    b.putString("unset_driver_ready", "3");
                    // Switching to tab 3 already runs navigateTab, which opens a LogOutFragment
                    // without arguments. A second one carrying the "unset_driver_ready" argument
                    // is opened after it.
                    tabHost.setCurrentTab(3);
                    openFragment(new LogOutFragment(), b, R.id.fragment_content, false);
                }
            });
        }
        if (webSocketResponseData.getType().equals("maintenance_status")) {
            // onCloseActivity and restartApp come from the base activity and are posted to the
            // main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onCloseActivity();
                }
            });
        }
        if (webSocketResponseData.getType().equals("next_route_start_notification")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A notice is shown only when data exists and its text is not empty. A null
                    // text would still throw on isEmpty.
                    if (webSocketResponseData.getData() != null && !webSocketResponseData.getData().getText().isEmpty()) {
                        openInfoDialog(webSocketResponseData.getData().getText());
                    }
                }
            });
        }
        if (webSocketResponseData.getType().equals("route_changed")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    restartApp();
                }
            });
        }
    }

    /**
     * Break start and end pushes: breakLogic gets the break data (its callbacks start or stop the
     * header countdown), and an info dialog tells the driver.
     */
    @Subscribe
    public void onEvent(final BreakWebSocketResponse breakWebSocketResponse) {
        Observable.just(breakWebSocketResponse).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BreakWebSocketResponse>() {
            @Override
            public void accept(BreakWebSocketResponse breakWebSocketResponse) throws Exception {
                if (breakWebSocketResponse.getType().equals("at_break")) {
                    if (breakLogic != null) {
                        breakLogic.breakLogic(breakWebSocketResponse.getData());
                    }
                    String message = "A " + breakWebSocketResponse.getData().getTime_left() + "break has been scheduled for you. This break will begin now.";
                    new InfoDialog(MainActivity.this, message).show();
                }
                if (breakWebSocketResponse.getType().equals("out_break")) {
                    if (breakLogic != null) {
                        breakLogic.breakLogic(breakWebSocketResponse.getData());
                    }
                    String message = getResources().getString(R.string.your_break_is_now_over);
                    new InfoDialog(MainActivity.this, message).show();
                }
            }
        });
    }

    /**
     * Hides the online label, shows tv_break, and starts a one-second countdown over the remaining
     * break.
     */
    private void showBreakTimer(BreakResponse breakResponse) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                tv_online.setVisibility(View.GONE);
                tv_break.setText(getResources().getString(R.string.break_left));
                tv_break.setVisibility(View.VISIBLE);
                // Minutes become milliseconds: 15 minutes gives 15 * 60 * 1000 = 900000. The
                // product is int.
                breakTimer = new CountDownTimer(breakResponse.getTime_left_minutes() * 60 * 1000, 1000) {
                    @Override
                    public void onTick(long millis) {
                        // Shows minutes within the hour and seconds within the minute. For millis
                        // = 754000, toMinutes gives 12 and toHours gives 0, so the minutes are 12;
                        // toSeconds gives 754 minus 12 * 60, so the seconds are 34, shown as
                        // "12:34".
                        tv_break.setText(getResources().getText(R.string.break_left) + " " +
                                String.format("%02d:%02d",
                                        TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                                        TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
                    }

                    @Override
                    public void onFinish() {
                        closeBreakTimer();
                    }
                };
                breakTimer.start();
            }
        });
    }

    /**
     * Restores the online label. onFinish and onStopBreak both come here, so cancelling an already
     * finished timer is harmless.
     */
    private void closeBreakTimer() {
        tv_online.setVisibility(View.VISIBLE);
        tv_break.setVisibility(View.GONE);
        if (breakTimer != null) {
            breakTimer.cancel();
        }
    }

    /**
     * A remote logout answer. For kind "delay" or "force" the accepted flag is passed on, and any
     * other kind counts as not accepted. Accepted means the driver keeps working: the waiting card
     * is removed and the start-of-shift popups run. Otherwise the screen closes.
     */
    @Subscribe
    public void onEvent(final WebSocketRemoteLogout webSocketRemoteLogout) {
        // No scheduler is set before map, so the kind check runs on the thread that posted the
        // event; only onNext moves to the main thread.
        Observable.just(webSocketRemoteLogout).map(new Function<WebSocketRemoteLogout, Boolean>() {
            @Override
            public Boolean apply(WebSocketRemoteLogout webSocketRemoteLogout) throws Exception {
                boolean isAccepted = false;
                if (webSocketRemoteLogout.getRemoteLogout().getKind().equals("delay")) {
                    isAccepted = webSocketRemoteLogout.getRemoteLogout().isAccepted();
                }
                if (webSocketRemoteLogout.getRemoteLogout().getKind().equals("force")) {
                    isAccepted = webSocketRemoteLogout.getRemoteLogout().isAccepted();
                }
                return isAccepted;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    showWaitingDialogResult(true);
                    eventAdapter.removeEventByEvent(ISIConstants.EventOrder.WAITING);
                    if (SharedPreferencesManager.getInstance().getUserProfile() != null) {
                        routePopUpLogic();
                    }
                } else {
                    onCloseActivity();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Subscribe
    public void onEvent(final LogoutWebSocket logoutWebSocket) {
        // The logout push closes the screen, and onComplete then lowers the next-point stop flag.
        // Both run on the main thread, in that order.
        Observable.just(logoutWebSocket).observeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LogoutWebSocket>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LogoutWebSocket logoutWebSocket) {
                onCloseActivity();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                NextPointManager.setIsNextPointStop(false);
            }
        });
    }

    @Subscribe
    public void onEvent(final NextPoint nextPoint) {
        // Next-point updates are applied on the main thread, because NextPointLogic reports into
        // UI callbacks such as onInRoute and onPreToDepot.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (nextPointLogic != null) {
                    nextPointLogic.setNextPoint(nextPoint);
                }
            }
        });
    }

    @Subscribe
    public void onEvent(final AttentionMessage message) {
        Observable.just(message).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AttentionMessage>() {
            @Override
            public void accept(AttentionMessage message) throws Exception {
                onShowAttentionMessage(message);
            }
        });
    }

    @Subscribe
    public void onEvent(final MaintenanceMessage message) {
        // Messages without text are dropped before any dialog is built.
        Observable.just(message).filter(new Predicate<MaintenanceMessage>() {
            @Override
            public boolean test(MaintenanceMessage maintenanceMessage) throws Exception {
                return maintenanceMessage.getMaintenance_message() != null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MaintenanceMessage>() {
            @Override
            public void accept(MaintenanceMessage maintenanceMessage) throws Exception {
                openInfoDialog(maintenanceMessage.getMaintenance_message());
            }
        });
    }

    @Subscribe
    public void onEvent(final AvailableOrder availableOrder) {
        // Available-order counts matter only to independent drivers allowed to see available
        // orders. Everyone else is filtered out before any sound plays.
        Observable.just(availableOrder).filter(new Predicate<AvailableOrder>() {
            @Override
            public boolean test(AvailableOrder availableOrder) throws Exception {
                return SharedPreferencesManager.getInstance().getUserProfile() != null &&
                        SharedPreferencesManager.getInstance().getUserProfile().getProfile() != null &&
                        SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_type() == ISIConstants.DriverType.INDEPENDENT &&
                        SharedPreferencesManager.getInstance().getUserProfile().getProfile().isCan_see_available_orders();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AvailableOrder>() {
            @Override
            public void accept(AvailableOrder availableOrder) throws Exception {
                if (ringtone != null) {
                    ringtone.playRingtone(R.raw.available_order, 3);
                }
                // After setCount runs, the full list is requested only when taxiUILogic's count
                // differs from the pushed one.
                taxiUILogic.setCount(availableOrder);
                if (availableOrder.getCount() != taxiUILogic.getCount()) {
                    ordersLogic.requestAvailableOrders();
                }
            }
        });
    }

    @Subscribe
    public void onEvent(final ClientAuthorization authorization) {
        // Authorization pushes without a message are ignored. Those with one are shown as an info
        // dialog.
        Observable.just(authorization).filter(new Predicate<ClientAuthorization>() {
            @Override
            public boolean test(ClientAuthorization authorization) throws Exception {
                return authorization.getMessage() != null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ClientAuthorization>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ClientAuthorization authorization) {
                new InfoDialog(MainActivity.this, authorization.getMessage()).show();
            }


            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Updates the online label and refreshes the cards, whose buttons may depend on connectivity.
     * onCreate also calls this directly with the stored state.
     */
    @Subscribe
    public void onEvent(final InternetConnection internetConnection) {
        Observable.just(internetConnection).observeOn(Schedulers.computation()).map(new Function<InternetConnection, Boolean>() {
            @Override
            public Boolean apply(InternetConnection internetConnection) throws Exception {
                return internetConnection.isInternet();
            }
        }).observeOn(AndroidSchedulers.mainThread()).timeout(1, TimeUnit.SECONDS).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    tv_online.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
                    tv_online.setText(getResources().getText(R.string.online));
                } else {
                    tv_online.setTextColor(getResources().getColor(R.color.light_gray));
                    tv_online.setText(getResources().getText(R.string.offline));

                }
                eventAdapter.updateEvents();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Offers the start-of-shift dialogs once per setup, in this order: take vehicle home,
     * capacity, inspection checklist, mileage, items. Each is skipped when already done or when a
     * forced or delayed logout is pending. completeSetup then marks the setup done.
     */
    private void routePopUpLogic() {
        try {
            if (!SharedPreferencesManager.getInstance().getSetupComplete()) {
                // The vehicle-home question is for office drivers whose vehicle goes home, and
                // only until closeTakeVehicleHomeDialog records it.
                if (SharedPreferencesManager.getInstance().getUserProfile().getProfile().isVehicle_home() &&
                        SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_type() == ISIConstants.DriverType.OFFICE &&
                        !SharedPreferencesManager.getInstance().getIsForce() &&
                        !SharedPreferencesManager.getInstance().getIsDelay() &&
                        !SharedPreferencesManager.getInstance().getVehicleHomeDialog()) {
                    openTakeVehicleHomeDialog();
                }
                // The capacity dialog applies to stretcher and wheelchair vehicles only.
                if ((SharedPreferencesManager.getInstance().getUserProfile().getProfile().getVehicle_detail().getVehicle_type() == ISIConstants.VehicleType.STRETCHER ||
                        SharedPreferencesManager.getInstance().getUserProfile().getProfile().getVehicle_detail().getVehicle_type() == ISIConstants.VehicleType.WHEELCHAIR)
                        && !SharedPreferencesManager.getInstance().getIsForce() && !SharedPreferencesManager.getInstance().getIsDelay()
                        && !SharedPreferencesManager.getInstance().getCapacityDialog()) {
                    openCapacityDialog();
                }
                if (!isFinishing()) {
                    if (!SharedPreferencesManager.getInstance().getIsInspection() && !SharedPreferencesManager.getInstance().getIsForce() && !SharedPreferencesManager.getInstance().getIsDelay()) {
                        // The checklist opens at shift start when settings ask for it at start or
                        // at both start and end.
                        if (ISISettings.getInstance().getCheck_list_ask_at() == ISIConstants.CheckList.START_SHIFT || ISISettings.getInstance().getCheck_list_ask_at() == ISIConstants.CheckList.START_AND_END) {
                            showMaintenanceDialog(ISIConstants.CheckList.START_SHIFT, false);
                        }
                    }
                }
                if (!isFinishing()) {
                    if (!SharedPreferencesManager.getInstance().getIsMileage() && !SharedPreferencesManager.getInstance().getIsForce() && !SharedPreferencesManager.getInstance().getIsDelay()) {
                        if (ISISettings.getInstance().isMileage_check()) {
                            mileageDialog = new MileageDialog(this);
                            mileageDialog.setOnMileageDialogListener(this);
                            mileageDialog.show();
                        }
                    }
                }
                if (!isFinishing()) {
                    if (!SharedPreferencesManager.getInstance().getIsItems() && !SharedPreferencesManager.getInstance().getIsForce() && !SharedPreferencesManager.getInstance().getIsDelay()) {
                        ItemDialog dialog = new ItemDialog(this);
                        dialog.show();
                    }
                }

                // Reached only if no NullPointerException occurred above. A null link in the
                // profile chain jumps to the catch, and completeSetup is not called.
                mainActivityViewModel.completeSetup();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void showMaintenanceDialog(int type, boolean isUpdate) {
        // Each call builds a new dialog and replaces the stored reference. Its results return
        // through the IMaintenanceDialog callbacks.
        maintenanceDialog = new MaintenanceDialog(this, type, isUpdate);
        maintenanceDialog.setOnInspectionDialogListener(MainActivity.this);
        maintenanceDialog.show();
    }

    private void openUpdateOrderStatusDialog(Order order) {
        // Tells the driver that the order changed. The confirm callback takes no action.
        updateOrderStatusDialog = new UpdateOrderStatusDialog(this, order);
        updateOrderStatusDialog.setOnDialogListener(new IUpdateOrderStatusDialog() {
            @Override
            public void onConfirm() {

            }
        });
        if (!isFinishing()) {
            updateOrderStatusDialog.show();
        }
    }

    /**
     * The order-status callbacks below are OrdersLogic's reports for each outcome of a status
     * update. They mostly swap cards: route prompts are cleared when the driver is no longer
     * heading to that order, and a WAITING card replaces the order's card after a no-show without
     * keep-waiting.
     */
    @Override
    public void onOrderUpdateCompleteSuccessStart(Order order) {
        recycler_event.setVisibility(View.VISIBLE);
        ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
    }

    @Override
    public void onOrderUNASSIGNED(Order order) {
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.IN_ROUTE);
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.MULTI_IN_ROUTE);
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.GO_NOW);
        eventAdapter.removeEventByOrder(order);
    }

    @Override
    public void onOrderASSIGNED(Order order) {
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.IN_ROUTE);
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.MULTI_IN_ROUTE);
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.GO_NOW);
        eventAdapter.removeEventByOrder(order);
    }

    @Override
    public void onOrderASSIGNEDAndWithOutSegments(Order order) {
        eventAdapter.removeEventByOrder(order);
    }

    @Override
    public void onOrderASSIGNEDAndWithOutSegmentsAndNoSHow(Order order) {
        eventAdapter.removeEventByOrder(order);
        eventAdapter.addNewData(order, ISIConstants.EventOrder.WAITING);
    }

    @Override
    public void onOrderFakeIN_ROUTEAndNoCallOut(Order order) {
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.IN_ROUTE);
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.MULTI_IN_ROUTE);
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.GO_NOW);
        eventAdapter.removeEventByOrder(order);
    }

    @Override
    public void onOrderFakeIN_ROUTEAndCallOut(Order order) {
        // After a call-out the order's card is updated in place instead of replaced.
        eventAdapter.updateEventByOrder(order);
    }

    @Override
    public void onOrderFakeIN_ROUTEAndNoShowAndNoKeepWaiting(Order order) {
        eventAdapter.removeEventByOrder(order);
        eventAdapter.addNewData(order, ISIConstants.EventOrder.WAITING);
    }

    @Override
    public void onOrderIN_ROUTEAndNoCallOut(Order order) {
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.IN_ROUTE);
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.MULTI_IN_ROUTE);
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.GO_NOW);
    }

    @Override
    public void onOrderIN_ROUTEAndCallOut(Order order) {
        eventAdapter.updateEventByOrder(order);
    }

    @Override
    public void onOrderIN_ROUTEAndNoShowAndNoKeepWaiting(Order order) {
        eventAdapter.removeEventByOrder(order);
        eventAdapter.addNewData(order, ISIConstants.EventOrder.WAITING);
    }

    /**
     * Once loaded, the pick-up card goes away, the where-to-pay step starts, and a missing pick-up
     * signature is requested.
     */
    @Override
    public void onOrderLOADED(Order order) {
        eventAdapter.removeEventByOrder(order);
        whereToPayLogic(order);
        onSignatureLoadedOrder(order);
    }

    @Override
    public void onOrderCOMPELETE(Order order) {
        // A completed order no longer needs its accounting dialog.
        closeAccountingDialog();
    }

    @Override
    public void onOrderNO_SHOW(Order order) {
        eventAdapter.removeEventByOrder(order);
    }

    @Override
    public void onOrderUpdateCompleteSuccess(Order order) {
        stopProgress();
    }

    /**
     * The onMultiOrder... callbacks mirror the single-order ones for orders that carry a
     * fake_status.
     */
    @Override
    public void onMultiOrderUpdateStart(Order order) {
        recycler_event.setVisibility(View.VISIBLE);
        ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
    }

    @Override
    public void onMultiOrderASSIGNEDFakeIN_ROUTEandCallOut(Order order) {
        eventAdapter.updateEventByOrder(order);
    }

    @Override
    public void onMultiOrderASSIGNEDFakeIN_ROUTEandNoCallOut(Order order) {
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.IN_ROUTE);
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.MULTI_IN_ROUTE);
        eventAdapter.removeEventByEvent(ISIConstants.EventOrder.GO_NOW);
    }

    @Override
    public void onMultiOrderASSIGNEDFakeIN_ROUTEandNoShowAndNoKeepWaiting(Order order) {
        eventAdapter.removeEventByOrder(order);
        eventAdapter.addNewData(order, ISIConstants.EventOrder.WAITING);
    }

    @Override
    public void onMultiOrderASSIGNEDFakeLOADED(Order order) {
        eventAdapter.removeEventByOrder(order);
        whereToPayLogic(order);
    }

    @Override
    public void onMultiOrderUpdateCompleteSuccess(Order order) {
        stopProgress();
    }

    /**
     * Runs after the active orders load and chains the start-of-shift work: future orders,
     * keep-waiting and unpaid searches, the current next point, a new-order search, multi-loads,
     * run legs, the setup popups and the break state. Each logic object reports back through its
     * own callbacks.
     */
    @Override
    public void onActiveOrdersImplementation(List<Order> orders) {
        ordersLogic.requestFutureOrders(
                SharedPreferencesManager.getInstance().getToken(),
                FutureOrderRequest.newBuilder().setIs_will_call(false).build());
        ordersLogic.searchOrdersIfKeepWaiting();
        nextPointLogic.setNextPoint(NextPointSingleton.getInstance().getLastNextPoint());
        ordersLogic.searchNewOrder();
        ordersLogic.searchNotPaidOrders();
        multiLoadLogic.getMultiLoad();
        runLegLogic.requestGetRunLegs(new HashMap<>());
        routePopUpLogic();
        breakLogic.requestBreak();
    }

    @Override
    public void onHistoryOrdersImplementation(List<Order> orders) {

    }

    @Override
    public void onDispatchOrderSuccess(Order order) {

    }

    @Override
    public void onSearchNewOrder(Order order) {
        // A found order is sent back through the bus as a "new_order" push, so it gets the same
        // card and ringtone as one from the server.
        order.setWebSocketMessage("new_order");
        EventBus.getDefault().post(order);
    }

    @Override
    public void onKeepWaitingOrder(Order order) {
        // Remaining wait in seconds plus one second of margin: 90 seconds left gives 90 * 1000 +
        // 1000 = 91000 ms on the card.
        eventAdapter.addNewData(order, ISIConstants.EventOrder.KEEP_WAITING, order.getKeep_waiting_left() * 1000 + (1000));
    }

    @Override
    public void onAddCheckList(CheckListResponse checkListResponse) {

    }

    @Override
    public void onGetCheckList(CheckListResponse checkListResponse) {

    }

    @Override
    public void onUpdateCheckList(CheckListResponse checkListResponse) {

    }

    @Override
    public void onCancelOrderApproved(CancelOrderResponse response) {

    }

    @Override
    public void onCancelOrderNoApproved(CancelOrderResponse response) {

    }

    @Override
    public void onAddOdometer(Odometer odometer) {

    }

    @Override
    public void onRequestFailNoInternet(String errorMessage) {

    }

    @Override
    public void onGetAllOrdersFailNoInternet() {

    }

    @Override
    public void onFutureOrders(List<Order> orders) {

    }

    @Override
    public void onGetMaintenance(MaintenanceResponse maintenanceResponse) {

    }

    @Override
    public void onGetHistoryOrders(OrderResponse orderResponse) {

    }

    @Override
    public void onGetActiveOrders(List<Order> orders) {

    }

    @Override
    public void onGetMileage(String message) {
        // Integer.valueOf throws NumberFormatException when the entered mileage or the stored
        // vehicle id is not a whole number. The mileage dialog is dismissed in onAddMileage once
        // the server accepts it.
        maintenanceLogic.requestAddMileage(
                Mileage.newBuilder()
                        .setMileage(Integer.valueOf(message))
                        .setVehicle(Integer.valueOf(SharedPreferencesManager.getInstance().getVehicleID())).build());
    }

    @Override
    public void onGetPreAssignedOrders(OrderResponse orders) {

    }

    @Override
    public void onGetUnPaidOrders(List<Order> orders) {

    }

    /**
     * Finding an unpaid order and tapping its payment button both lead to the same where-to-pay
     * step from the base activity.
     */
    @Override
    public void findOrderForPayment(Order order) {
        whereToPayLogic(order);
    }

    @Override
    public void onClickOrderPayment(Order order) {
        whereToPayLogic(order);
    }

    @Override
    public void onGetAvailableOrders(List<Order> availableOrders) {
        taxiUILogic.addAvailableOrders(availableOrders);
    }

    @Override
    public void onTaxiBottomSheetOpen() {
        // Opening the taxi sheet always fetches a fresh list of available orders.
        ordersLogic.requestAvailableOrders();
    }

    @Override
    public void onTaxiBottomSheetClose() {

    }

    @Override
    public void onTaxiAcceptOrder(Order order) {
        // Accepting an available order claims it for the current route. onAvailableOrder then
        // removes it from the sheet.
        ordersLogic.requestAvailableOrder(OrderRequest.newBuilder()
                .setOrder(order.getId())
                .setRoute(SharedPreferencesManager.getInstance().getRouteId())
                .build());
    }

    @Override
    public void onAvailableOrder(Order order) {
        taxiUILogic.removeAvailableOrder(order);
    }

    @Override
    public void onCloseDispatchOrdersFragment() {
        // Hides the child container that the dispatch button made visible.
        findViewById(R.id.fragment_content_child).setVisibility(View.GONE);
    }

    @Override
    public void onInRouteOrderOfflineModeView(Order order) {
        // The offline callbacks below receive the presenter's locally updated order, and
        // OrdersLogic applies it as if the server had answered.
        ordersLogic.updateStatusOrderLogic(order);
    }

    @Override
    public void onNavigateToOrderOfflineModeView(Order order) {
        ordersLogic.updateStatusOrderLogic(order);
    }

    @Override
    public void onKeepWaitingOrderOfflineModeView(Order order) {
        eventAdapter.removeEventByOrder(order);
        // Offline keep-waiting uses a fixed 5 * 60 * 1000 = 300000 ms (five minutes), because no
        // server wait time is available.
        eventAdapter.addNewData(order, ISIConstants.EventOrder.KEEP_WAITING, (5 * 60 * 1000));
    }

    @Override
    public void onNoShowOrderOfflineModeView(Order order) {
        ordersLogic.updateStatusOrderLogic(order);
    }

    @Override
    public void onLoadedOrderOfflineModeView(Order order) {
        ordersLogic.updateStatusOrderLogic(order);
    }

    @Override
    public void onCompleteOrderOfflineModeView(Order order) {
        ordersLogic.updateStatusOrderLogic(order);
    }

    @Override
    public void onShowMaintenanceDialogBeforeLogout(int type, boolean isUpdate) {
        showMaintenanceDialog(type, isUpdate);
    }

    @Override
    public void onSendSignatureForMaintenanceTicket(CheckListResponse checkListResponse) {
        // Opens the checklist signature pad with request key "8" under the checklist content type.
        signatureLogic.createSignature(false, "/Pictures/ISI_BF_Maintenance/",
                String.valueOf(checkListResponse.getId()),
                String.valueOf(SharedPreferencesManager.getInstance().getCheckListCT()),
                "8",
                getString(R.string.check_list_signature),
                false,
                "",
                false);
    }

    @Override
    public void onCreateNote(Note note) {

    }

    @Override
    public void onResponseNote(Notes notes) {

    }

    @Override
    public void onResponseNotes(List<Note> notes) {

    }

    @Override
    public void onResponsePersonalNotes(NotesResponse notesResponse) {

    }

    /**
     * super is not called, so the framework saves no view or fragment state into outState, and a
     * recreated activity starts from onCreate without restoring it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Gives each tab an empty, zero-size View. The tabs only switch fragments in the containers,
     * so TabHost's own content area stays blank.
     */
    private class FakeContent implements TabHost.TabContentFactory {
        private final Context mContext;

        FakeContent(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) // Call to add the invisible tab content
        {
            View v = new View(mContext);
            v.setMinimumHeight(0);
            v.setMinimumWidth(0);
            return v;
        }
    }

    /**
     * Inflates a tab indicator with its label and icon. With a null root the layout parameters
     * come from the TabWidget when TabHost adds the view.
     */
    private View createTabView(final Context context, final String text, final Drawable image) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item, null, false);
        TextView textView = view.findViewById(R.id.tab_text);
        ImageView imageView = view.findViewById(R.id.tab_image);
        textView.setText(text);
        imageView.setImageDrawable(image);
        return view;
    }

    /**
     * Creates the four tabs with tags "0" to "3", which navigateTab switches on. The label and
     * icon for each come from the same index of tab_array and tab_image_array.
     */
    private void setTabs() {
        String[] tab_arrays = getResources().getStringArray(R.array.tab_array);
        for (int i = 0; i < 4; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(i + "");
            tabSpec.setIndicator(createTabView(this, tab_arrays[i], getResources().getDrawable(tab_image_array[i])));
            tabSpec.setContent(new FakeContent(this));
            tabHost.addTab(tabSpec);
        }
    }

    /**
     * Back only pops a back-stack entry, such as the dispatch screen or other fragments added with
     * the back stack. With an empty stack it does nothing, so back never closes this screen.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            super.onBackPressed();
        }
    }

    /**
     * Starts the delay before a pick-up or drop-off prompt. time is in seconds: 30 gives a 30000
     * ms countdown. The timer is built on the main thread, because CountDownTimer posts its
     * callbacks to the thread that creates it.
     */
    private void showBackTimer(Order order, int time) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A timer still running for an earlier message is stopped, so only the latest
                // runs and closeBackTime can stop it.
                if (backTimer != null) {
                    backTimer.cancel();
                }
                backTimer = new CountDownTimer(time * 1000, 1000) {
                    @Override
                    public void onTick(long millis) {
                    }

                    @Override
                    public void onFinish() {
                        // When the delay runs out, the cards are shown again, the pulsar and
                        // button are cleared, and the prompt matching the push opens.
                        recycler_event.setVisibility(View.VISIBLE);
                        ISIHelper.imageIconColor(img_expand, getResources().getColor(android.R.color.darker_gray));
                        pulsator_content.removeAllViews();
                        fab_show_pop.hide();
                        pickUpDropOffLogic(order);
                    }
                };
                backTimer.start();
            }
        });
    }

    /**
     * Opens the prompt only if the order is still in a matching state: pick-up for ASSIGNED or
     * IN_ROUTE, drop-off for LOADED. A status changed during the delay therefore suppresses the
     * prompt.
     */
    private void pickUpDropOffLogic(Order order) {
        if (order == null) {
            return;
        }
        if (order.getWebSocketMessage().equals("pick_up")) {
            if (order.getStatus() == ISIConstants.OrderStatus.ASSIGNED || order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE) {
                ringtone.playRingtone(R.raw.order, 10);
                pickUpLogic.startLogic(order);
            }
        }
        if (order.getWebSocketMessage().equals("drop_off")) {
            if (order.getStatus() == ISIConstants.OrderStatus.LOADED) {
                ringtone.playRingtone(R.raw.order, 10);
                dropOffLogic.startLogic(order);
            }
        }
    }

    /**
     * Clears the arrival indicators and stops the prompt delay, so an order handled by other means
     * is not prompted again.
     */
    private void closeBackTime() {
        pulsator_content.removeAllViews();
        fab_show_pop.hide();
        if (backTimer != null) {
            backTimer.cancel();
        }
    }

    /**
     * No-show with or without a reason. The reason dialog appears only when driver settings exist,
     * are enabled for drivers, and enable no-show reasons; every other case sends no_show
     * directly. The user profile and its profile must be non-null, because they are dereferenced
     * unguarded.
     */
    private void requestNO_SHOW(Order order) {
        if (SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_settings() != null) {
            if (SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_settings().isEnabled_for_drivers()) {
                if (SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_settings().isEnabled_no_show_reasons()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "no_show");
                    params.put("order_id", String.valueOf(order.getId()));
                    ReasonDialog dialog = new ReasonDialog(this, order, params);
                    dialog.setOnReasonDialogListener(new IReasonDialog() {
                        @Override
                        public void onGetReason(Reason reason) {
                            ordersLogic.requestUpdateStatusOrder(OrderRequest.newBuilder()
                                    .setOrder(order.getId())
                                    .setReason(reason.getId())
                                    .setStatus("no_show")
                                    .build());
                        }
                    });
                    dialog.show();
                } else {
                    ordersLogic.requestUpdateStatusOrder(order, "no_show");
                }
            } else {
                ordersLogic.requestUpdateStatusOrder(order, "no_show");
            }
        } else {
            ordersLogic.requestUpdateStatusOrder(order, "no_show");
        }
    }

    /**
     * Offline, the signature is stored as a "SIGNATURE" request in the local database, and the
     * order, if held, is marked as signed at pick-up. Online, it goes straight to the server,
     * whose answer arrives in responseSignatureSuccess.
     */
    @Override
    public void onPostCreateSignature(SignatureData signatureData) {
        if (OfflineModeLogic.getInstance().isOfflineMode()) {
            RequestRoom requestRoom = new RequestRoom();
            requestRoom.setJson(signatureData.getJson());
            requestRoom.setKind("SIGNATURE");
            OfflineModeLogic.getInstance().insertToRoom(requestRoom);
            // parseInt throws NumberFormatException when the signed object's id is not numeric.
            // This path expects ids of order-like objects.
            if (OrdersSingleton.getInstance().findOrderById(Integer.parseInt(signatureData.getObject().getId())) != null) {
                OrdersSingleton.getInstance().findOrderById(Integer.parseInt(signatureData.getObject().getId())).setHas_client_signature_pu(true);
            }
        } else {
            apiRequest.setRequestSignature(SharedPreferencesManager.getInstance().getToken(), signatureData.isMany_routes(), signatureData);
        }
    }

    @Override
    public void onMapDownLoadCancel() {

    }

    @Override
    public void onMapDownLoadFinish() {
        // A finished download sets the offline map preference, which lets openNavigationFragment
        // open the map instead of offering the download again.
        openNavigationFragment(null, R.id.fragment_map_content);
    }

    @Override
    public void onNavigationReady() {
        openNavigation();
    }

    @Override
    public void onChatReady() {
        // The chat list is placed in the drawer's container without being added to the back stack.
        openFragment(new ChatFragment(), null, R.id.chat_fragment_content, false);
    }
}
