/*
 * Robolectric tests of the launch path. On the first start the splash screen shows a three-page
 * guide, records a start count in preferences and hands over to the online check. Later starts go
 * straight to that check. The check posts device details to the portal server and then opens the
 * main screen, and it still opens the main screen with no network and nothing sent.
 */
package com.belmevan.launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.belmevan.AppHost;
import com.belmevan.R;
import com.belmevan.activitys.main.MainActivity;
import com.belmevan.activitys.startmain.SplashActivity;
import com.belmevan.activitys.useronlinecheck.UserOnlineCheckActivity;
import com.belmevan.sutils.SpUtil;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portalserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Class name of the activity that a most recently started. getNextStartedActivity takes the
     * intent off Robolectric's queue, so a second call reads the next start. If nothing was
     * started, this throws on the null intent instead of failing an assertion.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void guideOnFirstLaunchThenStraightOnThroughOnlineCheckToMain() throws Exception {
        PortalServer s = AppHost.server();
        AppHost.grantAll();
        SplashActivity first = AppHost.launch(SplashActivity.class, null);
        ViewPager pager = first.findViewById(R.id.start_pager);
        View go = first.findViewById(R.id.start_but);
        assertEquals(3, pager.getAdapter().getCount());
        // Nothing is launched until the start button is pressed.
        assertNull(shadowOf(first).getNextStartedActivity());
        // The start button shows only on the last guide page (index 2), and going back to page 1
        // hides it again.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, go.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, go.getVisibility());
        pager.setCurrentItem(2);
        go.performClick();
        assertEquals(UserOnlineCheckActivity.class.getName(), next(first));
        assertEquals(1, SpUtil.getPrefs().getInt("appStartCount", 0));

        // The second launch raises the count to 2, skips the guide and finishes at once, leaving
        // the started online check to follow.
        SplashActivity later = AppHost.launch(SplashActivity.class, null);
        assertEquals(2, SpUtil.getPrefs().getInt("appStartCount", 0));
        assertTrue(later.isFinishing());
        Activity check = AppHost.follow(later);
        assertTrue(check instanceof UserOnlineCheckActivity);
        // Device info is posted in the background, so the test waits for the first request before
        // parsing its data field as JSON.
        AppHost.until(() -> !s.received("collectingEquipmentInfo").isEmpty());
        JSONObject info = JSONObject.parseObject(s.received("collectingEquipmentInfo").get(0).get("data"));
        assertEquals(Build.MODEL, info.getString("SJXH"));
        assertFalse(String.valueOf(info.getString("CPUMC")).matches("\\d+")); // a CPU name, not 64-bit cpuinfo's "processor : 0"
        // After 2500 ms of run time the online check has moved on to the main screen.
        AppHost.run(2500);
        assertEquals(MainActivity.class.getName(), next(check));
    }

    @Test
    public void offlineOnlineCheckSendsNothingAndStillGoesOn() throws Exception {
        PortalServer s = AppHost.server();
        AppHost.grantAll();
        // A null active network makes the device count as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity check = AppHost.launch(UserOnlineCheckActivity.class, null);
        AppHost.run(2500);
        // Offline, the server receives nothing, yet the main screen still follows.
        assertTrue(s.received("collectingEquipmentInfo").isEmpty());
        assertEquals(MainActivity.class.getName(), next(check));
    }
}
