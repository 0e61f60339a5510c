/*
 * Row of the news table holding a JSON string and a group ID.
 */
package com.belmevan.beans.dbbeans;

import com.framework.xutils.db.annotation.Column;
import com.framework.xutils.db.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.Date;

@Table(name="news")
public class DBNewsBean extends DBBaseBean
{
    @Column(name="json")
    public String json;

    /**
     * Filled with the local time when the object is built, not when it is saved.
     */
    @Column(name="date")
    public String date=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    @Column(name="GROUPID")
    public String GROUDID;
}
