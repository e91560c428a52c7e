package isi.technology.navigator.API;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import isi.technology.navigator.API.Interface.IApiRequestBase;
import isi.technology.navigator.API.Interface.IBreaks;
import isi.technology.navigator.API.Interface.IDriverProfile;
import isi.technology.navigator.API.Interface.INextPoint;
import isi.technology.navigator.API.Interface.IOrders;
import isi.technology.navigator.API.Interface.IVehicle;
import isi.technology.navigator.API.Interface.IVehicleToHome;
import isi.technology.navigator.Model.Break.BreakResponse;
import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.Model.NextPoint.NextPoint;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderResponse;
import isi.technology.navigator.Model.Profile.UserProfile;
import isi.technology.navigator.Model.Vehicle.Vehicle;
import isi.technology.navigator.R;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps each endpoint of IApiRequest in an enqueued Retrofit call and reports the outcome to two
 * optional listeners. One is the listener for that endpoint and the other is the shared
 * IApiRequestBase. The endpoint listener is always told first and the template listener second.
 * Either listener may be null, and each is checked on its own.
 */
public class ApiRequest {

    /**
     * Network-level failures are logged under the separate tag "Bad" instead of this one.
     */
    private String TAG = "ISI_API";
    private IDriverProfile iDriverProfile;
    private IVehicle iVehicle;
    private IOrders iOrders;
    private INextPoint iNextPoint;
    private IVehicleToHome iVehicleToHome;
    private IBreaks iBreaks;
    private IApiRequestBase iApiRequestBase;
    private IApiRequest iApiRequest;
    private Context context;


    /**
     * Signals both prepare hooks before the call is enqueued, so a loading state is set before any
     * callback can arrive.
     */
    public void setRequestDriverProfile(String authorization, String driver_id) {

        if (iDriverProfile != null)
            iDriverProfile.onPrepareRequest();

        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        // The call runs asynchronously, so this method returns before either listener is told the
        // result.
        Call<UserProfile> call = iApiRequest.getUserProfileByID(authorization, driver_id);
        call.enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                Log.w(TAG, "profile_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    // The body is serialized once for this log and again for the template
                    // listener. The template listener receives JSON text, not the typed object.
                    Log.w(TAG, "profile_json: \n" + new Gson().toJson(response.body()));
                    if (iDriverProfile != null) iDriverProfile.responseSuccess(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {

                    // Stays null unless the server's error JSON carries at least one non-field
                    // error. It then falls back to the HTTP status message.
                    String non_fields_errors = null;

                    // Any failure in here is swallowed and leaves the message null. That includes
                    // a missing error body, unparsable JSON, a null or empty error list, and Gson
                    // returning null for an empty body. Only the first entry of the error list is
                    // used.
                    try {
                        Gson gson = new GsonBuilder().create();
                        // The error body is a one-shot stream. It is read once here, and the same
                        // string feeds both the log and the parser.
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        non_fields_errors = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The HTTP message can itself be empty, so listeners must accept an empty
                    // string here.
                    if (non_fields_errors == null)
                        non_fields_errors = response.message();

                    if (iDriverProfile != null)
                        iDriverProfile.responseFail(response.code(), non_fields_errors);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), non_fields_errors);

                }
            }

            // Reached when no HTTP response exists at all, for example a lost connection or a
            // timeout.
            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) {
                // getMessage() may be null, and Log rejects a null message. The catch keeps a
                // logging error from stopping the listener notifications below.
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Code 1 marks a transport failure. It cannot clash with an HTTP status, since
                // those are three-digit values. The text comes from the context's resources, so
                // context must be set whenever a listener is set.
                if (iDriverProfile != null)
                    iDriverProfile.responseFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Only the template listener gets a prepare signal here. iVehicle is notified solely on
     * completion.
     */
    public void setRequestVehicle(String authorization, String vehicle_id) {

        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<Vehicle> call = iApiRequest.getVehicleByID(authorization, vehicle_id);
        call.enqueue(new Callback<Vehicle>() {
            @Override
            public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                Log.w(TAG, "vehicle_response:" + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iVehicle != null) iVehicle.responseSuccess(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String non_fields_errors = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        non_fields_errors = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (non_fields_errors == null)
                        non_fields_errors = response.message();

                    if (iVehicle != null)
                        iVehicle.responseFail(response.code(), non_fields_errors);

                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), non_fields_errors);
                }
            }

            @Override
            public void onFailure(Call<Vehicle> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iVehicle != null)
                    iVehicle.responseFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * The entries in data are passed to getActiveOrderList as request parameters. The success
     * payload is a bare list, unlike the history call, which returns a wrapper.
     */
    public void setRequestGetActiveOrders(String authorization, Map<String, Integer> data) {

        if (iOrders != null)
            iOrders.onPrepareRequest();

        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<List<Order>> call = iApiRequest.getActiveOrderList(authorization, data);
        call.enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {
                Log.w(TAG, "active_orders_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    // The body of a successful response can be null, for example on 204. Listeners
                    // receive it unchanged.
                    if (iOrders != null)
                        iOrders.onResponseActiveOrdersSuccess(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                } else {
                    String non_fields_errors = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        non_fields_errors = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (non_fields_errors == null)
                        non_fields_errors = response.message();

                    if (iOrders != null)
                        iOrders.responseFail(response.code(), non_fields_errors);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), non_fields_errors);
                }
            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iOrders != null)
                    iOrders.responseFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Shares iOrders with the active-orders request. Both success paths report failures through
     * the same responseFail, so a listener cannot tell which request failed from that call alone.
     */
    public void setRequestGetHistoryOrders(String authorization, Map<String, Integer> data) {

        if (iOrders != null)
            iOrders.onPrepareRequest();

        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<OrderResponse> call = iApiRequest.getHistoryOrderList(authorization, data);
        call.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                Log.w(TAG, "history_orders_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iOrders != null)
                        iOrders.onResponseHistoryOrdersSuccess(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                } else {
                    String non_fields_errors = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        non_fields_errors = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (non_fields_errors == null)
                        non_fields_errors = response.message();

                    if (iOrders != null)
                        iOrders.responseFail(response.code(), non_fields_errors);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), non_fields_errors);
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iOrders != null)
                    iOrders.responseFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * No authorization argument is passed on this endpoint, unlike the profile, vehicle, order and
     * break requests.
     */
    public void setRequestNextPoint(String vehicle_id) {

        if (iNextPoint != null)
            iNextPoint.onPrepareRequest();

        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<NextPoint> call = iApiRequest.getNextPoint(vehicle_id);
        call.enqueue(new Callback<NextPoint>() {
            @Override
            public void onResponse(Call<NextPoint> call, Response<NextPoint> response) {
                Log.w(TAG, "next_point_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    Log.w(TAG, "next_point_json: \n" + new Gson().toJson(response.body()));
                    if (iNextPoint != null) iNextPoint.responseSuccess(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String non_fields_errors = null;

                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        // Gson returns null for an empty error body, hence the explicit check
                        // below.
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);

                        // A non-null ErrorResponse can still make get(0) throw on a null or empty
                        // list. In that case responseError is skipped, but the finally block still
                        // reports the failure.
                        if (errorResponse != null) {
                            non_fields_errors = errorResponse.getNonFieldsErrors().get(0);
                            // Runs before responseFail, so a NextPoint listener gets the parsed
                            // error object first and the summary code and message afterwards.
                            if (iNextPoint != null) iNextPoint.responseError(errorResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (non_fields_errors == null)
                            non_fields_errors = response.message();

                        if (iNextPoint != null)
                            iNextPoint.responseFail(response.code(), non_fields_errors);
                        if (iApiRequestBase != null)
                            iApiRequestBase.onResponseFailTemplate(response.code(), non_fields_errors);

                    }
                }
            }

            @Override
            public void onFailure(Call<NextPoint> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iNextPoint != null)
                    iNextPoint.responseFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * No authorization argument is passed. Success carries no payload.
     */
    public void setRequestVehicleToHome(String vehicle_id) {

        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<Void> call = iApiRequest.vehicleToHome(vehicle_id);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.w(TAG, "vehicle_home_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    // The endpoint listener gets no data on success because the response type is
                    // Void.
                    if (iVehicleToHome != null) iVehicleToHome.responseSuccess();
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String non_fields_errors = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        non_fields_errors = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (non_fields_errors == null)
                        non_fields_errors = response.message();

                    if (iVehicleToHome != null)
                        iVehicleToHome.responseFail(response.code(), non_fields_errors);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), non_fields_errors);

                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iVehicleToHome != null)
                    iVehicleToHome.responseFail(1, context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * The id is sent as an int, unlike the String ids of the other endpoints. Only the template
     * listener gets a prepare signal.
     */
    public void requestGetBreak(String authorization, int breack_id) {

        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        Call<BreakResponse> call = iApiRequest.getBreak(authorization, breack_id);
        call.enqueue(new Callback<BreakResponse>() {
            @Override
            public void onResponse(Call<BreakResponse> call, Response<BreakResponse> response) {
                Log.w(TAG, "breaks_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iBreaks != null)
                        iBreaks.onGetBreakSuccess(response.body());
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String non_fields_errors = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String json = response.errorBody().string();
                        Log.w(TAG, json);
                        ErrorResponse errorResponse = gson.fromJson(json, ErrorResponse.class);
                        non_fields_errors = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (non_fields_errors == null)
                        non_fields_errors = response.message();

                    // Break failures use onBreakFail rather than the responseFail name used by the
                    // other listeners, but the same code and message rules apply.
                    if (iBreaks != null)
                        iBreaks.onBreakFail(response.code(), non_fields_errors);
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), non_fields_errors);

                }
            }

            @Override
            public void onFailure(Call<BreakResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Uses the same transport-failure code 1 and resource message as every other
                // request in this class.
                if (iBreaks != null)
                    iBreaks.onBreakFail(1, context.getResources().getString(R.string.lost_internet));

                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

}
