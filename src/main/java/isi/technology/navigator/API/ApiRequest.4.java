package isi.technology.navigator.API;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import isi.technology.navigator.API.Interface.IApiRequestBase;
import isi.technology.navigator.API.Interface.ILogoutPersonal;
import isi.technology.navigator.API.Interface.INotes;
import isi.technology.navigator.API.Interface.IPersonalLogin;
import isi.technology.navigator.API.Interface.IRoute;
import isi.technology.navigator.API.Interface.IToDepot;
import isi.technology.navigator.API.Interface.IWheelchairs;
import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.Model.Login.LoginRequest;
import isi.technology.navigator.Model.Login.LoginResponse;
import isi.technology.navigator.Model.Logout.Logout;
import isi.technology.navigator.Model.Logout.LogoutResponse;
import isi.technology.navigator.Model.Notes.Note;
import isi.technology.navigator.Model.Notes.NoteCreateData;
import isi.technology.navigator.Model.Notes.Notes;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Route.RouteRequest;
import isi.technology.navigator.Model.Route.RouteResponse;
import isi.technology.navigator.Model.Vehicle.VehicleToDepotRequest;
import isi.technology.navigator.Model.Vehicle.Wheelchairs;
import isi.technology.navigator.R;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//класс отвечающий за отправку запроса и прием необходимых данных, а так же обработка ошибок
public class ApiRequest {
    //интерфейс для всех классов запросов
    private IApiRequest iApiRequest;

    //логин пользователя
    private IPersonalLogin iPersonalLogin;

    //заметки
    private INotes iNotes;

    //в депо
    private IToDepot iToDepot;

    //кресла-коляски
    private IWheelchairs iWheelchairs;

    //маршруты
    private IRoute iRoute;

    //полный Logout
    private ILogoutPersonal iLogoutPersonal;

    //интерфейс не для всех моделей, чисто через json
    private IApiRequestBase iApiRequestBase;


    //тэг
    private String TAG = "ISI_API";

    //контекст для отправки фраз и т.д.
    private Context context;

    // заметки юзера, получить список заметок юзера
    public void setRequestLastNotes(String token, Map<String, String> data){
        // The base listener is told before enqueue, so it can show progress. It then gets exactly
        // one success or fail call from the callbacks below.
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        Call<List<Note>> iNoteCall = iApiRequest.getActiveNotes(token, data);


        // enqueue runs the call in the background, and Retrofit on Android delivers onResponse or
        // onFailure on the main thread. The listeners can therefore touch views directly.
        iNoteCall.enqueue(new Callback<List<Note>>() {
            @Override
            public void onResponse(Call<List<Note>> call, Response<List<Note>> response) {
                Log.w(TAG, "note_response: "+response.code() + " " + response.message());
                // isSuccessful covers codes 200 to 299. Anything else, including redirects that
                // were not followed, goes to the error branch.
                if( response.isSuccessful() ){

                    if (iNotes != null) iNotes.onResponseNotes(response.body());
                    // The base listener gets the body back as JSON text, so one generic handler
                    // can serve every request type without knowing its model class.
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else{
                    String er_msg = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String response_error = response.errorBody().string();
                        Log.w(TAG, response_error);
                        ErrorResponse error = gson.fromJson(response_error, ErrorResponse.class);

                        // get(0) throws when the non-field list is empty or absent. The catch
                        // below then leaves er_msg null, and the HTTP reason phrase is used
                        // instead.
                        er_msg = (String) error.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Fallback to the HTTP status message, so the listeners always receive a
                    // non-null text when the body holds no usable non-field error.
                    if(er_msg == null){
                        er_msg = response.message();
                    }

                    if (iNotes != null) iNotes.onNoteFail(response.code(), er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), er_msg);

                }
            }

            @Override
            public void onFailure(Call<List<Note>> call, Throwable t) {
                // t.getMessage() may be null, and Log.w rejects a null message. The try keeps a
                // logging error from skipping the failure callbacks below.
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                // Code 1 marks a transport failure: no response, timeout or an exception during
                // the call. It cannot clash with real HTTP status codes, which start at 100.
                // context must be set before any request fails this way, otherwise getResources()
                // is called on null.
                if (iNotes != null) iNotes.onNoteFail(1,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    //отправляет данные логина
    public void setPersonalLogin(LoginRequest request){
        // The specific listener is prepared first and the base template second. The same order,
        // specific then base, is kept in every callback of this class.
        if (iPersonalLogin != null) iPersonalLogin.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        Call<LoginResponse> loginResponseCall = iApiRequest.Login(request);

        loginResponseCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                Log.w(TAG, "login_response: " + response.code() + " " + response.message());
                if(response.isSuccessful()){
                    if (iPersonalLogin != null) iPersonalLogin.onRequestLoginSuccess(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String er_msg = null;
                    Gson gson = new GsonBuilder().create();
                    try {
                        // The error body stream can be read only once, so it is read into a string
                        // here and that string is both logged and parsed.
                        String response_error = response.errorBody().string();
                        Log.w(TAG,response_error);
                        ErrorResponse error = gson.fromJson(response_error,ErrorResponse.class);

                        //для не полей
                        if(!error.getNonFieldsErrors().isEmpty()) er_msg = (String) error.getNonFieldsErrors().get(0);

                        //для драйвера
                        if(!error.getDriver().isEmpty()){
                            // A driver error triggers onRequestFailDriver here, before the general
                            // responseFail below. The listener therefore gets two failure calls
                            // for the same response.
                            er_msg = (String) error.getDriver().get(0);
                            if (iPersonalLogin != null) iPersonalLogin.onRequestFailDriver(response.code(),er_msg);
                        }

                        //для ассистанта
                        if(!error.getAssistant().isEmpty()){
                            // An assistant error also triggers its own callback before
                            // responseFail. If both driver and assistant lists are filled, both
                            // specific callbacks run in this order.
                            er_msg = (String) error.getAssistant().get(0);
                            if (iPersonalLogin != null) iPersonalLogin.onRequestFailAssistant(response.code(),er_msg);
                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(er_msg == null){
                        er_msg = response.message();
                    }

                    // Called for every non-2xx response, including ones already reported through
                    // the driver or assistant callbacks above.
                    if (iPersonalLogin != null) iPersonalLogin.responseFail(response.code(),er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(),er_msg);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iPersonalLogin != null) iPersonalLogin.responseFail(1,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    //логаут с удалением токена
    public void setLogout(String token,Logout logout){
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        Call<LogoutResponse> logoutResponseCall = iApiRequest.Logout(token,logout);

        logoutResponseCall.enqueue(new Callback<LogoutResponse>() {
            @Override
            public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                Log.w(TAG, "LogOutPersonal_response: " + response.code() + " " + response.message());
                if(response.isSuccessful()){
                    if (iLogoutPersonal != null) iLogoutPersonal.onLogoutDriverSuccess((response.body()));
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String er_msg = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String response_error = response.errorBody().string();
                        Log.w(TAG,response_error);
                        ErrorResponse error = gson.fromJson(response_error,ErrorResponse.class);


                        // Same parse-and-fallback rule as the other requests: the first non-field
                        // error if there is one, otherwise the HTTP message.
                        er_msg = (String) error.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(er_msg == null){
                        er_msg = response.message();
                    }

                    if (iLogoutPersonal != null) iLogoutPersonal.responseLogoutFail(response.code(),er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(),er_msg);
                }
            }

            @Override
            public void onFailure(Call<LogoutResponse> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iLogoutPersonal != null) iLogoutPersonal.responseLogoutFail(1,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    //создание заметки
    public void setRequestCreateNote(String token, NoteCreateData data){
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        // The token is passed as given. Any prefix the server expects must already be part of it.
        Call<Note> request = iApiRequest.createNote(token, data);
        request.enqueue(new Callback<Note>() {
            @Override
            public void onResponse(Call<Note> call, Response<Note> response) {
                Log.w(TAG, "create_note_response: "+response.code() + " " + response.message());
                if( response.isSuccessful() ){
                    if (iNotes != null) iNotes.onCreateNote(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else{
                    String er_msg = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String response_error = response.errorBody().string();
                        Log.w(TAG, response_error);
                        ErrorResponse error = gson.fromJson(response_error, ErrorResponse.class);

                        er_msg = (String) error.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(er_msg == null){
                        er_msg = response.message();
                    }
                    if (iNotes != null) iNotes.onNoteFail(response.code(), er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(), er_msg);

                }
            }

            @Override
            public void onFailure(Call<Note> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iNotes != null) iNotes.onNoteFail(1,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    //заметки юзера, получить список заметок юзера
    public void setRequestGetNotes(String token, Map<String,String> list){
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        // This endpoint returns a Notes wrapper, delivered through onResponseNote.
        // setRequestLastNotes returns a bare list through onResponseNotes. Both report errors
        // through onNoteFail, so a notes listener cannot tell from the failure alone which of the
        // two requests failed.
        Call<Notes> iNoteCall = iApiRequest.getNotes(token,list);
        iNoteCall.enqueue(new Callback<Notes>() {
            @Override
            public void onResponse(Call<Notes> call, Response<Notes> response) {
                Log.w(TAG, "notes_response: "+response.code() + " " + response.message());
                if( response.isSuccessful() ){
                    if (iNotes != null) iNotes.onResponseNote(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else{
                    String er_msg = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String response_error = response.errorBody().string();
                        Log.w(TAG, response_error);
                        ErrorResponse error = gson.fromJson(response_error, ErrorResponse.class);

                        er_msg = (String) error.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(er_msg == null){
                        er_msg = response.message();
                    }

                    if (iNotes != null) iNotes.onNoteFail(response.code(),er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(),er_msg);
                }
            }

            @Override
            public void onFailure(Call<Notes> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iNotes != null) iNotes.onNoteFail(1,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    //отправляет данные по креслам-коляскам
    public void setRequestSetWheelchairs(String token,Wheelchairs request){
        // Both listeners are optional. A null listener simply skips its callbacks, and the request
        // is still sent.
        if(iWheelchairs != null ) iWheelchairs.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        Call<Wheelchairs> wheelchairsCall = iApiRequest.setWheelchairs(token,request);
        wheelchairsCall.enqueue(new Callback<Wheelchairs>() {
            @Override
            public void onResponse(Call<Wheelchairs> call, Response<Wheelchairs> response) {
                Log.w(TAG, "wheelchairs_response: " + response.code() + " " + response.message());
                if(response.isSuccessful()){

                    if (iWheelchairs != null) iWheelchairs.responseWheelchairsSuccess(response.body());
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String er_msg = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String response_error = response.errorBody().string();
                        Log.w(TAG, response_error);
                        ErrorResponse error = gson.fromJson(response_error, ErrorResponse.class);

                        er_msg = (String) error.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(er_msg == null){
                        er_msg = response.message();
                    }

                    if (iWheelchairs != null) iWheelchairs.responseWheelchairsFail(response.code(),er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(),er_msg);
                }
            }

            @Override
            public void onFailure(Call<Wheelchairs> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iWheelchairs != null) iWheelchairs.responseWheelchairsFail(1,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    // отправляет машину в депо
    public void setRequestToDepot(String token, VehicleToDepotRequest request){
        if(iToDepot != null) iToDepot.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        // iApiRequest must already be assigned, otherwise this line throws before anything is
        // enqueued. In that case the prepare callbacks above have run, but no success or fail
        // callback will ever follow.
        Call<Void> voidCall = iApiRequest.driverToDepot(token,request);

        voidCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.w(TAG, "to_depot_response: "+response.code() + " " + response.message());
                if(response.isSuccessful()){
                    if (iToDepot != null) iToDepot.responseToDepotSuccess();
                    // The call is declared with a Void body, so body() is null here and the base
                    // listener receives the JSON text for null rather than an object.
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String er_msg = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String response_error = response.errorBody().string();
                        Log.w(TAG, response_error);
                        ErrorResponse error = gson.fromJson(response_error, ErrorResponse.class);

                        er_msg = (String) error.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(er_msg == null){
                        er_msg = response.message();
                    }

                    // The depot listener has no separate transport-failure callback. HTTP errors
                    // and lost connection both arrive here, told apart only by code 1.
                    if (iToDepot != null) iToDepot.responseFail(response.code(),er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(),er_msg);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iToDepot != null) iToDepot.responseFail(1,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

    //GO_NOW!!! отправка запроса на GO_NOW
    public void setRequestGoNow(String token,RouteRequest request, Order order){
        // The route listener's prepare call comes before the request is built, matching the other
        // methods of this class.
        if(iRoute != null) iRoute.onPrepareRequest();
        if(iApiRequestBase != null) iApiRequestBase.onPrepareRequestTemplate();
        Call<RouteResponse> routeResponseCall = iApiRequest.setDriverGoNow(token,request);

        routeResponseCall.enqueue(new Callback<RouteResponse>() {
            @Override
            public void onResponse(Call<RouteResponse> call, Response<RouteResponse> response) {
                Log.w(TAG, "go_now_response: "+response.code() + " " + response.message());
                if(response.isSuccessful()){
                    // order is not sent to the server. It is captured by the callback and handed
                    // back with the route, so the caller can tell which order this response
                    // belongs to.
                    if (iRoute != null) iRoute.responseSuccess(response.body(), order);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));
                } else {
                    String er_msg = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        String response_error = response.errorBody().string();
                        Log.w(TAG, response_error);
                        ErrorResponse error = gson.fromJson(response_error, ErrorResponse.class);

                        er_msg = (String) error.getNonFieldsErrors().get(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(er_msg == null){
                        er_msg = response.message();
                    }

                    if (iRoute != null) iRoute.responseFail(response.code(),er_msg);
                    if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(response.code(),er_msg);
                }
            }

            @Override
            public void onFailure(Call<RouteResponse> call, Throwable t) {
                try{
                    Log.w("Bad", t.getMessage());
                } catch(Exception e){
                    e.printStackTrace();
                }
                if (iRoute != null) iRoute.responseFail(1,context.getResources().getString(R.string.lost_internet));
                if (iApiRequestBase != null) iApiRequestBase.onResponseFailTemplate(1,context.getResources().getString(R.string.lost_internet));
            }
        });
    }

}
