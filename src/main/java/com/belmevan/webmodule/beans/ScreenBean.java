package com.belmevan.webmodule.beans;

// Screen metrics sent to the page (webview.getScreenInfo).
public class ScreenBean {
    /**
     * Plain holder: every field starts at zero until set.
     */
    public int screenAllHei;
    public int screenHei;
    public int screenWid;
    public float Density;
    public int DensityDip;
    public int statusBarHei;
}
