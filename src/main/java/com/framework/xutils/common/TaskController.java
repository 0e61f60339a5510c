// Runs work on a background pool or on the main looper.
package com.framework.xutils.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskController {
    /**
     * Cached pool: idle threads are reused and new ones are created as needed; daemon threads do
     * not keep the process alive.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-task");
        t.setDaemon(true);
        return t;
    });

    public void run(Runnable r) {
        pool.execute(r);
    }

    public void post(Runnable r) {
        // Runs r later on the main thread, whichever thread calls post.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
