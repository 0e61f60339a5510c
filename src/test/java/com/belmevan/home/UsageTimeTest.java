package com.belmevan.home;

import static org.junit.Assert.*;

import com.belmevan.AppHost;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.MainActivity;
import com.belmevan.beans.AppRunInfoBean;
import com.belmevan.sutils.AppRunInfo;
import com.framework.xutils.DbManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import portalserver.PortalServer;

/** MainActivity's lifecycle drives AppRunInfo: time per tab, stored on pause, sent and deleted on the next start. */
@RunWith(RobolectricTestRunner.class)
public class UsageTimeTest {
    @Test
    public void countsTabTimeStoresItOnPauseAndUploadsItOnNextStart() throws Exception {
        PortalServer s = AppHost.server();
        AppHost.grantAll();
        // Without this, a singleton from an earlier test would carry its counts into this one.
        freshProcess();
        HomeTest.login("1001", "3");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The counters go by wall time in whole seconds. 2.5 s on tab 0 gives at least 2.
        Thread.sleep(2500);
        // Switches to tab 3 for 2 s, giving at least 1.
        c.get().findViewById(R.id.nav3Layout).performClick();
        Thread.sleep(2000);
        // Pause writes one row for the user.
        c.pause();
        List<AppRunInfoBean> rows = Applica.getInstance().getDbManager().findAll(AppRunInfoBean.class);
        assertEquals(1, rows.size());
        AppRunInfoBean r = rows.get(0);
        // Tabs 1 and 2 were never shown, so they stay 0.
        assertEquals("1001/3 0 0", r.userId + "/" + r.userType + " " + r.tab1Time + " " + r.tab2Time);
        // A save on resume may fall between a tick's run-time and tab-time increments: one second apart.
        assertTrue(r.tab0Time + " " + r.tab3Time + " " + r.appRunTime,
                r.tab0Time >= 2 && r.tab3Time >= 1 && r.appRunTime + 1 >= r.tab0Time + r.tab3Time);
        c.stop().destroy();
        Thread.sleep(200);
        // Stop and destroy send nothing. The upload happens only on the next start.
        assertEquals(0, s.received("monitorApkPage").size());

        ActivityController<MainActivity> c2 = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.run(1500);
        // The next start sends the stored row unchanged as one JSON object in data.
        JsonObject sent = JsonParser.parseString(s.received("monitorApkPage").get(0).get("data")).getAsJsonObject();
        assertEquals("1001 " + r.tab0Time + " " + r.tab3Time + " " + r.appRunTime, sent.get("userId").getAsString() + " "
                + sent.get("tab0Time") + " " + sent.get("tab3Time") + " " + sent.get("appRunTime"));
        for (AppRunInfoBean left : Applica.getInstance().getDbManager().findAll(AppRunInfoBean.class))
            assertEquals(0, left.tab3Time); // the sent row is gone (the new start may have stored a fresh one)
        c2.pause().stop().destroy();
    }

    /** A start whose upload fails keeps the row, counts on from zero, and the next start sends it once. */
    @Test
    public void failedUploadKeepsTheRowUnchangedForTheNextStart() throws Exception {
        PortalServer s = AppHost.server();
        freshProcess();
        HomeTest.login("3001", "4");
        // No activity runs in this test, so the database is set up here before use.
        Applica.getInstance().initDbConfig();
        DbManager db = Applica.getInstance().getDbManager();
        AppRunInfoBean b = new AppRunInfoBean();
        b.userId = "3001";
        b.userType = "4";
        b.tab2Time = 7;
        // A row left by an earlier session, with 7 s on tab 2.
        db.saveOrUpdate(b);
        // The next start's upload fails.
        s.stop();
        AppRunInfo.getInstan().start();
        AppHost.run(1000);
        // Real time for at least one one-second tick.
        Thread.sleep(1200);
        AppRunInfo.getInstan().onPause();
        List<AppRunInfoBean> rows = db.findAll(AppRunInfoBean.class);
        assertEquals(1, rows.size());
        // The failed start keeps the stored 7 on tab 2, while run time grows from the new count.
        assertEquals(7, rows.get(0).tab2Time);
        assertTrue(rows.get(0).appRunTime >= 1);

        s = AppHost.server();
        AppRunInfo.getInstan().start();
        AppHost.run(1000);
        AppRunInfo.getInstan().onDestroy();
        // The next start sends the kept 7, and the table is then empty.
        assertEquals(7, JsonParser.parseString(s.received("monitorApkPage").get(0).get("data")).getAsJsonObject().get("tab2Time").getAsInt());
        assertTrue(db.findAll(AppRunInfoBean.class).isEmpty());
    }

    static void freshProcess() throws Exception {
        // Must match AppRunInfo's private static field name. A rename fails only when this runs.
        java.lang.reflect.Field one = AppRunInfo.class.getDeclaredField("appRunInfo");
        one.setAccessible(true);
        one.set(null, null); // drop the singleton that an earlier test in this JVM made
    }
}
