package isi.technology.navigator.API;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;

import isi.technology.navigator.API.Interface.IApiRequestBase;
import isi.technology.navigator.API.Interface.IMultiUpdateOrderStatus;
import isi.technology.navigator.API.Interface.IOfflineAPI;
import isi.technology.navigator.API.Interface.IOrderUpdateStatus;
import isi.technology.navigator.API.Interface.ISearchRequest;
import isi.technology.navigator.API.Interface.ISignatureSend;
import isi.technology.navigator.Adapter.Interface.IMessage;
import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.Model.Message.MessageRead;
import isi.technology.navigator.Model.MultiLoad.MultiLoadRequest;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderRequest;
import isi.technology.navigator.Model.Signature.SignatureData;
import isi.technology.navigator.R;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends read messages, order status updates, signatures and order searches to the
 * server and forwards the results and failures to the registered listeners.
 */
public class ApiRequest {

    private Context context;
    private String TAG = "ISI_API";

    private IApiRequestBase iApiRequestBase;
    private IMessage iMessage;
    private ISignatureSend iSignatureSend;
    private ISearchRequest iSearchRequest;
    private IOrderUpdateStatus iOrderUpdateStatus;
    private IMultiUpdateOrderStatus iMultiUpdateOrderStatus;
    /**
     * The request calls below use this without a null check. It must be set before any set* or
     * requestSignatureRx method is called.
     */
    private IApiRequest iApiRequest;
    private IOfflineAPI iOfflineAPI;

    public void setRequestSendReadMessages(String authorization, MessageRead messageRead) {
        // The generic hook fires before the call is enqueued. It always runs before either the
        // success or the fail hook for the same request.
        if (iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        // Retrofit runs this callback on the main thread on Android. The listeners can therefore
        // touch views directly.
        iApiRequest.sendReadMessage(authorization, messageRead).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.w(TAG, "read_messages_status: " + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {
                    Log.w(TAG, "read_messages_json: " + "\n" + new Gson().toJson(response.body()));
                    if (iMessage != null) iMessage.onReadMessages();
                    // A read-messages reply has no body, so the generic success hook gets null
                    // rather than JSON.
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(null);
                } else {
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse e = gson.fromJson(json, ErrorResponse.class);
                        // This assumes the error body has a non-empty non_fields list. An empty
                        // list, a null list, a non-JSON body or a missing error body all throw,
                        // and the catch leaves message null.
                        message = (String) e.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When the error body yields no usable text, this falls back to the HTTP
                    // reason phrase from the status line. Listeners then always get a message,
                    // which may be empty if the server sent no phrase.
                    if (message == null) message = response.message();
                    if (iMessage != null) iMessage.onFail(response.code(), message);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), message);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Log.w rejects a null message, and Throwable.getMessage() may return null. The
                // try keeps a missing message from stopping the listener callbacks below.
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Code 1 is not an HTTP status. It marks a transport failure such as no network,
                // timeout or a connection refused, so listeners can tell it apart from any server
                // reply.
                if (iMessage != null)
                    iMessage.onFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Sends a single order status change. On success the listener gets the updated Order. On a
     * network failure the request is also handed to the offline store.
     */
    public void setUpdateOrderStatus(String authorization, OrderRequest orderRequest) {
        if (iOrderUpdateStatus != null) iOrderUpdateStatus.onPrepareRequest();
        if (iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        // The specific listener is notified before the generic template on success and on failure
        // alike.
        iApiRequest.updateOrderStatus(authorization, orderRequest).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                Log.w(TAG, "update_order_status:" + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {
                    Log.w(TAG, "update_order_json: " + "\n" + new Gson().toJson(response.body()));
                    if (iOrderUpdateStatus != null) iOrderUpdateStatus.responseUpdateOrderSuccess(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse e = gson.fromJson(json, ErrorResponse.class);
                        // A non-empty non_fields error is read after the order field, so it
                        // overwrites it. When both lists have entries, the general error wins over
                        // the order-specific one.
                        if (!e.getOrder().isEmpty()) {
                            message = (String) e.getOrder().get(0);
                        }
                        if (!e.getNonFieldsErrors().isEmpty()) {
                            message = (String) e.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (message == null) message = response.message();
                    if (iOrderUpdateStatus != null) iOrderUpdateStatus.responseUpdateOrderFail(response.code(), message);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), message);
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iOrderUpdateStatus != null)
                    iOrderUpdateStatus.responseUpdateOrderFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                // Only a status update is queued for later resend when the network fails. Force
                // complete, decline, multi update, signature and search failures are reported but
                // not stored. The queued payload is the request serialised to JSON under the key
                // "update_by_driver".
                if (iOfflineAPI != null)
                    iOfflineAPI.onAddOfflineData("update_by_driver", new Gson().toJson(orderRequest));
            }
        });
    }

    /**
     * Reports through the same IOrderUpdateStatus listener as a normal status update. Listeners
     * cannot tell a forced completion from a normal status change by the callback alone.
     */
    public void setForceCompleteOrder(String authorization, OrderRequest orderRequest) {
        if (iOrderUpdateStatus != null) iOrderUpdateStatus.onPrepareRequest();
        if (iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.forceCompleteOrder(authorization, orderRequest).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                Log.w(TAG, "force_complete: " + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {
                    Log.w(TAG, "force_complete_json: " + "\n" + new Gson().toJson(response.body()));
                    if (iOrderUpdateStatus != null) iOrderUpdateStatus.responseUpdateOrderSuccess(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse e = gson.fromJson(json, ErrorResponse.class);
                        if (!e.getOrder().isEmpty()) {
                            message = (String) e.getOrder().get(0);
                        }
                        if (!e.getNonFieldsErrors().isEmpty()) {
                            message = (String) e.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (message == null) message = response.message();
                    if (iOrderUpdateStatus != null) iOrderUpdateStatus.responseUpdateOrderFail(response.code(), message);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), message);
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iOrderUpdateStatus != null)
                    iOrderUpdateStatus.responseUpdateOrderFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Updates several orders in one request. The reply is still typed as a single Order.
     */
    public void setMultiUpdateOrderStatus(String authorization, MultiLoadRequest multiLoadRequest) {
        if (iMultiUpdateOrderStatus != null) iMultiUpdateOrderStatus.onPrepareRequest();
        if (iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.multiUpdateOrderStatus(authorization, multiLoadRequest).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                Log.w(TAG, "multi_update_order: " + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {
                    Log.w(TAG, "multi_update_order_json: " + "\n" + new Gson().toJson(response.body()));
                    if (iMultiUpdateOrderStatus != null) iMultiUpdateOrderStatus.responseMultiUpdateOrderStatusSuccess(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse e = gson.fromJson(json, ErrorResponse.class);
                        if (!e.getOrder().isEmpty()) {
                            message = (String) e.getOrder().get(0);
                        }
                        if (!e.getNonFieldsErrors().isEmpty()) {
                            message = (String) e.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (message == null) message = response.message();
                    if (iMultiUpdateOrderStatus != null) iMultiUpdateOrderStatus.responseFail(response.code(), message);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), message);
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iMultiUpdateOrderStatus != null)
                    iMultiUpdateOrderStatus.responseFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Declines a pre-assigned order. Results arrive through the status-update listener, so they
     * look like any other status change.
     */
    public void setDeclinePreAssignedOrder(String authorization, OrderRequest orderRequest) {
        if (iOrderUpdateStatus != null) iOrderUpdateStatus.onPrepareRequest();
        if (iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.declinePreAssignedOrder(authorization, orderRequest).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                Log.w(TAG, "decline_order: " + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {
                    Log.w(TAG, "response_decline_json: " + "\n" + new Gson().toJson(response.body()));
                    if (iOrderUpdateStatus != null) iOrderUpdateStatus.responseUpdateOrderSuccess(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse e = gson.fromJson(json, ErrorResponse.class);
                        if (!e.getOrder().isEmpty()) {
                            message = (String) e.getOrder().get(0);
                        }
                        if (!e.getNonFieldsErrors().isEmpty()) {
                            message = (String) e.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (message == null) message = response.message();
                    if (iOrderUpdateStatus != null) iOrderUpdateStatus.responseUpdateOrderFail(response.code(), message);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), message);
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iOrderUpdateStatus != null)
                    iOrderUpdateStatus.responseUpdateOrderFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * The boolean goes to the server separately from SignatureData. The Rx variant below reads it
     * from signatureData instead.
     */
    public void setRequestSignature(String authorization, boolean isMany_routes, SignatureData signatureData) {
        if (iSignatureSend != null) iSignatureSend.onPrepareRequest();
        if (iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.sendSignature(authorization, isMany_routes, signatureData.getId(), signatureData.getContentType(), signatureData.getType(), signatureData.getBody())
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        Log.w(TAG, "response_signature: " + response.code() + "\n" + response.message() + "\n");
                        if (response.isSuccessful()) {
                            // On success the listener gets the type and id of the signed object.
                            // These come from the request data, since the Void reply carries none.
                            if (iSignatureSend != null) iSignatureSend.responseSignatureSuccess(signatureData.getObject().getType(), signatureData.getObject().getId());
                            // The body of a Void response is null, so this passes the string
                            // "null".
                            if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                        } else {
                            String message = null;
                            try {
                                Gson gson = new GsonBuilder().create();
                                String json = response.errorBody().string();
                                Log.w(TAG, json);
                                ErrorResponse e = gson.fromJson(json, ErrorResponse.class);
                                message = (String) e.getNonFieldsErrors().get(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (message == null) message = response.message();
                            if (iSignatureSend != null) iSignatureSend.responseFail(response.code(), message);
                            if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), message);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        try {
                            Log.w("Bad", t.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (iSignatureSend != null) iSignatureSend.responseFail(1, context.getResources().getString(R.string.lost_internet));
                        if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                    }
                });
    }

    /**
     * No listener is called and nothing is logged. The subscriber owns scheduling and all success
     * and error handling.
     */
    public Observable<Void> requestSignatureRx(String authorization, SignatureData signatureData) {
        return iApiRequest.sendSignatureRx(authorization, signatureData.isMany_routes(), signatureData.getId(), signatureData.getContentType(), signatureData.getType(), signatureData.getBody());
    }

    /**
     * The params map and q go to the searchOrders call. The reply list is passed to the listener
     * as given and may be null.
     */
    public void setRequestSearchOrders(String authorization, Map<String, String> params, String q) {
        if (iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.searchOrders(authorization, params, q).enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                Log.w(TAG, "search_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    // An empty result list still counts as success.
                    if (iSearchRequest != null) iSearchRequest.responseSuccess(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse e = gson.fromJson(json, ErrorResponse.class);
                        message = (String) e.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (message == null) message = response.message();
                    if (iSearchRequest != null) iSearchRequest.responseFail(response.code(), message);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), message);
                }
            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iSearchRequest != null) iSearchRequest.responseFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }
}
