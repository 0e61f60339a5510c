/*
 * Plays the push SDK's part by broadcasting its message action to the app's own package, then
 * idling the main looper so the receiver has run before push() returns. One test shows that only
 * an extra carrying a pushData JSON string becomes a notification (id 101, a fixed channel,
 * tapping opens MainActivity). The other follows the alias and tags through setUser, MeTest.pump
 * and a simulated connection broadcast.
 */
package com.belmevan.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.belmevan.AppHost;
import com.belmevan.Applica;
import com.belmevan.activitys.main.MainActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: a custom message becomes a notification; alias and tags follow login and logout. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** What the push service does on a custom message or a connection: a broadcast to the app's receiver. */
    static void push(Intent i) {
        Application app = RuntimeEnvironment.getApplication();
        // The category and package are both the app's package name, and setPackage limits delivery
        // to this app's receiver.
        app.sendBroadcast(i.setAction(JPushInterface.ACTION_MESSAGE).addCategory(app.getPackageName()).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent message(String extra) {
        // "type" picks the kind of event; "extra" carries the raw payload string.
        return new Intent().putExtra("type", "message").putExtra("extra", extra);
    }

    @Test
    public void customMessageBecomesNotification() {
        String data = new JSONObject().fluentPut("title", "放假通知").fluentPut("content", "国庆节放假七天")
                .fluentPut("sender", "校办").fluentPut("appId", "a6").toJSONString();
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // An extra with no pushData and an extra that is not JSON must both leave the notification
        // manager empty.
        push(message("{\"title\":\"x\"}"));
        push(message("not json"));
        assertEquals(0, shadowOf(nm).size());
        // pushData is itself a JSON string nested inside the extra's JSON, not a nested object.
        push(message(new JSONObject().fluentPut("pushData", data).toJSONString()));
        Notification n = shadowOf(nm).getNotification(101);
        assertEquals("com.cjvc.yz", n.getChannelId());
        assertEquals("放假通知", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("国庆节放假七天", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, open.getFlags());
    }

    @Test
    public void aliasAndTagsFollowTheUser() {
        AppHost.run(100); // the app's start: its own connection, nobody signed in
        Applica app = Applica.getInstance();
        app.setUser(MeTest.user("2001", "2"));
        // After idling, the alias is set at once but the tags are still empty; they only appear
        // after MeTest.pump(2300), so tags are applied later than the alias.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2001", JPushInterface.getAlias());
        assertTrue(JPushInterface.getTags().isEmpty());
        MeTest.pump(2300);
        assertEquals("[2001]", JPushInterface.getTags().toString());
        // Signing out clears both the alias and the tags with no idle or pump in between.
        app.setUser(null);
        assertNull(JPushInterface.getAlias());
        assertTrue(JPushInterface.getTags().isEmpty());
        // A new connection registers whoever is signed in then, at once.
        app.setUser(MeTest.user("3001", "4"));
        // A connected event sets the alias and tags at once, with no pump needed; the trailing
        // pump only drains any tag call still scheduled.
        push(new Intent().putExtra("type", "connected").putExtra("connected", true));
        assertEquals("3001", JPushInterface.getAlias());
        assertEquals("[3001]", JPushInterface.getTags().toString());
        MeTest.pump(2300);
    }
}
