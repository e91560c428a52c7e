/*
 * Shows a vehicle inspection checklist in a dialog and sends the driver's answers as a new or
 * updated checklist. The constructor picks the mode. With isUpdate false it pages through
 * maintenance questions via MaintenanceLogic, and with isUpdate true it loads the stored
 * checklist. MaintenanceLogic answers through the IMaintenanceLogic callbacks implemented here,
 * which fill the shared MaintenanceAdapter. The save button builds a CheckListRequest from the
 * adapter's answers, and the add and update callbacks record state in SharedPreferencesManager and
 * close the dialog.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;

import isi.technology.navigator.Adapter.MaintenanceAdapter;
import isi.technology.navigator.DataLogic.Interface.IMaintenanceLogic;
import isi.technology.navigator.DataLogic.MaintenanceLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Maintenance.CheckListRequest;
import isi.technology.navigator.Model.Maintenance.CheckListResponse;
import isi.technology.navigator.Model.Maintenance.Maintenance;
import isi.technology.navigator.Model.Maintenance.MaintenanceResponse;
import isi.technology.navigator.Model.Vehicle.Mileage;
import isi.technology.navigator.Model.Vehicle.Odometer;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Dialogs.Interface.IMaintenanceDialog;
import isi.technology.navigator.Utils.ISIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MaintenanceDialog extends BaseDialog implements IMaintenanceLogic {

    @BindView(R.id.recycler_defects)
    protected RecyclerView recycler_defects;
    @BindView(R.id.btn_save)
    protected Button btn_save;

    /**
     * Optional; when null, a successful add only records state and closes, with no signature
     * callback.
     */
    private IMaintenanceDialog iMaintenanceDialog;
    private MaintenanceAdapter maintenanceAdapter;

    private MaintenanceLogic maintenanceLogic;

    private View mView;

    /**
     * Offset of the page most recently requested by addMaintenancePage; starts at "0" to match the
     * first request and becomes null once a page has no next link.
     */
    private String offset = "0";

    public MaintenanceDialog(@NonNull Context context, int checkType, boolean isUpdate) {
        super(context);

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        getWindow().setAttributes(wmlp);

        setTitle(null);
        setCancelable(false);
        // Update mode may be closed with back; a fresh inspection can only be left through save or
        // the skip path.
        if (isUpdate) {
            setCancelable(true);
        }
        setOnCancelListener(null);

        // **** Presenter ****
        maintenanceLogic = new MaintenanceLogic(getContext());
        maintenanceLogic.setOnIMaintenanceLogicListener(this);

        mView = View.inflate(context, R.layout.dialog_maintenance, null);

        // ButterKnife.bind fills the @BindView fields from mView through
        // MaintenanceDialog_ViewBinding, so inflation has to come first; setUIContent then
        // configures the same RecyclerView.
        ButterKnife.bind(this, mView);

        setUIContent(mView);
        setContentView(mView);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A fresh inspection needs a stored vehicle id; without one no questions are requested and
        // the list stays empty.
        if (SharedPreferencesManager.getInstance().getVehicleID() != null && !isUpdate) {
            maintenanceLogic.requestGetMaintenance(100, 0);
        }

        if (isUpdate) {
            maintenanceLogic.requestGetCheckList(SharedPreferencesManager.getInstance().getCheckListId());
        }

        // The adapter is assigned after the requests above are issued, so their callbacks, which
        // write to maintenanceAdapter, must arrive after the constructor returns.
        maintenanceAdapter = new MaintenanceAdapter(context, R.layout.maintenance_item, new ArrayList<>());
        recycler_defects.setAdapter(maintenanceAdapter);

        // throttleFirst keeps the first tap and drops further taps within 500 ms, so a quick
        // double tap sends one request.
        RxView.clicks(btn_save).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            // With any question unanswered nothing is sent and the dialog stays open.
            if (maintenanceAdapter.isAllAnswer()) {
                CheckListRequest checkListRequest = new CheckListRequest();
                checkListRequest.setRoute(SharedPreferencesManager.getInstance().getRouteId());
                // The stored vehicle id is a string and is converted to an int here for the
                // request.
                checkListRequest.setVehicle(Integer.valueOf(SharedPreferencesManager.getInstance().getVehicleID()));
                checkListRequest.setCheck_type(checkType);
                checkListRequest.setAnswers(maintenanceAdapter.getAnswerList());
                if (!isUpdate) {
                    maintenanceLogic.requestAddCheckList(checkListRequest);
                } else {
                    maintenanceLogic.requestUpdateCheckList(SharedPreferencesManager.getInstance().getCheckListId(), checkListRequest);
                }
            }
            // This check runs whether or not a request was sent; an empty list means nothing to
            // answer, so save just closes the dialog.
            if (maintenanceAdapter.getMaintenanceList().isEmpty()) dismiss();
        });
    }

    public void setOnInspectionDialogListener(IMaintenanceDialog iMaintenanceDialog) {
        this.iMaintenanceDialog = iMaintenanceDialog;
    }

    @Override
    public void setUIContent(View mView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recycler_defects = mView.findViewById(R.id.recycler_defects);
        recycler_defects.setHasFixedSize(false);
        recycler_defects.setNestedScrollingEnabled(false);
        recycler_defects.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onShowProgress() {

    }

    /**
     * Merges one page of maintenance questions into the adapter and requests the next page from
     * the offset of its "next" link.
     */
    public void addMaintenancePage(MaintenanceResponse maintenanceResponse) {
        // An empty page adds nothing and triggers no further request, which ends the paging.
        if (!maintenanceResponse.getMaintenance().isEmpty()) {
            btn_save.setVisibility(View.VISIBLE);

            // A page without a previous link is the first one and goes through addAll; later pages
            // go through add.
            if (maintenanceResponse.getPrevious() == null) {
                maintenanceAdapter.addAll(maintenanceResponse.getMaintenance());
            } else {
                maintenanceAdapter.add(maintenanceResponse.getMaintenance());
            }

            if (maintenanceResponse.getNext() != null) {
                Uri uri = Uri.parse(maintenanceResponse.getNext());
                // For a next link such as "...?limit=100&offset=100", offset becomes "100" and the
                // next call is requestGetMaintenance(100, 100), which comes back through
                // onGetMaintenance into this method again.
                offset = uri.getQueryParameter("offset");
                if (offset != null)
                    maintenanceLogic.requestGetMaintenance(100, Integer.parseInt(offset));
            } else {
                offset = null;
            }
        }

        // Checked after every page, so if no page ever yields a question the inspection is marked
        // done without a checklist.
        if (maintenanceAdapter.getMaintenanceList().isEmpty()) {
            onSkip();
        }
    }

    /**
     * Marks the inspection as done and closes; onUpdateCheckList also ends here.
     */
    public void onSkip() {
        SharedPreferencesManager.getInstance().setIsInspection(true);
        dismiss();
    }

    @Override
    public void onHideProgress() {

    }

    @Override
    public void onGetMaintenance(MaintenanceResponse mMaintenance) {
        addMaintenancePage(mMaintenance);
    }

    @Override
    public void onAddCheckList(CheckListResponse mCheckList) {
        SharedPreferencesManager.getInstance().setIsInspection(true);
        // The stored id is what update mode later passes to requestGetCheckList and
        // requestUpdateCheckList.
        SharedPreferencesManager.getInstance().setCheckListId(mCheckList.getId());
        if (iMaintenanceDialog != null) iMaintenanceDialog.onSendSignatureForMaintenanceTicket(mCheckList);
        dismiss();
    }

    @Override
    public void onUpdateCheckList(CheckListResponse mCheckList) {
        onSkip();
    }

    @Override
    public void onGetCheckList(CheckListResponse mCheckList) {
        // Rebuilds each stored answer as a Maintenance item so the adapter can show it, with its
        // answer, for editing.
        List<Maintenance> arrayList = new ArrayList<>();
        for (int i = 0; i < mCheckList.getAnswers().size(); i++) {
            Maintenance maintenance = new Maintenance();
            maintenance.setId(mCheckList.getAnswers().get(i).getId());
            maintenance.setName(mCheckList.getAnswers().get(i).getQuestion());
            maintenance.setAnswer(mCheckList.getAnswers().get(i).getAnswer());
            maintenance.setQuestion_type(mCheckList.getAnswers().get(i).getAnswer_type());
            maintenance.setResolved(mCheckList.getAnswers().get(i).isResolved());
            // Each answer's is_major flag maps to MAJOR, otherwise MINOR.
            maintenance.setStatus(mCheckList.getAnswers().get(i).isIs_major() ? ISIConstants.MaintenanceStatus.MAJOR : ISIConstants.MaintenanceStatus.MINOR);
            // scale_to is copied only for SCALE answers; other types keep the Maintenance default.
            if (mCheckList.getAnswers().get(i).getAnswer_type() == ISIConstants.QuestionType.SCALE)
                maintenance.setScale_to(mCheckList.getAnswers().get(i).getScale_to());
            arrayList.add(maintenance);
        }
        maintenanceAdapter.addAll(arrayList);
    }

    @Override
    public void onAddMileage(Mileage mileage) {

    }

    @Override
    public void onAddOdometer(Odometer odometer) {

    }

    @Override
    public void onRequestFail(String errorMessage) {
        // Request failures only show a short toast; the dialog stays open so save can be tapped
        // again.
        ISIUtils.showToast(getContext(), errorMessage, Toast.LENGTH_SHORT);
    }

    @Override
    public void onRequestFailNoInternet(String errorMessage) {
        ISIUtils.showToast(getContext(), errorMessage, Toast.LENGTH_SHORT);
    }
}
