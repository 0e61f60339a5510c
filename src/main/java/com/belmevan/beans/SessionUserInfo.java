/*
 * Reply with a result string and a list of users, each carrying XM and XH.
 */
package com.belmevan.beans;

import java.util.List;

public class SessionUserInfo {

    /**
     * result : true
     */

    public String result;

    public List<SessionUser> data;
    public static class SessionUser {
        public String XM;
        public String XH;
    }
}
