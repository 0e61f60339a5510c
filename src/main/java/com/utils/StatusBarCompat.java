/*
 * Both methods change only the given activity's window. translucentStatusBar lays the content out
 * under the bar and then calls setStatusBarColor with transparent.
 */
package com.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

// Status bar colour and the transparent (content under the bar) mode.
public class StatusBarCompat {
    public static void setStatusBarColor(Activity activity, int color) {
        Window w = activity.getWindow();
        // The platform honours setStatusBarColor only when the window draws the system bar
        // backgrounds and the translucent status flag is not set. That is why the flag is cleared
        // here and the other added.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(color);
    }

    public static void translucentStatusBar(Activity activity) {
        Window w = activity.getWindow();
        View decor = w.getDecorView();
        // Adds these flags with OR, so system UI flags already on the decor view stay set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColor(activity, Color.TRANSPARENT);
    }
}
