// Tag/message logging to android.util.Log, on while x.Ext.setDebug(true).
package com.framework.xutils.common.util;

import android.util.Log;

import com.framework.xutils.x;

/**
 * Each call checks x.isDebug() first, so output follows the current flag; String.valueOf passes a
 * null message on as the text null.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        if (x.isDebug()) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (x.isDebug()) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (x.isDebug()) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (x.isDebug()) Log.e(tag, String.valueOf(msg), tr);
    }
}
