// Stand-in for AgentWebConfig (com.just.agentweb, not served here): cookies through android.webkit.CookieManager.
package com.just.agentweb;

import android.webkit.CookieManager;

public class AgentWebConfig {
    public static String getCookiesByUrl(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static void syncCookie(String url, String cookies) {
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        if (cookies != null) for (String c : cookies.split(";")) {
            if (!c.trim().isEmpty()) cm.setCookie(url, c.trim());
        }
        cm.flush();
    }
}
