/*
 * Declares each server call as a nested BaseAPI subclass whose BHttp annotation gives the request
 * path and the ordered parameter names. Each constructor forwards its value array, so BaseAPI
 * reads the annotation of the concrete subclass, builds the URL and checks the array length
 * against the names. Relative paths are appended to BASE_URL, and absolute ones are used as given.
 * Callers supply values in the order listed in paramsName, then call sendRequestPost or
 * sendRequestGet.
 */
package com.belmevan.configs;

import android.net.Uri;
import android.util.Base64;

public class API
{
    public static final String BASE_URL = "http://school-portal.example/app/app/mobile/";

    public static final String URL_GET_APK = BASE_URL + "apkUpdate/getApkInfo";
    /**
     * BASE_URL minus its last character, the trailing slash; the field is not final, so it can be
     * reassigned.
     */
    public static String BASE_URL_NOT_END=BASE_URL.substring(0, BASE_URL.length()-1);
    /**
     * Banner_URL equals BASE_URL, so the banner path below is already absolute and BaseAPI uses it
     * without adding the prefix a second time.
     */
    public static final String Banner_URL = BASE_URL;

    /**
     * 获取banner
     */
    @BHttp(paramsName = { }, path = Banner_URL + "carouselInterface")
    public static class getBanner extends BaseAPI<String>
    {
        // paramsName is empty, so paramsValue must be null or a zero-length array, or BaseAPI
        // throws.
        public getBanner(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }
    /**
     * 获取IP地址
     */
    @BHttp(paramsName = {}, path = "http://ip.chinaz.com/getip.aspx")
    public static class getIP2Address extends BaseAPI<String> {

        // The path is absolute, so this request goes to that host instead of BASE_URL, and it
        // sends no parameters.
        public getIP2Address(Object[] paramsValue) {
            super(paramsValue);
        }
    }

    /**
     * 获取应用
     */
    @BHttp(paramsName = { "limit", "offset", "groupId", "userId", "userType" }, path = "getApp")
    public static class getApp extends BaseAPI<String>
    {
        // Values must come in the order limit, offset, groupId, userId, userType; five names
        // require a five-element array.
        public getApp(Object[] paramsValue)
        {
            super(paramsValue);
        }
}
    /**
     * 获取应用
     */
    @BHttp(paramsName = {}, path = "getGroupApp")
    public static class getGroupApp extends BaseAPI<String>
    {
        public getGroupApp(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }

    /*获取我下载的应用*/
    @BHttp(paramsName = {"limit" ,"offset", "userId"}, path = "getMyApp")
    public static class getMyApp extends BaseAPI<String>
    {
        // Values are limit, offset and userId, in that order.
        public getMyApp(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }

    /*获取新闻类别*/
    @BHttp(paramsName = {"userId", "userType"}, path = "gg03/getNewsClass")
    public static class getNewsClass extends BaseAPI<String>
    {
        public getNewsClass(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }

    /*获取新闻列表*/
    @BHttp(paramsName = {"limit" ,"offset", "groupId"}, path = "gg03/getNews")
    public static class getNews extends BaseAPI<String>
    {
        // limit, offset and groupId must be given in this order.
        public getNews(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }

    /* 获取登录用户详情*/
    @BHttp(paramsName = {"userId" ,"userType"}, path = "gg05/getUserInfo")
    public static class getUserInfo extends BaseAPI<String>
    {
        public getUserInfo(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }

    /* 获取用户头像*/
    @BHttp(paramsName = {"userId"}, path = "getUserZp")
    public static class getUserHeader extends BaseAPI<String>
    {

        public getUserHeader(Object[] paramsValue) {
            super(paramsValue);
        }

        // Builds a GET address by hand instead of through RequestParams: the ID gets a uid_
        // prefix, is Base64-encoded without line breaks, then URL-escaped. For userId 42, uid_42
        // becomes dWlkXzQy, which is appended after ?userId=.
        public String getUrl(String userId) {

           StringBuffer sb=new StringBuffer(url+"?userId=");
            // Uri.encode escapes any +, / or = that Base64 produces, so they survive in the query
            // string.
            sb.append(Uri.encode(Base64.encodeToString(("uid_"+userId).getBytes(), Base64.NO_WRAP)));

            return sb.toString();
        }
    }

    /*获取推送消息*/
    @BHttp(paramsName = {"limit" ,"offset", "userId"}, path = "getMyPush")
    public static class getMyPush extends BaseAPI<String>
    {
        public getMyPush(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }

    //添加我的应用
    @BHttp(paramsName = {"userId" ,"appId"}, path = "addApp")
    public static class addApp extends BaseAPI<String>
    {
        // Values are userId then appId; removeApp below takes the same pair.
        public addApp(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }
    //删除我的应用
    @BHttp(paramsName = {"userId" ,"appId"}, path = "removeApp")
    public static class removeApp extends BaseAPI<String>
    {
        public removeApp(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }

    //获取设置开关
    @BHttp(paramsName = {"userId"}, path = "getSettingPush")
    public static class getSettingPush extends BaseAPI<String>
    {
        /**
         * 1：获取推送开关
         */
        public final static int PUST_TYPE = 1;
        /**
         * 2：获取声与震动开关
         */
        public final static int SW_TYPE = 2;
        // Expects a one-element array holding the user ID.
        public getSettingPush(Object[] paramsValue){
            super(paramsValue);
        }
    }
    //设置开关
    @BHttp(paramsName = {"userId","type","state"}, path = "setting")
    public static class setting extends BaseAPI<String>
    {
        /**
         * 1：修改推送开关
         */
        public final static int PUST_TYPE = 1;
        /**
         * 2：修改声与震动开关
         */
        public final static int SW_TYPE = 2;
        // Expects userId, type and state in that order; the class constants give 1 for the push
        // switch and 2 for sound and vibration, as their comments note.
        public setting(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }
    /**
     * 获取群组的接口
     */
    @BHttp(paramsName = {"userId" ,"userType"}, path = "gg13/getGroupInfo")
    public static class getGroupInfo extends BaseAPI<String>
    {
        public getGroupInfo(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }

    /**
     * 获取最新访问令牌
     */
    @BHttp(paramsName = { "userId", "userName" }, path = "gettoken")
    public static class gettoken extends BaseAPI<String>
    {
        // Values are userId then userName.
        public gettoken(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }


    /*删除我的消息*/
    @BHttp(paramsName = { "userId", "msgId" }, path = "removeMyPush")
    public static class removeMyPush extends BaseAPI<String>
    {
        // Values are userId then msgId.
        public removeMyPush(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }
    /**
     * 获取用户任务列表
     */
    @BHttp(paramsName = { "userId", "userType" }, path = "getWorkInfo")
    public static class getWorkInfo extends BaseAPI<String>
    {
        public getWorkInfo(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }
    /**
     * 门户模块统计
     * 客户端定时上传手机的 桌面信息
     */
    @BHttp(paramsName = { "data" }, path = "updateDesktop")
    public static class updateDesktop extends BaseAPI<String>
    {
        // Sends one value under the name data.
        public updateDesktop(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }

    /*获取登录用户昵称*/

    @BHttp(paramsName = "userId", path = "gg05/getUserName")
    public static class getUserName extends BaseAPI<String>
    {

        /**
         * Java accepts the single string in paramsName as a one-element array, so this call takes
         * exactly one value.
         */
        public getUserName(Object[] paramsValue) {
            super(paramsValue);
        }
    }


    /*返回用户(用户id，用户类型，用户访问的应用，用户访问时间)（用于app统计产生记录）*/

    @BHttp(paramsName = {"userId", "userType", "appId", "os", "time"}, path = "monitorApp")
    public static class monitorApp extends BaseAPI<String> {
        // Five values, in order userId, userType, appId, os, time, as declared in the annotation.
        public monitorApp(Object[] paramsValue) {
            super(paramsValue);
        }
    }

    /**
     * 门户模块信息推送统计
     */
    @BHttp(paramsName = { "data" }, path = "monitorApkPage")
    public static class sendCountInfo extends BaseAPI<String>
    {
        // The class name differs from its monitorApkPage path; one value is sent under data.
        public sendCountInfo(Object[] paramsValue)
        {
            super(paramsValue);
        }
    }

    /*收集日志，设备信息*/
    @BHttp(paramsName = {"data"}, path = "collectingEquipmentInfo")
    public static class collectingEquipmentInfo extends BaseAPI<String> {

        public collectingEquipmentInfo(Object[] paramsValue) {
            super(paramsValue);
        }
    }

    /**
     * Calls isPermission; unlike the others, the constructor takes three named strings and builds
     * the array itself, so its length always matches the three names.
     */
    @BHttp(paramsName = { "userId", "userType" , "appId" }, path = "isPermission")
    public static class appCanRuning extends BaseAPI<String>
    {
        public appCanRuning(String userId, String userType, String appId)
        {
            super(new String[] { userId, userType, appId });
        }
    }
}
