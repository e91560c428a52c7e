/*
 * Checks SignatureData.formatData on a three-byte temp file. The id, content type and type parts
 * must read back as text, and the file part is checked for its disposition header, media type and
 * length. The JSON kept for the offline queue, parsed into SignatureRequest and fed back into
 * formatData, must reproduce the same JSON.
 */
package isi.technology.navigator.Model.Signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.RequestBody;
import okio.Buffer;

public class SignatureDataTest {

    /**
     * Writes the request body into an Okio buffer and reads it as UTF-8, so text parts can be
     * compared with plain strings.
     */
    private static String text(RequestBody body) throws IOException {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    /** The parts sync_file receives, and the offline queue's JSON read back as OfflineModeLogic does. */
    @Test
    public void buildsTheUploadPartsAndTheQueuedRequest() throws IOException {
        File file = Files.createTempFile("sign", ".png").toFile();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        SignatureData data = new SignatureData();
        data.formatData(true, file, "101", "12", "10");

        assertTrue(data.isMany_routes());
        assertEquals("101", text(data.getId()));
        assertEquals("12", text(data.getContentType()));
        assertEquals("10", text(data.getType()));
        assertEquals("form-data; name=\"file\"; filename=\"" + file.getName() + "\"",
                data.getBody().headers().get("Content-Disposition"));
        assertEquals("image/png", data.getBody().body().contentType().toString());
        assertEquals(3, data.getBody().body().contentLength());

        SignatureRequest queued = new Gson().fromJson(data.getJson(), SignatureRequest.class);
        SignatureData again = new SignatureData();
        // The rebuild passes false for many_routes, yet the JSON must still match, so the queued
        // JSON is expected to leave that flag out.
        again.formatData(false, new File(queued.getFile()), queued.getId(), queued.getContent_type(), queued.getType());
        assertEquals(data.getJson(), again.getJson());
        assertEquals(file.getName(), new File(queued.getFile()).getName());
    }
}
