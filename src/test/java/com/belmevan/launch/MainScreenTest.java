/*
 * Tests of the main screen. The bottom bar and the four-page pager drive each other, and a
 * first-run guide overlay steps through the tabs. The update flow runs from a prompt dialog
 * through an ApkUpdateService download with progress and completion notifications to an install
 * intent. Robolectric only records started services, so download builds and runs ApkUpdateService
 * and the downloader's service by hand, and Posted keeps every notification so the first and last
 * can be checked. Failed, declined and non-http updates must leave no notification or started
 * service.
 */
package com.belmevan.launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.belmevan.AppHost;
import com.belmevan.ApkUpdateService;
import com.belmevan.R;
import com.belmevan.activitys.main.MainActivity;
import com.belmevan.sutils.SpUtil;
import com.liulishuo.filedownloader.services.FileDownloadService;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Bottom-bar tab layouts in page order, so clicking NAV[i] should select pager page i.
     */
    private static final int[] NAV = {R.id.nav0Layout, R.id.nav1Layout, R.id.nav2Layout, R.id.nav3Layout};

    /**
     * Sets up the server and launches MainActivity with no intent. Whether the guide appears
     * depends on appStartCount, which tests set beforehand when they want it.
     */
    private static MainActivity main() throws Exception {
        AppHost.server();
        AppHost.grantAll();
        return AppHost.launch(MainActivity.class, null);
    }

    /**
     * The guide is expected as the last child of the window's decor view. It is recognised by a
     * class name containing MutiComponent, so null means no guide is showing.
     */
    private static View guide(MainActivity m) {
        ViewGroup decor = (ViewGroup) m.getWindow().getDecorView();
        View v = decor.getChildAt(decor.getChildCount() - 1);
        return v.getClass().getName().contains("MutiComponent") ? v : null;
    }

    @Test
    public void bottomBarAndPagesSwitchEachOther() throws Exception {
        MainActivity m = main();
        ViewPager pager = m.findViewById(R.id.main_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertNull(guide(m));
        // Clicks run in the order 2, 1, 3, 0, so every click has to move the pager rather than
        // find it already in place.
        for (int i : new int[]{2, 1, 3, 0}) {
            m.findViewById(NAV[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        // Setting the page directly must update the bar too: only tab 3 gets the colour rgb(6,
        // 107, 201), and the others have colour 0, which is transparent.
        pager.setCurrentItem(3);
        for (int i = 0; i < 4; i++)
            assertEquals(i == 3 ? Color.rgb(6, 107, 201) : 0, ((ColorDrawable) m.findViewById(NAV[i]).getBackground()).getColor());
    }

    @Test
    public void firstRunGuideStepsSwitchTabs() throws Exception {
        // A start count of 1 marks the first run, which makes MainActivity show the guide.
        SpUtil.getPrefs().edit().putInt("appStartCount", 1).commit();
        MainActivity m = main();
        ViewPager pager = m.findViewById(R.id.main_viewpager);
        View g = guide(m);
        // steps: whole bar, 首页, 新闻, 简介, 我的, then NavTab0's add button and app grid
        for (int tab : new int[]{0, 0, 1, 2, 0, 0, 0}) {
            assertNotNull(g.getParent());
            g.performClick();
            assertEquals(tab, pager.getCurrentItem());
        }
        // After the seventh click the guide has removed itself from the window.
        assertNull(g.getParent());
    }

    /**
     * Waits for the update AlertDialog, which appears only once the version check has answered.
     */
    private static AlertDialog dialog() {
        AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Shadow that records every tagged notify call and then lets the normal shadow keep the
     * notification. The list is static and survives across tests, so a test using it clears it
     * first.
     */
    @Implements(NotificationManager.class)
    public static class Posted extends ShadowNotificationManager {
        static final List<Notification> all = new ArrayList<>();

        @Implementation
        protected void notify(String tag, int id, Notification n) {
            all.add(n);
            super.notify(tag, id, n);
        }
    }

    @Test
    @Config(shadows = Posted.class)
    public void newerVersionIsOfferedDownloadedAndInstallOffered() throws Exception {
        Posted.all.clear();
        main();
        Application app = RuntimeEnvironment.getApplication();
        AlertDialog d = dialog();
        assertEquals("有新版本安装包,是否更新APP", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ApkUpdateService.class.getName(), start.getComponent().getClassName());
        // The full apk address travels in the data extra; the file is then expected in the app's
        // external Download directory under the address's last path segment.
        assertEquals("http://school-portal.example/app/app/mobile/apk/yangpuzhixiao.apk", start.getStringExtra("data"));
        download(start);
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "yangpuzhixiao.apk");
        assertEquals(16384, apk.length());
        // The first notification recorded is the ongoing progress one, and the last is the
        // completed one, whose tap intent opens the apk for install.
        Notification progress = Posted.all.get(0), done = Posted.all.get(Posted.all.size() - 1);
        assertEquals(R.layout.notif_update_app, progress.contentView.getLayoutId());
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.layout.notify_update_app_complet, done.contentView.getLayoutId());
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/Download/yangpuzhixiao.apk"));
    }

    /** Runs the update service on the intent until it stops itself. */
    private static ApkUpdateService download(Intent start) {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) passes no flags and start id 1.
        ApkUpdateService svc = Robolectric.buildService(ApkUpdateService.class, start).create().startCommand(0, 1).get();
        // Android's part: start the downloader's own service when it asks for it.
        for (int i = 0; i < 600 && !shadowOf(svc).isStoppedBySelf(); i++) {
            AppHost.run(50);
            Intent fd = shadowOf(app).getNextStartedService();
            // Each start request from the downloader runs on a freshly built FileDownloadService
            // instance.
            if (fd != null) Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, fd).create().startCommand(0, 1);
        }
        return svc;
    }

    @Test
    public void failedUpdateDownloadTakesItsNotificationAndStops() throws Exception {
        AppHost.server();
        // Nothing is served at this address, so the download fails; the service must stop itself
        // and cancel its progress notification, leaving none.
        ApkUpdateService svc = download(new Intent().putExtra("data", "http://school-portal.example/app/app/mobile/apk/gone.apk"));
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertEquals(0, shadowOf((NotificationManager) svc.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void declinedUpdateStartsNothing() throws Exception {
        main();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining the update starts no service at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void updateServiceStopsWithoutAnHttpAddress() {
        Intent i = new Intent().putExtra("data", "ftp://school-portal.example/a.apk");
        // A non-http address makes the service stop itself straight away.
        assertTrue(shadowOf(Robolectric.buildService(ApkUpdateService.class, i).create().startCommand(0, 1).get()).isStoppedBySelf());
        // A service created without an intent and then given a null one must also stop itself
        // rather than throw.
        ApkUpdateService restarted = Robolectric.buildService(ApkUpdateService.class).create().get();
        restarted.onStartCommand(null, 0, 2); // the system restarts a sticky service with no intent
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
