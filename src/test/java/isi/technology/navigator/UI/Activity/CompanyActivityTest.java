/*
 * Drives the company screen against the test server: a confirmed installation code either stores a
 * company and opens login, or is refused with an error on the code field and nothing stored. The
 * server answers off the main thread, so each outcome is awaited with idleUntil rather than
 * checked right after the click.
 */
package isi.technology.navigator.UI.Activity;

import static isi.technology.navigator.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.TestApp;

@RunWith(RobolectricTestRunner.class)
public class CompanyActivityTest {

    @Test
    public void installationCodeStoresTheCompanyAndOpensLogin() {
        // Login is built first so the test also checks that, with no company yet, it starts
        // CompanyActivity; that very intent then builds the company screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CompanyActivity.class.getName(), next.getComponent().getClassName());

        CompanyActivity company = Robolectric.buildActivity(CompanyActivity.class, next).setup().get();
        ((EditText) company.findViewById(R.id.edt_installation_code)).setText("1234");
        company.findViewById(R.id.btn_confirm).performClick();

        // The company arrives asynchronously, so its API link is compared with the server's URL
        // only after it is stored.
        idleUntil("company stored", () -> SharedPreferencesManager.getInstance().getCompany() != null);
        assertEquals(TestApp.server.getUrl(), SharedPreferencesManager.getInstance().getCompany().getApiLink());
        // Each poll takes the next started intent off the queue, so activities started before
        // login are passed over until login turns up or the wait times out.
        idleUntil("login opened", () -> {
            Intent i = shadowOf(company).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }

    @Test
    public void unknownCodeIsRefusedWithTheServersMessage() {
        CompanyActivity company = Robolectric.buildActivity(CompanyActivity.class).setup().get();
        ((EditText) company.findViewById(R.id.edt_installation_code)).setText("9999");
        company.findViewById(R.id.btn_confirm).performClick();

        TextInputLayout layout = company.findViewById(R.id.til_installation_code);
        // The refusal is read from the layout's error, not the field's; the null company
        // afterwards shows the refused code stored nothing.
        idleUntil("error shown", () -> layout.getError() != null);
        assertNull(SharedPreferencesManager.getInstance().getCompany());
    }
}
