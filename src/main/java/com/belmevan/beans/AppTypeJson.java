/*
 * Reply listing app groups; each group's id and name start as empty strings rather than null.
 */
package com.belmevan.beans;

import java.io.Serializable;
import java.util.List;

public class AppTypeJson {
    public static class AppType implements Serializable {
        public String GROUPID = "";
        public String GROUPNAME = "";
    }

    public boolean result;
    public String msg;
    public int code;
    public List<AppType> data;

}
