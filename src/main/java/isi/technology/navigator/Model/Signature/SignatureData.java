package isi.technology.navigator.Model.Signature;

import com.google.gson.Gson;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The multipart parts of a signature upload to /api/v1/commons/sync_file/ (object_id,
 * content_type, kind and the PNG file), built by formatData. getObject() keeps the same values as
 * a SignatureRequest, which getJson() turns into the offline queue's JSON.
 */
public class SignatureData {

    /**
     * Parsed once and shared by every upload.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain");
    private static final MediaType IMAGE = MediaType.parse("image/png");

    private boolean many_routes;
    private RequestBody id;
    private RequestBody contentType;
    private RequestBody type;
    private MultipartBody.Part body;
    private SignatureRequest object;

    /**
     * Builds every part from the arguments; the file is sent under the part name "file" with its
     * own name. The file is read only when the request is sent.
     */
    public void formatData(boolean many_routes, File file, String id, String ct, String type) {
        this.many_routes = many_routes;
        // RequestBody.create throws on a null string, so id, ct and type must be non-null. A null
        // file throws at file.getName().
        this.id = RequestBody.create(TEXT, id);
        this.contentType = RequestBody.create(TEXT, ct);
        this.type = RequestBody.create(TEXT, type);
        // Deleting the file before the request runs makes the upload fail, not this call.
        this.body = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(IMAGE, file));
        // Keeps the absolute path so the offline queue can rebuild the upload from JSON.
        // many_routes is not part of that JSON and is lost there.
        this.object = new SignatureRequest(file.getAbsolutePath(), id, ct, type);
    }

    public boolean isMany_routes() {
        return many_routes;
    }

    public RequestBody getId() {
        return id;
    }

    public RequestBody getContentType() {
        return contentType;
    }

    public RequestBody getType() {
        return type;
    }

    public MultipartBody.Part getBody() {
        return body;
    }

    public SignatureRequest getObject() {
        return object;
    }

    /**
     * JSON of getObject(), the form OfflineModeLogic reads back as a SignatureRequest.
     */
    public String getJson() {
        // Before formatData runs, object is null and this returns the string "null".
        return new Gson().toJson(object);
    }
}
