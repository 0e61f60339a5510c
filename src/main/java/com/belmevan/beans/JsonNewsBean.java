/*
 * Reply holding a list of news items; result starts false and data null, so an unparsed reply
 * reads as a failure.
 */
package com.belmevan.beans;

import com.belmevan.sbase.BaseBean;

import java.util.List;

/**
 * 新闻列表Bean
 */

public class JsonNewsBean extends BaseBean {
    public boolean result = false;
    public String msg;
    public int code;

    public static class NewsItem {
        public String TITLE;
        public String AUTHOR;
        public String CONTENT;
        public String CREATEDNAME;
        public String CREATED;
        public String GROUPID;
        public String SUBTITLE;
        /**
         * IMGS starts empty rather than null.
         */
        public String IMGS = "";
    }

    public List<NewsItem> data = null;
}
