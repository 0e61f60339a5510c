/*
 * Every method here goes through getActiveNetwork, which returns the active connection only while
 * it is connected and null otherwise. The other methods turn that null into false, "" or -1.
 */
package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Current connection state and type.
public class NetworkUtils {
    /**
     * Any exception from the ConnectivityManager lookup is caught and treated the same as being
     * offline.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected() ? ni : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean checkNetworkConnect(Context context) {
        return getActiveNetwork(context) != null;
    }

    // "WIFI", "MOBILE", ...; "" when offline.
    public static String getNetworkTypeName(Context context) {
        NetworkInfo ni = getActiveNetwork(context);
        return ni == null ? "" : ni.getTypeName();
    }

    // ConnectivityManager.TYPE_*; -1 when offline.
    public static int getNetworkTypeCode(Context context) {
        NetworkInfo ni = getActiveNetwork(context);
        return ni == null ? -1 : ni.getType();
    }
}
