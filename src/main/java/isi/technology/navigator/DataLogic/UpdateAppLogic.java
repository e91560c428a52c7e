package isi.technology.navigator.DataLogic;

import android.content.Context;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IApp;
import isi.technology.navigator.BuildConfig;
import isi.technology.navigator.DataLogic.Interface.IUpdateAppLogic;
import isi.technology.navigator.Model.AppResponse;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.Utils.ISIUtils;

/**
 * Keeps the NEED_TO_UPDATE flag, which the socket's update_app sets, true only while the server's
 * tablet version differs from this build (the comparison BaseActivity.checkUpdateToLatestVersion
 * makes), and reminds the driver of a pending update.
 */
public class UpdateAppLogic implements IUpdateAppLogic, IApp {

    private Context context;
    private ApiRequest apiRequest;

    public UpdateAppLogic(Context context) {
        this.context = context;
        apiRequest = new ApiRequest(context);
        apiRequest.setOnAppVersionListener(this);
    }

    /**
     * Asks GET /api/v1/commons/tablet_url/ for the current version; the answer sets or clears
     * NEED_TO_UPDATE.
     */
    public void startLogic() {
        // The answer arrives in responseSuccessApp or responseFail.
        apiRequest.setRequestAppVersion();
    }

    /**
     * Called on each next point: while an update is pending the driver is told again.
     */
    public void autoUpdateApp() {
        // This only reads the stored flag and makes no request. The flag changes only on a
        // startLogic answer or the socket's update_app.
        if (SharedPreferencesManager.getInstance().getNeedToUpdate()) {
            onUpdateApp();
        }
    }

    /**
     * "update_app" shows the update button where it is offered (AppInfoDialog, LoginActivity).
     */
    @Override
    public void onUpdateApp() {
        EventBus.getDefault().post("update_app");
        ISIUtils.showToast(context, context.getResources().getText(R.string.update_app), Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepareRequest() {

    }

    @Override
    public void responseSuccessApp(AppResponse response) {
        // A missing answer or version leaves the stored flag as it was.
        if (response == null || response.getApp_version() == null) return;
        // This is plain string inequality, not an ordering. A server version older than the build,
        // e.g. "1.2" against "1.3", still sets the flag.
        boolean need_to_update = !response.getApp_version().equals(BuildConfig.VERSION_NAME);
        SharedPreferencesManager.getInstance().setNeedToUpdate(need_to_update);
        if (need_to_update) onUpdateApp();
    }

    /**
     * A failed request leaves the flag as it was.
     */
    @Override
    public void responseFail(int code, String message) {

    }
}
