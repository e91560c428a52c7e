package isi.technology.navigator.Model.Company;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Company found by the CRM: its name, state (for the offline map) and the API and WebSocket links the
 * app talks to.
 */
public class CompanyResponse {

    @SerializedName("name")
    @Expose
    protected String name;

    /**
     * The Java names differ from the JSON keys, and SerializedName maps api_link and ws_link to
     * them. Each is null when its key is missing.
     */
    @SerializedName("api_link")
    @Expose
    protected String apiLink;

    @SerializedName("ws_link")
    @Expose
    protected String wsLink;

    @SerializedName("state_code")
    @Expose
    protected String state_code;

    @SerializedName("state_name")
    @Expose
    protected String state_name;

    public String getName() {
        return name;
    }

    public String getApiLink() {
        return apiLink;
    }

    /**
     * Returns the "ws_link" value.
     */
    public String getWSLink() {
        return wsLink;
    }

    public String getState_code() {
        return state_code;
    }

    public String getState_name() {
        return state_name;
    }
}
