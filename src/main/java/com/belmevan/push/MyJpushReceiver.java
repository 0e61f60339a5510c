/*
 * Receives JPush callbacks and logs notification and registration events. Custom messages become a
 * local notification, and on connection the push alias and tags are bound to, or cleared from, the
 * logged-in user. A custom message's extra must be JSON holding a pushData string that is itself
 * JSON; its title and content feed buildCustomNotification, whose notification opens MainActivity
 * when tapped. The int constants serve as JPush sequence numbers for alias and tag requests, whose
 * results arrive, and are only logged, in the operator-result callbacks.
 */
package com.belmevan.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSONObject;
import com.framework.xutils.common.util.LogUtil;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.MainActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * 自定义信息接收类
 */

public class MyJpushReceiver extends JPushMessageReceiver {
    private static final String TAG = "MyJpushReceiver";
    private static final int DELETE_ALIAS = 0;
    private static final int DELETE_TAG = 1;
    private static final int REGISTER_ALIAS = 2;
    private static final int REGISTER_TAG = 3;
    /**
     * Channel id given to the builder; on Android 8 and later a notification shows only if a
     * channel with this id has been registered.
     */
    private static final String NOTIFICATION_CHANNEL = "com.cjvc.yz";


    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        LogUtil.e(TAG, "onNotifyMessageOpened() NotificationMessage: " + message.toString());
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        LogUtil.e(TAG, "onNotifyMessageArrived() NotificationMessage: " + message.toString());
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        LogUtil.e(TAG, "onNotifyMessageDismiss() NotificationMessage: " + message.toString());
    }

    /**
     * 自定义消息
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);

        // Each missing step (no message, empty extra, no pushData key, empty or empty-object
        // pushData) ends the method without a notification.
        if (customMessage == null)
            return;
        LogUtil.e(TAG, "onMessage:" + customMessage.toString());
        String mExtra = customMessage.extra;
        if (TextUtils.isEmpty(mExtra))
            return;
        try {
            // parseObject throws on malformed JSON; the empty catch below swallows it, so a bad
            // payload produces neither a notification nor a log line.
            JSONObject mObject = JSONObject.parseObject(mExtra);

            if (mObject == null)
                return;
            if (!mObject.containsKey("pushData"))
                return;
            String pushData = mObject.getString("pushData");

            if (TextUtils.isEmpty(pushData))
                return;

            // pushData holds JSON as a string inside extra, so it is parsed a second time; a
            // missing title or content reads as null.
            JSONObject jsonObject = JSONObject.parseObject(pushData);
            if (jsonObject == null || jsonObject.isEmpty())
                return;

            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            String sender = jsonObject.getString("sender");
            String appId = jsonObject.getString("appId");
            String recipient = jsonObject.getString("recipient");
            String appUrl = jsonObject.getString("appUrl");

            NotificationManager nm = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (nm == null) {
                return;
            }
            // The fixed id 101 makes each new message replace the one already shown rather than
            // stack beside it.
            nm.notify(101, buildCustomNotification(context, title, content));
        } catch (Exception e) {

        }


    }

    @Override
    public void onRegister(Context context, String registerId) {
        LogUtil.e(TAG, "onRegister() registerId: " + registerId);
    }

    @Override
    public void onConnected(Context context, boolean result) {
        LogUtil.e(TAG, "onConnected() result: " + result + " registerId: " + JPushInterface.getRegistrationID(context));
        // Alias and tags change only when the connection succeeded; a false result leaves them as
        // they were.
        if (result) {
            String user_id = Applica.getInstance().getLoginUserId();
            // With no logged-in user the device drops its alias and all tags, so pushes aimed at a
            // user stop reaching it.
            if (TextUtils.isEmpty(user_id)) {
                /** 不推送该用户 */
                JPushInterface.deleteAlias(context, DELETE_ALIAS);
                JPushInterface.cleanTags(context, DELETE_TAG);
            } else {
                /** 推送给该用户 */
                Set<String> tags = new HashSet<>();
                tags.add(user_id);
                // The user id becomes both the only tag and the alias.
                JPushInterface.setTags(context, REGISTER_TAG, tags);
                JPushInterface.setAlias(context, REGISTER_ALIAS, user_id);
            }
        }
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.e(TAG, "onAliasOperatorResult() JPushMessage: " + jPushMessage.toString());
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.e(TAG, "onTagOperatorResult() JPushMessage: " + jPushMessage.toString());
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.e(TAG, "onCheckTagOperatorResult() JPushMessage: " + jPushMessage.toString());
    }

    private Notification buildCustomNotification(Context context, String title, String content) {

        Intent mIntent = new Intent(context, MainActivity.class);
        // NEW_TASK lets the activity start from this non-activity context, and CLEAR_TOP drops
        // anything above an existing MainActivity so the tap returns to it.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 1, so the
        // newest intent is the one delivered.
        PendingIntent mStartActivity = PendingIntent.getActivity(context, 1, new Intent(mIntent),
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.BigTextStyle style =
                new NotificationCompat.BigTextStyle();

        // The big-text style shows the full content when the notification is expanded; the
        // collapsed view shows the plain content text.
        style.bigText(content)
                .setBigContentTitle(title);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL);
        // Auto-cancel removes the notification once it is tapped, and local-only keeps it off
        // bridged devices such as wearables.
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(mStartActivity)
                .setWhen(System.currentTimeMillis())
                .setChannelId(NOTIFICATION_CHANNEL)
                .setLocalOnly(true)
                .setOngoing(false)
                .setStyle(style)
                .setAutoCancel(true);
        return builder.build();
    }
}
