/*
 * Fetches run legs and accepts a run leg through ApiRequest, using the stored token. Results go to
 * an optional IRunLegLogic listener. The constructor registers this object both as the BaseLogic
 * template listener and as the run-leg listener. A successful accept also posts a refresh event on
 * the default EventBus, and failures are shown as a toast instead of being sent to the listener.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;
import android.widget.Toast;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IRun;
import isi.technology.navigator.DataLogic.Interface.IRunLegLogic;
import isi.technology.navigator.Model.Order.RunLeg;
import isi.technology.navigator.Model.Order.RunLegRequest;
import isi.technology.navigator.Model.Order.RunLegResponse;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.Utils.ISIUtils;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RunLegLogic extends BaseLogic implements IRun {
    private ApiRequest apiRequest;
    private IRunLegLogic iRunLegLogic;

    public RunLegLogic(Context context){
        super(context);
        apiRequest = new ApiRequest(getContext());
        apiRequest.setOnApiRequestTemplateListener(this);
        apiRequest.setOnRunLegListener(this);
    }

    public void requestGetRunLegs(Map<String, String> options){
        apiRequest.setRequestRunLegs(SharedPreferencesManager.getInstance().getToken(), options);
    }

    public void requestRunLegAccept(RunLegRequest request){
        apiRequest.setRequestAcceptRunLeg(SharedPreferencesManager.getInstance().getToken(), request);
    }

    public void setOnRunLegLogicListener(IRunLegLogic iRunLegLogic){
        this.iRunLegLogic = iRunLegLogic;
    }

    @Override
    public void onResponseRunLegsSuccess(List<RunLeg> runLegs) {
        if(iRunLegLogic != null) iRunLegLogic.onRungLegs(runLegs);
        for(RunLeg runLeg : runLegs){
            if(iRunLegLogic != null)iRunLegLogic.onRungLeg(runLeg);
        }
    }

    @Override
    public void onResponseRunLegsSuccess(RunLegResponse runLegResponse) {
        if(iRunLegLogic != null) iRunLegLogic.onRungLegs(runLegResponse);
    }

    @Override
    public void onResponseRunLegAcceptSuccess(RunLeg runLeg) {
        if(iRunLegLogic != null) iRunLegLogic.onRungLegAccepted(runLeg);
        // Posted even when no listener is set; EventBus subscribers taking a String receive the
        // "update_processes" text.
        EventBus.getDefault().post("update_processes");
    }

    @Override
    public void onRunLegFail(int code, String message) {
        // Failures never reach the listener, so it cannot tell that a request failed; only the
        // long toast shows the message.
        ISIUtils.showToast(getContext(), message, Toast.LENGTH_LONG);
    }
}
