/*
 * Each connectivity broadcast calls exactly one method: updateStatus when connected,
 * updateNotNetwork otherwise.
 */
package com.utils.networkstatus;

import android.net.NetworkInfo;

// Callbacks of NetworkStatusBroadcast.
public interface OnNetwordStatusListener {
    void updateStatus(NetworkStatusBroadcast broadcast, NetworkInfo info, int type);

    void updateNotNetwork(NetworkStatusBroadcast broadcast);
}
