package com.belmevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import portalserver.PortalServer;

/** Android's part for the start and the tests: the backend stand-in, permissions, the looper, screens. */
public class AppHost {
    public static PortalServer server;

    /** Starts a fresh portal stand-in and points every http host of the app at it. */
    public static PortalServer server() throws java.io.IOException {
        if (server != null) server.stop();
        server = PortalServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is read back from the started server rather than assumed.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** What a user answering "allow" to every permission of the manifest does. */
    public static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS is what fills requestedPermissions with the manifest's list.
        String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(perms);
    }

    /** Runs the main looper for ms of clock time, letting background work call back. */
    public static void run(long ms) {
        // Time passes in 50 ms steps, so ms is rounded up: run(120) idles the looper for 150 ms.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives network threads wall time to finish and post back. run(3000)
            // therefore also takes about 600 ms of real time.
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
    }

    /** Runs the main looper until done holds, for 15 s at the most. */
    public static void until(java.util.function.BooleanSupplier done) {
        // Checks done before each round and gives up after 300 rounds of 50 ms without failing.
        // The caller has to assert the condition afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) run(50);
    }

    /**
     * setup() takes the activity through create, start and resume. The 300 ms lets the work it
     * posts run. Callers may pass a null intent.
     */
    public static <A extends Activity> A launch(Class<A> cls, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(cls, intent).setup();
        run(300);
        return c.get();
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static Activity follow(Activity from) throws Exception {
        // Robolectric removes the intent it returns here, so each started activity is followed
        // only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Null ends StartApp's loop.
        if (next == null) return null;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** Draws the activity's window into target/screens/name.png. */
    public static File screen(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        // A fixed phone size, so screens come out the same whatever display Robolectric gives.
        int w = 720, h = 1280;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        File f = new File("target/screens/" + name + ".png");
        // Relative to the working directory. An earlier file with the same name is overwritten.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
