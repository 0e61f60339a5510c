/*
 * Tests of the Me tab. texts() flattens the visible text of a view tree into "a|b|" form for
 * whole-area assertions. last() prints the latest request the server got on a path, and pump()
 * runs the looper against the wall clock. Sign-in takes its user from the jingyun.user system
 * property, which out() clears after each test. The tests cover the info rows, logout clearing the
 * user, preferences and push alias and tags, face login from a scan result, an unknown user, and
 * rows that change with the user type.
 */
package com.belmevan.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.beans.UserBean;
import com.belmevan.AppHost;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.MainActivity;
import com.belmevan.activitys.main.fragments.navtab3.NavTab3Fragment;
import com.belmevan.facerecognition.ScanActivity;
import com.belmevan.sutils.SpUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Me tab: sign-in, the user info rows, the face-login result, logging out. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    @After
    public void out() {
        System.clearProperty("jingyun.user");
    }

    /**
     * Depth-first walk. A shown TextView adds its text plus "|", a hidden one adds nothing, and a
     * group adds its children's texts in order; for example, a shown "a" and a hidden "b" give
     * "a|".
     */
    static String texts(View v) {
        if (v instanceof TextView) return v.isShown() ? ((TextView) v).getText() + "|" : "";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static UserBean.UserInfo user(String id, String type) {
        UserBean.UserInfo u = new UserBean.UserInfo();
        u.userId = id;
        u.employeeType = type;
        // The name is "u" followed by the id, for example "u2001".
        u.userName = "u" + id;
        return u;
    }

    static String last(String path) {
        // Reads the AppHost.server field rather than calling the method, so it sees the server set
        // up earlier. The request's parameters print as a map, for example {userId=1001,
        // userType=3}.
        java.util.List<java.util.Map<String, String>> l = AppHost.server.received(path);
        return l.get(l.size() - 1).toString();
    }

    /** Waits ms of real time while the main looper runs (RxJava's delays run on real time). */
    static void pump(long ms) {
        // Each round runs 100 ms, and rounds continue until ms of wall-clock time has passed, so a
        // call lasts at least ms.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) AppHost.run(100);
    }

    @Test
    public void signInRowsLogoutAndFaceLogin() throws Exception {
        AppHost.server();
        AppHost.grantAll();
        Applica app = Applica.getInstance();
        MainActivity m = AppHost.launch(MainActivity.class, null);
        m.findViewById(R.id.nav3Layout).performClick();
        AppHost.run(300);
        View login = m.findViewById(R.id.m_login_linear);
        assertEquals("您还未登录|账号密码登录|", texts(login));
        m.findViewById(R.id.m_userHeadImg).performClick(); // nobody set with JingYun: nobody signs in
        AppHost.run(300);
        assertFalse(app.userIsLogin());
        System.setProperty("jingyun.user", "{}"); // JingYun answers with an empty user
        m.findViewById(R.id.m_userHeadImg).performClick();
        AppHost.run(300);
        assertFalse(app.userIsLogin());

        // A complete user: signing in sets the push alias at once and the tags after the delay.
        System.setProperty("jingyun.user", "{\"userId\":\"1001\",\"userName\":\"王建国\",\"employeeType\":\"3\"}");
        m.findViewById(R.id.m_userHeadImg).performClick();
        pump(2300); // the tags follow the alias after 2 s
        TextView name = m.findViewById(R.id.user_name_tv);
        assertEquals("王建国", name.getText().toString());
        assertEquals("{userId=1001, userType=3}", last("gg05/getUserInfo"));
        RecyclerView rows = m.findViewById(R.id.m_recyclerView);
        assertFalse(login.isShown());
        // Ten rows for this type-3 user, the last of which (position 9) is logout.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertTrue(texts(rows), texts(rows).startsWith("职工号|T1001|姓名|王建国|身份证号|--|来校日期|2012-09-01|"));
        assertEquals("1001", JPushInterface.getAlias());
        assertEquals("[1001]", JPushInterface.getTags().toString());

        // Scrolls first so row 9 has a bound view holder that can be clicked.
        rows.scrollToPosition(9);
        AppHost.run(300);
        RecyclerView.ViewHolder last = rows.findViewHolderForAdapterPosition(9);
        assertEquals("退出登录|", texts(last.itemView));
        last.itemView.performClick();
        AppHost.run(300);
        // Logout clears the user in memory and in preferences, removes the alias and tags, and
        // adds a face login link to the login area.
        assertNull(app.getLoginUser());
        assertNull(SpUtil.getUser());
        assertEquals("未登录", name.getText().toString());
        assertNull(JPushInterface.getAlias());
        assertTrue(JPushInterface.getTags().isEmpty());
        assertEquals("您还未登录|账号密码登录|人脸识别登录|", texts(login));

        // The face login of the last user: ScanActivity checks the face and answers "data"=true.
        m.findViewById(R.id.m_face_login_text).performClick();
        Intent scan = shadowOf(m).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("1001", scan.getStringExtra("userId"));
        // A passing result makes the app sign user 1001 in again, and the tags return after the
        // delay.
        shadowOf(m).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", true));
        pump(2300);
        assertEquals("1001", app.getLoginUserId());
        assertEquals("[1001]", JPushInterface.getTags().toString());
        assertEquals("王建国", name.getText().toString());
        assertEquals(10, rows.getAdapter().getItemCount());
    }

    @Test
    public void unknownUserKeepsOnlyLogout() throws Exception {
        AppHost.server();
        AppHost.grantAll();
        // The server has no info for this id, so only the logout row remains and the login area
        // stays hidden.
        Applica.getInstance().setUser(user("9999", "3"));
        MainActivity m = AppHost.launch(MainActivity.class, null);
        m.findViewById(R.id.nav3Layout).performClick();
        AppHost.run(1500);
        RecyclerView rows = m.findViewById(R.id.m_recyclerView);
        assertEquals("退出登录|", texts(rows));
        assertFalse(m.findViewById(R.id.m_login_linear).isShown());
    }

    /** The "我" page of NavTab3Fragment: rows by @MyUserInfoAnnot order, in the form of the user's type. */
    @Test
    public void rowsFollowUserType() throws Exception {
        AppHost.server();
        Applica app = Applica.getInstance();
        app.setUser(user("2001", "2"));
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment is hosted alone in a plain AppCompatActivity, with no MainActivity
        // involved.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, NavTab3Fragment.getInstance()).commitNow();
        AppHost.run(1500);
        View info = a.findViewById(R.id.my_userinfoLayout);
        assertEquals("学号|S2001|姓名|李明|身份证号|310110********5678|民族|汉族|籍贯|江苏南京|所属班级|高二(3)班|", texts(info));
        // Changing the user reloads the page in the type-4 form.
        app.setUser(user("3001", "4"));
        AppHost.run(1500);
        assertEquals("账号|P3001|姓名|李明家长|", texts(info));
        assertEquals("{userId=3001, userType=4}", last("gg05/getUserInfo"));

        // The info request failing: its retry text loads it again.
        AppHost.server.stop();
        app.setUser(user("2001", "2"));
        AppHost.run(1500);
        TextView retry = a.findViewById(R.id.m_psw_login_text);
        assertEquals("获取用户信息异常,点击重试!", retry.getText().toString());
        // The server is restarted before the retry tap, so the reload succeeds.
        AppHost.server();
        retry.performClick();
        AppHost.run(1500);
        assertTrue(texts(info).startsWith("学号|S2001|"));

        // A Me tab put in place of this one shows its own pages.
        a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, NavTab3Fragment.getInstance()).commitNow();
        AppHost.run(1500);
        assertTrue(texts(a.findViewById(R.id.my_userinfoLayout)).startsWith("学号|S2001|"));
    }
}
