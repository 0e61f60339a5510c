/*
 * Reply carrying the list of apps, with a clone that only defers to BaseBean.
 */
package com.belmevan.beans;

import com.belmevan.sbase.BaseBean;

import java.util.List;

/**
 * APP实体类
 *
 */

public class AppBean extends BaseBean {
    public boolean result;
    public String msg;
    public int code;
    public List<AppItem> data;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
