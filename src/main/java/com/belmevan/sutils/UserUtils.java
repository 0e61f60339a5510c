/*
 * Loads a user's avatar into an ImageView with Glide, from the URL that API.getUserHeader builds
 * for a user id. The Context overload takes the logged-in user id from the application and passes
 * it to the ImageView overload.
 */
package com.belmevan.sutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belmevan.Applica;
import com.belmevan.configs.API;

public class UserUtils {

    /**
     * 头像
     * @param context
     * @param imageView
     */
    public static void getUserImg(Context context, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        // If the application is not an Applica, nothing is loaded.
        if (context.getApplicationContext() instanceof Applica) {
            String userId = ((Applica) context.getApplicationContext()).getLoginUserId();
            getUserImg(imageView, userId);
        }
    }


    public static void getUserImg(ImageView imageView,String userId) {
        if (imageView == null) {
            return;
        }
        try {
            API.getUserHeader userHeader = new API.getUserHeader(null);
            String imgUrl = userHeader.getUrl(userId);
            // Glide.with(imageView) ties the request to the view's lifecycle, and any exception is
            // swallowed, leaving the view unchanged.
            Glide.with(imageView).load(imgUrl).into(imageView);
        } catch (Exception e) {
        }
    }
}
