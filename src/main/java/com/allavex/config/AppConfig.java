/*
 * Holds static paths set up once by init. init stores the application context, creates a db
 * directory under the internal files directory and publishes its absolute path in APP_DATA_PATH.
 * The cache helpers walk the internal and external cache directories, summing file sizes or
 * deleting everything inside them.
 */
package com.allavex.config;

import android.content.Context;

import java.io.File;

// App paths (database directory) and the cache directories' size and clearing.
public class AppConfig {
    public static String APP_DATA_PATH;
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        File db = new File(context.getFilesDir(), "db");
        db.mkdirs();
        APP_DATA_PATH = db.getAbsolutePath();
    }

    private static File[] cacheDirs() {
        // Before init the context is null, so the size is 0 and deleting does nothing.
        if (context == null) return new File[0];
        // getExternalCacheDir can return null when external storage is unavailable; both callers
        // skip a null entry.
        return new File[]{context.getCacheDir(), context.getExternalCacheDir()};
    }

    // Deletes the contents of the internal and external cache directories (the directories stay).
    public static void deleteCache() {
        for (File d : cacheDirs()) {
            File[] fs = d == null ? null : d.listFiles();
            if (fs != null) for (File f : fs) delete(f);
        }
    }

    public static long getCacheDirSize() {
        long size = 0;
        for (File d : cacheDirs()) size += size(d);
        return size;
    }

    /**
     * Removes children first because File.delete fails on a non-empty directory.
     */
    private static void delete(File f) {
        File[] fs = f.listFiles();
        if (fs != null) for (File c : fs) delete(c);
        f.delete();
    }

    private static long size(File f) {
        if (f == null || !f.exists()) return 0;
        if (f.isFile()) return f.length();
        long s = 0;
        File[] fs = f.listFiles();
        if (fs != null) for (File c : fs) s += size(c);
        return s;
    }
}
