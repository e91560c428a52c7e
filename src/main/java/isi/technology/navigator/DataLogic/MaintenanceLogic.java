/*
 * Sends maintenance, checklist, mileage and odometer requests through an ApiRequest, each with the
 * token held by SharedPreferencesManager, and passes the ApiRequest's callbacks on to one
 * IMaintenanceLogic listener. The constructor makes this object the ApiRequest's maintenance,
 * mileage and odometer listener, so the responses come back to the overrides below.
 * onPrepareRequest shows progress, and each success callback hands its result on and then hides
 * progress. Set the listener before any response arrives, because each callback drops its result
 * while the listener is null.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IMaintenance;
import isi.technology.navigator.API.Interface.IMileage;
import isi.technology.navigator.API.Interface.IOdometer;
import isi.technology.navigator.DataLogic.Interface.IMaintenanceLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Maintenance.CheckListRequest;
import isi.technology.navigator.Model.Maintenance.CheckListResponse;
import isi.technology.navigator.Model.Maintenance.MaintenanceResponse;
import isi.technology.navigator.Model.Vehicle.Mileage;
import isi.technology.navigator.Model.Vehicle.Odometer;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Map;

public class MaintenanceLogic extends BaseLogic implements IMaintenance,IMileage,IOdometer {

    private String TAG = "ISI_MaintenanceLogic";
    private IMaintenanceLogic iMaintenanceLogic;
    private ApiRequest apiRequest;

    /**
     * The ApiRequest is built from the Context kept by BaseLogic and belongs to this instance
     * only. All three of its listener slots point here.
     */
    public MaintenanceLogic(Context ctx) {
        super(ctx);

        this.apiRequest = new ApiRequest(getContext());
        this.apiRequest.setOnMaintenanceListener(this);
        this.apiRequest.setOnMileageListener(this);
        this.apiRequest.setOnOdometerListener(this);
    }

    /**
     * Query values are sent as strings, so limit 10 and offset 20 become "10" and "20".
     * vehicle_type is read through the stored user profile, so the profile, its vehicle detail and
     * the token must already be saved.
     */
    public  void requestGetMaintenance(int limit, int offset) {
        Map<String, String> map = new HashMap<>();
        map.put("limit", String.valueOf(limit));
        map.put("offset", String.valueOf(offset));
        map.put("vehicle_type", String.valueOf(SharedPreferencesManager.
                getInstance().getUserProfile().getProfile().getVehicle_detail().getVehicle_type()));
        apiRequest.setRequestGetMaintenance(SharedPreferencesManager.getInstance().getToken(),map);
    }

    public void requestAddCheckList(CheckListRequest checkListRequest) {
        // The whole checklist is turned into JSON with Gson only for this warning log. The request
        // itself takes the object as it is.
        Log.w(TAG, new Gson().toJson(checkListRequest));
        apiRequest.requestAddCheckList(SharedPreferencesManager.getInstance().getToken(),
                checkListRequest);
    }

    public void requestGetCheckList(int id) {

        apiRequest.requestGetCheckList(SharedPreferencesManager.getInstance().getToken(), id);
    }

    public void requestUpdateCheckList(int id, CheckListRequest checkListRequest) {

        apiRequest.requestUpdateCheckList(SharedPreferencesManager.getInstance().getToken(), id, checkListRequest);
    }

    public void requestAddMileage(Mileage mileage) {
        apiRequest.setRequestAddMileage(SharedPreferencesManager.getInstance().getToken(), mileage);
    }
    public void requestAddOdometer(Odometer odometer) {
        apiRequest.requestOdometer(SharedPreferencesManager.getInstance().getToken(), odometer);
    }

    public void setOnIMaintenanceLogicListener(IMaintenanceLogic iMaintenanceLogic) {
        this.iMaintenanceLogic = iMaintenanceLogic;
    }

    @Override
    public void onPrepareRequest() {
        if(iMaintenanceLogic != null){
            iMaintenanceLogic.onShowProgress();
        }
    }

    @Override
    public void onAddMileageResponseSuccess(Mileage mileage) {

        // The mileage flag is saved even when no listener is set, so the stored state records the
        // upload whether or not a screen is listening.
        SharedPreferencesManager.getInstance().setIsMileage(true);
        if(iMaintenanceLogic != null) {
            iMaintenanceLogic.onAddMileage(mileage);
            iMaintenanceLogic.onHideProgress();

        }
    }

    @Override
    public void onResponseMaintenanceSuccess(MaintenanceResponse maintenanceResponse) {
        if(iMaintenanceLogic != null) {

            iMaintenanceLogic.onGetMaintenance(maintenanceResponse);
            iMaintenanceLogic.onHideProgress();

        }
    }

    @Override
    public void onResponseAddCheckListSuccess(CheckListResponse ch) {
        if(iMaintenanceLogic != null) {

            iMaintenanceLogic.onAddCheckList(ch);
            iMaintenanceLogic.onHideProgress();

        }
    }

    @Override
    public void onResponseGetCheckListSuccess(CheckListResponse ch) {
        if(iMaintenanceLogic != null) {

            iMaintenanceLogic.onGetCheckList(ch);
            iMaintenanceLogic.onHideProgress();

        }
    }

    @Override
    public void onResponseUpdateCheckListSuccess(CheckListResponse ch) {
        if(iMaintenanceLogic != null) {

            iMaintenanceLogic.onUpdateCheckList(ch);
            iMaintenanceLogic.onHideProgress();

        }
    }

    @Override
    public void onResponseFail(int code, String message) {
        // Progress is hidden after either failure callback, the same way the success paths hide
        // it.
        if(iMaintenanceLogic != null) {
            // Code 1 is routed to the no-internet callback; every other code goes to the generic
            // failure callback.
            if(code == ISIConstants.ErrorCode.INTERNET_ERROR) {
                iMaintenanceLogic.onRequestFailNoInternet(message);
            }else{
                iMaintenanceLogic.onRequestFail(message);
            }
            iMaintenanceLogic.onHideProgress();

        }
    }

    @Override
    public void onSetOdometer(Odometer odometer) {
        // The odometer is passed on without any progress call, unlike the other responses.
        if(iMaintenanceLogic != null) {

            iMaintenanceLogic.onAddOdometer(odometer);
        }
    }
}
