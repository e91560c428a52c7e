/*
 * Asks the API for the break status of the stored route, using the stored driver token, and tells
 * a listener whether the driver is on break. Successful responses go through breakLogic, which is
 * public and can equally be called with a BreakResponse from any source.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IBreaks;
import isi.technology.navigator.DataLogic.Interface.IBreakLogic;
import isi.technology.navigator.Model.Break.BreakResponse;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

public class BreakLogic extends BaseLogic implements IBreaks {

    private ApiRequest apiRequest;
    private IBreakLogic iBreakLogic;

    public BreakLogic(Context context) {
        super(context);
        apiRequest = new ApiRequest(getContext());
        // Registering as the template listener lets BaseLogic start and stop progress around the
        // break request.
        apiRequest.setOnApiRequestTemplateListener(this);
        apiRequest.setOnBreakResponseListener(this);
    }

    public void requestBreak() {
        apiRequest.requestGetBreak(SharedPreferencesManager.getInstance().getToken(), SharedPreferencesManager.getInstance().getRouteId());
    }

    @Override
    public void onGetBreakSuccess(BreakResponse response) {
        breakLogic(response);
    }

    @Override
    public void onBreakFail(int code, String message) {

    }

    public void breakLogic(BreakResponse response) {
        // at_break true maps to onStartBreak and false to onStopBreak, so each response produces
        // exactly one of the two calls when a listener is set.
        if (response.isAt_break()) {
            if (iBreakLogic != null) {
                iBreakLogic.onStartBreak(response);
            }
        } else {
            if (iBreakLogic != null) {
                iBreakLogic.onStopBreak(response);
            }
        }

    }

    public void setOnBreakLogicListener(IBreakLogic iBreakLogic) {
        this.iBreakLogic = iBreakLogic;
    }

}
