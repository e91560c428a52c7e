package isi.technology.navigator.Model.Message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * Body that marks messages as read by their ids.
 */
public class MessageRead {

    /**
     * A Set, so each id is sent once even if it was marked twice.
     */
    @SerializedName("ids")
    @Expose
    protected Set<String> ids;

    public void setIds(Set<String> ids) {
        this.ids = ids;
    }
}
