package com.belmevan.webmodule.beans;

// One address book entry sent to the page (webview.getPhone).
public class PhoneInfo {
    public String name;
    public String number;

    /**
     * Stores both values as given; either may be null.
     */
    public PhoneInfo(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
