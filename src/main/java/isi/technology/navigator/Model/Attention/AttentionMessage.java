package isi.technology.navigator.Model.Attention;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Attention message from the dispatcher: a text, a document or image link, and whether the driver
 * must sign for it.
 */
public class AttentionMessage {

    /**
     * The id that goes into AttentionRead to mark this message read.
     */
    @SerializedName("id")
    @Expose
    protected int id;

    @SerializedName("text")
    @Expose
    protected String text;

    /**
     * Null when the message has no document or image.
     */
    @SerializedName("url")
    @Expose
    protected String url;

    /**
     * A missing key reads as false, and then the driver is not asked to sign.
     */
    @SerializedName("need_confirm")
    @Expose
    protected boolean need_confirm;

    @SerializedName("is_read")
    @Expose
    protected boolean is_read;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNeed_confirm() {
        return need_confirm;
    }

    public boolean isIs_read() {
        return is_read;
    }
}
