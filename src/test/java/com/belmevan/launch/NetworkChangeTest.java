/*
 * Checks that the main screen refetches the signed-out user's apps when a connectivity broadcast
 * reports the network back. A broadcast with the network gone fetches nothing, and the news
 * classes already loaded are not fetched again. A final broadcast runs with the application's bus
 * cleared and only has to not throw.
 */
package com.belmevan.launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.viewpager.widget.ViewPager;

import com.belmevan.AppHost;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.MainActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import portalserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {
    @Test
    public void returningNetworkMakesTheEmptyPageRefetch() throws Exception {
        PortalServer s = AppHost.server();
        AppHost.grantAll();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity m = AppHost.launch(MainActivity.class, null);
        // Nobody signed in: the home page gets no apps, the news page gets its classes.
        ViewPager news = m.findViewById(R.id.nav1_pager);
        // Waits for both first loads, then lets late requests settle, so the counts taken below
        // are a stable baseline.
        AppHost.until(() -> news.getAdapter().getCount() > 0 && !s.received("getMyApp").isEmpty());
        AppHost.run(500);
        int apps = s.received("getMyApp").size(), classes = s.received("gg03/getNewsClass").size();
        ConnectivityManager c = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager cm = shadowOf(c);
        // Kept so that the same network can be restored after going offline.
        NetworkInfo up = c.getActiveNetworkInfo();
        cm.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.run(500);
        assertEquals(apps, s.received("getMyApp").size());
        cm.setActiveNetworkInfo(up);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.until(() -> s.received("getMyApp").size() > apps);
        // Exactly one more app request: the returning network triggers a single refetch.
        assertEquals(apps + 1, s.received("getMyApp").size());
        assertEquals(classes, s.received("gg03/getNewsClass").size());
        ((Applica) app).mBus = null; // as in the app's other processes, which make no bus
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.run(100);
    }
}
