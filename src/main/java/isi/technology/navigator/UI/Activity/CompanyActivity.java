package isi.technology.navigator.UI.Activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.view.RxView;

import isi.technology.navigator.API.ApiRequestCRM;
import isi.technology.navigator.API.ApiRequestManager;
import isi.technology.navigator.API.Interface.ICompany;
import isi.technology.navigator.Model.Company.CompanyRequest;
import isi.technology.navigator.Model.Company.CompanyResponse;
import isi.technology.navigator.R;

import java.util.concurrent.TimeUnit;

/**
 * Company selection, the start of the app while no company is stored: the installation code is
 * sent to the CRM server, the company it returns (its API and WebSocket links) is stored, and the
 * login screen opens.
 */
public class CompanyActivity extends BaseActivity implements ICompany {

    private TextInputLayout til_installation_code;
    private EditText edt_installation_code;
    private Button btn_confirm;

    private ApiRequestCRM apiRequestCRM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        setUIContent();

        apiRequestCRM = new ApiRequestCRM(this);
        apiRequestCRM.setOnCompanyListener(this);

        RxView.clicks(btn_confirm).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            if (edt_installation_code.getText().toString().isEmpty())
                return;

            CompanyRequest companyRequest = new CompanyRequest();
            companyRequest.setInstallation_code(edt_installation_code.getText().toString());
            apiRequestCRM.requestGetCompany(companyRequest);
        });
    }

    @Override
    public void setUIContent() {
        til_installation_code = findViewById(R.id.til_installation_code);
        edt_installation_code = findViewById(R.id.edt_installation_code);
        btn_confirm = findViewById(R.id.btn_confirm);
    }

    /**
     * The login screen, which reloads the services, so the socket opens on the new company's link.
     */
    @Override
    public void openActivity() {
        openActivity(LoginActivity.class, null);
        finish();
    }

    @Override
    public void onPrepareRequest() {
        til_installation_code.setError(null);
        startProgress();
    }

    /**
     * changeCompany stores the company and points the API service at its link.
     */
    @Override
    public void onCompanyResponseSuccess(CompanyResponse company) {
        stopProgress();
        ApiRequestManager.getInstance().changeCompany(company);
        openActivity();
    }

    @Override
    public void onCompanyResponseFail(int code, String message) {
        stopProgress();
        til_installation_code.setError(message);
    }
}
