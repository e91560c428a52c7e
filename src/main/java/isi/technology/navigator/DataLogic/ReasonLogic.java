/*
 * Fetches the list of reasons from the server with the stored token and caller options, and passes
 * the result to an optional IReasonLogic listener. The constructor registers this object both as
 * the general request-template listener inherited from BaseLogic and as the reason listener.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IReason;
import isi.technology.navigator.DataLogic.Interface.IReasonLogic;
import isi.technology.navigator.Model.Order.Reason;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.List;
import java.util.Map;

public class ReasonLogic extends BaseLogic implements IReason {
    private IReasonLogic iReasonLogic;
    private ApiRequest apiRequest;

    public ReasonLogic(Context context){
        super(context);
        apiRequest = new ApiRequest(context);
        apiRequest.setOnApiRequestTemplateListener(this);
        apiRequest.setOnReasonListener(this);
    }

    public void setOnReasonLogicListener(IReasonLogic iReasonLogic){
        this.iReasonLogic = iReasonLogic;
    }

    public void requestReasons(Map<String, String> options){
        apiRequest.setRequestGetReasons(SharedPreferencesManager.getInstance().getToken(), options);
    }

    @Override
    public void onGetReasons(List<Reason> obj) {
        // Without a listener the reasons are dropped.
        if(iReasonLogic != null) iReasonLogic.onGetReasons(obj);
    }
}
