/*
 * Lets page fragments receive network status events forwarded by MainActivity.
 */
package com.belmevan.activitys.main;

import com.utils.networkstatus.NetworkStatusBroadcast;

//　用于判断网络状况
public interface INetwrodStatus {
    void updateNetwordStatus(NetworkStatusBroadcast status);
}
