/*
 * Sends the company lookup request asynchronously through the CRM Retrofit service and relays the
 * outcome to two optional listeners. Callers register an ICompany and/or an IApiRequestBase
 * listener, then call requestGetCompany. Both listeners are told before the call goes out, and
 * after it completes each receives either the parsed body or an error code with a message. HTTP
 * errors, error-body parsing and transport failures all end in the same fail callbacks.
 */
package isi.technology.navigator.API;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import isi.technology.navigator.API.Interface.IApiRequestBase;
import isi.technology.navigator.API.Interface.ICompany;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Company.CompanyRequest;
import isi.technology.navigator.Model.Company.CompanyResponse;
import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiRequestCRM {

    /**
     * Generic listener that receives the success body as a JSON string rather than a typed object;
     * when null it simply gets no notifications.
     */
    private IApiRequestBase iApiRequestBase;
    public void setOnApiRequestTemplateListener(IApiRequestBase iApiRequestBase){
        this.iApiRequestBase = iApiRequestBase;
    }



    /**
     * Typed listener for company results; in every callback it is notified before the generic
     * listener.
     */
    private ICompany iCompany;
    public void setOnCompanyListener(ICompany iCompany){
        this.iCompany = iCompany;
    }


    private Context context;
    private IApiRequest iApiRequest;


    /**
     * ApiRequestCRMManager.initializeInstance() must have run first, otherwise getInstance()
     * throws IllegalStateException; the context is kept only to read the lost-connection text on
     * transport failure.
     */
    public ApiRequestCRM(Context context){
        this.context = context;
        iApiRequest = ApiRequestCRMManager.getInstance().getiApiRequest();
    }

    public void requestGetCompany(CompanyRequest companyRequest){
        if (iCompany != null)
            iCompany.onPrepareRequest();

        if (iApiRequestBase != null)
            iApiRequestBase.onPrepareRequestTemplate();

        // Listener fields are read when the callback fires, not when the call is queued, so a
        // listener set or replaced after this call still gets the result.
        iApiRequest.getCompany(companyRequest).enqueue(new Callback<CompanyResponse>() {
            @Override
            public void onResponse(Call<CompanyResponse> call, Response<CompanyResponse> response) {

                Log.w("ISI_company_status", response.code() + "\n" + response.message() + "\n");

                if (response.isSuccessful()) {
                    // Статусы в диапазоне от 200 до 299
                    Log.w("ISI_company_json", "\n" + new Gson().toJson(response.body()));

                    if (iCompany != null)
                        iCompany.onCompanyResponseSuccess(response.body());

                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseSuccessTemplate(new Gson().toJson(response.body()));

                } else {
                    // Статусы вне диапазона от 200 до 299

                    // В этом блоке мы можем поймать ошибку
                    // 401 - Неавторизованный пользователь в системе
                    String message = null;
                    try {
                        Gson gson = new GsonBuilder().create();
                        // Any failure here, including a null errorBody or missing lists, leaves
                        // message null so the HTTP message is used instead.
                        ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        // The two lists are checked in this order, so a non-field error overrides
                        // an order error: with order ["a"] and non-field errors ["b"] the message
                        // becomes "b".
                        if (!errorResponse.getOrder().isEmpty())
                            message = errorResponse.getOrder().get(0);

                        if (!errorResponse.getNonFieldsErrors().isEmpty())
                            message = errorResponse.getNonFieldsErrors().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Falls back to the status line text of the response, for example on a 401
                    // whose body has neither list.
                    if (message == null)
                        message = response.message();

                    if (iCompany != null)
                        iCompany.onCompanyResponseFail(response.code(), message);

                    if (iApiRequestBase != null)
                        iApiRequestBase.onResponseFailTemplate(response.code(), message);

                }
            }

            @Override
            public void onFailure(Call<CompanyResponse> call, Throwable t) {

                // Logging is wrapped so that an exception here cannot stop the listeners below
                // from being told.
                try {
                    Log.w("Bad", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A transport failure has no HTTP status, so the shared INTERNET_ERROR code and
                // the localized lost_internet string are reported instead.
                if (iCompany != null)
                    iCompany.onCompanyResponseFail(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));

                if (iApiRequestBase != null)
                    iApiRequestBase.onResponseFailTemplate(ISIConstants.ErrorCode.INTERNET_ERROR, context.getResources().getString(R.string.lost_internet));
            }
        });
    }

}
