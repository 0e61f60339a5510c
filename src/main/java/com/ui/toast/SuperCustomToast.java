// One app-wide toast showing a TextView on a chosen background.
package com.ui.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class SuperCustomToast {
    /**
     * Created once from the first context passed in; the context argument of later getInstance
     * calls is ignored.
     */
    private static SuperCustomToast instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int background;
    private Toast toast;

    /**
     * Keeps the application context whenever one exists, so the long-lived singleton does not hold
     * on to an activity.
     */
    private SuperCustomToast(Context c) { context = c.getApplicationContext() != null ? c.getApplicationContext() : c; }

    public static synchronized SuperCustomToast getInstance(Context c) {
        if (instance == null) instance = new SuperCustomToast(c);
        return instance;
    }

    public void setDefaultBackgroundResource(int res) { background = res; }

    public void show(String msg, int ms) {
        // A call from any other thread re-posts itself to the main-thread handler and returns, so
        // all toast work happens on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> show(msg, ms));
            return;
        }
        // Cancels the previous toast, so a new message replaces it instead of waiting behind it in
        // the queue.
        if (toast != null) toast.cancel();
        TextView t = new TextView(context);
        float dp = context.getResources().getDisplayMetrics().density;
        t.setText(msg);
        t.setTextSize(15);
        t.setTextColor(0xFFFFFFFF);
        t.setGravity(Gravity.CENTER);
        if (background != 0) t.setBackgroundResource(background);
        else t.setBackgroundColor(0xCC333333);
        t.setPadding((int) (16 * dp), (int) (10 * dp), (int) (16 * dp), (int) (10 * dp));
        toast = new Toast(context);
        toast.setView(t);
        // Only two durations exist. For example, 3000 ms maps to LENGTH_LONG, while 2500 and
        // anything below map to LENGTH_SHORT.
        toast.setDuration(ms > 2500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
