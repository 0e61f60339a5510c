// Stand-in for JPush's JPushInterface (cn.jpush.android, whose client SDK no registry serves): keeps alias and tags locally.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    private static boolean debug, initialized;
    private static String alias, registrationId;
    private static final Set<String> tags = new LinkedHashSet<>();

    public static void setDebugMode(boolean on) { debug = on; }

    public static synchronized void init(Context context) {
        initialized = true;
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        registrationId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + id).getBytes()).toString().replace("-", "").substring(0, 19);
        send(context, intent("register").putExtra("registration_id", registrationId));
        send(context, intent("connected").putExtra("connected", true));
    }

    public static boolean getConnectionState(Context context) { return initialized; }

    public static String getRegistrationID(Context context) { return initialized ? registrationId : ""; }

    public static synchronized void setAlias(Context context, int sequence, String a) {
        alias = a;
        send(context, result("alias", sequence));
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
        send(context, result("alias", sequence));
    }

    public static synchronized void setTags(Context context, int sequence, Set<String> t) {
        tags.clear();
        if (t != null) tags.addAll(t);
        send(context, result("tags", sequence));
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        tags.clear();
        send(context, result("tags", sequence));
    }

    public static synchronized String getAlias() { return alias; }

    public static synchronized Set<String> getTags() { return Collections.unmodifiableSet(new LinkedHashSet<>(tags)); }

    private static Intent intent(String type) {
        return new Intent(ACTION_MESSAGE).putExtra("type", type);
    }

    private static Intent result(String type, int sequence) {
        return intent(type).putExtra("sequence", sequence).putExtra("alias", alias)
                .putStringArrayListExtra("tags", new ArrayList<>(tags));
    }

    private static void send(Context context, Intent i) {
        String pkg = context.getPackageName();
        context.sendBroadcast(i.addCategory(pkg).setPackage(pkg));
    }
}
