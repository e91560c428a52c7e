/*
 * Walks the password recovery screen end to end against the server replacement. It asks for a code
 * by email, gets a wrong code refused, then resets with the right code and logs in with the new
 * password. The code is taken back from what the server received under recovery_code, so the test
 * never needs to know it beforehand. shows searches the whole window's view tree for the error
 * text.
 */
package isi.technology.navigator.UI.Activity;

import static isi.technology.navigator.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import isi.technology.navigator.R;
import isi.technology.navigator.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    @Test
    public void recoveryCodeByEmailResetsThePasswordThatThenLogsIn() throws InterruptedException {
        TestSupport.storeCompany();
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        type(screen, R.id.edt_username, "driver1");
        screen.findViewById(R.id.rb_email).performClick();
        screen.findViewById(R.id.btn_send_code).performClick();
        // Sending the code has worked once the reset section turns visible.
        idleUntil("code sent", () -> screen.findViewById(R.id.reset_content).getVisibility() == View.VISIBLE);
        JsonObject sent = TestSupport.received("recovery_code");
        // The request must carry email as its recovery method, matching the radio button clicked.
        assertEquals("email", sent.get("recovery_method").getAsString());

        // Appending a 0 makes the entered code longer than the one sent, so it can never match.
        type(screen, R.id.edt_recovery_code, sent.get("code").getAsString() + "0");
        type(screen, R.id.edt_new_password, "fresh1");
        screen.findViewById(R.id.btn_reset_password).performClick();
        idleUntil("wrong code", () -> shows(screen.getWindow().getDecorView(), "The recovery code is wrong."));
        // A wrong code leaves the screen open.
        assertFalse(screen.isFinishing());

        Thread.sleep(600); // the button takes one tap in 500 ms
        type(screen, R.id.edt_recovery_code, sent.get("code").getAsString());
        screen.findViewById(R.id.btn_reset_password).performClick();
        // The right code finishes the screen.
        idleUntil("password reset", screen::isFinishing);
        // Logging in with the new password proves the reset reached the server.
        assertNotNull(TestSupport.loginDriver("driver1", "fresh1"));
    }

    private static void type(PasswordActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly. It returns true at
     * the first match and false when no view in the tree matches. Views that are neither TextView
     * nor ViewGroup are skipped.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
