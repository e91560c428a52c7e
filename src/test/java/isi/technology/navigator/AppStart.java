package isi.technology.navigator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import dispatchserver.DispatchServer;

/**
 * The start command (not part of the test suite; its name matches no surefire pattern):
 * {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}. It starts the server
 * replacement, lets Robolectric create the manifest's App on a landscape tablet screen, opens the
 * launcher activity as a device would, follows it to the screen it opens (the company start, as no
 * company is stored yet) and writes that screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static DispatchServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; getUrl() reports the one actually bound.
        server = DispatchServer.start(0);
        // These properties are set in @BeforeClass, which runs before Robolectric creates App for
        // the test method, so the app sees them when it starts.
        System.setProperty("crm.url", server.getUrl());
        // As on a device, Retrofit then delivers its callbacks on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        System.out.println("Server replacement at " + server.getUrl() + " (company code 1234)");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = open(launch);
        // Robolectric only records the intent an activity starts; the next screen is opened by
        // hand. If nothing was started, the launcher screen itself is captured.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null)
            screen = open(next);

        View view = screen.getWindow().getDecorView();
        // setup() has laid out the decor view on the configured screen. A zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getSimpleName() + " on screen: " + png);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name its component explicitly, or getComponent() returns null.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // device launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
