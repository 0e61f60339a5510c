/*
 * Reply holding a list of tags, each an ID with its text; result starts false and data null until
 * filled.
 */
package com.belmevan.beans;

import com.belmevan.sbase.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 标签Bean
 */

public class JsonTag extends BaseBean {
    public static class TagBean implements Serializable{
        public String ID;
        public String TEXT;
    }
    public boolean result = false;
    public String msg;
    public List<TagBean> data = null;
    public int code = 0;
}
