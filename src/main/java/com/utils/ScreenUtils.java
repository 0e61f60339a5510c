/*
 * Static readers of the resources' DisplayMetrics, except getDpi, which asks the WindowManager for
 * the display's real height. getStatusHeight looks up the platform's status bar dimen.
 */
package com.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

// Screen sizes and densities in pixels.
public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // Full display height, system bars included.
    public static int getDpi(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager, falls back to the height from the resources' DisplayMetrics.
        if (wm == null) return getScreenHeight(context);
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenDensityDip(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getStatusHeight(Context context) {
        // Finds the platform dimen by name. An id of 0 means it was not found, and the method then
        // returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(float dp, Context context) {
        // Rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5, plus 0.5 is
        // 5.0, so 5.
        return (int) (dp * getScreenDensity(context) + 0.5f);
    }
}
