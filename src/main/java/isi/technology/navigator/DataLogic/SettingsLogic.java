/*
 * Loads app settings from the server and stores them in the ISISettings singleton. The constructor
 * registers this object as the settings listener, and startLogic sends the request.
 * responseSuccessSettings copies the result into the singleton and then adjusts the second pick-up
 * and drop-off diameters.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.ISettings;
import isi.technology.navigator.ISISettings;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

public class SettingsLogic implements ISettings {
    private ApiRequest apiRequest;

    public SettingsLogic(Context context){
        apiRequest = new ApiRequest(context);
        apiRequest.setOnSettingsListener(this);
    }

    public void startLogic() {
        // Without a stored token no request is made and the current settings stay as they are.
        if (SharedPreferencesManager.getInstance().getToken() != null) {
            apiRequest.setRequestSettings(SharedPreferencesManager.getInstance().getToken());
        }
    }

    @Override
    public void onPrepareRequest() {

    }

    @Override
    public void responseSuccessSettings(ISISettings obj) {
        ISISettings.getInstance().setSettings(obj);
        // Each second diameter is raised to at least its first one. Example: a pick-up diameter of
        // 100 with a second of 80 gives a second of 100, while a second of 150 is kept.
        if(ISISettings.getInstance().getSECOND_PU_DIAMETER() < ISISettings.getInstance().getPU_DIAMETER())  ISISettings.getInstance().setSECOND_PU_DIAMETER(ISISettings.getInstance().getPU_DIAMETER());
        if(ISISettings.getInstance().getSECOND_DO_DIAMETER() < ISISettings.getInstance().getDO_DIAMETER()) ISISettings.getInstance().setSECOND_DO_DIAMETER(ISISettings.getInstance().getDO_DIAMETER());
    }

    @Override
    public void responseFail(int code, String message) {

    }
}
