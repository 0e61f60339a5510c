/*
 * Database row recording how long the app and each of its four tabs were used, tagged with the
 * user, the user type and the OS version. toJson turns the whole row, id included, into JSON with
 * Gson.
 */
package com.belmevan.beans;

import com.framework.xutils.db.annotation.Column;
import com.framework.xutils.db.annotation.Table;
import com.google.gson.Gson;

@Table(name = "appruninfo")
public class AppRunInfoBean {//0首页1通知2应用中心3我的
    /**
     * runid is generated by the database on insert.
     */
    @Column(name = "runid", isId = true, autoGen = true)
    public int id;
    @Column(name = "runtime")
    public int appRunTime = 0;//APP启动毫秒
    @Column(name = "tab0time")
    public int tab0Time = 0;
    @Column(name = "tab1time")
    public int tab1Time = 0;//通知页面使用时间
    @Column(name = "tab2time")
    public int tab2Time = 0;//应用中心页面使用时间
    @Column(name = "tab3time")
    public int tab3Time = 0;//我的页面使用时间
    @Column(name = "userid")
    public String userId = "";// 使用用户ID
    @Column(name = "usertype")
    public String userType = "";//用户类型
    @Column(name = "os")
    public int os = 0;//APP OS版本

    public String toJson() {
        return new Gson().toJson(this);
    }
}
