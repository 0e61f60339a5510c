/*
 * Hosts a web page in an AgentWeb-backed WebView, loaded either from a URL or from an HTML
 * fragment passed in the launching intent, and lets its JavaScript reach native features through
 * three bridge objects. Bridge calls arrive off the UI thread, hop to it with runOnUiThread, and
 * usually answer the page by loading a javascript: URL built from JS_FUNCTION_FORMATE and the
 * page's callback name. Calls whose answer comes back later through the base class or an activity
 * result (QR scan, system contact insert) park the callback name in JS_FUNCTION_MAP under their
 * request code until that answer arrives. File inputs keep the WebView's ValueCallback in a field,
 * open a picker from the base class, and handleFileUpload answers and clears it. A login cookie is
 * written for the URL before loading, and the earlier cookie string is written back in onDestroy.
 */
package com.belmevan.webmodule.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.allavex.BaseApplication;
import com.beans.UserBean;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.framework.xutils.common.util.LogUtil;
import com.google.gson.Gson;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebListenerManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.utils.ScreenUtils;
import com.utils.systeminfo.SystemInfo;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.preview.PDFActivity;
import com.belmevan.activitys.webimgbrowse.ShowWebImageActivity;
import com.belmevan.configs.API;
import com.belmevan.previewimge.PreviewImageActivity;
import com.belmevan.sutils.BaseUtil;
import com.belmevan.sutils.ModelUtils;
import com.belmevan.webmodule.JSUtils;
import com.belmevan.webmodule.beans.PhonSaveJson;
import com.belmevan.webmodule.beans.PhoneInfo;
import com.belmevan.webmodule.beans.ScreenBean;
import com.belmevan.webmodule.view.TakePhoneWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XWebActivity extends BaseWebActivity {

    /**
     * Request codes that also serve as keys of JS_FUNCTION_MAP, so one number both starts the
     * native step and later finds the page callback it must answer.
     */
    public static final int JS_QR_CODE = 100;
    public static final int JS_ADD_TEL_NUMBER_BY_SYSTEM_ACTIVITY = 101;

    /**
     * Template for calling back into the page: callback name "onScan" and value "abc" give
     * "javascript:onScan('abc')". The value sits inside single quotes, which is why the QR result
     * goes through jsEscape first.
     */
    public static final String JS_FUNCTION_FORMATE = "javascript:%s('%s')";
    /**
     * Pending page callbacks keyed by request code; a bridge method puts the name before starting
     * a native step and the result handler removes it after answering, so each callback fires at
     * most once per request. A second request of the same kind before the first answer replaces
     * the stored name.
     */
    private Map<Integer, String> JS_FUNCTION_MAP = new HashMap<>();//js回调方法




    /**
     * Starts the page screen; at least one of gotoUrl and content must be non-empty or only a
     * toast is shown. Null arguments are turned into "" so onCreate reads plain strings from the
     * extras.
     */
    public static void toXWebActivity(Context context, String appId, String title, String gotoUrl, String content, boolean showTitle) {
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(gotoUrl)) {
            ToastUtils.showShort("地址 和内容不能同时为空");
            return;
        }
        title = title == null ? "" : title;
        gotoUrl = gotoUrl == null ? "" : gotoUrl;
        content = content == null ? "" : content;
        appId = appId == null ? "" : appId;
        Intent intent = new Intent(context, XWebActivity.class);
        Bundle extra = new Bundle();
        extra.putString("url", gotoUrl);
        extra.putString("content", content);
        extra.putString("title", title);
        extra.putString("appId", appId);
        extra.putBoolean("showTitle", showTitle);
        intent.putExtras(extra);
        context.startActivity(intent);
    }

    //H5程序的id
    private String appId;
    //需要访问的网页地址
    private String h5Url;
    //需要访问的网页数据（原生数据）
    private String htmlContent;
    /**
     * Container that AgentWeb builds its WebView inside, filling it in both directions.
     */
    private FrameLayout webViewRoot;
    /**
     * Null until initWebView loads a URL or content; several handlers check it before use for that
     * reason.
     */
    private AgentWeb mWebView;
    private RelativeLayout mToolbar;
    /**
     * Right-side toolbar image whose visibility the page controls through JsForWebUI.
     */
    private ImageView mAddImg;


    /**
     * Cookie string for h5Url as it was before addCookie changed it; delCookie writes it back.
     */
    private String originCookie;

    /**
     * Name of the cookie that carries the logged-in user's id to the page.
     */
    private static final String COOKIE_KEY = "CJVISION_M_UID";


    /**
     * Current user from the application object; may be null, which the JsForWebApp getters check
     * for.
     */
    public UserBean.UserInfo getLoginUser() {
        return ((Applica) getApplication()).getLoginUser();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x_web);
        mToolbar = findViewById(R.id.top_toolbar);
        mAddImg = findViewById(R.id.toolbar_right_img);
        webViewRoot = findViewById(R.id.m_WebView_Root);

        findViewById(R.id.back_img).setOnClickListener(v -> finish());
        TextView mTitleTV = findViewById(R.id.top_title);
        Bundle extras = getIntent().getExtras();
        // Without extras the screen stops here: no WebView is created and mWebView stays null,
        // which onKeyDown and onDestroy allow for.
        if (extras == null) {
            return;
        }
        h5Url = extras.getString("url", "");
        appId = extras.getString("appId", "");
        htmlContent = extras.getString("content", "");
        String title = extras.getString("title", "");
        // Toolbar is shown unless the caller explicitly passed false.
        boolean showTitle = extras.getBoolean("showTitle", true);
        if (showTitle) {
            mToolbar.setVisibility(View.VISIBLE);
        } else {
            mToolbar.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            //对titleT设置
            mTitleTV.setText(title);
        }

        initWebView();
    }


    /**
     * Builds the AgentWeb instance with error view, progress colour, download handling, clients
     * and the three bridges, then loads h5Url if present, else the HTML fragment, else nothing.
     * The URL wins when both are given.
     */
    private void initWebView() {
        // This switch is process-wide: it turns on remote debugging for every WebView in the app,
        // not just this one.
        WebView.setWebContentsDebuggingEnabled(true);
        AgentWeb.PreAgentWeb mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(webViewRoot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(ContextCompat.getColor(mContext, R.color.APP_ThemeRGB))
                .setMainFrameErrorView(R.layout.view_webview_error, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .setAgentWebWebSettings(new AbsAgentWebSettings() {
                    @Override
                    protected void bindAgentWebSupport(AgentWeb mAgentWeb) {
                        // Keeps the AgentWeb reference in the settings object's own field for the
                        // superclass to use.
                        this.mAgentWeb = mAgentWeb;
                    }

                    @Override
                    public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                        // Replaces the default download behaviour: PDFs open in the in-app viewer,
                        // anything else is handed to an outside app through BaseUtil.
                        return super.setDownloader(webView, (url, userAgent, contentDisposition, mimetype, contentLength) -> {
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }
                            // Only the exact suffixes ".pdf" and ".PDF" count; "report.Pdf" or a
                            // URL ending in a query string goes to the outside-app branch.
                            if (url.endsWith(".PDF") | url.endsWith(".pdf")) {
                                PDFActivity.toPDFActivity(XWebActivity.this.mContext, url, null);
                            } else {
                                //其他格式资源通过intent打开外部程序
                                if (!BaseUtil.downloadForIntent(XWebActivity.this.mContext, url)) {
                                    // Shown when BaseUtil could not hand the file to another app.
                                    ToastUtils.showShort("下载失败");
                                }
                            }
                        });
                    }
                })
                .setWebChromeClient(new MyWebChromeClient())
                .setWebViewClient(new MyWebViewClient())
                .addJavascriptInterface("webview", new JsForWebView())
                .addJavascriptInterface("webApp", new JsForWebApp())
                .addJavascriptInterface("webUI", new JsForWebUI())
                .createAgentWeb();
        // URL mode: the cookie is set before go() so the first request already carries the user
        // id.
        if (!TextUtils.isEmpty(h5Url)) {
            addCookie();
            mWebView = mAgentWeb.ready().go(h5Url);
            // These settings are applied only in URL mode; the content branch keeps AgentWeb's
            // defaults.
            WebSettings webSettings = mWebView.getAgentWebSettings().getWebSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            //缩放设置
            webSettings.setSupportZoom(true);
            webSettings.setUseWideViewPort(true);
        } else if (!TextUtils.isEmpty(htmlContent)) {
            // go("") creates the WebView without a page so the fragment can then be loaded into
            // it.
            mWebView = mAgentWeb.ready().go("");
            String html = dealImgNode(htmlContent);
            // A null base URL means relative src values in the fragment resolve against no site.
            mWebView.getUrlLoader().loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else {
            ToastUtils.showShort("暂无数据");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If AgentWeb consumes the key (for example stepping back in page history) the activity
        // does not see it; otherwise default handling applies, which for back closes the screen.
        if (mWebView != null && mWebView.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Restores the pre-existing cookie for h5Url before the WebView is torn down.
        delCookie();
        if (mWebView != null) {
            // Lets AgentWeb release its WebView; skipped when the screen never loaded anything.
            mWebView.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers when a page actually asked through addTelSystemActivity; a stray result
        // with the same code finds no map entry and does nothing.
        if (requestCode == JS_ADD_TEL_NUMBER_BY_SYSTEM_ACTIVITY && JS_FUNCTION_MAP.containsKey(JS_ADD_TEL_NUMBER_BY_SYSTEM_ACTIVITY)) {
            //系统添加联系人
            String loadUrl = String.format(JS_FUNCTION_FORMATE, JS_FUNCTION_MAP.get(JS_ADD_TEL_NUMBER_BY_SYSTEM_ACTIVITY), "1");
            mWebView.getUrlLoader().loadUrl(loadUrl);
            // Removing the entry keeps a later result from calling the same function again.
            JS_FUNCTION_MAP.remove(JS_ADD_TEL_NUMBER_BY_SYSTEM_ACTIVITY);
        }
    }

    @Override
    protected void onQrCodeCallback(String qrCode) {
        // A non-empty code is delivered; an empty one (scan cancelled or failed) drops the pending
        // callback without telling the page.
        if (!TextUtils.isEmpty(qrCode)) {
            //回调通知前段
            handleQRCodeCallback(qrCode);
        } else if (JS_FUNCTION_MAP.containsKey(JS_QR_CODE)) {
            JS_FUNCTION_MAP.remove(JS_QR_CODE);
        }
    }


    @Override
    protected void onImageSelectCallback(List<String> paths, boolean origin) {
        // Photos from gallery or camera answer whichever file-chooser callback is waiting.
        handleFileUpload(paths);
    }

    @Override
    protected void onVideoSelectCallback(List<String> paths) {
        LogUtil.e(TAG, "视频选择回调");
        // Picked videos go through the same path as images.
        handleFileUpload(paths);
    }

    /**
     * Callback for the single-file openFileChooser path; set just before a picker opens and nulled
     * once answered.
     */
    private ValueCallback<Uri> mUploadFileCallback;
    /**
     * Callback for the onShowFileChooser path, which takes an array; same set-then-answer-once
     * rule.
     */
    private ValueCallback<Uri[]> mUploadFileCallbacks;

    /**H5元素文件上传处理*/
    private void handleFileUpload(List<String> paths) {
        // No selection: both pending callbacks get null, which is how the WebView learns the
        // chooser was cancelled, and both are cleared for the next chooser.
        if (paths == null || paths.isEmpty()) {
            if (mUploadFileCallback != null) {
                mUploadFileCallback.onReceiveValue(null);
                mUploadFileCallback = null;
            }
            if (mUploadFileCallbacks != null) {
                mUploadFileCallbacks.onReceiveValue(null);
                mUploadFileCallbacks = null;
            }
            return;
        }

        if (mUploadFileCallback != null) {
            // The single-file callback can take only one file, so only the first path is used.
            String path = paths.get(0);
            Uri imgUri = null;
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    File imageSelectTmpFile = new File(path);
                    imgUri = Uri.fromFile(imageSelectTmpFile);
                } else {
                    imgUri = FileProvider.getUriForFile(mContext, AUTHORITY, new File(path));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mUploadFileCallback.onReceiveValue(imgUri);
            mUploadFileCallback = null;
        }
        if (mUploadFileCallbacks != null) {
            List<Uri> uris = new ArrayList<>();
            for (String path : paths) {
                // Paths UriUtils cannot turn into a URI are skipped, so three paths with one
                // failure give an array of two.
                Uri uri = UriUtils.file2Uri(new File(path));
                if (uri != null) {
                    uris.add(uri);
                }
            }
            // If every path failed the page is told null, the same as a cancel.
            if (uris.isEmpty()) {
                mUploadFileCallbacks.onReceiveValue(null);
                mUploadFileCallbacks = null;
            } else {
                LogUtil.w(TAG, "上传图片");
                // Copies the list into the array type that ValueCallback<Uri[]> expects.
                Uri[] uri = new Uri[uris.size()];
                int i = 0;
                for (Uri u : uris) {
                    uri[i++] = u;
                }
                uris.clear();
                mUploadFileCallbacks.onReceiveValue(uri);
                mUploadFileCallbacks = null;
            }
        }
    }

    private void addCookie() {
        // Remembers the cookie string currently stored for h5Url so delCookie can put it back.
        originCookie = AgentWebConfig.getCookiesByUrl(h5Url);
        String cookieStr;
        if (TextUtils.isEmpty(originCookie)) {
            cookieStr = COOKIE_KEY + "=" + Applica.getInstance().getLoginUserId();
        } else {
            // Cookie pairs are split on "; " exactly; pairs joined by ";" without a space stay as
            // one piece.
            String[] split = originCookie.trim().split("; ");
            if (split == null || split.length == 0) {
                cookieStr = COOKIE_KEY + "=" + Applica.getInstance().getLoginUserId();
            } else {
                List<String> cookies = new ArrayList<>();
                for (String s : split) {
                    //移除掉 原来就存在的COOKIE_KEY
                    if (!s.contains(COOKIE_KEY + "=")) {
                        cookies.add(s);
                    }
                }
                //添加新的 Cookie
                String newCookie = COOKIE_KEY + "=" + Applica.getInstance().getLoginUserId();
                // With original "a=1; CJVISION_M_UID=7; b=2" and user id 9, the kept list is a=1
                // and b=2 and this appends CJVISION_M_UID=9.
                cookies.add(newCookie);

                // A single entry means every original piece was the user cookie, so no joining is
                // needed.
                if (cookies.size() == 1) {
                    cookieStr = cookies.get(0);
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String cookie : cookies) {
                        stringBuilder.append(cookie).append("; ");
                    }
                    // Removes the trailing "; " left by the loop, giving "a=1; b=2;
                    // CJVISION_M_UID=9" in the example above.
                    stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
                    cookieStr = stringBuilder.toString();
                }
            }
        }

        Log.w(TAG, "Cookies synced");
        // Writes the combined string as the cookie for h5Url through AgentWeb's cookie helper.
        AgentWebConfig.syncCookie(h5Url, cookieStr);
    }

    private void delCookie() {
        //将 COOKIE 回归原样
        if (originCookie == null) {
            // No earlier cookie is written back as an empty string.
            originCookie = "";
        }
        // Runs from onDestroy, so the page's cookie state outlives this screen only as it was
        // before addCookie.
        AgentWebConfig.syncCookie(h5Url, originCookie);
    }

    /**
     * Wraps an HTML fragment in a full page with a mobile viewport that disables user scaling, and
     * adds a script block to the head.
     */
    private String dealImgNode(String content) {
        String html = "<!DOCTYPE html><html lang=\"en\"><head><meta charset=utf-8><meta http-equiv=X-UA-Compatible content=\"IE=edge\">" +
                "<meta name=viewport content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\">" +
                "<script type=\"text/javascript\">" +
                "function dealImgSrcForAndroid(baseUrl) {" +
                "var imgs=document.getElementsByTagName('img');" +
                "        for (var i = 0; i < imgs.length; i++) {" +
                "val imgStr=imgs[i].src;" +
                "if (!(imgStr.startsWith('http')||imgStr.startsWith('https')) {" +
                "imgs[i].src=baseUrl+imgStr;" +
                "}" +
                "}" +
                "}" +
                "</script>" +
                "</head><body><div>" + content + "</div></body></html>";
        // Plain text replace on the whole page: `<img src="a.png">` becomes `<img
        // style="max-width:100%;height:auto" src="a.png">`, so images shrink to the screen width.
        // Upper-case "<IMG" tags are left alone.
        html = html.replace("<img", "<img style=\"max-width:100%;height:auto\"");
        return html;
    }


    /**
     * 处理二维码回调
     */
    private void handleQRCodeCallback(String code) {
        // Nothing is sent unless a page registered a callback through scanQrCode.
        if (JS_FUNCTION_MAP.containsKey(JS_QR_CODE)) {
            String callFuncName = JS_FUNCTION_MAP.get(JS_QR_CODE);
            // An empty stored name returns early and leaves the entry in the map.
            if (TextUtils.isEmpty(callFuncName)) return;
            // The scanned text goes through jsEscape because it is placed inside the quoted
            // argument of the javascript: URL.
            String format = String.format(JS_FUNCTION_FORMATE, callFuncName, jsEscape(code));
            if (mWebView != null) {
                mWebView.getUrlLoader().loadUrl(format);
            }
            // Removed after answering so a later scan without a new request is not delivered.
            JS_FUNCTION_MAP.remove(JS_QR_CODE);
        }
    }

    // A value for the quoted '%s' of JS_FUNCTION_FORMATE: quotes, backslashes and line ends become unicode
    // escapes, and '%' too, since a javascript: URL is percent-decoded before it runs.
    private static String jsEscape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append("'\"\\%\r\n\u2028\u2029".indexOf(c) < 0 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return b.toString();
    }

    // The bridges' contacts and user answers go only to the app's own pages: those on the host of the address it opened.
    private boolean ownPage() {
        // Reads the value AgentWeb keeps under "Host" in its header map; false when there is no
        // WebView or no such value.
        String page = mWebView == null ? null : mWebView.getUrlLoader().getHttpHeaders().getHeaders().get("Host");
        // The value is parsed as a full URL (handleImgUrl slices it the same way) and only its
        // host part is compared with the host of h5Url.
        return page != null && TextUtils.equals(Uri.parse(page).getHost(), Uri.parse(h5Url).getHost());
    }

    /**
     * 获取手机通讯录
     *
     * @param callFuncName 回调方法
     */
    @SuppressLint("CheckResult")
    public void handelPhoneContactList(String callFuncName) {
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits one boolean that is true only when both contact permissions are
        // granted.
        rxPermissions.request(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(p -> {
                    // On refusal the page is still answered, with an empty string, and the filter
                    // stops the chain so no query runs.
                    if (!p) {
                        ToastUtils.showShort("暂无读取联系人的权限");
                        if (mWebView != null) {
                            String load = String.format(JS_FUNCTION_FORMATE, callFuncName, "");
                            mWebView.getUrlLoader().loadUrl(load);
                        }
                    }
                    return p;
                })
                .observeOn(Schedulers.io())
                .map(aBoolean -> getContactList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> {
                            // An empty string only comes from a null cursor or a failed query; no
                            // contacts still gives "[]", which is sent as data.
                            if (!TextUtils.isEmpty(s)) {
                                // The JSON text is placed straight into the quoted argument of the
                                // javascript: URL without escaping.
                                String load = String.format(JS_FUNCTION_FORMATE, callFuncName, s);
                                mWebView.getUrlLoader().loadUrl(load);
                            } else {
                                String load = String.format(JS_FUNCTION_FORMATE, callFuncName, "");
                                mWebView.getUrlLoader().loadUrl(load);
                                ToastUtils.showShort("暂无联系人信息");
                            }
                        },
                        throwable -> {
                            // Errors anywhere in the chain end here; the page receives an empty
                            // string.
                            ToastUtils.showShort("获取联系人信息失败");
                            String load = String.format(JS_FUNCTION_FORMATE, callFuncName, "");
                            mWebView.getUrlLoader().loadUrl(load);
                        }
                );
    }

    /**
     * 添加联系人
     *
     * @param callFuncName 回调方法
     * @param name         联系人名字
     * @param phoneNumber  联系人电话号码
     */
    @SuppressLint("CheckResult")
    public void addPhoneNumberToLocal(String callFuncName, String name, String phoneNumber) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(p -> {
                    if (!p) {
                        ToastUtils.showShort("暂无读取联系人的权限");
                        if (mWebView != null) {
                            String load = String.format(JS_FUNCTION_FORMATE, callFuncName, "");
                            mWebView.getUrlLoader().loadUrl(load);
                        }
                    }
                    return p;
                })
                .observeOn(Schedulers.io())
                .map(aBoolean -> {
                    ContentValues values = new ContentValues();
                    // Inserting an empty raw contact yields the id the data rows attach to; if the
                    // insert returns null, parseId throws and the error branch answers the page.
                    Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
                    long rawContactId = ContentUris.parseId(rawContactUri);
                    values.clear();
                    // The StructuredName constants used for the id and mimetype are shared Data
                    // columns, so the same keys also fill the phone row further down.
                    values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                    // The whole name is stored as the given name.
                    values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
                    getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    values.clear();
                    values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
                    // Second data row: the number, marked as a mobile number, on the same raw
                    // contact.
                    values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                    // The returned value is only a signal for the subscriber; the page gets "" on
                    // success and on failure alike, and only the toast differs.
                    return "";
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> {
                            ToastUtils.showShort("添加联系人信息成功");
                            String load = String.format(JS_FUNCTION_FORMATE, callFuncName, "");
                            mWebView.getUrlLoader().loadUrl(load);
                        },
                        throwable -> {
                            ToastUtils.showShort("添加联系人信息失败");
                            String load = String.format(JS_FUNCTION_FORMATE, callFuncName, "");
                            mWebView.getUrlLoader().loadUrl(load);
                        }
                );
    }


    /**
     * 删除联系人
     *
     * @param callFuncName 回调方法
     * @param name         电话姓名
     * @param number       电话号码
     */
    @SuppressLint("CheckResult")
    public void deletePhoneNumber(String callFuncName, String name, String number) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(p -> {
                    if (!p) {
                        ToastUtils.showShort("暂无读取联系人的权限");
                        if (mWebView != null) {
                            String load = String.format(JS_FUNCTION_FORMATE, callFuncName, "");
                            mWebView.getUrlLoader().loadUrl(load);
                        }
                    }
                    return p;
                })
                .observeOn(Schedulers.io())
                .map(new Function<Boolean, Integer>() {
                    @Override
                    public Integer apply(Boolean aBoolean) throws Exception {
                        // Looks up a raw contact id for the number through JSUtils; only a
                        // non-negative id leads to a delete.
                        long id = JSUtils.getID(mContext, number);
                        // -1 stands for "nothing deleted": it stays when no id was found or the
                        // delete threw.
                        int deleteCount = -1;
                        if (id >= 0) {
                            try {
                                String rawContactId = String.valueOf(id);
                                // Deletes the raw contact row by _ID, which takes its data rows
                                // with it; the return value is the number of rows removed.
                                deleteCount = getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID + " = ?", new String[]{rawContactId});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return deleteCount;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> {
                            // The page gets the count: "javascript:cb('1')" after one row was
                            // removed, "javascript:cb('-1')" when nothing was found.
                            if (s > 0) {
                                ToastUtils.showShort("删除成功");
                            } else {
                                ToastUtils.showShort("删除失败");
                            }
                            if (mWebView != null) {
                                String load = String.format(JS_FUNCTION_FORMATE, callFuncName, s);
                                mWebView.getUrlLoader().loadUrl(load);
                            }
                        },
                        throwable -> {
                            ToastUtils.showShort("删除失败");
                            if (mWebView != null) {
                                // Chain errors send "-1", the same value as "no such contact".
                                String load = String.format(JS_FUNCTION_FORMATE, callFuncName, "-1");
                                mWebView.getUrlLoader().loadUrl(load);
                            }
                        }
                );

    }


    /**
     * 判断联系人是否存在
     *
     * @param callFuncName 回调方法
     * @param phoneNumber  电话号码
     */
    @SuppressLint("CheckResult")
    public void phoneNumberIsExist(String callFuncName, String phoneNumber) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(p -> {
                    if (!p) {
                        ToastUtils.showShort("暂无读取联系人的权限");
                        if (mWebView != null) {
                            // This method answers "-1" on refusal, where the add, delete and list
                            // methods answer "".
                            String load = String.format(JS_FUNCTION_FORMATE, callFuncName, "-1");
                            mWebView.getUrlLoader().loadUrl(load);
                        }
                    }
                    return p;
                })
                .observeOn(Schedulers.io())
                .map(aBoolean -> {
                    try {
                        // PhoneLookup matches the number against stored numbers; the number is
                        // URI-encoded because it becomes part of the path.
                        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                        Cursor cursor = getContentResolver().query(
                                lookupUri,
                                new String[]{ContactsContract.PhoneLookup._ID},
                                null,
                                null,
                                null);

                        if (null != cursor) {
                            // Only the first match is used; its contact id is returned and the
                            // cursor closed on both paths.
                            if (cursor.moveToNext()) {
                                Long contactId = cursor.getLong(cursor.getColumnIndex
                                        (ContactsContract.PhoneLookup._ID));
                                cursor.close();
                                return contactId;
                            }
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                    // -1 means no match, no cursor, or a failed query, since the catch block falls
                    // through to here.
                    return -1L;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> {
                            if (mWebView != null) {
                                // The page gets the contact id as text, for example
                                // "javascript:cb('42')", or "-1".
                                String load = String.format(JS_FUNCTION_FORMATE, callFuncName, s);
                                mWebView.getUrlLoader().loadUrl(load);
                            }
                        },
                        throwable -> {
                            ToastUtils.showShort("获取联系人信息失败");
                            // The int -1 formats to "-1" through %s, matching the other failure
                            // answers.
                            String load = String.format(JS_FUNCTION_FORMATE, callFuncName, -1);
                            mWebView.getUrlLoader().loadUrl(load);
                        }
                );
    }

    /**
     * 获取通讯录列表信息
     *
     * @return 返回通讯录json
     */
    private String getContactList() {
        String data = "";
        try {
            List<PhoneInfo> contactsList = new ArrayList<>();
            // Reads every phone data row, so a contact with two numbers appears twice in the list.
            Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            // A null cursor returns "" rather than an empty JSON list.
            if (null == cursor) return "";
            while (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String phoneName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                contactsList.add(new PhoneInfo(phoneName, phoneNumber));
            }
            Gson gson = new Gson();
            // Serialises PhoneInfo entries to a JSON array; with no rows this is "[]".
            data = gson.toJson(contactsList);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Keeps navigation inside this screen: PDFs go to the viewer, http and https links reload
     * through AgentWeb, and every other scheme is consumed with no action.
     */
    private class MyWebViewClient extends WebViewClient {

        /**
         * Overload used on older platform versions that pass only the URL string.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(TAG, "shouldOverrideUrlLoading() 1 " + url);
            // Returning true for an empty URL cancels that navigation.
            if (TextUtils.isEmpty(url)) return true;
            if (url.endsWith(".pdf") | url.endsWith(".PDF")) {
                PDFActivity.toPDFActivity(mContext, url, null);
                return true;
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // Reloads through AgentWeb's loader instead of returning false, then still reports
                // the URL as handled.
                mWebView.getUrlLoader().loadUrl(url);
            }

            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request != null) {
                Uri uri = request.getUrl();
                if (uri != null) {
                    String url = uri.toString();
                    if (url.endsWith(".pdf") | url.endsWith(".PDF")) {
                        PDFActivity.toPDFActivity(mContext, url, null);
                        return true;
                    }
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        mWebView.getUrlLoader().loadUrl(url);
                    }
                }
            }
            return true;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Oldest file-chooser form; defaults to images.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.e(TAG, "Android 2.0上传");
            openFileChooser(uploadMsg, "image/*");
        }

        /**
         * Passes a null capture value to the three-argument form, which does the routing.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.e(TAG, "Android 3.0上传");
            openFileChooser(uploadMsg, acceptType, null);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.e(TAG, "Android 4.1上传");
            // Routing looks only at the first accept type: "image/png,image/jpeg" gives
            // "image/png" and opens the photo window. An accept string of only commas splits to
            // zero entries and is answered with null.
            String[] types = acceptType.split(",");
            if (types.length > 0) {
                if (types[0].startsWith("image")) {
                    showSelectPopWindow(uploadMsg);
                } else if (types[0].startsWith("video")) {
                    uploadVideo(uploadMsg);
                } else {
                    Log.d(TAG, "暂时缺少文件上传模块");
                    // Other types are refused at once so the WebView is not left waiting for an
                    // answer.
                    uploadMsg.onReceiveValue(null);
                }
            } else {
                uploadMsg.onReceiveValue(null);
            }
        }

        /**
         * 这个要求版本最低5.0
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.e(TAG, "Android 5.0上传");
            // Same routing by the first accept type as the older form, but the chosen files go
            // back as an array.
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            // No accept types means nothing to choose; the callback is answered with null straight
            // away.
            if (acceptTypes == null || acceptTypes.length == 0) {
                filePathCallback.onReceiveValue(null);
                return true;
            } else {
                if (acceptTypes[0].startsWith("image")) {
                    Log.e(TAG, "选择图片");
                    showSelectPopWindow2(filePathCallback);
                } else if (acceptTypes[0].startsWith("video")) {
                    Log.e(TAG, "选择视频");
                    uploadVideo2(filePathCallback);
                } else {
                    Log.e(TAG, "暂时缺少文件上传模块");
                    filePathCallback.onReceiveValue(null);
                }
                // Returning true tells the WebView this class took charge of filePathCallback;
                // every branch above answers it now or later through handleFileUpload.
                return true;
            }
        }

    }

    /**
     * 视频上传
     */
    private void uploadVideo(ValueCallback<Uri> uploadMsg) {
        // Stores the callback before the base class opens the video picker; the result comes back
        // through onVideoSelectCallback.
        this.mUploadFileCallback = uploadMsg;
        chooseVideo(1, false);
    }

    private void uploadVideo2(ValueCallback<Uri[]> uploadMsg) {
        this.mUploadFileCallbacks = uploadMsg;
        // Array form of uploadVideo; one video at a time in both.
        chooseVideo(1, false);
    }

    /**
     * 选择
     */
    private void showSelectPopWindow(ValueCallback<Uri> uploadMsg) {
        // Keeps the single-file callback, dims the screen, and shows the gallery/camera/cancel
        // window at the bottom.
        this.mUploadFileCallback = uploadMsg;
        TakePhoneWindow window = new TakePhoneWindow(mContext);
        // Fades the background from full to 0.4 over 300 ms; the dismiss listener runs the
        // reverse.
        BaseUtil.setBackgroundAlpha(this, 1.0f, 0.4f, 300L);
        window.setOnDismissListener(() -> {
            BaseUtil.setBackgroundAlpha(this, 0.4f, 1.0f, 300L);
            // The item listener only records a choice in windowIndex; the action happens here on
            // dismiss, so the choice must be recorded before the window closes. Any dismissal with
            // no recorded choice answers null.
            if (windowIndex == 0) {
                //相册
                openGallery(1);
            } else if (windowIndex == 1) {
                //拍照
                openCamera();
            } else if (windowIndex == 2) {
                //取消
                handleFileUpload(null);
            } else {
                handleFileUpload(null);
            }
            // Reset so the next window starts with no choice.
            windowIndex = -1;
        });
        window.setOnItemSelectListener(new TakePhoneWindow.OnItemSelectListener() {
            @Override
            public void onAlbum() {
                windowIndex = 0;
            }

            @Override
            public void onCamera() {
                windowIndex = 1;
            }

            @Override
            public void onCancel() {
                windowIndex = 2;
            }
        });
        // Anchored to the toolbar view only to get a window token; the gravity places it at the
        // bottom.
        window.showAtLocation(mToolbar, Gravity.BOTTOM, 0, 0);
    }

    private void showSelectPopWindow2(ValueCallback<Uri[]> uploadMsg) {
        // Same flow as showSelectPopWindow, storing the array callback instead.
        this.mUploadFileCallbacks = uploadMsg;
        TakePhoneWindow window = new TakePhoneWindow(mContext);
        BaseUtil.setBackgroundAlpha(this, 1.0f, 0.4f, 300L);
        window.setOnDismissListener(() -> {
            BaseUtil.setBackgroundAlpha(this, 0.4f, 1.0f, 300L);
            if (windowIndex == 0) {
                //相册
                openGallery(1);
            } else if (windowIndex == 1) {
                //拍照
                openCamera();
            } else if (windowIndex == 2) {
                //取消
                handleFileUpload(null);
            } else {
                // Null answers both stored callbacks, since handleFileUpload clears whichever is
                // set.
                handleFileUpload(null);
            }
            windowIndex = -1;
        });
        window.setOnItemSelectListener(new TakePhoneWindow.OnItemSelectListener() {
            @Override
            public void onAlbum() {
                windowIndex = 0;
            }

            @Override
            public void onCamera() {
                windowIndex = 1;
            }

            @Override
            public void onCancel() {
                windowIndex = 2;
            }
        });
        window.showAtLocation(mToolbar, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Choice shared by both selection windows: 0 gallery, 1 camera, 2 cancel, -1 none yet.
     */
    private int windowIndex = -1;


    //以下为JS 注册 Native 模块
    public class JsForWebUI {
        /**
         * Registered as "webUI"; bridge methods run on a WebView background thread, so the view
         * changes below go through runOnUiThread.
         */
        @JavascriptInterface
        public void closeActivity() {
            finish();
        }

        @JavascriptInterface
        public void showToast(String hint) {
            ToastUtils.showShort(hint);
        }

        @JavascriptInterface
        public void hideTitle() {
            runOnUiThread(() -> mToolbar.setVisibility(View.GONE));
        }

        @JavascriptInterface
        public void showTitle() {
            runOnUiThread(() -> mToolbar.setVisibility(View.VISIBLE));
        }

        @JavascriptInterface
        public void hideTitleMenu() {
            runOnUiThread(() -> mAddImg.setVisibility(View.GONE));
        }

        @JavascriptInterface
        public void showTitleMenu() {
            runOnUiThread(() -> mAddImg.setVisibility(View.VISIBLE));
        }

        /**
         * @param urls     图片链接
         * @param position 图片开始显示的位置
         */
        @JavascriptInterface
        public void openImageBrowse(String urls, int position) {
            // Image list handling and the activity start run on the UI thread.
            runOnUiThread(() -> {
                //这里要对当前页面进行一个处理（将所有的相对地址都改为绝对地址）
                String xurls = handleImgUrl(urls);
                // An empty result comes from a missing "Host" value.
                if (TextUtils.isEmpty(xurls)) {
                    ToastUtils.showShort("抱歉！当前页面中无法浏览图片!");
                    return;
                }
                //跳转到浏览界面
                Intent intent = new Intent(mContext, ShowWebImageActivity.class);
                intent.putExtra("image_urls", xurls);
                intent.putExtra("position", position);
                startActivity(intent);
            });
        }

        /**
         * Turns a comma list of image paths into absolute URLs based on the stored page address.
         */
        private String handleImgUrl(String urls) {
            StringBuilder stringBuilder = new StringBuilder();
            String host = mWebView.getUrlLoader().getHttpHeaders().getHeaders().get("Host");
            if (TextUtils.isEmpty(host)) return "";
            try {
                String[] split = urls.split("[,]");
                String rootHost = host.substring(0, host.indexOf("/", "https://".length()));
                String consHost = host.substring(0, host.lastIndexOf("/"));
                for (int i = 0; i < split.length; i++) {
                    if (split[i].startsWith("http://") || split[i].startsWith("https://")) {
                        stringBuilder.append(split[i]);
                    } else if (split[i].startsWith("/")) {
                        stringBuilder.append(rootHost).append(split[i]);
                    } else {
                        stringBuilder.append(consHost).append("/").append(split[i]);
                    }
                    if (i < split.length - 1) {
                        stringBuilder.append(",");
                    }
                }
                return stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return urls;
            }
        }


    }

    /**
     * Registered as "webview": contact access, system contact insert, QR scanning and device
     * information.
     */
    public class JsForWebView {

        @JavascriptInterface
        public void getPhone(String function) {
            // Contact data is only handed to pages that pass ownPage; otherwise the call is
            // ignored and the page gets no callback.
            if (!ownPage()) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handelPhoneContactList(function);
                }
            });
        }

        @JavascriptInterface
        public void getPhoneNumber(String callFuncName, String phoneNumber) {
            // Requires a loaded WebView and an own page; otherwise nothing is answered.
            if (mWebView == null || !ownPage()) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    phoneNumberIsExist(callFuncName, phoneNumber);
                }
            });
        }

        @JavascriptInterface
        public void addTel(String callFuncName, String name, String phoneNumber) {
            if (mWebView == null || !ownPage()) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addPhoneNumberToLocal(callFuncName, name, phoneNumber);
                }
            });
        }

        @JavascriptInterface
        public void delTel(String callFuncName, String name, String number) {
            if (mWebView == null || !ownPage()) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deletePhoneNumber(callFuncName, name, number);
                }
            });
        }


        @JavascriptInterface
        public void addTelSystemActivity(String callFuncName, String json) {
            // Same page check as the other contact methods.
            if (mWebView == null || !ownPage()) return;
            if(TextUtils.isEmpty(json)){
                // Empty JSON is answered "-1" immediately, without opening any screen.
                String format = String.format(JS_FUNCTION_FORMATE, callFuncName, "-1");
                mWebView.getUrlLoader().loadUrl(format);
            }else {
                //解析数据到
                PhonSaveJson phonSaveJson = ModelUtils.json2Bean(json, PhonSaveJson.class);
                // A contact without a TEL value is refused with "-1" too.
                if(phonSaveJson==null || TextUtils.isEmpty(phonSaveJson.TEL)){
                    String format = String.format(JS_FUNCTION_FORMATE, callFuncName, "-1");
                    mWebView.getUrlLoader().loadUrl(format);
                }else {
                    // The name is stored before the contacts screen opens so onActivityResult can
                    // find it.
                    JS_FUNCTION_MAP.put(JS_ADD_TEL_NUMBER_BY_SYSTEM_ACTIVITY, callFuncName);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addTelSystemActivity(phonSaveJson);
                        }
                    });
                }
            }
        }

        /**
         * 使用系统界面添加联系人
         *
         * @param phonSaveJson 联系人信息
         * @return 联系人电话
         */
        private String addTelSystemActivity(PhonSaveJson phonSaveJson) {
            // 插入到通讯录
            Intent intent = new Intent(Intent.ACTION_INSERT);
            // Each setType replaces the previous type, so the insert intent is sent with
            // "vnd.android.cursor.dir/raw_contact".
            intent.setType("vnd.android.cursor.dir/person");
            intent.setType("vnd.android.cursor.dir/contact");
            intent.setType("vnd.android.cursor.dir/raw_contact");
            intent.putExtra(ContactsContract.Intents.Insert.NAME, phonSaveJson.NAME);//联系人姓名
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, phonSaveJson.COMPANY);//公司
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, phonSaveJson.EMAIL);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);//手机号
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phonSaveJson.TEL);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phonSaveJson.COMPANYTEL);//公司主线号码
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phonSaveJson.TERTIARYTLE);//公司号码
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, phonSaveJson.JOB);//公司职位
            // Opens the system insert screen prefilled with the parsed fields; the result arrives
            // in onActivityResult under the same request code.
            startActivityForResult(intent, JS_ADD_TEL_NUMBER_BY_SYSTEM_ACTIVITY);
            return phonSaveJson.TEL;
        }

        @JavascriptInterface
        public void scanQrCode(String callFuncName) {
            // The callback name is stored before scanning; the base class's scanQRCode delivers
            // the result through onQrCodeCallback.
            JS_FUNCTION_MAP.put(JS_QR_CODE, callFuncName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scanQRCode();
                }
            });
        }

        @JavascriptInterface
        public String getBottomStatusHeight() {
            // Navigation bar height in pixels, returned as text directly to the calling script.
            return String.valueOf(BarUtils.getNavBarHeight());
        }

        /**
         * 统一右线混合开发提供设备信息接口
         */
        @JavascriptInterface
        public String getScreenInfo() {
            // Collects screen measures into a ScreenBean and returns it as JSON; any exception
            // gives "".
            try {
                ScreenBean bean = new ScreenBean();
                bean.screenAllHei = ScreenUtils.getDpi(BaseApplication.getInstance());
                bean.screenHei = ScreenUtils.getScreenHeight(BaseApplication.getInstance());
                bean.screenWid = ScreenUtils.getScreenWidth(BaseApplication.getInstance());
                bean.Density = ScreenUtils.getScreenDensity(XWebActivity.this);
                bean.DensityDip = ScreenUtils.getScreenDensityDip(XWebActivity.this);
                bean.statusBarHei = ScreenUtils.getStatusHeight(XWebActivity.this);
                Gson gson = new Gson();
                return gson.toJson(bean);
            } catch (Exception e) {
            }
            return "";
        }

        @JavascriptInterface
        public String getAppID() {
            // Id passed in the launching intent, or "" when none was given.
            return appId;
        }

        @JavascriptInterface
        public String getSystemInfo() {
            // Device information serialised as JSON by SystemInfo.
            return SystemInfo.getSystemInfo(mContext).toJson();
        }

        @JavascriptInterface
        public String getOs() {
            return "0";
        }
    }

    /**
     * Registered as "webApp": user details, back navigation and previews.
     */
    public class JsForWebApp {

        /**
         * 获取用户id
         */
        @JavascriptInterface
        public String getUserId() {
            // "" both when nobody is logged in and when the page fails ownPage.
            if (getLoginUser() == null || !ownPage()) return "";
            return getLoginUser().userId;
        }

        @JavascriptInterface
        public String getUserName() {
            if (getLoginUser() == null || !ownPage()) return "";
            return getLoginUser().userName;
        }

        @JavascriptInterface
        public boolean getLoginStatus() {
            // Reports login state without the page check the other user getters apply.
            return getLoginUser() != null;
        }

        @JavascriptInterface
        public String getUserType() {
            if (getLoginUser() == null || !ownPage()) return "";
            return getLoginUser().employeeType;
        }

        @JavascriptInterface
        public String getUserHeaderImg() {
            // The avatar address is built from the id through the API helper, only for own pages.
            if (!ownPage()) return "";
            String id = ((Applica) BaseApplication.getInstance()).getLoginUserId();
            return new API.getUserHeader(null).getUrl(id);
        }

        @JavascriptInterface
        public void breakApp() {
            //判断是否存在web
            runOnUiThread(() -> {
                if (mWebView != null) {
                    // Steps back in page history first; the screen closes only when AgentWeb
                    // reports nothing to go back to.
                    boolean back = mWebView.back();
                    if (!back) {
                        //退出
                        finish();
                    }
                } else {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void previewImages(String urls, int currentIndex) {
            //图片预览
            Log.e(TAG, "图片预览:" + urls + " currentIndex:" + currentIndex);
            if (TextUtils.isEmpty(urls)) {
                return;
            }
            try {
                // The page must pass a JSON array string: '["a.jpg","b.jpg"]' with currentIndex 1
                // opens the preview at b.jpg. Text that is not an array lands in the catch and
                // shows a toast.
                JSONArray jsonArray = JSONArray.parseArray(urls);
                if (jsonArray == null || jsonArray.isEmpty()) return;
                List<String> imgs = new ArrayList<>();
                int size = jsonArray.size();
                //遍历原生的
                for (int i = 0; i < size; i++) {
                    //获取每一个地址
                    String url = jsonArray.getString(i);
                    // Entries are used as given, with no relative-path handling as in
                    // openImageBrowse.
                    imgs.add(url);
                }
                PreviewImageActivity.gotoPreviewImageActivity(mContext, imgs, currentIndex);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showLong("图片预览失败");
            }
        }

        @JavascriptInterface
        public void previewFile(String url) {
            //文件预览
            if (TextUtils.isEmpty(url)) return;
            // Only URLs ending in ".pdf" or ".PDF" open; other files are ignored without a
            // message.
            if (!(url.endsWith(".pdf") || url.endsWith(".PDF"))) {
                return;
            }
            PDFActivity.toPDFActivity(mContext, url, null);
        }
    }


}
