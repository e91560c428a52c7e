/*
 * Sends a pick-up signature for order 101 along MainActivity's path and then checks what the test
 * server received. The test waits for a payload whose "what" is "file" and compares its fields
 * with the four-byte temp file and the arguments given to SignatureLogic.
 */
package isi.technology.navigator.DataLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SignatureLogicTest {

    /** A pick-up signature for order 101, sent as MainActivity sends it, marks the order signed. */
    @Test
    public void pickUpSignatureReachesTheServer() throws Exception {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        File file = Files.createTempFile("pu", ".png").toFile();
        // Exactly four bytes are written, so the upload's size field must read 4.
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});

        main.onPostCreateSignature(new SignatureLogic(main).formatDataForSignature(false, file, "101",
                SharedPreferencesManager.getInstance().getOrderCT(), ISIConstants.SignatureType.TYPE_PICK_UP_ORDER));

        // The upload is sent asynchronously. Without this wait, the following findFirst().get()
        // could meet an empty stream and throw.
        TestSupport.idleUntil("signature upload", () -> TestApp.server.received().stream().anyMatch(p -> "file".equals(str(p, "what"))));
        JsonObject upload = TestApp.server.received().stream().filter(p -> "file".equals(str(p, "what"))).findFirst().get();
        assertEquals("101", str(upload, "object_id"));
        assertEquals("12", str(upload, "content_type"));
        assertEquals("10", str(upload, "kind"));
        assertEquals(file.getName(), str(upload, "file_name"));
        assertEquals(4, upload.get("size").getAsInt());
        assertTrue(TestApp.server.order(101).get("has_client_signature_pu").getAsBoolean());
    }

    /**
     * An absent key and a JSON null both give null instead of throwing from getAsString.
     */
    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
