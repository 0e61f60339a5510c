/*
 * Row of the apporder table that records an app ID and its position for a user.
 */
package com.belmevan.beans.dbbeans;

import com.framework.xutils.db.annotation.Column;
import com.framework.xutils.db.annotation.Table;

@Table(name="apporder")
public class MyAppItemOrder extends DBBaseBean
{
    @Column(name="appid")
    public String appid;

    @Column(name="orderpos")
    public int orderPos;

    @Column(name="userid")
    public String userid = "";

    public MyAppItemOrder()
    {
        this.userid = "";
    }
    /**
     * Unlike the no-arg constructor, this passes userid through unchanged, null included.
     */
    public MyAppItemOrder(String userid)
    {
        this.userid = userid;
    }

}
