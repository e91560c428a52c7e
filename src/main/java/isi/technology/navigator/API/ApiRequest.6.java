package isi.technology.navigator.API;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import isi.technology.navigator.API.Interface.IApiRequestBase;
import isi.technology.navigator.API.Interface.IAttentionMessage;
import isi.technology.navigator.API.Interface.IOrderUpdateStatus;
import isi.technology.navigator.API.Interface.IOrders;
import isi.technology.navigator.API.Interface.IPassword;
import isi.technology.navigator.API.Interface.ITrainingVideo;
import isi.technology.navigator.Model.Attention.AttentionMessage;
import isi.technology.navigator.Model.Attention.AttentionRead;
import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.Model.Order.FutureOrderRequest;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderRequest;
import isi.technology.navigator.Model.Password.NewPasswordRequest;
import isi.technology.navigator.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps each server call in a Retrofit enqueue and fans the result out to two listeners: the
 * feature listener for that call and the optional template listener iApiRequestBase. Each listener
 * is null-checked before every use, so either one may be left unset. Callbacks are made through
 * those interfaces only, never returned.
 */
public class ApiRequest {
    private String TAG = "ISI_API";
    private IAttentionMessage iAttentionMessage;
    private IOrders iOrders; // interface for all orders requests
    private ITrainingVideo iTrainingVideo; // interface for training video requests
    private IOrderUpdateStatus iOrderUpdateStatus; // interface for order update requests
    private IPassword iPassword; // interface for recovery code and reset password requests
    private IApiRequestBase iApiRequestBase; // interface for Template implementation
    private Context context;
    /**
     * Nothing in this class assigns iApiRequest or context. They must be set before any setRequest
     * method runs: iApiRequest is dereferenced with no null check, and context is read in every
     * onFailure.
     */
    private IApiRequest iApiRequest;


    /**
     * Fetches attention messages. Prepare hooks fire before the call is queued, so a listener can
     * show progress first. Success passes the parsed list and its JSON. Failure passes an HTTP
     * code, or 1 when no response came.
     */
    public void setRequestAttentionMessages(String token) {
        // prepare for api request
        if(iAttentionMessage != null)
            iAttentionMessage.onPrepareRequest();
        if(iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<List<AttentionMessage>> call = iApiRequest.getAttentionMessages(token);
        call.enqueue(new Callback<List<AttentionMessage>>() {
            @Override
            public void onResponse(Call<List<AttentionMessage>> call,
                                   Response<List<AttentionMessage>> response) {
                Log.w(TAG, "attention_response: "
                        + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    // The body is serialized to JSON a second time for the template listener.
                    // Changes to the model classes alter both the log text and the string handed
                    // to onResponseSuccessTemplate.
                    Log.w(TAG, "attention_response: \n" + new Gson().toJson(response.body()));
                    if(iAttentionMessage != null)
                        iAttentionMessage.responseSuccessAttentionMessage(response.body());
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                }
                else {
                    String error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonError = response.errorBody().string();
                        Log.w(TAG, jsonError);
                        // Takes only the first non-field error. A missing errorBody, malformed
                        // JSON, a null list or an empty list all throw here. The catch then leaves
                        // error null, and the HTTP reason phrase is used in its place.
                        error = gson.fromJson(jsonError, ErrorResponse.class).getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Fallback so listeners always get a message string. The reason phrase itself
                    // may be empty when the server sends none.
                    if(error == null) {
                        error = response.message();
                    }
                    if(iAttentionMessage != null)
                        iAttentionMessage.responseFail(response.code(), error);
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<List<AttentionMessage>> call, Throwable t) {
                // The try guards the log call. Logging a null message from the throwable must not
                // stop the listeners from being told about the failure.
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(iAttentionMessage != null)
                    iAttentionMessage.responseFail(1, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Confirms an attention message as read. The success callback carries no data because the
     * response type is Void.
     */
    public void setRequestAttentionMessageRead(String token, AttentionRead attentionRead) {
        // prepare for api request
        if(iAttentionMessage != null)
            iAttentionMessage.onPrepareRequest();
        if(iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<Void> call = iApiRequest.confirmAttentionMessage(token, attentionRead);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call,
                                   Response<Void> response) {
                Log.w(TAG, "att_read_response: "
                        + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    // With a Void response the body is always null, so this log and the JSON sent
                    // to the template listener are the string "null".
                    Log.w(TAG, "att_read_response: \n" + new Gson().toJson(response.body()));
                    if(iAttentionMessage != null)
                        iAttentionMessage.responseSuccessAttentionMessageRead();
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                }
                else {
                    String error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonError = response.errorBody().string();
                        Log.w(TAG, jsonError);
                        error = gson.fromJson(jsonError, ErrorResponse.class).getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(error == null) {
                        error = response.message();
                    }
                    if(iAttentionMessage != null)
                        iAttentionMessage.responseFail(response.code(), error);
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(iAttentionMessage != null)
                    iAttentionMessage.responseFail(1, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Marks the training video as seen. It fires the attention listener's onPrepareRequest, not
     * the training-video listener's, while results go to iTrainingVideo. A screen that sets only
     * iTrainingVideo gets no prepare callback.
     */
    public void setRequestSeenTrainingVideo(String token) {
        // prepare for api request
        if(iAttentionMessage != null)
            iAttentionMessage.onPrepareRequest();
        if(iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<Void> call = iApiRequest.seenTrainingVideo(token);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call,
                                   Response<Void> response) {
                Log.w(TAG, "training_response: "
                        + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    Log.w(TAG, "training_response: \n" + new Gson().toJson(response.body()));
                    if(iTrainingVideo != null)
                        iTrainingVideo.onSeenTrainingVideoResponseSuccess();
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                }
                else {
                    String error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonError = response.errorBody().string();
                        Log.w(TAG, jsonError);
                        error = gson.fromJson(jsonError, ErrorResponse.class).getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(error == null) {
                        error = response.message();
                    }
                    if(iTrainingVideo != null)
                        iTrainingVideo.responseFail(response.code(), error);
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(iTrainingVideo != null)
                    iTrainingVideo.responseFail(1, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Loads future orders for the given request. Results go to iOrders; the success body may be
     * null if the server sent no content.
     */
    public void setRequestGetFutureOrders(String token, FutureOrderRequest futureOrderRequest) {
        // prepare for api request
        if(iOrders != null)
            iOrders.onPrepareRequest();
        if(iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<List<Order>> call = iApiRequest.getFutureOrders(token, futureOrderRequest);
        call.enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call,
                                   Response<List<Order>> response) {
                Log.w(TAG, "future_orders_response: "
                        + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    if(iOrders != null)
                        iOrders.onResponseFutureOrdersSuccess(response.body());
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                }
                else {
                    String error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonError = response.errorBody().string();
                        Log.w(TAG, jsonError);
                        error = gson.fromJson(jsonError, ErrorResponse.class).getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(error == null) {
                        error = response.message();
                    }
                    if(iOrders != null)
                        iOrders.onResponseFutureOrdersFail(response.code(), error);
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(iOrders != null)
                    iOrders.onResponseFutureOrdersFail(1, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Dispatches an order on the driver's behalf and returns the updated order on success.
     */
    public void setRequestDispatchOrder(String token, OrderRequest orderRequest) {
        // prepare for api request
        if(iOrderUpdateStatus != null)
            iOrderUpdateStatus.onPrepareRequest();
        if(iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<Order> call = iApiRequest.dispatch_now_by_driver(token, orderRequest);
        call.enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call,
                                   Response<Order> response) {
                Log.w(TAG, "disp_order_response: "
                        + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    if(iOrderUpdateStatus != null)
                        iOrderUpdateStatus.onResponseDispatchOrderSuccess(response.body());
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                }
                else {
                    String error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonError = response.errorBody().string();
                        Log.w(TAG, jsonError);
                        ErrorResponse errorResponse = gson.fromJson(jsonError, ErrorResponse.class);
                        // The order-field error is read first and then replaced by a non-field
                        // error if one exists, so non-field errors take priority. When both lists
                        // are present, only the non-field message reaches the listener. A null
                        // list from the server throws, and the code falls back to the reason
                        // phrase, which discards any order error already found.
                        if (!errorResponse.getOrder().isEmpty()) {
                            error = errorResponse.getOrder().get(0);
                        }
                        if (!errorResponse.getNonFieldsErrors().isEmpty()) {
                            error = errorResponse.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(error == null) {
                        error = response.message();
                    }
                    if(iOrderUpdateStatus != null)
                        iOrderUpdateStatus.onDispatchOrderFail(response.code(), error);
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(iOrderUpdateStatus != null)
                    iOrderUpdateStatus.onDispatchOrderFail(1, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Asks the server to create a password recovery code; no token is needed. Success carries no
     * payload.
     */
    public void setRequestRecoveryCode(NewPasswordRequest newPasswordRequest) {
        // prepare for api request
        if(iPassword != null)
            iPassword.onPrepareRequest();
        if(iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<Void> call = iApiRequest.create_recovery_code(newPasswordRequest);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call,
                                   Response<Void> response) {
                Log.w(TAG, "recovery_response: "
                        + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    if(iPassword != null)
                        iPassword.onResponseRecoveryCodeSuccess();
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                }
                else {
                    String error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonError = response.errorBody().string();
                        Log.w(TAG, jsonError);
                        ErrorResponse errorResponse = gson.fromJson(jsonError, ErrorResponse.class);
                        // Unlike the attention and order calls, this checks for an empty list
                        // before indexing. An empty non-field list leaves error null on purpose,
                        // so the reason phrase is used without going through the exception path.
                        if (!errorResponse.getNonFieldsErrors().isEmpty()) {
                            error = errorResponse.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(error == null) {
                        error = response.message();
                    }
                    if(iPassword != null)
                        iPassword.onResponseFail(response.code(), error);
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(iPassword != null)
                    iPassword.onResponseFail(1, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }


    /**
     * Resets the password with the data in newPasswordRequest. It shares onResponseFail with the
     * recovery-code call, so a listener cannot tell which of the two failed from the callback
     * alone.
     */
    public void setRequestResetPassword(NewPasswordRequest newPasswordRequest) {
        // prepare for api request
        if(iPassword != null)
            iPassword.onPrepareRequest();
        if(iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<Void> call = iApiRequest.reset_password(newPasswordRequest);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call,
                                   Response<Void> response) {
                Log.w(TAG, "reset_pass_response: "
                        + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    if(iPassword != null)
                        iPassword.onResponseResetPasswordSuccess();
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                }
                else {
                    String error = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonError = response.errorBody().string();
                        Log.w(TAG, jsonError);
                        ErrorResponse errorResponse = gson.fromJson(jsonError, ErrorResponse.class);
                        // Same empty-list check as the recovery-code call. A null list still
                        // throws, and the catch then falls back to the reason phrase.
                        if (!errorResponse.getNonFieldsErrors().isEmpty()) {
                            error = errorResponse.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(error == null) {
                        error = response.message();
                    }
                    if(iPassword != null)
                        iPassword.onResponseFail(response.code(), error);
                    if(iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(iPassword != null)
                    iPassword.onResponseFail(1, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }


}
