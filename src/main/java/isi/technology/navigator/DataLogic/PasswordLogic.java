/*
 * Forwards password recovery, reset and change requests to ApiRequest and relays the outcomes to
 * an optional IPasswordLogic listener. The constructor registers this object as the ApiRequest
 * password listener. Each callback therefore arrives here and is translated into a show-progress,
 * hide-progress or result call. Every completion hides the progress before it reports its result.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IPassword;
import isi.technology.navigator.DataLogic.Interface.IPasswordLogic;
import isi.technology.navigator.Model.Password.NewPasswordRequest;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

public class PasswordLogic implements IPassword {
    private ApiRequest apiRequest;
    private Context context;
    private IPasswordLogic iPasswordLogic;

    public PasswordLogic(Context context){
        this.context = context;
        apiRequest = new ApiRequest(context);
        apiRequest.setOnChangePasswordListener(this);
    }

    public void setOnPasswordLogicListener(IPasswordLogic iPasswordLogic){
        this.iPasswordLogic = iPasswordLogic;
    }

    /**
     * Recovery and reset send no token, so they can be used before sign-in; only
     * requestChangePassword sends the stored token.
     */
    public void requestRecoveryPassword(NewPasswordRequest request){
        apiRequest.setRequestRecoveryCode(request);
    }

    public void requestResetPassword(NewPasswordRequest request){
        apiRequest.setRequestResetPassword(request);
    }

    public void requestChangePassword(NewPasswordRequest request){
        apiRequest.setRequestChangePassword(SharedPreferencesManager.getInstance().getToken(), request);
    }

    /**
     * Fired before a request goes out; paired with the onHideProgress call in each completion
     * callback below.
     */
    @Override
    public void onPrepareRequest(){
        // Every callback checks for a null listener, so until setOnPasswordLogicListener is
        // called, results are dropped without error.
        if(iPasswordLogic != null) iPasswordLogic.onShowProgress();
    }

    @Override
    public void onResponseRecoveryCodeSuccess() {
        if(iPasswordLogic != null) {
            iPasswordLogic.onHideProgress();
            iPasswordLogic.onRecovery();
        }
    }

    @Override
    public void onResponseResetPasswordSuccess() {
        if(iPasswordLogic != null) {
            iPasswordLogic.onHideProgress();
            iPasswordLogic.onResetPassword();
        }
    }

    @Override
    public void onResponseChangePasswordSuccess() {
        if(iPasswordLogic != null){
            iPasswordLogic.onHideProgress();
            iPasswordLogic.onChangePassword();
        }
    }

    /**
     * A failure reports only the message to the listener; the numeric code is not passed on.
     */
    @Override
    public void onResponseFail(int code, String message) {
        if(iPasswordLogic != null){
            iPasswordLogic.onHideProgress();
            iPasswordLogic.onRequestFail(message);
        }
    }
}
