package isi.technology.navigator.API;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import isi.technology.navigator.API.Interface.IApiRequestBase;
import isi.technology.navigator.API.Interface.IApp;
import isi.technology.navigator.API.Interface.IMultiLoad;
import isi.technology.navigator.API.Interface.IOrders;
import isi.technology.navigator.API.Interface.IPayment;
import isi.technology.navigator.API.Interface.IRoute;
import isi.technology.navigator.API.Interface.ISettings;
import isi.technology.navigator.ISISettings;
import isi.technology.navigator.Model.AppResponse;
import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.Model.MultiLoad.MultiLoad;
import isi.technology.navigator.Model.MultiLoad.MultiLoadRequest;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.UnPaidOrderRequest;
import isi.technology.navigator.Model.Payment.PaymentRequest;
import isi.technology.navigator.Model.Payment.PaymentResponse;
import isi.technology.navigator.Model.Payment.PrivatePayResponse;
import isi.technology.navigator.Model.Route.VehicleRoute;
import isi.technology.navigator.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class wraps the Retrofit service calls. Each request method notifies an optional
 * feature-specific listener and an optional shared base listener at three points: before sending,
 * on an HTTP response, and on a transport failure. All calls are asynchronous through enqueue, so
 * the method returns before any callback runs.
 */
public class ApiRequest {


    private String TAG = "ISI_API";

    /**
     * The Retrofit service that builds each call. Every request method dereferences it without a
     * null check, so it must be set before any request is made.
     */
    private IApiRequest iApiRequest;
    /**
     * This is used only to resolve the localized lost-connection text in the failure callbacks. It
     * must be non-null by the time a transport failure is reported.
     */
    private Context context;

    private IMultiLoad iMultiLoad;
    private IRoute iRoute;
    private IPayment iPayment;
    private IOrders iOrders;
    private IApp iApp;
    private ISettings iSettings;

    /**
     * This optional listener is notified alongside every feature listener, whatever the request
     * type. Its success callback receives JSON text, not a typed object.
     */
    private IApiRequestBase iApiRequestBase;


    /**
     * This sends the multi-load acceptance for the given token. Success is reported through
     * responseMultiLoadSuccess, the same callback used by the list request below.
     */
    public void setRequestAcceptMultiLoad(String token, MultiLoadRequest multiLoadRequest) {


        // Every request follows the same contract. The feature listener is told first, then the
        // base listener. Each is skipped when unset, so either may be null. The same order holds
        // for the success and failure callbacks.
        if (iMultiLoad != null) {
            iMultiLoad.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        // The callbacks run later, after this method has returned. Listener fields are read at
        // callback time, so replacing a listener while a request is in flight redirects its
        // result.
        iApiRequest.acceptMultiLoad(token, multiLoadRequest).enqueue(new Callback<MultiLoad>() {
            @Override
            public void onResponse(Call<MultiLoad> call, Response<MultiLoad> response) {

                Log.w(TAG, "MultiLoad_response: " + response.code() + " " + response.message());

                // isSuccessful() covers HTTP codes 200 to 299. Anything else, including redirects
                // that were not followed, takes the error branch.
                if (response.isSuccessful()) {
                    if (iMultiLoad != null) {
                        iMultiLoad.responseMultiLoadSuccess(response.body());
                    }

                    if (iApiRequestBase != null) {
                        // The base listener always gets the body re-serialised as JSON instead of
                        // the typed model. One generic listener can then observe every request
                        // type. A null body serialises to the JSON text "null".
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        // The error body can be read only once, so it is kept in a local string
                        // and that copy is both logged and parsed. If errorBody() is null, the
                        // NullPointerException lands in the catch, and the reason phrase from line
                        // 96 is used.
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        // Gson returns null for an empty body. The getNonFieldsErrors() call on
                        // the next line then throws inside the try, so an empty error body also
                        // falls back to response.message().
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);

                        // If the server sends no non-field errors, get(0) throws on the empty
                        // list. The catch below absorbs it, and the HTTP reason phrase is used
                        // instead.
                        error = errorResponse.getNonFieldsErrors().get(0);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // This is reached whenever the body was missing, not JSON, lacked the expected
                    // shape or held an empty list. Listeners therefore always get a non-null
                    // message, as long as the HTTP reason phrase itself is non-null.
                    if (error == null) {
                        error = response.message();
                    }

                    // The HTTP status code is passed through unchanged, so values here are at
                    // least 100. Compare this with the code 1 used for transport failures.
                    if (iMultiLoad != null) {
                        iMultiLoad.responseFail(response.code(), error);
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<MultiLoad> call, Throwable t) {

                try {
                    // t.getMessage() may be null, and Log.w rejects a null message. The try keeps
                    // a logging failure from stopping the listeners from being notified below.
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iMultiLoad != null) {
                    // Code 1 marks a transport failure with no HTTP response. Real HTTP status
                    // codes start at 100, so listeners can tell "no connection" apart from a
                    // server rejection by this value alone.
                    iMultiLoad.responseFail(1, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });

    }


    /**
     * This fetches all multi-loads for the token. The result is a list, but it goes to the same
     * responseMultiLoadSuccess callback as the single-item acceptance.
     */
    public void setRequestGetMultiLoad(String token) {

        if (iMultiLoad != null) {
            iMultiLoad.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getMultiLoad(token).enqueue(new Callback<List<MultiLoad>>() {
            @Override
            public void onResponse(Call<List<MultiLoad>> call, Response<List<MultiLoad>> response) {


                Log.w(TAG, "MultiLoads_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    if (iMultiLoad != null) {
                        // A successful response with no content can yield a null body. It is
                        // passed on as is, so listeners must handle a null list.
                        iMultiLoad.responseMultiLoadSuccess(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);

                        error = errorResponse.getNonFieldsErrors().get(0);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    if (iMultiLoad != null) {
                        iMultiLoad.responseFail(response.code(), error);
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<MultiLoad>> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iMultiLoad != null) {
                    iMultiLoad.responseFail(1, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * This fetches the routes for one vehicle route id. The server returns a list even though a
     * single id is requested.
     */
    public void setRequestGetVehicleRoute(String token, int vehicle_route_id) {

        if (iRoute != null) {
            iRoute.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getVehicleRoute(token, vehicle_route_id).enqueue(new Callback<List<VehicleRoute>>() {
            @Override
            public void onResponse(Call<List<VehicleRoute>> call, Response<List<VehicleRoute>> response) {


                Log.w(TAG, "v_route_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    if (iRoute != null) {
                        iRoute.responseVehicleRoute(response.body());
                    }

                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);

                        error = errorResponse.getNonFieldsErrors().get(0);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    if (iRoute != null) {
                        iRoute.responseFail(response.code(), error);
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<VehicleRoute>> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iRoute != null) {
                    iRoute.responseFail(1, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * Both the payment listener and the base listener are notified. Payment failures use
     * responseFailPayment instead of the generic responseFail.
     */
    public void setRequestPaymentOrder(String token, PaymentRequest paymentRequest) {

        if (iPayment != null) {
            iPayment.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.paymentOrder(token, paymentRequest).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {

                Log.w(TAG, "payment_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    // The full payment body is logged at warning level on success, in addition to
                    // the status line above.
                    Log.w(TAG, "payment_response: \n" + new Gson().toJson(response.body()));
                    if (iPayment != null) {
                        iPayment.responseSuccessPayment(response.body());
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);

                        error = errorResponse.getNonFieldsErrors().get(0);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    if (iPayment != null) {
                        // Both HTTP errors and transport failures reach responseFailPayment. Only
                        // the code tells them apart: 1 for no response, otherwise the HTTP status.
                        iPayment.responseFailPayment(response.code(), error);
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iPayment != null) {
                    iPayment.responseFailPayment(1, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * This requests the unpaid orders matching the given filter. Its results go to the orders
     * listener, although the log tags read "payment_response".
     */
    public void setRequestUnPaidOrder(String token, UnPaidOrderRequest unPaidOrderRequest) {

        if (iOrders != null) {
            iOrders.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getUnPaidOrder(token, unPaidOrderRequest).enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {

                Log.w(TAG, "payment_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    Log.w(TAG, "payment_response: \n" + new Gson().toJson(response.body()));
                    if (iOrders != null) {
                        iOrders.onResponseUnPaidOrdersSuccess(response.body());
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);

                        error = errorResponse.getNonFieldsErrors().get(0);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    if (iOrders != null) {
                        iOrders.responseFail(response.code(), error);
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iOrders != null) {
                    iOrders.responseFail(1, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * This request takes a phone number and no token. Its results share the payment listener, with
     * success on responsePrivatePay and failure on responseFailPayment.
     */
    public void setRequestPrivatePay(String phone_number) {

        if (iPayment != null) {
            iPayment.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getPrivatePay(phone_number).enqueue(new Callback<PrivatePayResponse>() {
            @Override
            public void onResponse(Call<PrivatePayResponse> call, Response<PrivatePayResponse> response) {

                Log.w(TAG, "payment_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    Log.w(TAG, "_payment_response: \n" + new Gson().toJson(response.body()));
                    if (iPayment != null) {
                        iPayment.responsePrivatePay(response.body());
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);

                        error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    if (iPayment != null) {
                        iPayment.responseFailPayment(response.code(), error);
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<PrivatePayResponse> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iPayment != null) {
                    iPayment.responseFailPayment(1, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

    /**
     * This fetches the current app version with no token. Success goes to responseSuccessApp.
     */
    public void setRequestAppVersion() {

        if (iApp != null) {
            iApp.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.currentGooglePlayAppVersion().enqueue(new Callback<AppResponse>() {
            @Override
            public void onResponse(Call<AppResponse> call, Response<AppResponse> response) {

                Log.w(TAG, "app_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    Log.w(TAG, "app_response: \n" + new Gson().toJson(response.body()));
                    if (iApp != null) {
                        iApp.responseSuccessApp(response.body());
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);

                        error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    if (iApp != null) {
                        iApp.responseFail(response.code(), error);
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<AppResponse> call, Throwable t) {

                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iApp != null) {
                    iApp.responseFail(1, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }


    /**
     * This loads the settings object for the token. Success goes to responseSuccessSettings with
     * the parsed ISISettings, which may be null for an empty body.
     */
    public void setRequestSettings(String token) {

        if (iSettings != null) {
            iSettings.onPrepareRequest();
        }

        if (iApiRequestBase != null) {
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.getSettings(token).enqueue(new Callback<ISISettings>() {
            @Override
            public void onResponse(Call<ISISettings> call, Response<ISISettings> response) {

                Log.w(TAG, "settings_response: " + response.code() + " " + response.message());

                if (response.isSuccessful()) {
                    // The settings body is logged in full before the listeners are notified, so
                    // the log shows exactly what the listener will receive.
                    Log.w(TAG, "settings_response: \n" + new Gson().toJson(response.body()));
                    if (iSettings != null) {
                        iSettings.responseSuccessSettings(response.body());
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                    }
                } else {

                    String error = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String jsonResponse = response.errorBody().string();
                        Log.w(TAG, jsonResponse);
                        ErrorResponse errorResponse = gson.fromJson(jsonResponse, ErrorResponse.class);


                        error = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (error == null) {
                        error = response.message();
                    }

                    if (iSettings != null) {
                        iSettings.responseFail(response.code(), error);
                    }
                    if (iApiRequestBase != null) {
                        iApiRequestBase.onResponseFailTemplate(response.code(), error);
                    }
                }
            }

            @Override
            public void onFailure(Call<ISISettings> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iSettings != null) {
                    iSettings.responseFail(1, context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase != null) {
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
                }
            }
        });
    }

}
