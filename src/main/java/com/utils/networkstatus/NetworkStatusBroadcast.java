/*
 * Once registerReceiver has run, each connectivity broadcast triggers a fresh lookup through
 * NetworkUtils, and the result goes to the listener. The receiver passes itself along so a shared
 * listener can tell receivers apart. getCurrNetworkName reads with the constructor's context,
 * while onReceive uses the context of the delivery.
 */
package com.utils.networkstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.utils.NetworkUtils;

// Connectivity receiver: tells the listener the current connection (or that there is none) on each change.
public class NetworkStatusBroadcast extends BroadcastReceiver {
    private final Context context;
    private final OnNetwordStatusListener listener;

    public NetworkStatusBroadcast(Context context, OnNetwordStatusListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void registerReceiver() {
        IntentFilter f = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // On API 33 and later, the receiver is registered as not exported, so other apps cannot
        // send it this action; system broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(this, f, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(this, f);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // With no listener, broadcasts are ignored.
        if (listener == null) return;
        NetworkInfo ni = NetworkUtils.getActiveNetwork(ctx);
        // The type passed on is the ConnectivityManager.TYPE_* value of the active network.
        if (ni != null) listener.updateStatus(this, ni, ni.getType());
        else listener.updateNotNetwork(this);
    }

    // Type name of the current connection ("WIFI", "MOBILE", ...), "" when offline.
    public String getCurrNetworkName() {
        return NetworkUtils.getNetworkTypeName(context);
    }
}
