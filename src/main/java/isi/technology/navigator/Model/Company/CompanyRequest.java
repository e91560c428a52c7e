package isi.technology.navigator.Model.Company;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for the CRM lookup that turns an installation code into a company.
 */
public class CompanyRequest {

    /**
     * Null until set. By default Gson leaves null fields out, so an unset code is sent as {}.
     */
    @SerializedName("installation_code")
    @Expose
    protected String installation_code;

    public String getInstallation_code() {
        return installation_code;
    }

    public void setInstallation_code(String installation_code) {
        this.installation_code = installation_code;
    }
}
