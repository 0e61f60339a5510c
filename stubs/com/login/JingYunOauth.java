// Stand-in for the JingYun sign-in SDK (com.login, not served here): signs in the user whose JSON the system property jingyun.user gives.
package com.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

public class JingYunOauth {
    public static final String USER_PROPERTY = "jingyun.user";
    private static String appKey;
    private OnOauthCallListener listener;

    public static void init(String key) {
        appKey = key;
    }

    public void setOnOauthListener(OnOauthCallListener l) {
        listener = l;
    }

    /** The property holds the user JSON itself, or the path of a file holding it. */
    public void login(Context context, boolean force) {
        String json = read(System.getProperty(USER_PROPERTY));
        if (TextUtils.isEmpty(json)) {
            Log.w("JingYunOauth", "no user set in " + USER_PROPERTY + ": nobody signed in");
            return;
        }
        OnOauthCallListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onOauthCall(json));
    }

    private static String read(String v) {
        if (v == null || v.trim().startsWith("{") || !new File(v).isFile()) return v;
        try (InputStream in = new FileInputStream(v)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
