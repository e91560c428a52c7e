/*
 * Fetches the next route point from the server and broadcasts it to the rest of the app. The
 * Context-based constructor registers this object as the ApiRequest listener, and updateNextPoint
 * sends the request. The response then comes back through responseSuccess, responseFail or
 * responseError. A successful point is cached in NextPointSingleton and posted on the default
 * EventBus. Failures post their message or ErrorResponse on the same bus. A static flag shared by
 * every instance blocks new requests while one is marked as outstanding.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;
import android.util.Log;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.INextPoint;
import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.Model.NextPoint.NextPoint;
import isi.technology.navigator.Singleton.NextPointSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import org.greenrobot.eventbus.EventBus;

public class NextPointManager implements INextPoint {
    private final String TAG = "ISI_NextPointManager";
    private ApiRequest apiRequest;
    /**
     * Static, so it is shared by every NextPointManager; it is set when a request is sent and
     * cleared only by responseFail, responseError or the static setter.
     */
    private static boolean isNextPointStop = false;

    public NextPointManager(Context context){
        apiRequest = new ApiRequest(context);
        apiRequest.setOnNextPointListener(this);
    }

    public  static boolean isIsNextPointStop() {
        return isNextPointStop;
    }

    public static void setIsNextPointStop(boolean isNextPointStop) {
        NextPointManager.isNextPointStop = isNextPointStop;
    }

    @Override
    public void onPrepareRequest() {

    }

    @Override
    public void responseSuccess(NextPoint obj) {
        // A response with no end point is ignored: it is neither cached nor posted.
        if(obj.getEnd_point() != null) {
            Log.w(TAG, obj.getEnd_point().getLat() + " " + obj.getEnd_point().getLng() + " "  + obj.getKind() + " " + obj.getKind_value());
            NextPointSingleton.getInstance().setLastNextPoint(obj);
            // Subscribers receive the NextPoint object itself; failures post a String or
            // ErrorResponse instead, so subscribers tell the outcome apart by event type.
            EventBus.getDefault().post(obj);
        }
    }

    @Override
    public void responseFail(int code, String message) {
        isNextPointStop = false;
        EventBus.getDefault().post(message);
    }

    @Override
    public void responseError(ErrorResponse obj) {
        isNextPointStop = false;
        EventBus.getDefault().post(obj);
    }

    public void updateNextPoint() {
        if (!isIsNextPointStop()) {
            // A request is sent only when a token is stored and the with-segments preference is
            // on; otherwise the call does nothing and the flag stays clear.
            if (SharedPreferencesManager.getInstance().getToken() != null && SharedPreferencesManager.getInstance().getWithSegments()) {
                apiRequest.setRequestNextPoint(SharedPreferencesManager.getInstance().getToken());
                // The flag is set after the request call, so a second call blocks until a failure
                // or error callback clears it.
                isNextPointStop = true;
            }
        }
    }
}
