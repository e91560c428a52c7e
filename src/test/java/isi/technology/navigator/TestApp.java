package isi.technology.navigator;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.schedulers.Schedulers;

import dispatchserver.DispatchServer;
import isi.technology.navigator.API.WebSocketManager;

/**
 * The app as tests run it: before App.onCreate it gives each test a fresh server replacement (the
 * "crm.url" setting points at it; the previous one is retired, not stopped) and clears the
 * process-wide singletons the previous test left, since Robolectric keeps static state between
 * tests. Retrofit is told it runs on Android.
 */
public class TestApp extends App {
    /**
     * Static, so tests reach the current server. Each onCreate replaces it.
     */
    public static DispatchServer server;

    @Override
    public void onCreate() {
        // Rx work that a previous test's screens and services left scheduled is dropped.
        Schedulers.shutdown();
        Schedulers.start();
        try {
            // The old socket is disconnected before its server is retired and before statics are
            // cleared, while WebSocketManager still holds it.
            if (WebSocketManager.getWebSocket() != null)
                WebSocketManager.getWebSocket().disconnect();
            if (server != null)
                server.retire();
            server = DispatchServer.start(0);
            resetStatics();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Set before super.onCreate, so the App reads this test's server URL.
        System.setProperty("crm.url", server.getUrl());
        // As on a device, Retrofit then delivers its callbacks on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        super.onCreate();
    }

    private static void resetStatics() throws Exception {
        // With the default instance cleared, EventBus.getDefault() builds a new bus without the
        // previous test's subscribers.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        for (String root : new String[]{"isi/technology/navigator", "com/zentatec", "net/authorize"}) {
            // The paths are relative to the working directory, so tests must run from the module
            // root.
            Path dir = Paths.get("target/classes", root);
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    String name = Paths.get("target/classes").relativize(p).toString();
                    // R classes are skipped: their static fields are resource ids.
                    if (!name.endsWith(".class") || name.contains("R$") || name.endsWith("/R.class"))
                        continue;
                    // initialize false loads the class without running its static initializer.
                    Class<?> c = Class.forName(name.replace(".class", "").replace(File.separatorChar, '.'),
                            false, TestApp.class.getClassLoader());
                    for (Field f : c.getDeclaredFields()) {
                        int m = f.getModifiers();
                        // Final and synthetic fields are left alone, and so are String fields.
                        if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic() || f.getType() == String.class)
                            continue;
                        f.setAccessible(true);
                        // A primitive gets its default from a one-element array: 0 for int, false
                        // for boolean. Other fields get null.
                        f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
                    }
                }
            }
        }
    }
}
