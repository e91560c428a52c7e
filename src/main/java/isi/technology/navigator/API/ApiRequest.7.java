package isi.technology.navigator.API;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import isi.technology.navigator.API.Interface.IApiRequestBase;
import isi.technology.navigator.API.Interface.IMaintenance;
import isi.technology.navigator.API.Interface.IMileage;
import isi.technology.navigator.API.Interface.INotes;
import isi.technology.navigator.API.Interface.IOrderUpdateStatus;
import isi.technology.navigator.API.Interface.IOrders;
import isi.technology.navigator.API.Interface.IPassword;
import isi.technology.navigator.API.Interface.IRun;
import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.Model.Maintenance.MaintenanceResponse;
import isi.technology.navigator.Model.Notes.NotesResponse;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderRequest;
import isi.technology.navigator.Model.Order.OrderResponse;
import isi.technology.navigator.Model.Order.RunLeg;
import isi.technology.navigator.Model.Password.NewPasswordRequest;
import isi.technology.navigator.Model.Route.RouteRequest;
import isi.technology.navigator.Model.Vehicle.Mileage;
import isi.technology.navigator.R;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps the Retrofit calls in iApiRequest and reports each result to listener fields. Every
 * listener field is optional and null-checked before use. When a request has its own listener,
 * that listener is told first and iApiRequestBase second, so the specific screen reacts before the
 * generic template hook.
 */
public class ApiRequest {
    private IApiRequest iApiRequest;
    private IApiRequestBase iApiRequestBase;
    private IPassword iPassword;
    private IOrders iOrders;
    private IMaintenance iMaintenance;
    private IMileage iMileage;
    private IOrderUpdateStatus iOrderUpdateStatus;
    private INotes iNotes;
    private IRun iRun;

    
    /**
     * Log tag for HTTP status and error bodies. Failure logs use the separate tag "Bad".
     */
    private String TAG = "ISI_API";
    /**
     * Needed only in onFailure to load R.string.lost_internet, so it must be set before any
     * request can fail at the network level.
     */
    private Context context;


   

    /**
     * Sends the password change. On success, the body is Void, so body() is null and Gson
     * serialises it to the string "null" for the template listener.
     */
    public void setRequestChangePassword(String authHeader, NewPasswordRequest passwordRequest) {
        if (iPassword != null) iPassword.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        // enqueue runs the call asynchronously. On Android, Retrofit delivers these callbacks on
        // the main thread by default, so listeners may touch views directly.
        iApiRequest.change_own_password(authHeader, passwordRequest).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.w(TAG, "change_pass_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iPassword != null) iPassword.onResponseChangePasswordSuccess();
                    if(iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    // err stays null unless the server sent at least one non-field error. The
                    // fallback below then uses the HTTP reason phrase instead.
                    String err = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        // The error body is a one-shot stream. It is read once into errBody and
                        // reused for both logging and parsing.
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        // Only the first non-field error is shown. For example, a body with two
                        // such errors yields just the first one.
                        if (!errorResponse.getNonFieldsErrors().isEmpty()) {
                            err = (String) errorResponse.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This covers an empty list, an unparsable body, and an exception. It keeps
                    // the message contract the same as the branches that succeed.
                    if(err == null) err = response.message();

                    if (iPassword != null) iPassword.onResponseFail(response.code(), err);
                    if(iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), err);

                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Logging is wrapped so that a problem with the throwable's message cannot stop
                // the listeners below from being notified.
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Code 1 marks a transport failure such as no connection or a timeout. Real HTTP
                // statuses are always 100 or more, so listeners can tell the two cases apart.
                if (iPassword != null)
                    iPassword.onResponseFail(1, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    
    /**
     * Posts the route request for today's orders. The body is Void, so the specific listener gets
     * no data and the template listener receives "null".
     */
    public void setRequestTodayOrders(String authHeader, RouteRequest routeRequest) {
        if (iOrders != null) iOrders.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        iApiRequest.today_orders(authHeader, routeRequest).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.w(TAG, "today_orders_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iOrders != null) iOrders.onResponseTodayOrdersSuccess();
                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                } else {
                    String err = null;

                    // The Gson instance is created outside the try block here. The parsing and the
                    // fallback rules are the same as in the password request.
                    Gson gson = new GsonBuilder().create();
                    try {
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        if (!errorResponse.getNonFieldsErrors().isEmpty())
                            err = (String) errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(err == null) err = response.message();

                    if (iOrders != null) iOrders.responseFail(response.code(), err);
                    if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(response.code(), err);

                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iOrders != null)
                    iOrders.responseFail(1, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Fetches maintenance items, sending the caller's header map alongside the auth header. The
     * parsed body goes to iMaintenance as is, and as JSON to the template listener.
     */
    public void setRequestGetMaintenance(String authHeader, Map<String, String> headers) {
        if (iMaintenance != null) iMaintenance.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.getMaintenanceItems(authHeader , headers).enqueue(new Callback<MaintenanceResponse>() {
            @Override
            public void onResponse(Call<MaintenanceResponse> call, Response<MaintenanceResponse> response) {
                Log.w(TAG, "maintenance_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iMaintenance != null) iMaintenance.onResponseMaintenanceSuccess(response.body());
                    if(iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String err = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        // Unlike the order requests, this branch does not check for an empty list
                        // first. An empty list throws here, is caught, and falls back to
                        // response.message().
                        err = (String) errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(err == null) err = response.message();

                    if (iMaintenance != null) iMaintenance.onResponseFail(response.code(), err);
                    if(iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), err);
                }
            }

            @Override
            public void onFailure(Call<MaintenanceResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iMaintenance != null)
                    iMaintenance.onResponseFail(1, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Posts a mileage entry. On success, the server's echoed Mileage object is passed on, so
     * callers should read values from it rather than from the argument.
     */
    public void setRequestAddMileage(String authHeader, Mileage mileage) {
        if (iMileage != null) iMileage.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.addMileage(authHeader, mileage).enqueue(new Callback<Mileage>() {
            @Override
            public void onResponse(Call<Mileage> call, Response<Mileage> response) {
                Log.w(TAG, "add_mileage_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iMileage != null)
                        iMileage.onAddMileageResponseSuccess(response.body());
                    if(iApiRequestBase != null)iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                } else {
                    String err = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        // An empty or missing non-field error list ends in the catch block below,
                        // which falls back to the HTTP reason phrase.
                        err = (String) errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(err == null) err = response.message();
                    if (iMileage != null) iMileage.onResponseFail(response.code(), err);
                    if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(response.code(), err);

                }
            }

            @Override
            public void onFailure(Call<Mileage> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iMileage != null)
                    iMileage.onResponseFail(1, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));

            }
        });
    }

    /**
     * Lists orders that can be taken. It shares iOrders with today's orders, so that listener
     * cannot tell from onPrepareRequest which of the two calls started.
     */
    public void setRequestGetAvailableOrders(String authHeader) {
        if (iOrders != null) iOrders.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        iApiRequest.getAvailableOrderList(authHeader).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                Log.w(TAG, "available_order_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iOrders != null) iOrders.onResponseAvailableOrdersSuccess(response.body());
                    if(iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                } else {
                    String err = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        err = (String) errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(err == null) err = response.message();
                    if (iOrders != null) iOrders.responseFail(response.code(), err);
                    if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(response.code(), err);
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
                if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));

            }
        });
    }

    /**
     * Claims an available order. Results go to iOrderUpdateStatus rather than iOrders, and
     * failures use responseUpdateOrderFail with the same code-1 rule for network loss.
     */
    public void setRequestAvailableOrder(String authHeader, OrderRequest orderRequest) {
        if (iOrderUpdateStatus != null) iOrderUpdateStatus.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();

        iApiRequest.request_available_order(authHeader, orderRequest).enqueue(new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                Log.w(TAG, "av_post_order_api: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iOrderUpdateStatus != null)
                        iOrderUpdateStatus.onAvailableOrderSuccess(response.body());
                    if(iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String err = null;

                    Gson gson = new GsonBuilder().create();
                    try {
                        // The body is read once and reused. The empty-list guard below avoids
                        // relying on the exception path.
                        String errerBody = response.errorBody().string();
                        Log.w(TAG, errerBody);
                        ErrorResponse errorResponse = gson.fromJson(errerBody, ErrorResponse.class);
                        if (!errorResponse.getNonFieldsErrors().isEmpty())
                            err = (String) errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(err == null) err = response.message();

                    if (iOrderUpdateStatus != null)
                        iOrderUpdateStatus.responseUpdateOrderFail(response.code(), err);
                    if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(response.code(), err);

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
                if(iApiRequestBase != null)iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));

            }
        });
    }

    /**
     * No note-specific prepare hook exists, so only the template listener hears that this request
     * started.
     */
    public void setRequestPersonalNotes(String authHeader, Map<String, String> headers) {
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        iApiRequest.getPersonalNotes(authHeader , headers).enqueue(new Callback<NotesResponse>() {
            @Override
            public void onResponse(Call<NotesResponse> call, Response<NotesResponse> response) {
                Log.w(TAG, "p_note_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    // Logs the full notes JSON on success. The same serialisation is repeated for
                    // the template listener.
                    Log.w(TAG, "p_note_response_json: \n" + new Gson().toJson(response.body()));
                    if (iNotes != null) iNotes.onResponsePersonalNotes(response.body());
                    if(iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String err = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        // An empty error list throws here and is handled by the response.message()
                        // fallback.
                        err = (String) errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(err == null) err = response.message();

                    if (iNotes != null) iNotes.onNoteFail(response.code(), err);
                    if(iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), err);
                }
            }

            @Override
            public void onFailure(Call<NotesResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (iNotes != null)
                    iNotes.onNoteFail(1, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    /**
     * Fetches the driver's run legs as a JSON array. As with notes, only the template listener
     * gets the prepare call.
     */
    public void setRequestRunLegs(String authHeader, Map<String, String> headers) {
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        iApiRequest.driver_run_legs(authHeader , headers).enqueue(new Callback<List<RunLeg>>() {
            @Override
            public void onResponse(Call<List<RunLeg>> call, Response<List<RunLeg>> response) {
                Log.w(TAG, "run_legs_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    // A successful call whose body is absent or null still reaches iRun. The
                    // template listener then receives "null".
                    Log.w(TAG, "run_legs_response_json: \n" + new Gson().toJson(response.body()));
                    if (iRun != null) iRun.onResponseRunLegsSuccess(response.body());
                    if(iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String err = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errBody = response.errorBody().string();
                        Log.w(TAG, errBody);
                        ErrorResponse errorResponse = gson.fromJson(errBody, ErrorResponse.class);
                        // Only the first non-field error is taken. Any parsing failure falls back
                        // to the reason phrase.
                        err = (String) errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(err == null) err = response.message();

                    if (iRun != null) iRun.onRunLegFail(response.code(), err);
                    if(iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), err);
                }
            }

            @Override
            public void onFailure(Call<List<RunLeg>> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Network loss is reported with code 1 and the localised lost-internet text, the
                // same as every other request here.
                if (iRun != null)
                    iRun.onRunLegFail(1, context.getResources().getString(R.string.lost_internet));
                if(iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(1, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

}
