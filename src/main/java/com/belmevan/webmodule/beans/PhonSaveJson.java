package com.belmevan.webmodule.beans;

// Contact the page asks to add through the system editor (webview.addTelSystemActivity).
public class PhonSaveJson {
    /**
     * Plain holder: every field is public and starts as null.
     */
    public String NAME;
    public String TEL;
    public String COMPANY;
    public String COMPANYTEL;
    public String TERTIARYTLE;
    public String EMAIL;
    public String JOB;
}
