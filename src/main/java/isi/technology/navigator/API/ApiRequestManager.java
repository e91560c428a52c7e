/*
 * Holds one lazily created Retrofit service whose base URL is the API link of the company stored
 * in SharedPreferencesManager, and rebuilds it when the company changes. getInstance creates the
 * holder on first use, so calling initializeInstance is optional. changeCompany saves the new
 * company and then rebuilds the service from what was saved.
 */
package isi.technology.navigator.API;

import android.util.Log;

import isi.technology.navigator.Model.Company.CompanyResponse;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

public class ApiRequestManager {
    private static final String TAG = "ISI_ApiRequest";

    private static ApiRequestManager apiRequestManager;

    private LoadApi loadApi;
    private IApiRequest iApiRequest;

    public static void initializeInstance() {
        if (apiRequestManager == null) {
            apiRequestManager = new ApiRequestManager();
        }
    }

    public static ApiRequestManager getInstance() {
        if (apiRequestManager == null) {
            apiRequestManager = new ApiRequestManager();
        }
        return apiRequestManager;
    }


    /**
     * If no company is stored yet, iApiRequest stays null, and getiApiRequest returns null until
     * changeCompany is called.
     */
    private ApiRequestManager() {
        Log.w(TAG, "create");
        Log.w("ISI_BUILD", "release");

        loadApi = new LoadApi();


        if (SharedPreferencesManager.getInstance().getCompany() != null) {
            iApiRequest = loadApi
                    .createRetrofitService(SharedPreferencesManager
                            .getInstance()
                            .getCompany()
                            .getApiLink())
                    .create(IApiRequest.class);
        }
    }

    public IApiRequest getiApiRequest() {
        return iApiRequest;
    }



    public void changeCompany(CompanyResponse companyResponse) {
        SharedPreferencesManager.getInstance().setCompany(companyResponse);

        // The link is read back from preferences after saving, so the service matches the stored
        // company; the LoadApi built in the constructor is reused.
        iApiRequest = loadApi
                .createRetrofitService(SharedPreferencesManager
                        .getInstance()
                        .getCompany()
                        .getApiLink())
                .create(IApiRequest.class);
    }
}
