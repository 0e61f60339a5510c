/*
 * Turns an app-version reply into an ApkInfo holding the version number, the version name and the
 * full download URL.
 */
package com.belmevan.beans;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class ApkInfo {
    public int versionCode;
    public String versionName;
    public String apkUrl;
    public String introduction;

    /**
     * json为系统返回Post全部对象
     */
    public static ApkInfo getApkInfo(String baseUrl, String json) {
        // Empty text, a false result or a missing data object each yield a blank ApkInfo with
        // versionCode 0, so the method never returns null.
        if (TextUtils.isEmpty(json)) {
            return new ApkInfo();
        }
        JSONObject jsonObject = JSONObject.parseObject(json);
        boolean result = jsonObject.getBooleanValue("result");
        if (!result) return new ApkInfo();
        if (!jsonObject.containsKey("data")) {
            return new ApkInfo();
        }
        jsonObject = jsonObject.getJSONObject("data");
        if (jsonObject == null) {
            return new ApkInfo();
        }
        ApkInfo apkInfo = new ApkInfo();
        // The URL is built by plain concatenation: base B and url x.apk give Bx.apk, so any
        // separator must come from one of the two.
        apkInfo.apkUrl = baseUrl + jsonObject.getString("url");
        apkInfo.introduction = "";
        apkInfo.versionCode = jsonObject.getIntValue("versionCode");
        apkInfo.versionName = jsonObject.getString("versionName");
        return apkInfo;
    }

    @Override
    public String toString() {
        return "versionCode：" + versionCode + " versionName：" + versionName + " apkUrl：" + apkUrl;
    }
}
