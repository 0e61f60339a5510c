/*
 * Reply listing the user's messages, each with an id, its text and its creation time.
 */
package com.belmevan.beans;

import java.util.List;

public class MyMessageJson {
    public static class MyMessage {
        public String MSGID;// 消息ID
        public String CONTENT;// 消息内容
        public String CREATETIME;// 创建时间
    }

    public boolean result;
    public String msg;
    public int code;
    public List<MyMessage> data;
}
