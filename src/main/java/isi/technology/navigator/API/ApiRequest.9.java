package isi.technology.navigator.API;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.API.Interface.IApiRequestBase;
import isi.technology.navigator.API.Interface.IItem;
import isi.technology.navigator.API.Interface.IMaintenance;
import isi.technology.navigator.API.Interface.IOrders;
import isi.technology.navigator.API.Interface.IReason;
import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.Model.Login.LoginRequest;
import isi.technology.navigator.Model.Login.LoginResponse;
import isi.technology.navigator.Model.Maintenance.CheckListRequest;
import isi.technology.navigator.Model.Maintenance.CheckListResponse;
import isi.technology.navigator.Model.Offline.OfflineData;
import isi.technology.navigator.Model.Order.OrderResponse;
import isi.technology.navigator.Model.Order.Reason;
import isi.technology.navigator.Model.Vehicle.Item;
import isi.technology.navigator.Model.Vehicle.ItemRequest;
import isi.technology.navigator.R;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps the Retrofit service behind callbacks. Every request follows one order:
 * onPrepareRequestTemplate, then the call is enqueued, then exactly one of
 * onResponseSuccessTemplate or onResponseFailTemplate runs on the base listener. Each listener
 * field is checked for null before use, so any of them may be left unset.
 */
public class ApiRequest {

    /**
     * This tag is used for the status and body logs. Transport failures log under the separate tag
     * "Bad".
     */
    private String TAG = "ISI_API";

    /**
     * Every request method dereferences this field without a null check, so it must be set before
     * any request is made.
     */
    private IApiRequest iApiRequest;
    /**
     * This is only read in onFailure, to load the lost_internet text. It must be non-null by the
     * time a network failure is delivered.
     */
    private Context context;

    private IApiRequestBase iApiRequestBase;
    private IOrders iOrders;
    private IReason iReason;
    private IItem iItem;
    private IMaintenance iMaintenance;

    /**
     * This is the only request that also notifies a feature listener before sending.
     * iOrders.onPrepareRequest runs before the base template's prepare hook.
     */
    public void setRequestGetPreAssignedOrders(String token, Map<String, String> queryParam) {

        if (iOrders != null) {
            iOrders.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        // Enqueue is asynchronous, so this method returns before any listener is called. Retrofit
        // on Android delivers the callbacks on the main thread.
        iApiRequest.getPreAssignedOrderList(token, queryParam).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                // This logs the status for every response, including non-2xx responses.
                Log.w(TAG, "pre_assigned_orders_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iOrders != null) {
                        iOrders.onResponsePreAssignedOrdersSuccess(response.body());
                    }

                    if (iApiRequestBase != null) {
                        // The base listener receives the body re-serialised to JSON rather than
                        // the typed object. A null body becomes the string "null".
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    // Any failure while reading the error body leaves this null, and the HTTP
                    // reason phrase is used instead. That covers a missing error body, JSON that
                    // does not parse, an absent list and an empty list where get(0) throws. Only
                    // the first non-field error is passed on.
                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        // string() consumes the error body, so it can be read only once. The raw
                        // text is kept in json_body for both the log and the parse.
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The fallback may itself be empty, because HTTP/2 responses carry no reason
                    // phrase.
                    if (message_error == null) message_error = response.message();

                    // The feature listener is told before the base listener. This keeps the same
                    // order as on success.
                    if (iOrders != null) {
                        iOrders.responseFail(response.code(), message_error);
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {

                // Throwable.getMessage can return null, and Log.w with a null message can throw.
                // The try keeps that from skipping the listener calls below.
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iOrders != null) {
                    // Code 1 marks a transport failure with no HTTP status, so it is distinct from
                    // any real status code. Every onFailure path uses the same code and the
                    // lost_internet text, whatever the cause was.
                    iOrders.responseFail(1, context.getResources().getString(R.string.lost_internet));
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Unlike the orders request, HTTP errors and transport failures reach only the base listener
     * here. iReason hears about successes only.
     */
    public void setRequestGetReasons(String token, Map<String, String> queryParam) {

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getReasonList(token, queryParam).enqueue(new Callback<List<Reason>>() {
            @Override
            public void onResponse(Call<List<Reason>> call, Response<List<Reason>> response) {
                Log.w(TAG, "reason_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iReason != null) {
                        iReason.onGetReasons(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Reason>> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * iItem is told only on success. Errors reach only the base listener.
     */
    public void setRequestGetItems(String token, Map<String, String> queryParam) {

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getItemList(token, queryParam).enqueue(new Callback<List<Item>>() {
            @Override
            public void onResponse(Call<List<Item>> call, Response<List<Item>> response) {
                Log.w(TAG, "item_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iItem != null) {
                        iItem.onGetItems(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Item>> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * The response has no body, so the base listener gets the JSON of a null Void, which is
     * "null".
     */
    public void setRequestAddItems(String token, ItemRequest request) {

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.addItems(token, request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.w(TAG, "add_items_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iItem != null) {
                        iItem.onAddItems();
                    }

                    if (iApiRequestBase != null) {
                        // response.body() is always null for Void here, so the serialised value is
                        // always the literal "null".
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * This uses the same Item list type as setRequestGetItems but reports through onGetRouteItems.
     * Listeners can therefore tell the two requests apart.
     */
    public void setRequestGetRouteItems(String token, Map<String, String> queryParam) {

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getRouteItems(token, queryParam).enqueue(new Callback<List<Item>>() {
            @Override
            public void onResponse(Call<List<Item>> call, Response<List<Item>> response) {
                Log.w(TAG, "route_items_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iItem != null) {
                        iItem.onGetRouteItems(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Item>> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * There is no feature listener for this batch. Only the base listener reports the outcome, and
     * success carries the body "null".
     */
    public void requestOfflineModeBatch(String token, List<OfflineData> dataList) {

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        // The entire batch is logged before it is sent, so large batches produce large log
        // entries.
        Log.w(TAG, new Gson().toJson(dataList));
        iApiRequest.offline_mode_batch(token, dataList).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                Log.w(TAG, "offline_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * The typed body is passed to iMaintenance before the base listener gets its JSON copy.
     */
    public void requestAddCheckList(String token, CheckListRequest request) {

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.addCheckList(token, request).enqueue(new Callback<CheckListResponse>() {
            @Override
            public void onResponse(Call<CheckListResponse> call, Response<CheckListResponse> response) {
                Log.w(TAG, "add_check_list_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    // The body is serialised here for logging and again below for the base
                    // listener.
                    Log.w(TAG, "add_check_list_json: " + new Gson().toJson(response.body()));

                    if (iMaintenance != null) {
                        iMaintenance.onResponseAddCheckListSuccess(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }

                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckListResponse> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * area_id is passed straight through to the service without any range check.
     */
    public void requestGetCheckList(String token, int area_id) {
        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getCheckList(token, area_id).enqueue(new Callback<CheckListResponse>() {
            @Override
            public void onResponse(Call<CheckListResponse> call, Response<CheckListResponse> response) {
                Log.w(TAG, "answers_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    // This logs the full answer list on every successful fetch.
                    Log.w(TAG, "answers_json: \n" + new Gson().toJson(response.body()));

                    if (iMaintenance != null) {
                        iMaintenance.onResponseGetCheckListSuccess(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckListResponse> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * check_list_content_id selects the checklist content that is updated, and it is passed as-is.
     * The success path reports through onResponseUpdateCheckListSuccess, not the add or get
     * callbacks.
     */
    public void requestUpdateCheckList(String token, int check_list_content_id, CheckListRequest request) {

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.updateCheckList(token, check_list_content_id, request).enqueue(new Callback<CheckListResponse>() {
            @Override
            public void onResponse(Call<CheckListResponse> call, Response<CheckListResponse> response) {
                Log.w(TAG, "answers_update_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    Log.w(TAG, "answers_update_json: \n" + new Gson().toJson(response.body()));

                    if (iMaintenance != null) {
                        iMaintenance.onResponseUpdateCheckListSuccess(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String message_error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json_body = response.errorBody().string();
                        Log.w(TAG, json_body);
                        ErrorResponse errorResponse = gson.fromJson(json_body, ErrorResponse.class);
                        message_error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message_error == null) message_error = response.message();

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), message_error);
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckListResponse> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /* Others */
    public Observable<LoginResponse> requestPersonal_pre_login(LoginRequest request) {
        // Unlike the callback methods, these calls return a cold Observable. Nothing is sent until
        // it is subscribed. The request runs on the io scheduler and results arrive on the main
        // thread. No listener hooks are called, so errors must be handled by the subscriber.
        return iApiRequest.personal_pre_login(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<LoginResponse> requestPersonal_login(LoginRequest request) {
        return iApiRequest.personal_login(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The body is left as a raw JsonElement, so callers must read its fields themselves.
     */
    public Observable<JsonElement> requestComplete_setup(String token) {
        return iApiRequest.complete_setup(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
