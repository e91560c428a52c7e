/*
 * Robolectric tests of dispatcher events reaching a logged-in driver and of the main menu, run on
 * a large screen with native graphics. Server calls such as startBreak, endBreak, sendAttention
 * and notifyDriver stand in for the dispatcher. The app's reaction is awaited with idleUntil on
 * views and on server records. Information dialogs go through infoSays, which waits for the
 * expected text and dismisses the dialog, so a later showing call finds the next dialog.
 */
package isi.technology.navigator.UI.Dialogs;

import static isi.technology.navigator.TestSupport.idleUntil;
import static isi.technology.navigator.TestSupport.showing;
import static isi.technology.navigator.TestSupport.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;

/** What the dispatcher sends during a shift (breaks, attention and maintenance messages), and the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h2000dp")
public class ShiftEventsTest {

    /**
     * The dialog's text can be filled after the dialog is shown, so the helper polls for it and
     * then dismisses it with got-it.
     */
    private static void infoSays(String text) {
        InfoDialog info = showing(InfoDialog.class);
        idleUntil("info " + text, () -> ((TextView) info.findViewById(R.id.tv_info)).getText().toString().contains(text));
        info.findViewById(R.id.btn_got_it).performClick();
    }

    @Test
    public void breakFromStartCountsDownAndEndsWithNotice() {
        // A break ending two minutes from now is already running at login, so the countdown starts
        // at 01 or 02 minutes.
        TestSupport.stored("drivers", 1).addProperty("_break_until", System.currentTimeMillis() + 120000);
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        TextView breakLeft = main.findViewById(R.id.tv_break);
        // The pattern accepts 01:ss or 02:ss at the end of the text, which allows for time passing
        // before the check.
        idleUntil("break countdown", () -> breakLeft.getVisibility() == View.VISIBLE && breakLeft.getText().toString().matches(".*0[12]:\\d\\d"));
        TestApp.server.endBreak(1);
        infoSays(main.getString(R.string.your_break_is_now_over));
        idleUntil("break over", () -> breakLeft.getVisibility() == View.GONE);

        TestApp.server.startBreak(1, 1);
        infoSays("break has been scheduled");
        idleUntil("break started", () -> breakLeft.getVisibility() == View.VISIBLE);
        // Moving the looper 61 seconds ahead outlasts the break started above, after which the
        // countdown is hidden without any notice from the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, breakLeft.getVisibility());
    }

    @Test
    public void attentionMessagesAreSignedOrRead() {
        TestSupport.loginDriver("driver1", "secret1");
        // The one listed at start must be confirmed: Sign marks it read and asks for a signature.
        AttentionMessageDialog listed = showing(AttentionMessageDialog.class);
        // An attention message listed at start that needs confirmation shows the sign button.
        assertEquals(View.VISIBLE, listed.findViewById(R.id.btn_sing).getVisibility());
        listed.findViewById(R.id.btn_sing).performClick();
        idleUntil("read_attention_message", () -> TestSupport.stored("attention", 1).has("_read_by"));
        sign(showing(SignatureDialog.class));
        // Polls the server's received records for a file with kind "7" and the message's id 1,
        // which is the signature given after Sign.
        idleUntil("attention signature", () -> TestApp.server.received().stream().anyMatch(r -> "file".equals(r.get("what").getAsString())
                && "1".equals(r.get("object_id").getAsString()) && "7".equals(r.get("kind").getAsString())));
        // A pushed one that needs no confirmation is only read.
        int id = TestApp.server.sendAttention(1, "Road works on Main St today.", false).get("id").getAsInt();
        AttentionMessageDialog pushed = showing(AttentionMessageDialog.class);
        idleUntil("pushed text", () -> ((TextView) pushed.findViewById(R.id.tv_text)).getText().toString().contains("Road works"));
        pushed.findViewById(R.id.btn_view).performClick();
        idleUntil("read", () -> TestSupport.stored("attention", id).has("_read_by"));
    }

    @Test
    public void maintenanceMessageIsShownAndMaintenanceStatusClosesTheApp() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        JsonObject data = new JsonObject();
        data.addProperty("maintenance_message", "Van 20 is due for service on Friday.");
        TestApp.server.notifyDriver(1, "maintenance_message", "data", data);
        infoSays("Van 20 is due for service on Friday.");
        TestApp.server.notifyDriver(1, "maintenance_status", "data", new JsonObject());
        // The maintenance_status push ends the activity, so the test waits for isFinishing.
        idleUntil("closed", main::isFinishing);
    }

    @Test
    public void menuOpensTrainingVideoAndOfflineMaps() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        main.findViewById(R.id.img_menu).performClick();
        MenuDialog menu = showing(MenuDialog.class);
        RecyclerView items = menu.findViewById(R.id.recycler_menu);
        idleUntil("menu items", () -> items.getChildCount() == 2); // today's orders is for driver type 1 only
        items.getChildAt(0).performClick();
        // Started intents are skipped until the first ACTION_VIEW, which is the one that opens the
        // training video link.
        Intent video = shadowOf(main).getNextStartedActivity();
        while (video != null && !Intent.ACTION_VIEW.equals(video.getAction())) video = shadowOf(main).getNextStartedActivity();
        assertTrue(video != null && video.getData().toString().equals(main.getString(R.string.training_video_link)));
        items.getChildAt(1).performClick();
        showing(OfflineMapsDialog.class);
    }
}
