/*
 * Robolectric tests for the framework's view and click injection, its HTTP requests and its
 * database layer. `serve` starts a loopback HttpServer and points the `http.proxyHost` and
 * `http.proxyPort` properties at it, so requests built by the API classes land there and get
 * recorded. `stop` runs after every test to shut that server and reset the proxy properties.
 * `send` posts a request and pumps `AppHost.run` until the callback's `onFinished` has fired. The
 * database tests get their manager through `db()` or `x.getDb` with a `DBConfig`, and check
 * saving, querying, ordering, partial updates, deletes and upgrades.
 */
package com.framework.xutils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beans.UserBean;
import com.allavex.config.AppConfig;
import com.belmevan.AppHost;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.MainActivity;
import com.belmevan.beans.AppRunInfoBean;
import com.belmevan.beans.BannerBean;
import com.belmevan.beans.LoginLogBean;
import com.belmevan.beans.SetingJson;
import com.belmevan.beans.dbbeans.DBNewsBean;
import com.belmevan.beans.dbbeans.MyAppItemOrder;
import com.belmevan.configs.API;
import com.belmevan.configs.BaseAPI;
import com.belmevan.configs.DBConfig;
import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.common.util.KeyValue;
import com.framework.xutils.db.sqlite.WhereBuilder;
import com.framework.xutils.ex.DbException;
import com.sun.net.httpserver.HttpServer;
import com.ui.dialog.SuperDialog;
import com.utils.OutherUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The framework's injection, HTTP and database rules. */
@RunWith(RobolectricTestRunner.class)
public class XTest {
    /**
     * Server started by `serve` in the current test; it stays null when a test never calls
     * `serve`.
     */
    private HttpServer http;

    @After
    public void stop() {
        if (http != null) http.stop(0);
        // When `AppHost.server` exists, only the proxy port is pointed back at it, and the host
        // set by `serve` stays. Otherwise the proxy host is cleared, so plain HTTP goes direct.
        if (AppHost.server != null) System.setProperty("http.proxyPort", String.valueOf(AppHost.server.getPort()));
        else System.clearProperty("http.proxyHost");
    }

    /**
     * The token `tk-1001` set here is what the request test expects to find in the TOKEN header.
     */
    private static void signIn() {
        UserBean.UserInfo u = new UserBean.UserInfo();
        u.userId = "1001";
        u.userName = "王建国";
        u.employeeType = "3";
        u.token = "tk-1001";
        Applica.getInstance().setUser(u);
    }

    @Test
    public void settingsRowsAreInjectedAndTheirClicksBound() throws Exception {
        AppHost.server();
        AppHost.grantAll();
        signIn();
        MainActivity a = AppHost.launch(MainActivity.class, null);
        a.findViewById(R.id.nav3Layout).performClick();
        // Pumps the main looper so the page switched to by the click finishes its work before its
        // views are read.
        AppHost.run(1500);
        // @ViewInject fields: init wrote through them
        assertEquals(OutherUtils.getVersionName(a), ((TextView) a.findViewById(R.id.version_name)).getText().toString());
        // @Event row: the login address row shows a toast
        a.findViewById(R.id.my_seting_itemNew3).performClick();
        Toast t = ShadowToast.getLatestToast();
        // Here the toast's view is itself the TextView, so it is cast directly rather than
        // searched.
        assertEquals("登录地点: 0米范围", ((TextView) t.getView()).getText().toString());
        // @Event row: app details asks first through the activity's select dialog
        a.findViewById(R.id.my_seting_itemNew4).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SuperDialog && d.isShowing());
        // Dialog buttons carry no known ids, so they are found by their exact label text.
        View ok = find(d.getWindow().getDecorView(), "确定");
        assertNotNull(find(d.getWindow().getDecorView(), "将会清除程序所有数据,是否继续?"));
        assertNotNull(find(d.getWindow().getDecorView(), "警告"));
        ok.performClick();
        assertFalse(d.isShowing());
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals `text`, or null
     * when no view matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** A local server that records each request (method, path, body, TOKEN) and answers per path. */
    private List<String[]> serve(Map<String, Object[]> answers) throws Exception {
        // Guarded by `synchronized` because the handler runs on the server's threads while the
        // test reads the list.
        List<String[]> seen = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back for the proxy property.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", x -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = x.getRequestBody()) {
                byte[] b = new byte[4096];
                // Drains the whole body before answering; an empty body leaves `in` empty and is
                // recorded as an empty string.
                for (int n; (n = is.read(b)) > 0; ) in.write(b, 0, n);
            }
            String path = x.getRequestURI().getPath();
            synchronized (seen) {
                seen.add(new String[]{x.getRequestMethod(), path, in.toString("UTF-8"), x.getRequestHeaders().getFirst("TOKEN")});
            }
            // Answers are keyed by the last path segment: `/app/app/mobile/getMyApp` looks up
            // `getMyApp`. `ans[0]` is the status and `ans[1]` is the body.
            Object[] ans = answers.get(path.substring(path.lastIndexOf('/') + 1));
            byte[] out = ((String) ans[1]).getBytes(StandardCharsets.UTF_8);
            // The length is counted in UTF-8 bytes, not chars, because bodies hold Chinese text;
            // `好` alone takes 3 bytes.
            x.sendResponseHeaders((Integer) ans[0], out.length);
            try (OutputStream os = x.getResponseBody()) {
                os.write(out);
            }
        });
        http.start();
        // With the proxy set, any HTTP URL reaches this server whatever its host, and the request
        // line still carries the full path that gets recorded.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        return seen;
    }

    @SuppressWarnings("unchecked")
    private static AbsCallback<String> send(BaseAPI<String> api) {
        // A one-slot array lets the anonymous callback record itself from inside `onFinished`.
        AbsCallback<String>[] done = new AbsCallback[1];
        AbsCallback<String> cb = new AbsCallback<String>() {
            @Override
            public void onFinished() {
                done[0] = this;
            }
        };
        api.sendRequestPost(cb);
        // Waits at most 100 rounds of 50 ms, about 5 seconds, leaving as soon as `onFinished` has
        // run.
        for (int i = 0; i < 100 && done[0] == null; i++) AppHost.run(50);
        // Fails when `onFinished` never ran in time, rather than letting the test read an
        // unfinished callback.
        assertSame(cb, done[0]);
        return cb;
    }

    @Test
    public void apiRequestCarriesFormAndTokenAndItsCallbackSeesTheBody() throws Exception {
        Map<String, Object[]> answers = new ConcurrentHashMap<>();
        answers.put("getMyApp", new Object[]{200, "{\"result\":true,\"msg\":\"好\"}"});
        List<String[]> seen = serve(answers);
        signIn();
        AbsCallback<String> cb = send(new API.getMyApp(new Object[]{10, 0, "1001"}));
        // Each recorded row holds method, path, form body and TOKEN header. The three constructor
        // arguments `10, 0, "1001"` come out as `limit`, `offset` and `userId` in that order.
        assertArrayEquals(new String[]{"POST", "/app/app/mobile/getMyApp", "limit=10&offset=0&userId=1001", "tk-1001"}, seen.get(0));
        assertTrue(cb.getIsSucces());
        assertEquals("{\"result\":true,\"msg\":\"好\"}", cb.getResult());
        SetingJson j = cb.getJsonBean(SetingJson.class);
        assertTrue(j.result);
        assertEquals("好", j.msg);
    }

    @Test
    public void errorAnswersAndUnparsableBodiesGiveNoBean() throws Exception {
        Map<String, Object[]> answers = new ConcurrentHashMap<>();
        // A 500 status makes `getIsSucces` false, and then no bean is parsed even though the body
        // is valid JSON.
        answers.put("getNews", new Object[]{500, "{\"result\":true}"});
        // A 200 status with an HTML body counts as success, but `getJsonBean` still yields null.
        answers.put("getApp", new Object[]{200, "<html>busy</html>"});
        serve(answers);
        AbsCallback<String> err = send(new API.getNews(new Object[]{15, 0, "1"}));
        assertFalse(err.getIsSucces());
        assertNull(err.getJsonBean(SetingJson.class));
        AbsCallback<String> bad = send(new API.getApp(new Object[]{10, 0, "", "", ""}));
        assertTrue(bad.getIsSucces());
        assertNull(bad.getJsonBean(SetingJson.class));
    }

    private static DbManager db() throws Exception {
        AppHost.server();
        // The DB config is set up before the manager is fetched, so `getDbManager` uses the app's
        // own configuration.
        Applica.getInstance().initDbConfig();
        return Applica.getInstance().getDbManager();
    }

    private static AppRunInfoBean run(String user, String type, int ms) {
        AppRunInfoBean b = new AppRunInfoBean();
        b.userId = user;
        b.userType = type;
        b.appRunTime = ms;
        return b;
    }

    private static List<Integer> times(List<AppRunInfoBean> l) {
        List<Integer> t = new ArrayList<>();
        for (AppRunInfoBean b : l) t.add(b.appRunTime);
        return t;
    }

    @Test
    public void beansSaveQueryOrderUpdateAndDelete() throws Exception {
        DbManager db = db();
        AppRunInfoBean a = run("1001", "3", 100), b = run("1001", "3", 200), c = run("2001", "2", 300);
        db.saveOrUpdate(a);
        db.saveOrUpdate(b);
        db.saveOrUpdate(c);
        // Ids are assigned on insert and rise in save order.
        assertTrue(a.id > 0 && b.id > a.id && c.id > b.id);
        a.appRunTime = 900;
        db.saveOrUpdate(a); // replaces the row with its id
        // Column names differ from field names (`userid`, `usertype`, `runtime`). Passing `true`
        // orders descending, which gives 900, 300, 200 once `a` is raised to 900.
        assertEquals(java.util.Arrays.asList(900, 300, 200), times(db.selector(AppRunInfoBean.class)
                .where("userid", "=", "1001").or("usertype", "=", "2").orderBy("runtime", true).findAll()));
        assertEquals(java.util.Arrays.asList(200), times(db.selector(AppRunInfoBean.class)
                .where(WhereBuilder.b("userid", "=", "1001").and("runtime", "<", 500)).findAll()));
        b.appRunTime = 5;
        b.userType = "x";
        // The column list limits the write to `runtime`, so the changed `userType` of `x` never
        // reaches the row and `3` stays.
        db.update(b, "runtime"); // only the named column
        AppRunInfoBean got = db.selector(AppRunInfoBean.class).where("runid", "=", b.id).findAll().get(0);
        assertEquals(5, got.appRunTime);
        assertEquals("3", got.userType);
        // The return value is the number of rows changed: `a` and `b` both belong to 1001.
        assertEquals(2, db.update(AppRunInfoBean.class, WhereBuilder.b("userid", "=", "1001"), new KeyValue("tab0time", 7)));
        db.delete(c);
        // After `c` is deleted, only `a` and `b` carry `tab0time = 7`, so two rows go and the
        // table ends empty.
        assertEquals(2, db.delete(AppRunInfoBean.class, WhereBuilder.b("tab0time", "=", 7)));
        assertTrue(db.findAll(AppRunInfoBean.class).isEmpty());

        DBNewsBean n = new DBNewsBean(); // id declared in DBBaseBean
        n.GROUDID = "1";
        n.json = "[{}]";
        db.saveOrUpdate(n);
        assertTrue(n.thisID > 0);
        MyAppItemOrder o = new MyAppItemOrder("1001");
        o.appid = "a1";
        db.saveOrUpdate(o);
        // The `GROUDID` field is queried through the column `GROUPID`.
        assertEquals("[{}]", db.selector(DBNewsBean.class).where("GROUPID", "=", "1").findAll().get(0).json);
        // Deleting by class clears every `DBNewsBean` row; the `MyAppItemOrder` table is
        // untouched.
        db.delete(DBNewsBean.class);
        assertTrue(db.findAll(DBNewsBean.class).isEmpty());
        assertEquals("a1", db.findAll(MyAppItemOrder.class).get(0).appid);
    }

    @Test
    public void versionUpgradeKeepsRowsThroughTheAppsUpgradeListener() throws Exception {
        DbManager v10 = x.getDb(config(10));
        v10.saveOrUpdate(run("1001", "3", 100));
        // Closed before reopening, so the version 11 open starts afresh on the same file; finding
        // one row shows the data outlived the version change.
        v10.close();
        assertEquals(1, x.getDb(config(11)).findAll(AppRunInfoBean.class).size());
    }

    private static DBConfig config(int version) {
        DBConfig c = new DBConfig();
        // A fixed directory and the app's DB name make both versions open the same file.
        c.setDbDir(new File(AppConfig.APP_DATA_PATH)).setDbName(DBConfig.DbName).setDbVersion(version);
        return c;
    }

    @Test
    public void dbErrorsThrowDbException() throws Exception {
        DbManager db = db();
        assertThrows(DbException.class, () -> db.findAll(BannerBean.class)); // no @Table
        assertThrows(DbException.class, () -> db.selector(LoginLogBean.class).where("nosuch", "=", 1).findAll());
        assertThrows(DbException.class, () -> db.delete(new LoginLogBean())); // no id yet
    }
}
