/*
 * Static Android helpers that share no state. They build confirmation dialogs with MaterialDialog
 * that report the tapped button through OnDialogListener. They also animate a window's alpha in a
 * straight line, resolve a Uri to a file path, and pass a URL to whatever app handles ACTION_VIEW.
 */
package com.belmevan.sutils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.Utils;
import com.belmevan.R;

/**
 * 基本的工具
 */
public class BaseUtil {

    //显示一个可选的dialog
    public static void showDialog(Context context, String title, String content, final OnDialogListener dialogListener){
        // A null or empty title or content is left out, and because the dialog cannot be
        // cancelled, only its two buttons close it; a null listener is ignored.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        if (!TextUtils.isEmpty(title))
            builder.title(title);
        if (!TextUtils.isEmpty(content))
            builder.content(content);
        builder.positiveText("确认")
                .negativeText("取消")
                .cancelable(false)
                .negativeColor(Color.parseColor("#505050"))
                .positiveColor(ContextCompat.getColor(Utils.getApp(), R.color.APP_ThemeRGB))
                .onPositive((dialog, which) -> {
                    if (dialogListener != null)
                        dialogListener.onDialogClick(true);
                })
                .onNegative((dialog, which) -> {
                    if (dialogListener != null)
                        dialogListener.onDialogClick(false);
                })
                .show();
    }

    /**
     * This has a single button, so the listener is only ever called with true; as the dialog
     * cannot be cancelled, that button is the only way to close it.
     */
    public static void showDialogConfirm(Context context, String title, String content, final OnDialogListener dialogListener){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        if (!TextUtils.isEmpty(title))
            builder.title(title);
        if (!TextUtils.isEmpty(content))
            builder.content(content);
        builder.positiveText("确认")
                .cancelable(false)
                .positiveColor(ContextCompat.getColor(Utils.getApp(), R.color.APP_ThemeRGB))
                .onPositive((dialog, which) -> {
                    if (dialogListener != null)
                        dialogListener.onDialogClick(true);
                })
                .show();
    }

    /**
     * 设置窗口背景透明度
     * @param activity
     * @param start
     * @param end
     */
    public static void setBackgroundAlpha(final Activity activity, float start, float end, long duration){
        // The window alpha goes from start to end over duration milliseconds; for example 1.0 to 0.5
        // over 300 dimming the window behind a popup.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start,end).setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator()); //不均匀插值器会反复变化，而我们需要的是一个变化的固定过程。
        //监听器:监听属性值的变化并做出相应的动作
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            //动作:改变亮度
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame reads the window's current attributes, changes only alpha and writes
                // them back, so all other window settings stay as they are.
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                layoutParams.alpha = (float)animation.getAnimatedValue();
                activity.getWindow().setAttributes(layoutParams);
            }
        });
        valueAnimator.start();
    }


    /**
     * Receives true for the confirm button and false for the cancel button.
     */
    public interface OnDialogListener{
        void onDialogClick(boolean isPositive);
    }

    /**
     * A Uri with no scheme or a file scheme yields its path part, a content Uri is looked up
     * through the content resolver, and any other scheme such as http returns null.
     */
    public static String getFilePathFromUri(Context context, Uri uri){
        if (uri == null){
            return null;
        }
        String filePath = null;
        String scheme = uri.getScheme();
        if (scheme == null){
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)){
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)){
            Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.ImageColumns.DATA},
                    null, null, null);
            // The query can return null, and when the result has no rows or no DATA column, the
            // path stays null; the cursor is closed either way.
            if (cursor != null){
                if (cursor.moveToFirst()){
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1){
                        filePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }
        return filePath;
    }


    /**
     * 通过系统软件下载
     */
    public static boolean downloadForIntent(Context context, final String url){
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (uri == null){
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets this start an activity from a non-Activity context such as the
            // application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(uri);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 通过系统软件下载
     */
    public static boolean downloadForIntent(Activity activity, final String url){
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (uri == null){
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(uri);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

}
