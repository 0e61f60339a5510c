/*
 * The version getters read this package's PackageInfo and return 0 or "" when the lookup fails.
 * checkNetwork just delegates to NetworkUtils, and getDownSeep turns a size in a given unit into
 * text with the largest fitting unit.
 */
package com.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Locale;

// App version, network check and size formatting.
public class OutherUtils {
    // Unit of the value given to getDownSeep.
    public enum DW_X {
        /**
         * Each constant holds its size in bytes; for example, DW_KB is 1024.
         */
        DW_bit(1L), DW_KB(1L << 10), DW_MB(1L << 20), DW_GB(1L << 30);
        final long bytes;

        DW_X(long bytes) {
            this.bytes = bytes;
        }
    }

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static boolean checkNetwork(Context context) {
        return NetworkUtils.checkNetworkConnect(context);
    }

    private static PackageInfo info(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return info(context).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            String n = info(context).versionName;
            return n == null ? "" : n;
        } catch (Exception e) {
            return "";
        }
    }

    // Formats value (in unit dw) with the largest fitting unit and `digits` decimals: (0, 1536, DW_bit) -> "2KB", (1, 1536, DW_bit) -> "1.5KB".
    public static String getDownSeep(int digits, long value, DW_X dw) {
        // Converts the value to bytes as a double, so large products do not overflow a long. For
        // example, 3 DW_MB is 3145728.
        double v = (double) value * dw.bytes;
        int u = 0;
        // Divides by 1024 until the value is below 1024, stopping at TB. 3145728 becomes 3072,
        // then 3, which gives "3MB" with 0 digits. Values beyond TB stay in TB as larger numbers,
        // and negative digits count as 0.
        while (v >= 1024 && u < UNITS.length - 1) {
            v /= 1024;
            u++;
        }
        return String.format(Locale.US, "%." + Math.max(digits, 0) + "f", v) + UNITS[u];
    }
}
