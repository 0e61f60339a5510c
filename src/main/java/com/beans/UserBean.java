package com.beans;

// Logged-in user; UserInfo is stored as JSON (Gson) and posted on the event bus.
public class UserBean {
    /**
     * The public field names are the JSON keys Gson reads and writes.
     */
    public static class UserInfo {
        public String userId;
        public String userName;
        public String employeeType;
        public String token;
    }
}
