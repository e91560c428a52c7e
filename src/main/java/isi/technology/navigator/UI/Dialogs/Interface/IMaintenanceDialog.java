/*
 * Declares one callback that hands a CheckListResponse to the listener.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

import isi.technology.navigator.Model.Maintenance.CheckListResponse;

public interface IMaintenanceDialog {
    void onSendSignatureForMaintenanceTicket(CheckListResponse checkListResponse);
}
