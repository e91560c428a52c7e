/*
 * Groups hooks for a MaintenanceResponse and three CheckListResponse cases, alongside a
 * no-argument hook and a code-and-message failure hook.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Maintenance.CheckListResponse;
import isi.technology.navigator.Model.Maintenance.MaintenanceResponse;

public interface IMaintenance {
    void onPrepareRequest();
    void onResponseFail(int code, String message);
    void onResponseMaintenanceSuccess(MaintenanceResponse maintenanceResponse);
    /**
     * The three check-list hooks take the same parameter type, so an implementer tells the cases
     * apart only by which method is invoked.
     */
    void onResponseAddCheckListSuccess(CheckListResponse checkListResponse);
    void onResponseGetCheckListSuccess(CheckListResponse checkListResponse);
    void onResponseUpdateCheckListSuccess(CheckListResponse checkListResponse);
}
