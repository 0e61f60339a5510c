/*
 * Database row for one login event: who logged in, from which IP and place, and when.
 */
package com.belmevan.beans;

import com.framework.xutils.db.annotation.Column;
import com.framework.xutils.db.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.Date;

@Table(name = "loginLog")
public class LoginLogBean {
    @Column(name = "id", isId = true)
    public int mID;
    @Column(name = "date")
    public String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());// 日志时间
    @Column(name = "userID")
    public String userID;// 登录用户ID
    @Column(name = "lat")
    public String lat = "";// 纬度
    @Column(name = "lon")
    public String lon = "";// 经度
    @Column(name = "gpsAddress")
    public String gpsAddress = "";// 经纬度地址
    @Column(name = "ip")
    public String ip;// 登录用户IP
    @Column(name = "address")
    public String address;// IP对应地址
}
