/*
 * Maps the JSON error body of a failed request for Gson: six string lists named after the request
 * fields, plus one error_message string, each read back through a plain getter.
 */
package isi.technology.navigator.Model.Error;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Error body of a failed request: message lists per field. The lists start empty, so a body without a
 * key reads as an empty list.
 */
public class ErrorResponse {

    /**
     * The JSON key is "non_fields_errors" exactly; a body that spells the key any other way leaves
     * this list empty.
     */
    @SerializedName("non_fields_errors")
    @Expose
    protected List<String> nonFieldsErrors = new ArrayList<>();

    @SerializedName("driver")
    @Expose
    protected List<String> driver = new ArrayList<>();

    @SerializedName("assistant")
    @Expose
    protected List<String> assistant = new ArrayList<>();

    @SerializedName("attendant")
    @Expose
    protected List<String> attendant = new ArrayList<>();

    @SerializedName("username")
    @Expose
    protected List<String> username = new ArrayList<>();

    @SerializedName("order")
    @Expose
    protected List<String> order = new ArrayList<>();

    /**
     * Unlike the lists, errorMessage has no default, so it is null when the body lacks the key.
     */
    @SerializedName("error_message")
    @Expose
    protected String errorMessage;

    public List<String> getNonFieldsErrors() {
        // Each list getter returns the field itself, not a copy, so a caller who changes the list
        // changes this object's list.
        return nonFieldsErrors;
    }

    public List<String> getDriver() {
        return driver;
    }

    public List<String> getAssistant() {
        return assistant;
    }

    public List<String> getAttendant() {
        return attendant;
    }

    public List<String> getUsername() {
        return username;
    }

    public List<String> getOrder() {
        return order;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
