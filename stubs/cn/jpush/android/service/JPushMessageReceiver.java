// Stand-in for JPush's JPushMessageReceiver (cn.jpush.android, whose client SDK no registry serves): turns push broadcasts into callbacks.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/** Extra "type": message (default), notification_arrived/_opened/_dismissed, register, connected, alias, tags, check_tag. */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i) {
        String type = i.getStringExtra("type");
        switch (type == null ? "message" : type) {
            case "message":
                CustomMessage m = new CustomMessage();
                m.messageId = i.getStringExtra("msg_id");
                m.title = i.getStringExtra("title");
                m.message = i.getStringExtra("message");
                m.contentType = i.getStringExtra("content_type");
                m.extra = i.getStringExtra("extra");
                onMessage(context, m);
                break;
            case "notification_arrived":
                onNotifyMessageArrived(context, notification(i));
                break;
            case "notification_opened":
                onNotifyMessageOpened(context, notification(i));
                break;
            case "notification_dismissed":
                onNotifyMessageDismiss(context, notification(i));
                break;
            case "register":
                onRegister(context, i.getStringExtra("registration_id"));
                break;
            case "connected":
                onConnected(context, i.getBooleanExtra("connected", false));
                break;
            case "alias":
                onAliasOperatorResult(context, result(i));
                break;
            case "tags":
                onTagOperatorResult(context, result(i));
                break;
            case "check_tag":
                onCheckTagOperatorResult(context, result(i));
                break;
        }
    }

    private static NotificationMessage notification(Intent i) {
        NotificationMessage n = new NotificationMessage();
        n.msgId = i.getStringExtra("msg_id");
        n.notificationId = i.getIntExtra("notification_id", 0);
        n.notificationTitle = i.getStringExtra("title");
        n.notificationContent = i.getStringExtra("content");
        n.notificationExtras = i.getStringExtra("extra");
        return n;
    }

    private static JPushMessage result(Intent i) {
        JPushMessage r = new JPushMessage();
        r.sequence = i.getIntExtra("sequence", 0);
        r.errorCode = i.getIntExtra("error_code", 0);
        r.alias = i.getStringExtra("alias");
        ArrayList<String> t = i.getStringArrayListExtra("tags");
        r.tags = t == null ? null : new LinkedHashSet<>(t);
        return r;
    }

    public void onMessage(Context context, CustomMessage message) {}

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {}

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {}

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {}

    public void onRegister(Context context, String registrationId) {}

    public void onConnected(Context context, boolean connected) {}

    public void onAliasOperatorResult(Context context, JPushMessage message) {}

    public void onTagOperatorResult(Context context, JPushMessage message) {}

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {}
}
