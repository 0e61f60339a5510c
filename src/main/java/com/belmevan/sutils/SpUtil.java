/*
 * Static helpers over the app's default SharedPreferences. init must run before any other method,
 * because prefs stays null until then. They store the night-mode flag, the logged-in user as JSON,
 * the last login update time, the saved version code, and a face-login copy of the last non-null
 * user. Clearing the user leaves that face-login copy in place, so the face-login getters can
 * still return the last account.
 */
package com.belmevan.sutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.beans.UserBean;
import com.utils.OutherUtils;
import com.belmevan.sbase.SBaseActivity;

public class SpUtil {
    static SharedPreferences prefs;
    private static final String TAG = "SpUtil";

    public static final String isNightKey = "isNight";
    public static final String userKey = "user";

    public static final String currentVersion = "curVersion";
    public static final String APP_START_COUNT = "appStartCount";

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    //    get set night boolean value
    public static boolean isNight() {
        // Night mode is on until it has been set.
        return prefs.getBoolean(isNightKey, true);
    }

    public static void setNight(Context context, boolean isNight) {
        // commit writes before reload, so the reloaded activity reads the new value.
        prefs.edit().putBoolean(isNightKey, isNight).commit();
        if (context instanceof SBaseActivity) {
            ((SBaseActivity) context).reload();
        }
    }

    //    get set user
    public static void setUser(UserBean.UserInfo user) {
        if (user == null) {
            // An empty string is stored, which getUser reads back as null; the face-login copy is
            // left unchanged.
            prefs.edit().putString(userKey, "").commit();
        } else {
            prefs.edit().putString(userKey, ModelUtils.beanToJson(user)).commit();
            saveFaceUser(user);
        }
    }

    public static UserBean.UserInfo getUser() {
        String str = prefs.getString(userKey, "");
        if (TextUtils.isEmpty(str)) {
            return null;
        } else {
            return ModelUtils.json2Bean(str, UserBean.UserInfo.class);
        }
    }

    /**
     * 上次更新用户信息的时间
     */
    public static void setLoginUpdateTime(long updateTime) {
        // apply saves in the background, while the user and version setters use commit, which
        // writes before returning.
        prefs.edit().putLong(SP_KEY_LAST_LOGIN_UPDATE_TIME, updateTime).apply();
    }

    public static long getLoginUpdateTime() {
        return prefs.getLong(SP_KEY_LAST_LOGIN_UPDATE_TIME, 0);
    }

    private static final String SP_KEY_FACE_USER = "s=_key_face_user";

    private static final String SP_KEY_LAST_LOGIN_UPDATE_TIME = "sp_key_last_login_update_time";

    private static final String SP_KEY_FACE_LOGIN_USER_ID = "sp_key_face_login_user_id";
    private static final String SP_KEY_FACE_LOGIN_USER_TYPE = "sp_key_face_login_user_type";

    //存储人脸登录用户
    private static void saveFaceUser(UserBean.UserInfo userInfo) {
        String json = ModelUtils.beanToJson(userInfo);
        prefs.edit().putString(SP_KEY_FACE_USER, json).apply();
    }

    public static UserBean.UserInfo getFaceUser() {
        // Returns null when nothing was stored, because json2Bean returns null for the empty
        // default.
        return ModelUtils.json2Bean(prefs.getString(SP_KEY_FACE_USER, ""), UserBean.UserInfo.class);
    }

    //获取人脸登录用户的id
    public static String getFaceLoginUserId() {
        // Returns "" instead of null when nothing was stored, the JSON does not parse or the user
        // has no id.
        String str = prefs.getString(SP_KEY_FACE_USER, "");
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            UserBean.UserInfo userInfo = ModelUtils.json2Bean(str, UserBean.UserInfo.class);
            if (userInfo != null && userInfo.userId != null) {
                return userInfo.userId;
            }
            return "";
        }
    }

    public static String getFaceLoginUserType() {
        String str = prefs.getString(SP_KEY_FACE_USER, "");
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            UserBean.UserInfo userInfo = ModelUtils.json2Bean(str, UserBean.UserInfo.class);
            // Reads employeeType as the user type, and returns "" in every case where it is
            // missing.
            if (userInfo != null && userInfo.employeeType != null) {
                return userInfo.employeeType;
            }
        }
        return "";
    }


    //判断当前版本号是否比保存的版本号新
    public static boolean getSaveVersion(Context context) {
        // A missing key reads as 0, so any positive version code counts as newer on first run; for
        // example, a saved 12 with 13 installed gives true.
        int saveVersion = prefs.getInt(currentVersion, 0);
        return OutherUtils.getVersionCode(context) > saveVersion;
    }

    public static void setSaveVersion(Context context) {
        // Once this runs, getSaveVersion returns false until a higher version code is installed.
        int saveVersion = OutherUtils.getVersionCode(context);
        prefs.edit().putInt(currentVersion, saveVersion).commit();
    }

}
