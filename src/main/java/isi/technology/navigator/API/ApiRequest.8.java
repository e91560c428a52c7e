package isi.technology.navigator.API;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import isi.technology.navigator.API.Interface.IApiRequestBase;
import isi.technology.navigator.API.Interface.ILogoutPersonal;
import isi.technology.navigator.API.Interface.IOdometer;
import isi.technology.navigator.API.Interface.IOrderUpdateStatus;
import isi.technology.navigator.API.Interface.IPersonalLogin;
import isi.technology.navigator.API.Interface.IRun;
import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.Model.Login.LoginRequest;
import isi.technology.navigator.Model.Login.LoginResponse;
import isi.technology.navigator.Model.Logout.Logout;
import isi.technology.navigator.Model.Logout.LogoutResponse;
import isi.technology.navigator.Model.Order.CancelOrderResponse;
import isi.technology.navigator.Model.Order.OrderRequest;
import isi.technology.navigator.Model.Order.RunLeg;
import isi.technology.navigator.Model.Order.RunLegRequest;
import isi.technology.navigator.Model.Vehicle.Odometer;
import isi.technology.navigator.R;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Sends the run leg, login, logout, odometer and cancel order requests and routes each reply to the listeners.
public class ApiRequest {

    /**
     * Used as the log tag for every request here; transport failures log under "Bad" instead.
     */
    private String TAG = "ISI_API";

    /*base request interface*/
    private IApiRequestBase iApiRequestBase;

    /*interface personal login, logout*/
    private IPersonalLogin iPersonalLogin;
    private ILogoutPersonal iLogoutPersonal;

    /*interface order request*/
    private IOrderUpdateStatus iOrderUpdateStatus;

    /*interface odometer request*/
    private IOdometer iOdometer;

    /*interface run leg request*/
    private IRun iRun;

    /**
     * Used only to look up the lost_internet string when a request fails without any HTTP reply.
     */
    private Context context;

    /**
     * Every request method calls through this without a null check, so it must be set before any
     * request is made.
     */
    private IApiRequest iApiRequest;

    /************************************************************************
     * accept run leg request section
     * ********************************************************************/
    public void setRequestAcceptRunLeg(String access, RunLegRequest requestData) {
        // The template listener is told before the call is queued, so any progress state it shows
        // is set before a reply can arrive.
        if (iApiRequestBase!=null){
            iApiRequestBase.onPrepareRequestTemplate();
        }

        // enqueue runs asynchronously; on Android, Retrofit delivers these callbacks on the main
        // thread, so the listeners may touch views directly.
        iApiRequest.accept_run_leg(access,requestData).enqueue(new Callback<RunLeg>() {
            @Override
            public void onResponse(Call<RunLeg> call, Response<RunLeg> response) {
                Log.w(TAG, "run_leg_response: " + response.code() + " " + response.message());
                // A 2xx status with an empty body still counts as success, and the listeners then
                // receive a null body; Gson turns that into the string "null".
                if (response.isSuccessful()) {
                    Log.w(TAG, "run_leg_response_json: " + "\n" + new Gson().toJson(response.body()));
                    if (iRun!=null) {
                        iRun.onResponseRunLegAcceptSuccess(response.body());
                    }

                    if (iApiRequestBase!=null){
                        String jsonResponseString = new Gson().toJson(response.body());
                        iApiRequestBase.onResponseSuccessTemplate(jsonResponseString);
                    }
                } else {
                    String errorMessage = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errorString = response.errorBody().string();

                        Log.w(TAG, errorString);

                        ErrorResponse mError = gson.fromJson(errorString, ErrorResponse.class);
                        // Only the first non-field error is shown. An empty list, an unparsable
                        // body or a missing errorBody all throw, leave errorMessage null and fall
                        // back to the HTTP status message.
                        errorMessage = mError.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The HTTP reason phrase is used when no message could be parsed. It can be
                    // empty on HTTP/2 connections, which do not carry one.
                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }

                    if (iRun!=null) {
                        iRun.onRunLegFail(response.code(), errorMessage);
                    }

                    if (iApiRequestBase!=null){

                        iApiRequestBase.onResponseFailTemplate(response.code(),errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<RunLeg> call, Throwable t) {
                try {
                    // Log.w rejects a null message with an exception, and Throwable.getMessage()
                    // may be null, so the try keeps the listener calls below reachable.
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {

                    ex.printStackTrace();
                }

                if (iRun!=null) {
                    // The code 1 marks a transport failure with no HTTP reply, such as no
                    // connection, a timeout or a body that could not be converted. It cannot clash
                    // with real HTTP status codes, which are 100 or higher.
                    iRun.onRunLegFail(1,context.getResources().getString(R.string.lost_internet));
                }

                if (iApiRequestBase!=null){

                    // The template listener receives the same code 1 and lost_internet text as the
                    // specific listener, so both see a network failure in the same way.
                    iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
                }

            }
        });
    }
    /*************************************************************************
     *  login attendant request
     * ********************************************************************/
    public void setAttendantLogin(LoginRequest requestData) {

        // The login-specific listener is notified before the template listener in every branch, so
        // any work done in the template callback runs after it.
        if (iPersonalLogin!=null){
            iPersonalLogin.onPrepareRequest();
        }
        if (iApiRequestBase!=null){
            iApiRequestBase.onPrepareRequestTemplate();
        }

        // Attendant and assistant logins share LoginRequest, LoginResponse and the same listener
        // callbacks, so a listener cannot tell from the callback which login it was.
        iApiRequest.attendant_login(requestData).enqueue(new Callback<LoginResponse>() {

            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                Log.w(TAG, "login_att_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    Log.w(TAG, "response_login_json: " + "\n" + new Gson().toJson(response.body()));

                    if (iPersonalLogin!=null) {
                        iPersonalLogin.onRequestLoginSuccess(response.body());
                    }
                    if (iApiRequestBase!=null){
                        String jsonResponseString = new Gson().toJson(response.body());
                        iApiRequestBase.onResponseSuccessTemplate(jsonResponseString);
                    }

                } else {
                    String errorMessage = null;
                    Gson gson = new GsonBuilder().create();

                    ErrorResponse mError = null;
                    try {

                        String errorString = response.errorBody().string();
                        Log.w(TAG, errorString);
                        mError = gson.fromJson(errorString, ErrorResponse.class);

                        // Each check below overwrites errorMessage, so the last non-empty list
                        // wins in the order non-field, driver, assistant, attendant. A login
                        // refused for both driver and assistant reports the assistant text.
                        if (!mError.getNonFieldsErrors().isEmpty()) {
                            errorMessage = mError.getNonFieldsErrors().get(0);
                        }

                        // If getDriver() returns null the exception skips the assistant and
                        // attendant checks entirely; the message found so far, or the HTTP
                        // message, is used instead.
                        if (!mError.getDriver().isEmpty()) {
                            errorMessage = mError.getDriver().get(0);

                            if (iPersonalLogin!=null) {
                                // onRequestFailDriver and onRequestFailAssistant fire in addition
                                // to the generic responseFail below, so a listener may get two
                                // failure calls for one reply.
                                iPersonalLogin.onRequestFailDriver(response.code(),
                                        errorMessage);
                            }
                        }

                        if (!mError.getAssistant().isEmpty()) {
                            errorMessage = mError.getAssistant().get(0);

                            if (iPersonalLogin!=null) {
                                iPersonalLogin.onRequestFailAssistant(response.code(),
                                        errorMessage);
                            }
                        }
                        // An attendant error makes the login listener's responseFail fire twice,
                        // once here and once after the try block with the same code and message.
                        if (!mError.getAttendant().isEmpty()) {
                            errorMessage = mError.getAttendant().get(0);
                            if (iPersonalLogin!=null) {
                                iPersonalLogin.responseFail(response.code(),
                                        errorMessage);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }
                    if (iPersonalLogin!=null) {
                        iPersonalLogin.responseFail(response.code(),
                                errorMessage);
                    }
                    if (iApiRequestBase!=null){
                        iApiRequestBase.onResponseFailTemplate(response.code(),
                                errorMessage);
                    }

                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iPersonalLogin!=null) {
                    iPersonalLogin.responseFail(1,
                            context.getResources().getString(R.string.lost_internet));
                }

                if (iApiRequestBase!=null){
                    iApiRequestBase.onResponseFailTemplate(1,
                            context.getResources().getString(R.string.lost_internet));
                }

            }
        });
    }

    /**************************************************************************************************
     *  logout attendant
     * ************************************************************************************************/
    public void setAttendantLogout(String access, Logout logout) {

        if (iApiRequestBase!=null){
            iApiRequestBase.onPrepareRequestTemplate();
        }

        // Logout failures take only the first non-field error. Field-specific errors in the body
        // are ignored and the HTTP status message is used instead.
        iApiRequest.attendant_logout(access, logout).enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                Log.w(TAG, "logout_att_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    // Attendant and assistant logouts share the failure callback
                    // responseLogoutFail but have separate success callbacks.
                    if (iLogoutPersonal!=null){
                        iLogoutPersonal.onLogoutAttendantSuccess(response.body());
                    }

                    if (iApiRequestBase!=null){

                        String json_response = new Gson().toJson(response.body());
                        iApiRequestBase.onResponseSuccessTemplate(json_response);
                    }
                }
                else {

                    String errorMessage = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errorString = response.errorBody().string();
                        Log.w(TAG,errorString);
                        ErrorResponse mError = gson.fromJson(errorString, ErrorResponse.class);
                        errorMessage = mError.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }

                    if (iLogoutPersonal!=null){
                        iLogoutPersonal.responseLogoutFail(response.code(),errorMessage);
                    }

                    if (iApiRequestBase!=null){

                        iApiRequestBase.onResponseFailTemplate(response.code(),errorMessage);
                    }
                }

            }

            @Override
            public void onFailure(Call<LogoutResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {

                    ex.printStackTrace();
                }

                if (iLogoutPersonal!=null){
                    iLogoutPersonal.responseLogoutFail(1,context.getResources().getString(R.string.lost_internet));
                }

                if (iApiRequestBase!=null){

                    iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
                }

            }
        });
    }

    /********************************************************************************************************
     *  login assistant
     * *****************************************************************************************************/
    public void setAssistantLogin(LoginRequest requestData) {

        if (iPersonalLogin!=null){
            iPersonalLogin.onPrepareRequest();
        }
        if (iApiRequestBase!=null){
            iApiRequestBase.onPrepareRequestTemplate();
        }

        // This uses the same listener callbacks as the attendant login, so only one login should
        // be in flight if a screen needs to tell their replies apart.
        iApiRequest.assistant_login(requestData).enqueue(new Callback<LoginResponse>() {

            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                Log.w(TAG, "login_ass_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    Log.w(TAG, "response_login_json: " + "\n" + new Gson().toJson(response.body()));

                    if (iPersonalLogin!=null) {
                        iPersonalLogin.onRequestLoginSuccess(response.body());
                    }
                    if (iApiRequestBase!=null){
                        String jsonResponseString = new Gson().toJson(response.body());
                        iApiRequestBase.onResponseSuccessTemplate(jsonResponseString);
                    }

                } else {
                    String errorMessage = null;
                    Gson gson = new GsonBuilder().create();

                    ErrorResponse mError = null;
                    try {

                        String errorString = response.errorBody().string();
                        Log.w(TAG, errorString);
                        mError = gson.fromJson(errorString, ErrorResponse.class);

                        // This is the same error precedence as the attendant login: non-field,
                        // driver, assistant, attendant, with the last non-empty list winning and
                        // attendant errors calling responseFail twice.
                        if (!mError.getNonFieldsErrors().isEmpty()) {
                            errorMessage = mError.getNonFieldsErrors().get(0);
                        }

                        if (!mError.getDriver().isEmpty()) {
                            errorMessage = mError.getDriver().get(0);

                            if (iPersonalLogin!=null) {
                                iPersonalLogin.onRequestFailDriver(response.code(),
                                        errorMessage);
                            }
                        }

                        if (!mError.getAssistant().isEmpty()) {
                            errorMessage = mError.getAssistant().get(0);

                            if (iPersonalLogin!=null) {
                                iPersonalLogin.onRequestFailAssistant(response.code(),
                                        errorMessage);
                            }
                        }
                        if (!mError.getAttendant().isEmpty()) {
                            errorMessage = mError.getAttendant().get(0);
                            if (iPersonalLogin!=null) {
                                iPersonalLogin.responseFail(response.code(),
                                        errorMessage);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }
                    if (iPersonalLogin!=null) {
                        iPersonalLogin.responseFail(response.code(),
                                errorMessage);
                    }
                    if (iApiRequestBase!=null){
                        iApiRequestBase.onResponseFailTemplate(response.code(),
                                errorMessage);
                    }

                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (iPersonalLogin!=null) {
                    iPersonalLogin.responseFail(1,
                            context.getResources().getString(R.string.lost_internet));
                }

                if (iApiRequestBase!=null){
                    iApiRequestBase.onResponseFailTemplate(1,
                            context.getResources().getString(R.string.lost_internet));
                }

            }
        });
    }

    /**************************************************************************************************
     *  logout assistant
     * ************************************************************************************************/
    public void setAssistantLogout(String access, Logout data) {

        if (iApiRequestBase!=null){
            iApiRequestBase.onPrepareRequestTemplate();
        }

        iApiRequest.assistant_logout(access, data).enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                Log.w(TAG, "logout_ass_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {

                    if (iLogoutPersonal!=null){
                        iLogoutPersonal.onLogoutAssistantSuccess(response.body());
                    }

                    if (iApiRequestBase!=null){

                        String json_response = new Gson().toJson(response.body());
                        iApiRequestBase.onResponseSuccessTemplate(json_response);
                    }
                }
                else {

                    String errorMessage = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errorString = response.errorBody().string();
                        Log.w(TAG,errorString);
                        ErrorResponse mError = gson.fromJson(errorString, ErrorResponse.class);
                        errorMessage = mError.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }

                    if (iLogoutPersonal!=null){
                        iLogoutPersonal.responseLogoutFail(response.code(),errorMessage);
                    }

                    if (iApiRequestBase!=null){

                        iApiRequestBase.onResponseFailTemplate(response.code(),errorMessage);
                    }
                }

            }

            @Override
            public void onFailure(Call<LogoutResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {

                    ex.printStackTrace();
                }

                if (iLogoutPersonal!=null){
                    iLogoutPersonal.responseLogoutFail(1,context.getResources().getString(R.string.lost_internet));
                }

                if (iApiRequestBase!=null){

                    iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
                }

            }
        });
    }

    /********************************************************************************************************
     * send odometer request
     * *******************************************************************************************************/
    public void requestOdometer(String access, Odometer data) {

        if (iApiRequestBase!=null){
            iApiRequestBase.onPrepareRequestTemplate();
        }
        // The odometer reply is the same Odometer type as the request body, and a failure reaches
        // only the template listener because the odometer listener has no fail callback.
        iApiRequest.setOdometer(access, data).enqueue(new Callback<Odometer>() {
            @Override
            public void onResponse(Call<Odometer> call, Response<Odometer> response) {
                Log.w(TAG, "odometer_response: " + response.code() + " " + response.message());
                if (response.isSuccessful()) {
                    if (iOdometer!=null){
                        iOdometer.onSetOdometer(response.body());
                    }
                    if (iApiRequestBase!=null){

                        String json_response = new Gson().toJson(response.body());
                        iApiRequestBase.onResponseSuccessTemplate(json_response);
                    }
                } else {

                    String errorMessage = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errorString = response.errorBody().string();
                        Log.w(TAG,errorString);
                        ErrorResponse mError = gson.fromJson(errorString, ErrorResponse.class);
                        errorMessage = mError.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }

                    if (iApiRequestBase!=null){

                        iApiRequestBase.onResponseFailTemplate(response.code(),errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<Odometer> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {

                    ex.printStackTrace();
                }

                if (iApiRequestBase!=null){
                    iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
                }

            }
        });
    }

    /*************************************************************************************************
     * cancel order
     * ***********************************************************************************************/
    public void setRequestCancelOrder(String access, OrderRequest requestData, Map<String, String> params) {

        // The cancel order request reports through the order status listener, whose failure
        // callback is responseUpdateOrderFail.
        if (iOrderUpdateStatus!=null){
            iOrderUpdateStatus.onPrepareRequest();
        }
        if (iApiRequestBase!=null){
            iApiRequestBase.onPrepareRequestTemplate();
        }
        // The params map is passed to super_cancelOrder unchanged along with the body.
        iApiRequest.super_cancelOrder(access,requestData,params).enqueue(new Callback<CancelOrderResponse>() {
            @Override
            public void onResponse(Call<CancelOrderResponse> call, Response<CancelOrderResponse> response) {
                Log.w(TAG,"cancel_order_status:" + response.code() + "\n" + response.message() + "\n");
                if (response.isSuccessful()) {

                    Log.w(TAG, "cancel_order_json: " + "\n" + new Gson().toJson(response.body()));

                    if (iOrderUpdateStatus!=null){
                        iOrderUpdateStatus.onCancelOrderSuccess(response.body());

                    }
                    if (iApiRequestBase!=null){
                        // Gson re-serialises the parsed body here, so the template listener gets
                        // JSON rebuilt from the model object rather than the raw server text;
                        // fields the model lacks are dropped.
                        String jsonResponseString = new Gson().toJson(response.body());

                        iApiRequestBase.onResponseSuccessTemplate(jsonResponseString);
                    }

                } else {

                    String errorMessage = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String errorString = response.errorBody().string();
                        Log.w(TAG, errorString);
                        ErrorResponse mError = gson.fromJson(errorString, ErrorResponse.class);
                        // The order message is read first and a non-field message then overwrites
                        // it, so when both lists have entries the non-field error is what the
                        // listeners see.
                        if (!mError.getOrder().isEmpty()){
                            errorMessage = mError.getOrder().get(0);
                        }
                        // A missing order list makes getOrder() or getNonFieldsErrors() throw
                        // inside the try; any message already picked up is kept and the catch only
                        // prints the stack.
                        if (!mError.getNonFieldsErrors().isEmpty()) {
                            errorMessage = mError.getNonFieldsErrors().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }
                    if (iOrderUpdateStatus!=null){
                        iOrderUpdateStatus.responseUpdateOrderFail(response.code(),errorMessage);
                    }
                    if (iApiRequestBase!=null){

                        iApiRequestBase.onResponseFailTemplate(response.code(),errorMessage);
                    }

                }
            }

            @Override
            public void onFailure(Call<CancelOrderResponse> call, Throwable t) {
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (iOrderUpdateStatus!=null){
                    iOrderUpdateStatus.responseUpdateOrderFail(1,context.getResources().getString(R.string.lost_internet));
                }
                if (iApiRequestBase!=null){

                    iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
                }

            }
        });

    }

}
