package isi.technology.navigator.API;

import android.util.Log;

/**
 * Synchronized lazy singleton holding the Retrofit service for the CRM host.
 */
public class ApiRequestCRMManager {
    private static final String TAG = "ISI_ApiRequestCRM";

    private static ApiRequestCRMManager ourInstance;

    private LoadApi loadApi;
    private IApiRequest iApiRequest;

    public static synchronized void initializeInstance() {
        if (ourInstance == null) {
            ourInstance = new ApiRequestCRMManager();
        }
    }

    public static synchronized ApiRequestCRMManager getInstance() {
        if (ourInstance == null) {
            // Unlike ApiRequestManager, this never creates the instance lazily, so startup must
            // call initializeInstance() explicitly.
            throw new IllegalStateException(ApiRequestCRMManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return ourInstance;
    }


    private ApiRequestCRMManager() {

        Log.w(TAG, "create");
        Log.w("ISI_BUILD", "release");

        loadApi = new LoadApi();


        // The base URL is the "crm.url" setting (runs and tests point it at this machine), unlike
        // ApiRequestManager whose URL depends on the stored company.
        iApiRequest = loadApi
                .createRetrofitService(System.getProperty("crm.url", "https://crm.service.example"))
                .create(IApiRequest.class);


    }



    public LoadApi getLoadApi() {
        return loadApi;
    }

    public IApiRequest getiApiRequest() {
        return iApiRequest;
    }
}
