// Stand-in for AgentWeb (com.just.agentweb), which no registry serves here: an android WebView in the given parent.
package com.just.agentweb;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AgentWeb {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final WebView webView;
    private final FrameLayout frame;
    private final AbsAgentWebSettings settings;
    private final UrlLoader urlLoader = new UrlLoader();
    private final WebLifeCycle lifeCycle = new WebLifeCycle();
    private View errorView;
    private ProgressBar bar;
    volatile String pageUrl;

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    AgentWeb(AgentBuilder b) {
        Activity a = b.activity;
        webView = new WebView(a);
        frame = new FrameLayout(a);
        frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (b.errorLayout != 0) {
            errorView = LayoutInflater.from(a).inflate(b.errorLayout, frame, false);
            errorView.setVisibility(View.GONE);
            frame.addView(errorView);
            View c = b.errorClickId == -1 ? errorView : errorView.findViewById(b.errorClickId);
            if (c != null) c.setOnClickListener(v -> {
                errorView.setVisibility(View.GONE);
                webView.reload();
            });
        }
        if (b.indicator) {
            bar = new ProgressBar(a, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(100);
            bar.setProgressTintList(ColorStateList.valueOf(b.color));
            bar.setVisibility(View.GONE);
            int h = (int) (3 * a.getResources().getDisplayMetrics().density);
            frame.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h, Gravity.TOP));
        }
        if (b.parent != null) b.parent.addView(frame, b.lp != null ? b.lp : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settings = b.settings != null ? b.settings : new AbsAgentWebSettings() {};
        webView.setWebViewClient(new Client(b.client != null ? b.client : new WebViewClient()));
        webView.setWebChromeClient(new Chrome(b.chrome != null ? b.chrome : new WebChromeClient()));
        for (Map.Entry<String, Object> e : b.js.entrySet()) webView.addJavascriptInterface(e.getValue(), e.getKey());
        settings.bind(webView, this);
    }

    static void ui(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else MAIN.post(r);
    }

    public AbsAgentWebSettings getAgentWebSettings() { return settings; }

    public UrlLoader getUrlLoader() { return urlLoader; }

    public WebLifeCycle getWebLifeCycle() { return lifeCycle; }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    public boolean back() {
        if (!webView.canGoBack()) return false;
        webView.goBack();
        return true;
    }

    public class UrlLoader {
        private final HttpHeaders headers = new HttpHeaders();

        public void loadUrl(String url) {
            if (url != null && !url.startsWith("javascript:")) pageUrl = url;
            ui(() -> webView.loadUrl(url));
        }

        public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            ui(() -> webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl));
        }

        public HttpHeaders getHttpHeaders() { return headers; }
    }

    /** Headers of the current page: "Host" is the page's URL. */
    public class HttpHeaders {
        public Map<String, String> getHeaders() {
            Map<String, String> m = new HashMap<>();
            if (pageUrl != null) m.put("Host", pageUrl);
            return m;
        }
    }

    public class WebLifeCycle {
        public void onPause() { webView.onPause(); }

        public void onResume() { webView.onResume(); }

        public void onDestroy() {
            ViewGroup p = (ViewGroup) frame.getParent();
            if (p != null) p.removeView(frame);
            webView.stopLoading();
            webView.destroy();
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb web;

        PreAgentWeb(AgentWeb web) { this.web = web; }

        public PreAgentWeb ready() { return this; }

        public AgentWeb go(String url) {
            if (!TextUtils.isEmpty(url)) web.urlLoader.loadUrl(url);
            return web;
        }
    }

    public static class AgentBuilder {
        final Activity activity;
        ViewGroup parent;
        ViewGroup.LayoutParams lp;
        boolean indicator;
        int color, errorLayout, errorClickId = -1;
        AbsAgentWebSettings settings;
        WebChromeClient chrome;
        WebViewClient client;
        final Map<String, Object> js = new LinkedHashMap<>();

        AgentBuilder(Activity a) { activity = a; }

        public AgentBuilder setAgentWebParent(ViewGroup v, ViewGroup.LayoutParams p) { parent = v; lp = p; return this; }

        public AgentBuilder useDefaultIndicator(int c) { indicator = true; color = c; return this; }

        public AgentBuilder setMainFrameErrorView(int layout, int clickId) { errorLayout = layout; errorClickId = clickId; return this; }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays w) { return this; }

        public AgentBuilder setAgentWebWebSettings(AbsAgentWebSettings s) { settings = s; return this; }

        public AgentBuilder setWebChromeClient(WebChromeClient c) { chrome = c; return this; }

        public AgentBuilder setWebViewClient(WebViewClient c) { client = c; return this; }

        public AgentBuilder addJavascriptInterface(String name, Object o) { js.put(name, o); return this; }

        public PreAgentWeb createAgentWeb() { return new PreAgentWeb(new AgentWeb(this)); }
    }

    private class Client extends WebViewClient {
        final WebViewClient d;

        Client(WebViewClient d) { this.d = d; }

        @Override
        public boolean shouldOverrideUrlLoading(WebView v, String url) { return d.shouldOverrideUrlLoading(v, url); }

        @Override
        public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest r) { return d.shouldOverrideUrlLoading(v, r); }

        @Override
        public void onPageStarted(WebView v, String url, Bitmap icon) {
            pageUrl = url;
            if (errorView != null) errorView.setVisibility(View.GONE);
            d.onPageStarted(v, url, icon);
        }

        @Override
        public void onPageFinished(WebView v, String url) { d.onPageFinished(v, url); }

        @Override
        public void onReceivedError(WebView v, WebResourceRequest r, WebResourceError e) {
            if (errorView != null && r.isForMainFrame()) errorView.setVisibility(View.VISIBLE);
            d.onReceivedError(v, r, e);
        }
    }

    private class Chrome extends WebChromeClient {
        final WebChromeClient d;

        Chrome(WebChromeClient d) { this.d = d; }

        @Override
        public void onProgressChanged(WebView v, int p) {
            if (bar != null) {
                bar.setProgress(p);
                bar.setVisibility(p < 100 ? View.VISIBLE : View.GONE);
            }
            d.onProgressChanged(v, p);
        }

        @Override
        public void onReceivedTitle(WebView v, String t) { d.onReceivedTitle(v, t); }

        @Override
        public boolean onShowFileChooser(WebView v, ValueCallback<Uri[]> cb, FileChooserParams p) { return d.onShowFileChooser(v, cb, p); }

        @Override
        public boolean onJsAlert(WebView v, String u, String m, JsResult r) { return d.onJsAlert(v, u, m, r); }

        @Override
        public boolean onJsConfirm(WebView v, String u, String m, JsResult r) { return d.onJsConfirm(v, u, m, r); }

        @Override
        public boolean onJsPrompt(WebView v, String u, String m, String def, JsPromptResult r) { return d.onJsPrompt(v, u, m, def, r); }

        @Override
        public boolean onCreateWindow(WebView v, boolean dialog, boolean user, Message m) { return d.onCreateWindow(v, dialog, user, m); }
    }
}
