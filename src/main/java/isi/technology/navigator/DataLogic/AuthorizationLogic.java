/*
 * Runs driver, assistant and attendant login and logout against the API and keeps the resulting
 * credentials in the SharedPreferencesManager singleton. Requests go out through an ApiRequest
 * that calls back into this object. On a successful login the response is split by the roles it
 * carries, and each role that is present is saved and then reported to the IAuthorizationLogic
 * listener. The static save and remove helpers write the tokens that the request methods here and
 * in the other logic classes read back. Driver logout clears the stored preferences, while
 * assistant or attendant logout removes only that role's two keys.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.ILogoutPersonal;
import isi.technology.navigator.API.Interface.IPersonalLogin;
import isi.technology.navigator.DataLogic.Interface.IAuthorizationLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Login.LoginAssistant;
import isi.technology.navigator.Model.Login.LoginAttendant;
import isi.technology.navigator.Model.Login.LoginRequest;
import isi.technology.navigator.Model.Login.LoginResponse;
import isi.technology.navigator.Model.Logout.Logout;
import isi.technology.navigator.Model.Logout.LogoutResponse;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import org.greenrobot.eventbus.EventBus;

public class AuthorizationLogic extends BaseLogic
                                implements IPersonalLogin,
                                ILogoutPersonal {

    private ApiRequest apiRequest;
    /**
     * Optional receiver of login and logout outcomes; every callback checks it for null before
     * use.
     */
    private IAuthorizationLogic iAuthorizationLogic;

    public AuthorizationLogic(Context context) {
        super(context);
        apiRequest = new ApiRequest(getContext());
        // Login and logout results both arrive on this object, which is why it implements both API
        // interfaces.
        apiRequest.setOnPersonalLoginListener(this);
        apiRequest.setOnPersonalLogoutListener(this);
    }

    public void requestLogin(LoginRequest loginRequest) {
        apiRequest.setPersonalLogin(loginRequest);
    }

    public void requestAssistantLogin(LoginRequest loginRequest) {
        apiRequest.setAssistantLogin(loginRequest);
    }

    public void requestAttendantLogin(LoginRequest loginRequest) {
        apiRequest.setAttendantLogin(loginRequest);
    }

    /**
     * userType decides which stored token authenticates the logout: DRIVER uses the main token,
     * while ASSISTANT and ATTENDANT use their own. Any other value sends no request, so no
     * callback ever reaches the listener.
     */
    public void requestLogout(Logout logout, int userType) {
        if (userType == ISIConstants.User.DRIVER) {
            apiRequest.setLogout(SharedPreferencesManager.getInstance().getToken(), logout);
        }

        if (userType == ISIConstants.User.ASSISTANT) {
            apiRequest.setAssistantLogout(SharedPreferencesManager.getInstance().getAssistantToken(), logout);
        }

        if (userType == ISIConstants.User.ATTENDANT) {
            apiRequest.setAttendantLogout(SharedPreferencesManager.getInstance().getAttendantToken(), logout);
        }
    }

    public void setOnAuthorizationLogicListener(IAuthorizationLogic iAuthorizationLogic) {
        this.iAuthorizationLogic = iAuthorizationLogic;
    }

    /**
     * Сохраенине данных водителя
     * @param response - полученые данные при авторизации
     */
    public static void saveData(LoginResponse response) {
        //driver
        SharedPreferencesManager.getInstance().setUserName(response.getDriver().getUsername());
        SharedPreferencesManager.getInstance().setUserID(String.valueOf(response.getDriver().getId()));
        SharedPreferencesManager.getInstance().setToken(response.getDriver().getToken());
        SharedPreferencesManager.getInstance().setVehicleID(String.valueOf(response.getDriver().getVehicle_id()));

        // The content types object is stored whole and then split below into separate string
        // values. getContent_types must therefore be non-null, because the getUser call on the
        // next line dereferences it.
        SharedPreferencesManager.getInstance().setContentTypes(response.getDriver().getContent_types());

        SharedPreferencesManager.getInstance().setUserCT(String.valueOf(response.getDriver().getContent_types().getUser()));
        SharedPreferencesManager.getInstance().setOrderCT(String.valueOf(response.getDriver().getContent_types().getOrder()));
        SharedPreferencesManager.getInstance().setVehicleCT(String.valueOf(response.getDriver().getContent_types().getVehicle()));
        SharedPreferencesManager.getInstance().setUserProfileCT(String.valueOf(response.getDriver().getContent_types().getDriverprofile()));
        SharedPreferencesManager.getInstance().setCtAttention(String.valueOf(response.getDriver().getContent_types().getAttentionmessage()));
        SharedPreferencesManager.getInstance().setRouteCT(String.valueOf(response.getDriver().getContent_types().getRoute()));
        SharedPreferencesManager.getInstance().setCheckListCT(String.valueOf(response.getDriver().getContent_types().getPrechecklist()));

        SharedPreferencesManager.getInstance().setUserProfileID(String.valueOf(response.getDriver().getProfile_id()));
        // Requires a non-null route in the response; the driver fields above have already been
        // written by the time it is read.
        SharedPreferencesManager.getInstance().setRouteId(response.getRoute().getId());
        SharedPreferencesManager.getInstance().setWithSegments(response.getRoute().isWith_segments());
        SharedPreferencesManager.getInstance().setIsDelay(response.isDelay());
        SharedPreferencesManager.getInstance().setIsForce(response.isForce());
        SharedPreferencesManager.getInstance().setIsSignatureDialog(response.getDriver().isHas_signature());

        SharedPreferencesManager.getInstance().setAuthorizeNetApiLoginId(response.getDriver().getAuthorize_login_id());
        SharedPreferencesManager.getInstance().setAuthorizeNetClientKey(response.getDriver().getAuthorize_client_key());

        SharedPreferencesManager.getInstance().setSetupComplete(response.isSetup_completed());

        //assistant
        if (response.getAssistant() != null) {
            // The assistant and attendant sections are optional, and a role absent from the
            // response leaves any values stored earlier for it in place.
            saveAssistantData(response.getAssistant());
        }

        //attendant
        if (response.getAttendant() != null) {
            saveAttendantData(response.getAttendant());
        }
    }

    public static void saveAssistantData(LoginAssistant assistant) {
        // Writes only when both the object and its token are non-null, so an assistant without a
        // token leaves the earlier stored data untouched.
        if (assistant != null && assistant.getToken() != null) {
            SharedPreferencesManager.getInstance().setAssistantToken(assistant.getToken());
            SharedPreferencesManager.getInstance().setAssistant(assistant);
        }
    }

    public static void removeAssistantData() {
        // These literal keys must match the ones the SharedPreferencesManager setters write, or
        // removal leaves the entries behind.
        SharedPreferencesManager.getInstance().remove("ASSISTANT_TOKEN");
        SharedPreferencesManager.getInstance().remove("ASSISTANT");
    }

    public static void saveAttendantData(LoginAttendant attendant) {
        if (attendant != null && attendant.getToken() != null) {
            SharedPreferencesManager.getInstance().setAttendantToken(attendant.getToken());
            SharedPreferencesManager.getInstance().setAttendant(attendant);
        }
    }

    public static void removeAttendantData() {
        SharedPreferencesManager.getInstance().remove("ATTENDANT_TOKEN");
        SharedPreferencesManager.getInstance().remove("ATTENDANT");
    }

    @Override
    public void onPrepareRequest() {

    }

    @Override
    public void onLogoutDriverSuccess(LogoutResponse logoutResponse) {
        // Preferences are cleared and the next-point stop flag is reset before the listener hears
        // of the logout, so its handler already sees the driver session gone. A string event is
        // also posted on the default EventBus.
        SharedPreferencesManager.getInstance().clear();
        NextPointManager.setIsNextPointStop(false);
        EventBus.getDefault().post("websocket_connect_close");
        if (iAuthorizationLogic != null) {
            iAuthorizationLogic.onLogoutDriver(logoutResponse);
        }
    }

    @Override
    public void onLogoutAssistantSuccess(LogoutResponse logoutResponse) {
        // Stored assistant data is removed only when a listener is attached; with no listener the
        // keys stay.
        if (iAuthorizationLogic != null) {
            removeAssistantData();
            iAuthorizationLogic.onLogoutAssistant(logoutResponse);
        }
    }

    @Override
    public void onLogoutAttendantSuccess(LogoutResponse logoutResponse) {
        if (iAuthorizationLogic != null) {
            removeAttendantData();
            iAuthorizationLogic.onLogoutAttendant(logoutResponse);
        }
    }

    @Override
    public void onRequestLoginSuccess(LoginResponse loginResponse) {
        // onLogin fires with the full response before anything is saved, so that handler cannot
        // yet rely on the new tokens being stored.
        if (iAuthorizationLogic != null) {
            iAuthorizationLogic.onLogin(loginResponse);
        }

        // Each role present is stored and then announced. When a driver is present, saveData also
        // stores any assistant and attendant data, so the blocks below write the same values a
        // second time.
        if (loginResponse.getDriver() != null) {
            saveData(loginResponse);
            if (iAuthorizationLogic != null) {
                iAuthorizationLogic.onDriverLogin(loginResponse.getDriver());
            }
        }

        if (loginResponse.getAssistant() != null) {
            saveAssistantData(loginResponse.getAssistant());
            if (iAuthorizationLogic != null) {
                iAuthorizationLogic.onAssistantLogin(loginResponse.getAssistant());
            }
        }

        if (loginResponse.getAttendant() != null) {
            saveAttendantData(loginResponse.getAttendant());
            if (iAuthorizationLogic != null) {
                iAuthorizationLogic.onAttendantLogin(loginResponse.getAttendant());
            }
        }
    }

    @Override
    public void responseFail(int responseCode, String error) {
        // Generic, driver and assistant login failures all end in onLoginError with only the
        // message; the response code is dropped.
        if (iAuthorizationLogic != null) {
            iAuthorizationLogic.onLoginError(error);
        }
    }

    @Override
    public void responseLogoutFail(int responseCode, String error) {
        // Logout failures go to a separate onLogoutError callback so the listener can tell them
        // apart from login errors.
        if (iAuthorizationLogic != null) {
            iAuthorizationLogic.onLogoutError(error);
        }
    }

    @Override
    public void onRequestFailDriver(int responseCode, String error) {
        if (iAuthorizationLogic != null) {
            iAuthorizationLogic.onLoginError(error);
        }
    }

    @Override
    public void onRequestFailAssistant(int responseCode, String error) {
        if (iAuthorizationLogic != null) {
            iAuthorizationLogic.onLoginError(error);

        }
    }
}
