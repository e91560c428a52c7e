/*
 * Wrapper for a JSON response whose client authorization sits under the data key; getData returns
 * null when that key is absent.
 */
package isi.technology.navigator.Model.Order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientAuthorizationData {
    @SerializedName("data")
    @Expose
    protected ClientAuthorization data;

    public ClientAuthorization getData() {
        return data;
    }

    public void setData(ClientAuthorization data) {
        this.data = data;
    }
}
