package com.belmevan;

import android.app.Activity;
import android.content.Intent;

import com.belmevan.activitys.startmain.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): runs the app on Robolectric as a phone would, against the portal stand-in,
 * and writes a PNG of every screen it reaches to target/screens/. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.server();
        AppHost.grantAll();
        // Built as the home screen would build it, so the splash sees a launcher start.
        Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.belmevan", SplashActivity.class.getName());
        // The first launch is only photographed, not followed.
        Activity first = AppHost.launch(SplashActivity.class, icon);
        AppHost.screen(first, "1-first-launch-" + first.getClass().getSimpleName());
        // The second launch, as a user opening the app again, goes on through the online check.
        Activity a = AppHost.launch(SplashActivity.class, icon);
        // Numbering goes on from 2 and allows at most four more screens. It stops early once an
        // activity starts nothing.
        for (int i = 2; a != null && i < 6; i++) {
            AppHost.screen(a, i + "-" + a.getClass().getSimpleName());
            // Three seconds of looper time let each screen finish its requests before its next
            // start is read.
            AppHost.run(3000);
            a = AppHost.follow(a);
        }
    }
}
