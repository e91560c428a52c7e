package isi.technology.navigator.Model.Signature;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What a signature upload is about: the local file path, the signed object's id and content type,
 * and the signature kind. Stored as JSON in the offline queue and read back to resend the file.
 */
public class SignatureRequest {

    /**
     * Absolute path on this device; the file must still be there when the queued upload is resent.
     */
    @SerializedName("file")
    @Expose
    private String file;

    /**
     * A string, matching the text part that SignatureData sends.
     */
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("content_type")
    @Expose
    private String content_type;

    @SerializedName("type")
    @Expose
    private String type;

    /**
     * Values are stored as given, with no null or format check.
     */
    public SignatureRequest(String file, String id, String content_type, String type) {
        this.file = file;
        this.id = id;
        this.content_type = content_type;
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public String getId() {
        return id;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getType() {
        return type;
    }
}
