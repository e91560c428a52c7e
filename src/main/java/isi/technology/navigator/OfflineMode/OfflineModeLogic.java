/*
 * Queues driver actions in a local database while offline and replays them later over the API.
 * Order updates and odometer readings are stored as JSON rows tagged with a kind. sendAllRequest
 * reads them back in one batch, turns them into OfflineData and sends them with
 * requestOfflineModeBatch; the batch's rows are deleted only when the API reports success through
 * onResponseSuccessTemplate. Signature rows take a separate path: each is uploaded on its own and
 * its row is deleted as soon as that upload succeeds. A single shared instance holds the two
 * offline flags and the batch list between the send and the success callback.
 */
package isi.technology.navigator.OfflineMode;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IApiRequestBase;
import isi.technology.navigator.App;
import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.Model.Offline.OfflineData;
import isi.technology.navigator.Model.Order.OrderRequest;
import isi.technology.navigator.Model.Signature.SignatureData;
import isi.technology.navigator.Model.Signature.SignatureRequest;
import isi.technology.navigator.Model.Vehicle.Odometer;
import isi.technology.navigator.OfflineMode.Repository.DBRepository;
import isi.technology.navigator.OfflineMode.Repository.RequestRoom;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OfflineModeLogic implements IApiRequestBase {

    private static final String TAG = "ISI_OfflineMode";

    /**
     * Created lazily by getInstance; the presenter reaches it through that accessor, so queued
     * rows and the batch list are shared app-wide.
     */
    private static OfflineModeLogic offlineModeLogic;

    /**
     * Master switch, set by turnOnOfflineMode; it starts true, so isOfflineMode alone decides
     * until something turns it off.
     */
    private boolean isOfflineModeTurnOn = true;
    /**
     * Current connectivity state, set by setOfflineMode; it counts only while the master switch is
     * on.
     */
    private boolean isOfflineMode = false;

    private ApiRequest apiRequest;
    private DBRepository repository;
    /**
     * The rows read for the batch in flight; only these are deleted when it succeeds.
     */
    private List<RequestRoom> batchRequestRooms = new ArrayList<>();

    /**
     * Registers itself as the ApiRequest listener so the batch request's outcome arrives in the
     * template callbacks below; the constructor is public, so a second instance would get its own
     * callbacks and its own batch list.
     */
    public OfflineModeLogic(Context context) {
        this.apiRequest = new ApiRequest(context);
        this.apiRequest.setOnApiRequestTemplateListener(this);

        this.repository = new DBRepository();
    }

    /**
     * Lazily builds the shared instance from the application context, not an activity context, so
     * it is not tied to any one screen.
     */
    public static OfflineModeLogic getInstance() {
        if (offlineModeLogic == null) {
            offlineModeLogic = new OfflineModeLogic(App.getInstance().getApplicationContext());
        }
        return offlineModeLogic;
    }


    /**
     * Offline only when both flags hold: with the switch on and isOfflineMode false it returns
     * false, and with the switch off it returns false whatever the connectivity flag says.
     */
    public boolean isOfflineMode() {
        return isOfflineModeTurnOn && isOfflineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        isOfflineMode = offlineMode;
    }

    public boolean isOfflineModeTurnOn() {
        return isOfflineModeTurnOn;
    }

    public void turnOnOfflineMode(boolean offlineModeTurnOn) {
        isOfflineModeTurnOn = offlineModeTurnOn;
    }


    /**
     * Stores an already built row; the id returned by the insert is discarded, so the caller
     * cannot learn it here.
     */
    public void insertToRoom(RequestRoom requestRoom) {
        Log.w(TAG, "insert: " + requestRoom.getJson());
        repository
                .insertToRoom(requestRoom)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                    }
                });
    }

    /**
     * Builds a row from a kind tag and a JSON payload; unless the kind is "update_by_driver",
     * "odometer" or "SIGNATURE", the shown send paths never pick the row up.
     */
    public void insertToRoom(String kind, String json) {
        RequestRoom requestRoom = new RequestRoom();
        requestRoom.setKind(kind);
        requestRoom.setJson(json);
        Log.w(TAG, "INSERT: " + requestRoom.getJson());
        repository
                .insertToRoom(requestRoom)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                    }
                });
    }

    /**
     * Reads the queued rows for the given kinds and wraps each one as OfflineData typed by its
     * kind; the Maybe completes empty when nothing convertible is found, so no batch request is
     * made.
     */
    private Maybe<List<OfflineData>> getOfflineData(String... kind) {
        return repository
                .getRequestRoom(kind)
                .map(new Function<List<RequestRoom>, List<OfflineData>>() {
                    @Override
                    public List<OfflineData> apply(List<RequestRoom> requestRooms) throws Exception {
                        // Saved before conversion so onResponseSuccessTemplate can delete exactly
                        // this set; each later call replaces it.
                        batchRequestRooms = requestRooms;
                        List<OfflineData> dataList = new ArrayList<>();
                        // Each row's JSON is parsed according to its kind: "update_by_driver"
                        // becomes an OrderRequest and "odometer" becomes an Odometer, with the
                        // kind kept as the action, while any other kind adds nothing. For rows
                        // [update_by_driver, odometer] the list holds two items in read order.
                        for (int i = 0; i < requestRooms.size(); i++) {
                            if (requestRooms.get(i).getKind().equals("update_by_driver")) {
                                OrderRequest orderRequest = new Gson().fromJson(requestRooms.get(i).getJson(), OrderRequest.class);
                                OfflineData<OrderRequest> data = new OfflineData<>();
                                data.setData(orderRequest);
                                data.setAction(requestRooms.get(i).getKind());
                                dataList.add(data);
                            }
                            if (requestRooms.get(i).getKind().equals("odometer")) {
                                Odometer odometer = new Gson().fromJson(requestRooms.get(i).getJson(), Odometer.class);
                                OfflineData<Odometer> data = new OfflineData<>();
                                data.setData(odometer);
                                data.setAction(requestRooms.get(i).getKind());
                                dataList.add(data);
                            }
                        }
                        return dataList;
                    }
                })
                .filter(new Predicate<List<OfflineData>>() {
                    @Override
                    public boolean test(List<OfflineData> offlineData) throws Exception {
                        return !offlineData.isEmpty();
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uploads each queued "SIGNATURE" row and emits the row back after its upload succeeds.
     * flatMap subscribes to every upload without waiting for the previous one, and an error from
     * any of them ends the whole stream, leaving rows not yet emitted in the table.
     */
    private Observable<Object> getOfflineDataForSignature(String kind) {
        return repository
                .getRequestRoom("SIGNATURE")
                .flatMapObservable(new Function<List<RequestRoom>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(List<RequestRoom> requestRooms) throws Exception {
                        return Observable
                                .fromIterable(requestRooms)
                                .flatMap(new Function<RequestRoom, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(RequestRoom requestRoom) throws Exception {

                                        // The stored JSON carries the path of the signature file
                                        // and its metadata, which are rebuilt into SignatureData
                                        // for the upload.
                                        SignatureRequest signatureRequest = new Gson().fromJson(requestRoom.getJson(), SignatureRequest.class);
                                        File file = new File(signatureRequest.getFile());

                                        SignatureData signatureData = new SignatureData();
                                        signatureData.formatData(false, file, signatureRequest.getId(), signatureRequest.getContent_type(), signatureRequest.getType());

                                        // The token is read at upload time, not when the row was
                                        // queued. Mapping the upload result back to its row lets
                                        // the subscriber delete exactly the row that succeeded.
                                        return apiRequest
                                                .requestSignatureRx(SharedPreferencesManager.getInstance().getToken(), signatureData)
                                                .map(new Function<Void, RequestRoom>() {
                                                    @Override
                                                    public RequestRoom apply(Void v) throws Exception {
                                                        return requestRoom;
                                                    }
                                                });
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Flushes the queue along two independent paths: order and odometer rows go in one batch whose
     * rows are removed by the success callback, while signature rows are removed one at a time as
     * each upload succeeds. The two subscriptions are not ordered against each other.
     */
    public void sendAllRequest() {
        getOfflineData("update_by_driver", "odometer")
                .subscribe(new MaybeObserver<List<OfflineData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<OfflineData> offlineData) {
                        // Without a token nothing is sent and the rows stay queued for a later
                        // call.
                        if (SharedPreferencesManager.getInstance().getToken() != null)
                            apiRequest.requestOfflineModeBatch(SharedPreferencesManager.getInstance().getToken(), offlineData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.fillInStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        getOfflineDataForSignature("SIGNATURE")
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Each emitted item is the RequestRoom mapped back from a finished upload,
                        // so the cast holds.
                        RequestRoom requestRoom = (RequestRoom) o;
                        Log.w(TAG, requestRoom.getId() + " " + requestRoom.getJson());
                        repository
                                .deleteRequestRoom(requestRoom)
                                .subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        Log.w(TAG, "delete: " + integer);
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.fillInStackTrace();
                        Log.w(TAG, String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }




    /**
     * Of the listener callbacks only the success one acts; on a failed or errored batch the rows
     * stay queued and go out again on the next sendAllRequest.
     */
    @Override
    public void onPrepareRequestTemplate() {

    }

    /**
     * Deletes the "update_by_driver" and "odometer" rows that the batch sent; rows queued after
     * the batch was read stay for the next call.
     */
    @Override
    public void onResponseSuccessTemplate(String responseString) {
        repository
                .deleteRequestRoom(batchRequestRooms.toArray(new RequestRoom[0]))
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        Log.w(TAG, "ROOM_DB clean!");
                        // Posts a plain string event so subscribers listening for "update_orders"
                        // can refresh once the queue is cleared; it fires only when the delete
                        // succeeds.
                        EventBus.getDefault().post("update_orders");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.fillInStackTrace();
                    }
                });
    }

    @Override
    public void onResponseFailTemplate(int code, String message) {

    }

    @Override
    public void onRequestError(ErrorResponse response) {

    }
}
