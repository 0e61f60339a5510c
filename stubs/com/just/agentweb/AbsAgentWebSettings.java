// Stand-in for AbsAgentWebSettings (com.just.agentweb, not served here): the WebView's settings and download listener.
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class AbsAgentWebSettings implements WebListenerManager {
    protected AgentWeb mAgentWeb;
    private WebView webView;

    final void bind(WebView w, AgentWeb a) {
        webView = w;
        setDownloader(w, null);
        bindAgentWebSupport(a);
    }

    protected void bindAgentWebSupport(AgentWeb agentWeb) {
        mAgentWeb = agentWeb;
    }

    @Override
    public WebListenerManager setDownloader(WebView w, DownloadListener l) {
        w.setDownloadListener(l);
        return this;
    }

    public WebSettings getWebSettings() {
        return webView.getSettings();
    }
}
