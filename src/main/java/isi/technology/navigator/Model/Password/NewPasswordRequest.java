/*
 * Holds the body of a request that sets a new password during account recovery. It carries four
 * strings: username, recovery method, recovery code and the new password. It is filled through
 * setters or through the inner Builder, which writes into the one instance created by newBuilder
 * and returns it from build. Any field left unset stays null.
 */
package isi.technology.navigator.Model.Password;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewPasswordRequest {

    // ********* Variable ********* //
    @SerializedName("username")
    @Expose
    protected String username;

    @SerializedName("recovery_method")
    @Expose
    protected String recovery_method;

    @SerializedName("recovery_code")
    @Expose
    protected String recovery_code;

    /**
     * Each of the four strings is stored exactly as given. The class does no checks, so empty or
     * null values reach Gson unchanged.
     */
    @SerializedName("new_password")
    @Expose
    protected String new_password;

    // ********* Helper Methods ********* //
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRecovery_method() {
        return recovery_method;
    }

    public void setRecovery_method(String recovery_method) {
        this.recovery_method = recovery_method;
    }

    public String getRecovery_code() {
        return recovery_code;
    }

    public void setRecovery_code(String recovery_code) {
        this.recovery_code = recovery_code;
    }

    public String getNew_password() {
        return new_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }

    // ********* Builder ********* //

    public static Builder newBuilder() {
        // The enclosing instance is created first because Builder is an inner class and can only
        // be made through one.
        return new NewPasswordRequest().new Builder();
    }

    /**
     * The setters change the enclosing NewPasswordRequest, and build returns that same object, not
     * a copy.
     */
    public class Builder {

        private Builder() {}

        public Builder setUsername(String username) {
            NewPasswordRequest.this.username = username;
            return this;
        }

        public Builder setRecovery_method(String recovery_method) {
            NewPasswordRequest.this.recovery_method = recovery_method;
            return this;
        }

        public Builder setRecovery_code(String recovery_code) {
            NewPasswordRequest.this.recovery_code = recovery_code;
            return this;
        }

        public Builder setNew_password(String new_password) {
            NewPasswordRequest.this.new_password = new_password;
            return this;
        }

        public NewPasswordRequest build() {
            return NewPasswordRequest.this;
        }

    }

}
