/*
 * Callback contract for vehicle maintenance work: adding mileage and odometer readings, and
 * getting, updating or adding checklists and maintenance data. Progress is toggled through a show
 * and hide pair around requests.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Maintenance.CheckListResponse;
import isi.technology.navigator.Model.Maintenance.MaintenanceResponse;
import isi.technology.navigator.Model.Vehicle.Mileage;
import isi.technology.navigator.Model.Vehicle.Odometer;

public interface IMaintenanceLogic {
    void onAddMileage(Mileage mileage);
    void onAddOdometer(Odometer odometer);
    void onShowProgress();
    void onHideProgress();
    void onGetCheckList(CheckListResponse checkListResponse);
    void onGetMaintenance(MaintenanceResponse maintenanceResponse);
    void onUpdateCheckList(CheckListResponse checkListResponse);
    void onAddCheckList(CheckListResponse checkListResponse);
    /**
     * Failures arrive as a message string, with the no-internet case split into its own callback
     * so it can be handled apart from other errors.
     */
    void onRequestFail(String message);
    void onRequestFailNoInternet(String message);
}
