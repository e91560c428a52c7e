package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Maintenance.CheckListResponse;
import isi.technology.navigator.Model.Maintenance.MaintenanceResponse;
import isi.technology.navigator.Model.Vehicle.Mileage;
import isi.technology.navigator.Model.Vehicle.Odometer;

/**
 * Maintenance callbacks for mileage, odometer and checklist requests.
 */
public interface IMaintenanceLogic {
    void onAddMileage(Mileage object);
    void onAddOdometer(Odometer object);
    void onShowProgress();
    void onHideProgress();
    void onGetCheckList(CheckListResponse value);
    void onGetMaintenance(MaintenanceResponse value);
    void onUpdateCheckList(CheckListResponse value);
    void onAddCheckList(CheckListResponse object);
    /**
     * Generic failure, kept apart from the no-internet failure below.
     */
    void onRequestFail(String message);
    void onRequestFailNoInternet(String message);
}
