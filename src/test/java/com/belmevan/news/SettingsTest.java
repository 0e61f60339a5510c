/*
 * Covers the introduction tab, the settings page under the fourth nav item and the login log, all
 * reached through MainActivity. main(tab) launches MainActivity and taps the introduction nav item
 * for 2, or the fourth nav item plus the settings row otherwise. start() first adds the fake
 * server, permission grants and a signed-in type-3 user. confirm() taps a settings row and then
 * the dialog's confirm button. MessageFragmentNew.contents is a static array that outlives each
 * launch, so tests set or restore its first entry.
 */
package com.belmevan.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beans.UserBean;
import com.belmevan.AppHost;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.MainActivity;
import com.belmevan.activitys.main.fragments.navtab2.MessageFragmentNew;
import com.belmevan.beans.LoginLogBean;
import com.belmevan.sutils.LoginLogUtil;
import com.belmevan.ui.switchbutton.SlideSwitch;
import com.framework.xutils.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The school introduction, the settings and the login log, as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * This is the address expected for the login IP, both on the settings page and as the newest
     * login log entry.
     */
    private static final String ADDR = "上海市杨浦区 电信";

    private static UserBean.UserInfo user(String uid) {
        UserBean.UserInfo u = new UserBean.UserInfo();
        u.userId = uid;
        u.userName = "u" + uid;
        u.employeeType = "3";
        Applica.getInstance().setUser(u);
        return u;
    }

    /**
     * Any tab other than 2 opens the fourth nav item, and only 3 also opens the settings row.
     */
    private static MainActivity main(int tab) throws Exception {
        MainActivity m = AppHost.launch(MainActivity.class, new Intent());
        m.findViewById(tab == 2 ? R.id.nav2Layout : R.id.nav3Layout).performClick();
        AppHost.run(1500);
        if (tab == 3) {
            m.findViewById(R.id.m_setting_linear).performClick();
            AppHost.run(1500);
        }
        return m;
    }

    private static MainActivity start(String uid, int tab) throws Exception {
        AppHost.server();
        AppHost.grantAll();
        AppHost.run(100);
        user(uid);
        return main(tab);
    }

    private static String text(MainActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    private static boolean toasted(String s) {
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            if (t.getView() instanceof TextView && s.contentEquals(((TextView) t.getView()).getText())) return true;
        return false;
    }

    /** Taps the row, then "确定" in the dialog it opens. */
    private static void confirm(MainActivity m, int row) {
        m.findViewById(row).performClick();
        // The short run lets the dialog show before its confirm button is searched; the longer run
        // afterwards lets the confirmed action finish.
        AppHost.run(300);
        ArrayList<View> ok = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        AppHost.run(1500);
    }

    /** Launches MainActivity on the introduction tab; returns the first card's text. */
    private static String intro() throws Exception {
        // Blanking the first entry means the card's text must come from the cache file or a fresh
        // fetch; the request count in the caller tells which one it was.
        MessageFragmentNew.contents[0] = "";
        return text(main(2), R.id.message_card_msg);
    }

    @Test
    public void introductionKeptOnFailureElseFetchedCutCachedShownAndFetchedAgainAfterClearing() throws Exception {
        // The static entry is saved and put back at the end, since later tests see the same array.
        String keep = MessageFragmentNew.contents[0];
        // With the server stopped, the card keeps the built-in text and no cache file is written.
        AppHost.server().stop();
        AppHost.grantAll();
        MessageFragmentNew.contents[0] = "built-in";
        MainActivity m = main(2);
        File f = new File(m.getExternalCacheDir(), MessageFragmentNew.cache_fiel_name);
        assertEquals("built-in", text(m, R.id.message_card_msg));
        assertFalse(f.exists());
        AppHost.server();
        m = main(2);
        // With the server back, the first card gets the fetched title and text. The cache file
        // holds the HTML paragraph cut off after the trailing link.
        assertEquals("1、学校概况", text(m, R.id.text_list_card_title));
        assertTrue(text(m, R.id.message_card_msg).startsWith("本校创建于1952年"));
        String html = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        assertTrue(html, html.startsWith("<p>本校创建于1952年"));
        assertTrue(html, html.endsWith("详见<a href=\"http://www.school.example/xxgk/xxgk/lsyg.htm\"></a></p>"));
        // A further launch is served from the cache file, so the page is still requested only
        // once.
        assertTrue(intro().startsWith("本校创建于1952年"));
        assertEquals(1, AppHost.server.received("/xxgk/xxgk/xxjj.htm").size());
        // Clearing the cache deletes the file, and the next launch fetches the page again, making
        // two requests.
        confirm(main(3), R.id.my_seting_itemNew1);
        assertFalse(f.exists());
        assertTrue(intro().startsWith("本校创建于1952年"));
        assertEquals(2, AppHost.server.received("/xxgk/xxgk/xxjj.htm").size());
        MessageFragmentNew.contents[0] = keep;
    }

    @Test
    public void settingsShowAndChange() throws Exception {
        MainActivity m = start("1001", 3);
        assertEquals(m.getPackageManager().getPackageInfo(m.getPackageName(), 0).versionName, text(m, R.id.version_name));
        SlideSwitch sw = m.findViewById(R.id.push_switch);
        // The switch starts on. One tap sends a setting with type 1 and state 0 and leaves the
        // switch off.
        assertTrue(sw.getIsOpen());
        sw.performClick();
        AppHost.run(1000);
        assertEquals("[{userId=1001, type=1, state=0}]", AppHost.server.received("setting").toString());
        assertFalse(sw.getIsOpen());
        assertEquals(ADDR, text(m, R.id.my_seting_loginAddress));
        // The cache size reads as a non-zero amount ending in B. Clearing it shows "0B" and leaves
        // the external cache directory empty.
        assertTrue(text(m, R.id.version_cache).matches("[1-9].*B"));
        confirm(m, R.id.my_seting_itemNew1);
        assertEquals("0B", text(m, R.id.version_cache));
        assertEquals(0, m.getExternalCacheDir().list().length);
        // This row opens the system's app details screen for the app's own package.
        confirm(m, R.id.my_seting_itemNew4);
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:com.belmevan", i.getDataString());
    }

    @Test
    public void signInFromTheMeTabReachesTheSettingsPage() throws Exception {
        AppHost.server();
        AppHost.grantAll();
        MainActivity m = main(3);
        SlideSwitch sw = m.findViewById(R.id.push_switch);
        // Before sign-in, the first settings item is hidden and the switch is off.
        assertEquals(View.GONE, m.findViewById(R.id.my_seting_item0).getVisibility());
        assertFalse(sw.getIsOpen());
        // The property holds the user the head-image tap signs in as. The finally clears it so no
        // other test sees it.
        System.setProperty("jingyun.user", "{\"userId\":\"2001\",\"userName\":\"李明\",\"employeeType\":\"2\"}");
        try {
            m.findViewById(R.id.m_userHeadImg).performClick();
            AppHost.run(1500);
        } finally {
            System.clearProperty("jingyun.user");
        }
        assertEquals(View.VISIBLE, m.findViewById(R.id.my_seting_item0).getVisibility());
        assertTrue(sw.getIsOpen());
        // Signing in fetches the push setting for the new user, shown by the last getSettingPush
        // request.
        List<?> asked = AppHost.server.received("getSettingPush");
        assertEquals("{userId=2001}", asked.get(asked.size() - 1).toString());
    }

    @Test
    public void pushSwitchPutBackWhenTheServerFailsOrRefuses() throws Exception {
        MainActivity m = start("1001", 3);
        SlideSwitch sw = m.findViewById(R.id.push_switch);
        // With the server down, the tap's change is undone: the switch is back on and the network
        // error toast shows.
        AppHost.server.stop();
        sw.performClick();
        AppHost.run(1000);
        assertTrue(sw.getIsOpen());
        assertTrue(toasted("网络请求异常"));
        AppHost.server();
        // User 9999 is refused by the server. The request is still sent once, the switch is put
        // back on, and the toast carries the server's reason.
        user("9999");
        AppHost.run(1000);
        sw.performClick();
        AppHost.run(1000);
        assertEquals("[{userId=9999, type=1, state=0}]", AppHost.server.received("setting").toString());
        assertTrue(sw.getIsOpen());
        assertTrue(toasted("设置未完成(用户不存在)"));
    }

    @Test
    public void loginLogKeptToLimitOldestDroppedAndShown() throws Exception {
        start("1001", 2);
        Applica app = Applica.getInstance();
        // WIP holds the public IP found at startup, which is then turned into ADDR.
        assertEquals("203.0.113.25", app.WIP);
        DbManager db = app.getDbManager();
        // 49 rows for user 1001 and 1 for user 2001 bring the table to 50 rows.
        for (int i = 0; i < 50; i++) {
            LoginLogBean b = new LoginLogBean();
            b.userID = i < 49 ? "1001" : "2001";
            b.address = "old" + i;
            db.saveOrUpdate(b);
        }
        // After one more lookup, getList still returns 50 entries, with old0 first and the new
        // address last. The single 2001 row remains, and the settings page shows the new address.
        LoginLogUtil.getIP2Address(app.getLoginUser());
        AppHost.run(1000);
        List<LoginLogBean> l = LoginLogUtil.getList(app);
        assertEquals(50, l.size());
        assertEquals("old0", l.get(0).address);
        assertEquals(ADDR, l.get(49).address);
        assertEquals(1, db.selector(LoginLogBean.class).where("userID", "=", "2001").findAll().size());
        assertEquals(ADDR, text(main(3), R.id.my_seting_loginAddress));
    }
}
