package com.belmevan.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.beans.UserBean;
import com.belmevan.AppHost;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.preview.PDFActivity;
import com.belmevan.activitys.webimgbrowse.ShowWebImageActivity;
import com.belmevan.previewimge.PreviewImageActivity;
import com.belmevan.webmodule.JSUtils;
import com.belmevan.webmodule.core.XWebActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class XWebActivityTest {
    static final String URL = "http://apps.example/app/h5/index.html";

    /** The phone's address book: two contacts (projection honoured, phone_lookup filtered by number). */
    public static class Contacts extends ContentProvider {
        static final List<String> COLS = Arrays.asList("_id", "raw_contact_id", "data1", "display_name");
        static final Object[][] ROWS = {{7L, 70L, "13800138000", "张三"}, {8L, 80L, "13900139000", "李四"}};

        public boolean onCreate() { return true; }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p == null ? COLS.toArray(new String[0]) : p);
            boolean lookup = u.getPathSegments().get(0).equals("phone_lookup");
            for (Object[] r : ROWS) {
                if (lookup && !PhoneNumberUtils.compare(u.getLastPathSegment(), (String) r[2])) continue;
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) row[i] = r[COLS.indexOf(c.getColumnName(i))];
                c.addRow(row);
            }
            return c;
        }

        public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, 99); }

        public int delete(Uri u, String s, String[] a) { return 1; }

        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        public String getType(Uri u) { return null; }
    }

    /** The gallery's pictures: typed, no readable file path. */
    public static class Gallery extends Contacts {
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }

        public String getType(Uri u) { return "image/jpeg"; }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        AppHost.grantAll();
        UserBean.UserInfo u = new UserBean.UserInfo();
        u.userId = "1001";
        u.userName = "王老师";
        u.employeeType = "3";
        ((Applica) RuntimeEnvironment.getApplication()).setUser(u);
    }

    // Starts XWebActivity as the app's lists do, from an activity.
    private XWebActivity open(String appId, String title, String url, String content, boolean showTitle) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        XWebActivity.toXWebActivity(from, appId, title, url, content, showTitle);
        return AppHost.launch(XWebActivity.class, shadowOf(from).getNextStartedActivity());
    }

    private XWebActivity open() {
        return open("a1", "", URL, "", true);
    }

    private static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        return null;
    }

    private static WebView web(Activity a) {
        return find(a.findViewById(R.id.m_WebView_Root), WebView.class);
    }

    private static ShadowWebView sw(Activity a) {
        return shadowOf(web(a));
    }

    @SuppressWarnings("unchecked")
    private static <T> T js(Activity a, String name) {
        return (T) sw(a).getJavascriptInterface(name);
    }

    /** What the page is sent back after a bridge call (background work may answer later). */
    private static String answer(Activity a, Runnable call) {
        String before = sw(a).getLastLoadedUrl();
        call.run();
        for (int i = 0; i < 100 && Objects.equals(before, sw(a).getLastLoadedUrl()); i++) AppHost.run(50);
        return sw(a).getLastLoadedUrl();
    }

    private static String toast() {
        AppHost.run(100);
        return find(ShadowToast.getLatestToast().getView(), TextView.class).getText().toString();
    }

    private static Intent next(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The page's <input type=file accept=type>: returns what the callback got, [0] unset until it answers. */
    private static Uri[][] choose(Activity a, String type) {
        Uri[][] got = {null, null};
        ValueCallback<Uri[]> cb = v -> { got[0] = new Uri[0]; got[1] = v; };
        sw(a).getWebChromeClient().onShowFileChooser(web(a), cb, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        return got;
    }

    /** Taps item n (album, camera, cancel) of the TakePhoneWindow now shown. */
    private static void pick(int n) {
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) root).getChildAt(n).performClick();
    }

    @Test
    public void appUrlOpensWithUserCookie() {
        XWebActivity a = open("a1", "", URL, "", false);
        assertEquals(URL, sw(a).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(URL).contains("CJVISION_M_UID=1001"));
        assertEquals(View.GONE, a.findViewById(R.id.top_toolbar).getVisibility());
        assertTrue(web(a).getSettings().getJavaScriptEnabled());
    }

    @Test
    public void newsContentIsShownAsPage() {
        XWebActivity a = open(null, "开学通知", "", "<p>九月一日开学</p><img src=\"/a.png\">", true);
        assertEquals("开学通知", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_toolbar).getVisibility());
        String data = sw(a).getLastLoadDataWithBaseURL().data;
        assertTrue(data, data.contains("<p>九月一日开学</p><img style=\"max-width:100%;height:auto\" src=\"/a.png\">"));
    }

    @Test
    public void webAppGivesUserAndPreviews() throws Exception {
        XWebActivity a = open();
        XWebActivity.JsForWebApp app = js(a, "webApp");
        assertEquals("1001", app.getUserId());
        assertEquals("王老师", app.getUserName());
        assertEquals("3", app.getUserType());
        assertTrue(app.getLoginStatus());
        assertTrue(app.getUserHeaderImg(), app.getUserHeaderImg().contains("getUserZp?userId=dWlkXzEwMDE%3D"));
        app.previewImages("[\"http://apps.example/1.png\",\"http://apps.example/2.png\"]", 1);
        Intent i = next(a, PreviewImageActivity.class);
        assertEquals(Arrays.asList("http://apps.example/1.png", "http://apps.example/2.png"), i.getStringArrayListExtra("images"));
        assertEquals(1, i.getIntExtra("position", 0));
        app.previewFile("http://apps.example/doc/plan.doc");
        app.previewFile("http://apps.example/doc/plan.pdf");
        assertEquals("http://apps.example/doc/plan.pdf", next(a, PDFActivity.class).getStringExtra("pdf_url"));
        assertNull(shadowOf(a).getNextStartedActivity());
        sw(a).setCanGoBack(true);
        Thread bridge = new Thread(app::breakApp); // the page's calls come on the bridge thread
        bridge.start();
        bridge.join();
        assertEquals(0, sw(a).getGoBackInvocations()); // the WebView is left to the main thread
        AppHost.run(100);
        assertFalse(a.isFinishing());
        assertEquals(1, sw(a).getGoBackInvocations());
        sw(a).setCanGoBack(false);
        app.breakApp();
        assertTrue(a.isFinishing());
    }

    @Test
    public void webviewGivesDeviceInfo() {
        XWebActivity a = open();
        XWebActivity.JsForWebView v = js(a, "webview");
        assertEquals("a1", v.getAppID());
        assertEquals("0", v.getOs());
        Integer.parseInt(v.getBottomStatusHeight());
        JsonObject s = JsonParser.parseString(v.getScreenInfo()).getAsJsonObject();
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, s.get("screenWid").getAsInt());
        assertEquals(a.getResources().getDisplayMetrics().density, s.get("Density").getAsFloat(), 0.01);
        assertEquals(android.os.Build.MODEL, JsonParser.parseString(v.getSystemInfo()).getAsJsonObject().get("SJXH").getAsString());
    }

    @Test
    public void webviewContactsReachThePage() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        XWebActivity a = open();
        XWebActivity.JsForWebView v = js(a, "webview");
        assertEquals("javascript:onPhones('[{\"name\":\"张三\",\"number\":\"13800138000\"},{\"name\":\"李四\",\"number\":\"13900139000\"}]')",
                answer(a, () -> v.getPhone("onPhones")));
        assertEquals("javascript:onFound('8')", answer(a, () -> v.getPhoneNumber("onFound", "139 0013 9000")));
        assertEquals("javascript:onFound('-1')", answer(a, () -> v.getPhoneNumber("onFound", "13700000000")));
        ShadowContentResolver cr = shadowOf(a.getContentResolver());
        assertEquals("javascript:onAdded('')", answer(a, () -> v.addTel("onAdded", "赵六", "13600136000")));
        List<ShadowContentResolver.InsertStatement> ins = cr.getInsertStatements();
        assertEquals(3, ins.size());
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, ins.get(0).getUri());
        ContentValues name = ins.get(1).getContentValues(), phone = ins.get(2).getContentValues();
        assertEquals("赵六", name.getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
        assertEquals(99L, (long) name.getAsLong("raw_contact_id"));
        assertEquals("13600136000", phone.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone.getAsString("mimetype"));
        assertEquals("javascript:onDeleted('1')", answer(a, () -> v.delTel("onDeleted", "", "139-0013-9000")));
        ShadowContentResolver.DeleteStatement del = cr.getDeleteStatements().get(0);
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, del.getUri());
        assertEquals("80", del.getSelectionArgs()[0]);
    }

    @Test
    public void webviewSystemEditorAndScannerAnswerThePage() {
        XWebActivity a = open();
        XWebActivity.JsForWebView v = js(a, "webview");
        assertEquals("javascript:onSaved('-1')", answer(a, () -> v.addTelSystemActivity("onSaved", "{\"NAME\":\"张三\"}")));
        v.addTelSystemActivity("onSaved", "{\"NAME\":\"张三\",\"TEL\":\"13800138000\",\"COMPANY\":\"一中\",\"JOB\":\"教师\"}");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, i.getAction());
        assertEquals("13800138000", i.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("一中", i.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("javascript:onSaved('1')", answer(a, () -> shadowOf(a).receiveResult(i, Activity.RESULT_OK, null)));
        v.scanQrCode("onCode");
        Intent q = shadowOf(a).getNextStartedActivity();
        assertEquals("javascript:onCode('STU-2001')", answer(a, () ->
                shadowOf(a).receiveResult(q, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "STU-2001"))));
        v.scanQrCode("onCode");
        Intent q2 = shadowOf(a).getNextStartedActivity();
        assertEquals("javascript:onCode('O\\u0027Neil 100\\u0025')", answer(a, () ->
                shadowOf(a).receiveResult(q2, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "O'Neil 100%"))));
    }

    @Test
    public void webUiControlsScreenAndOpensImages() {
        XWebActivity a = open();
        XWebActivity.JsForWebUI ui = js(a, "webUI");
        ui.showToast("已提交");
        assertEquals("已提交", toast());
        ui.hideTitle();
        ui.showTitleMenu();
        assertEquals(View.GONE, a.findViewById(R.id.top_toolbar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_right_img).getVisibility());
        ui.showTitle();
        ui.hideTitleMenu();
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_toolbar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.toolbar_right_img).getVisibility());
        ui.openImageBrowse("a.png,/img/b.png,http://cdn.example/c.png,https://cdn.example/d.png", 2);
        Intent i = next(a, ShowWebImageActivity.class);
        assertEquals("http://apps.example/app/h5/a.png,http://apps.example/img/b.png,http://cdn.example/c.png,https://cdn.example/d.png",
                i.getStringExtra("image_urls"));
        ShowWebImageActivity b = AppHost.launch(ShowWebImageActivity.class, i);
        assertEquals(2, find(b.getWindow().getDecorView(), ViewPager.class).getCurrentItem());
        ui.closeActivity();
        assertTrue(a.isFinishing());
    }

    @Test
    public void downloadsAndLinks() {
        XWebActivity a = open();
        sw(a).getDownloadListener().onDownloadStart("http://apps.example/files/plan.pdf", "", "", "application/pdf", 10);
        assertEquals("http://apps.example/files/plan.pdf", next(a, PDFActivity.class).getStringExtra("pdf_url"));
        sw(a).getDownloadListener().onDownloadStart("http://apps.example/files/form.xlsx", "", "", "application/vnd.ms-excel", 10);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://apps.example/files/form.xlsx", i.getDataString());
        assertTrue(sw(a).getWebViewClient().shouldOverrideUrlLoading(web(a), request("http://apps.example/files/b.PDF")));
        assertEquals("http://apps.example/files/b.PDF", next(a, PDFActivity.class).getStringExtra("pdf_url"));
        sw(a).getWebViewClient().shouldOverrideUrlLoading(web(a), request("http://apps.example/app/h5/list.html"));
        assertEquals("http://apps.example/app/h5/list.html", sw(a).getLastLoadedUrl());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void contactsAndUserGoOnlyToTheAppsOwnHost() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        XWebActivity a = open();
        XWebActivity.JsForWebView v = js(a, "webview");
        XWebActivity.JsForWebApp app = js(a, "webApp");
        sw(a).getWebViewClient().shouldOverrideUrlLoading(web(a), request("http://news.example/today.html"));
        v.getPhone("onPhones");
        v.delTel("onDeleted", "", "13900139000");
        AppHost.run(500);
        assertEquals("http://news.example/today.html", sw(a).getLastLoadedUrl());
        assertTrue(shadowOf(a.getContentResolver()).getDeleteStatements().isEmpty());
        assertEquals("", app.getUserId());
        sw(a).getWebViewClient().shouldOverrideUrlLoading(web(a), request("http://apps.example/app/h5/list.html"));
        assertEquals("1001", app.getUserId());
        assertTrue(answer(a, () -> v.getPhone("onPhones")).startsWith("javascript:onPhones('[{"));
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void fileInputTakesAlbumOrCameraPicture() throws Exception {
        XWebActivity a = open();
        Uri[][] got = choose(a, "image/*");
        pick(0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, i.getAction());
        assertEquals("image/*", i.getType());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Uri picked = Uri.parse("content://media/external/images/media/12");
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("album".getBytes()));
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, got[1].length);
        assertEquals("com.belmevan.utilcode.fileprovider", got[1][0].getAuthority());
        File copy = new File(a.getCacheDir(), got[1][0].getLastPathSegment());
        assertEquals("album", new String(Files.readAllBytes(copy.toPath())));

        Uri[][] shot = choose(a, "image/*");
        pick(1);
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, c.getAction());
        // the camera app writes the photo behind EXTRA_OUTPUT
        Uri out = c.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment()).toPath(), "camera".getBytes());
        shadowOf(a).receiveResult(c, Activity.RESULT_OK, null);
        assertEquals(out.getLastPathSegment(), shot[1][0].getLastPathSegment());

        Uri[][] none = choose(a, "image/*");
        pick(2);
        assertNotNull(none[0]);
        assertNull(none[1]);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Rules the bridges rest on.

    @Test
    public void contactIdByNumber() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(80, JSUtils.getID(a, "+86 139-0013-9000"));
        assertEquals(-1, JSUtils.getID(a, "13700000000"));
        assertEquals(-1, JSUtils.getID(a, ""));
    }

    @Test
    public void pickerRefusalsAnswerThePageWithNothing() {
        XWebActivity a = open();
        Uri[][] got = choose(a, "image/*");
        pick(0);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNotNull(got[0]);
        assertNull(got[1]);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Uri[][] shot = choose(a, "image/*");
        pick(1);
        int req = shadowOf(a).getLastRequestedPermission().requestCode;
        a.onRequestPermissionsResult(req, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(shot[0]);
        assertNull(shot[1]);
        Uri[][] doc = choose(a, "application/pdf"); // no picker for it: nothing, not a list holding null
        assertNotNull(doc[0]);
        assertNull(doc[1]);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        XWebActivity.JsForWebView v = js(a, "webview");
        v.scanQrCode("onCode");
        assertEquals("未找到扫码应用", toast());
        assertEquals(URL, sw(a).getLastLoadedUrl());
    }
}
