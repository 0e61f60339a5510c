/*
 * Static helpers that hand cache deletion and the cache-directory size query to AppConfig;
 * SetingFragment calls both.
 */
package com.belmevan.activitys.main.fragments.navtab3.fragments;

import com.allavex.baseinterface.IBaseActivity;
import com.allavex.config.AppConfig;

public class DeleteCache {
    public static void delCache(IBaseActivity mainActivity) {
        AppConfig.deleteCache();
    }

    public static long getDirSize(IBaseActivity mainActivity) {
        return AppConfig.getCacheDirSize();
    }
}
