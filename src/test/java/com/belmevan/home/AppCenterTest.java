/*
 * Checks the app center screen against the portal server by reading both what the screen shows and
 * the query parameters the server recorded. Each test starts its own server and signs a user in
 * through HomeTest.login before launching the activity, because every request carries that user's
 * id and type. Three helpers turn results into exact strings: rows flattens a list into "name
 * label|" entries, last picks the newest request to a path, and toast reads the latest toast of
 * either kind. A change in order, labels or parameters therefore shows up as a string mismatch.
 */
package com.belmevan.home;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevan.AppHost;
import com.belmevan.R;
import com.belmevan.activitys.appcenter.AppCenterActivity;
import com.belmevan.activitys.appcenter.AppTypeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import portalserver.PortalServer;

/** The app center's group tabs, paged lists, the all/downloaded filter, adding and removing an app. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {
    @Test
    public void groupsAsTabsPagedListsFilterAddAndRemove() throws Exception {
        PortalServer s = AppHost.server();
        AppHost.grantAll();
        HomeTest.login("2001", "2");
        AppCenterActivity a = AppHost.launch(AppCenterActivity.class, null);
        AppHost.run(1500);
        // The tab layout's first child is the strip that holds one view per group, so its child
        // count is the number of tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.appCenter_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("办公服务", ((TextView) tabs.getChildAt(1)).getText().toString());
        // The first fragment is the first group's page, whose first request is the g1 one checked
        // below.
        AppTypeFragment g1 = (AppTypeFragment) a.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = g1.getView().findViewById(R.id.appCenter_list);
        assertEquals("课程表 卸载|教学日历 下载|作业提交 卸载|", rows(list));
        Map<String, String> q = null;
        // Other groups' pages also send getApp, so only the first request with groupId g1 is kept;
        // if none came, q stays null and the next line fails with a NullPointerException instead
        // of an assertion.
        for (Map<String, String> r : s.received("getApp")) if (q == null && "g1".equals(r.get("groupId"))) q = r;
        assertEquals("15/0/g1/2001/2", q.get("limit") + "/" + q.get("offset") + "/" + q.get("groupId") + "/" + q.get("userId") + "/" + q.get("userType"));

        // Calling the fragment's load-more hook directly asks for the next page. Its offset equals
        // the rows already held: three rows came back on the first page, so the offset is 3.
        g1.onLoadMore();
        AppHost.run(800);
        assertEquals("3", last(s, "getApp").get("offset"));
        assertEquals("这会儿没有更多数据~", toast());

        // The title's extra button toggles a filter: only rows whose button shows 卸载 stay, and
        // 教学日历 drops out.
        View filter = a.findViewById(R.id.title_outher);
        filter.performClick();
        assertEquals("课程表 卸载|作业提交 卸载|", rows(list));
        // The second click restores the full list, so row 1 (a3) is there to tap.
        filter.performClick();
        HomeTest.item(list, 1).findViewById(R.id.item_appcenter_down).performClick();
        AppHost.run(1500);
        assertEquals("2001/a3", last(s, "addApp").get("userId") + "/" + last(s, "addApp").get("appId"));
        assertEquals("课程表 卸载|教学日历 卸载|作业提交 卸载|", rows(list));

        // Row 0 (a1) is added, so its button sends removeApp and its label flips; the filter then
        // keeps only the two rows still added.
        HomeTest.item(list, 0).findViewById(R.id.item_appcenter_down).performClick();
        AppHost.run(1500);
        assertEquals("a1", last(s, "removeApp").get("appId"));
        assertEquals("课程表 下载|教学日历 卸载|作业提交 卸载|", rows(list));
        filter.performClick();
        assertEquals("教学日历 卸载|作业提交 卸载|", rows(list));
    }

    /** A list gone stale (another device added the app) gets the server's refusal and no reload; no groups, a toast. */
    @Test
    public void refusedAddShowsServerMessageAndNoGroupsShowTheToast() throws Exception {
        PortalServer s = AppHost.server();
        AppHost.grantAll();
        HomeTest.login("2001", "2");
        AppCenterActivity a = AppHost.launch(AppCenterActivity.class, null);
        AppHost.run(1500);
        RecyclerView list = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.appCenter_list);
        // Adds a3 for user 2001 with a direct request to the server's port, so the screen's list
        // no longer matches the server.
        HttpURLConnection h = (HttpURLConnection) new URL("http://127.0.0.1:" + s.getPort() + "/app/app/mobile/addApp").openConnection();
        h.setDoOutput(true);
        h.getOutputStream().write("userId=2001&appId=a3".getBytes());
        // Reading the response makes the request actually go out and finish before the tap below.
        h.getInputStream().close();
        // Counting getApp requests before the tap lets the test check that a refused add triggers
        // no reload.
        int loads = s.received("getApp").size();
        HomeTest.item(list, 1).findViewById(R.id.item_appcenter_down).performClick();
        AppHost.run(1500);
        assertEquals("应用已添加", toast());
        assertEquals(loads, s.received("getApp").size());
        assertEquals("课程表 卸载|教学日历 下载|作业提交 卸载|", rows(list));

        // With the server stopped, a fresh activity gets no groups: it shows the no-groups toast
        // and builds zero tabs.
        s.stop();
        AppCenterActivity b = AppHost.launch(AppCenterActivity.class, null);
        AppHost.run(1000);
        assertEquals("未获取到分类", toast());
        assertEquals(0, ((ViewGroup) ((ViewGroup) b.findViewById(R.id.appCenter_tabs)).getChildAt(0)).getChildCount());
    }

    /** The text of the last toast, plain or the app's custom-view one. */
    static String toast() {
        // When no toast was shown this returns null; when the toast's view is a TextView its text
        // is read, otherwise ShadowToast's text is used.
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns the most recent request to the path; the list lookup throws if none was received.
     */
    static Map<String, String> last(PortalServer s, String path) {
        java.util.List<Map<String, String>> l = s.received(path);
        return l.get(l.size() - 1);
    }

    /**
     * Each row is laid out through HomeTest.item before it is read, because holders exist only
     * after layout.
     */
    static String rows(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View r = HomeTest.item(list, i);
            TextView down = r.findViewById(R.id.item_appcenter_down);
            // substring(3) drops the name text's first three characters. A hidden button adds
            // nothing, so a row without a visible button reads "name|".
            b.append(((TextView) r.findViewById(R.id.item_appcenter_name)).getText().toString().substring(3))
                    .append(down.getVisibility() == View.VISIBLE ? " " + down.getText() : "").append('|');
        }
        return b.toString();
    }
}
