package com.allavex.handler;

import android.os.Handler;
import android.os.Looper;

// Application-wide handler on the main looper.
public class MyHandler extends Handler {
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread creates it.
     */
    public MyHandler() {
        super(Looper.getMainLooper());
    }
}
