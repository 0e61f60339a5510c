/*
 * Drives MainActivity's home tab against the portal server: banners, the app grid, opening an app
 * behind a permission check, deleting an app and saving a new order. start() grants every
 * permission, signs in student 2001 of type 2 and runs the looper for 2 s so the first fetches can
 * answer. Calling login again while the activity is alive makes the home tab fetch the app list
 * again, which two of the tests rely on. item lays the grid out before taking a view holder, and
 * names reads every label through it. The banner test puts its own HTTP server behind the proxy
 * properties in place of the portal server.
 */
package com.belmevan.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beans.UserBean;
import com.belmevan.AppHost;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.MainActivity;
import com.belmevan.activitys.main.fragments.navtab0.NavTab0Fragment;
import com.belmevan.activitys.main.fragments.navtab0.madapter.MyAppAdapter;
import com.belmevan.webmodule.core.XWebActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import portalserver.PortalServer;

/** The home tab's banners and app grid, opening an app, deleting one and reordering. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Replaces the signed-in user held by Applica; userName is derived from the id, for example
     * "u2001".
     */
    static void login(String id, String type) {
        UserBean.UserInfo u = new UserBean.UserInfo();
        u.userId = id;
        u.employeeType = type;
        u.userName = "u" + id;
        Applica.getInstance().setUser(u);
    }

    /** Student 2001 signed in, MainActivity started on its home page. */
    static ActivityController<MainActivity> start() throws Exception {
        AppHost.grantAll();
        login("2001", "2");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.run(2000);
        return c;
    }

    @Test
    public void homeShowsBannersAndAppsOpensDeletesAndReorders() throws Exception {
        PortalServer s = AppHost.server();
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        View home = a.navFragments.get(0).getView();
        ViewGroup banner = home.findViewById(R.id.mainNav0_banner);
        // The banner container's first child is its ViewPager, and its page count is the number of
        // banners.
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        RecyclerView grid = home.findViewById(R.id.main_appGrid);
        assertEquals("[课程表, 作业提交, 成绩录入]", names(grid));

        // Tapping a1 first sends isPermission with the user's id, the user's type and the app id;
        // only after that does XWebActivity start, with the app id and its URL as extras.
        item(grid, 0).performClick();
        AppHost.run(1000);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(XWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("a1", web.getStringExtra("appId"));
        assertEquals("http://school-portal.example/app/app/mobile/h5/kcb.htm", web.getStringExtra("url"));
        Map<String, String> q = s.received("isPermission").get(0);
        assertEquals("2001/2/a1", q.get("userId") + "/" + q.get("userType") + "/" + q.get("appId"));

        c.pause().resume();
        // The count is taken just before the tap, so the refused app must add exactly one more
        // getMyApp fetch, with no activity started and the refusal toast shown.
        int fetched = s.received("getMyApp").size();
        item(grid, 2).performClick();
        AppHost.run(1000);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("你没有权限访问该APP", ShadowToast.getTextOfLatestToast());
        assertEquals(fetched + 1, s.received("getMyApp").size());

        // The grid's adapter is wrapped by the drag library, so the app's own adapter is found
        // through the wrappers. Asking it for a drag range is how the test makes the delete badges
        // appear.
        MyAppAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(grid.getAdapter(), MyAppAdapter.class);
        adapter.onGetItemDraggableRange(null, 1);
        AppHost.run(300);
        View del = item(grid, 1).findViewById(R.id.myAppDel);
        assertEquals(View.VISIBLE, del.getVisibility());
        // Deleting item 1 sends removeApp for a4 and takes the app out of the grid.
        del.performClick();
        AppHost.run(1500);
        assertEquals("a4", s.received("removeApp").get(0).get("appId"));
        assertEquals("[课程表, 成绩录入]", names(grid));

        // These four calls repeat a drag from position 0 to 1 in the order the drag library makes
        // them: can start, range, move, finished.
        adapter.onCheckCanStartDrag(null, 0, 0, 0);
        adapter.onGetItemDraggableRange(null, 0);
        adapter.onMoveItem(0, 1);
        adapter.onItemDragFinished(0, 1, true);
        // The back key ends the edit and sends the new order as updateDesktop.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.run(1000);
        StringBuilder order = new StringBuilder();
        // The data parameter is a JSON array of userid, appid and orderPos objects; after the move
        // a2 comes first at 0 and a1 second at 1.
        for (JsonElement e : JsonParser.parseString(s.received("updateDesktop").get(0).get("data")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            order.append(o.get("userid").getAsString()).append(':').append(o.get("appid").getAsString()).append('=').append(o.get("orderPos")).append(' ');
        }
        assertEquals("2001:a2=0 2001:a1=1 ", order.toString());
        assertEquals("[成绩录入, 课程表]", names(grid));
        int before = s.received("getMyApp").size();
        synchronized (s) { // the portal holds its answers to the sign-in's refetch until the user has left
            login("2001", "2");
            // Idling the main looper runs the work the sign-in posted, so the refetch is already
            // sent while the server is still held by the lock.
            shadowOf(Looper.getMainLooper()).idle();
            c.pause().stop().destroy();
        }
        // Waits up to 15 s for the held fetch to land; the check that follows then demands exactly
        // one more fetch.
        AppHost.until(() -> s.received("getMyApp").size() > before);
        AppHost.run(500);
        assertEquals(before + 1, s.received("getMyApp").size());
    }

    /** The server out of reach: the permission check lets the app open, a delete fails, a refetch shows the notice. */
    @Test
    public void serverDownOpensTheAppKeepsItOnFailedDeleteAndShowsTheNoticeOnEmptyGrid() throws Exception {
        PortalServer s = AppHost.server();
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        View home = a.navFragments.get(0).getView();
        RecyclerView grid = home.findViewById(R.id.main_appGrid);
        // The server stops after the first load, so everything that follows runs against a port
        // that refuses connections.
        s.stop();
        // Item 2 is a2; a failed permission check still starts the app.
        item(grid, 2).performClick();
        AppHost.run(1000);
        assertEquals("a2", shadowOf(a).getNextStartedActivity().getStringExtra("appId"));

        // A failed delete shows a toast and keeps all three apps, and the network notice stays
        // hidden.
        WrapperAdapterUtils.findWrappedAdapter(grid.getAdapter(), MyAppAdapter.class).onGetItemDraggableRange(null, 0);
        item(grid, 0).findViewById(R.id.myAppDel).performClick();
        AppHost.run(1000);
        assertEquals("删除应用,未完成", AppCenterTest.toast());
        assertEquals("[课程表, 作业提交, 成绩录入]", names(grid));
        assertEquals(View.GONE, home.findViewById(R.id.mainNetworkNot).getVisibility());

        // Signing in again starts a refetch that fails; the grid empties and the notice becomes
        // visible.
        login("2001", "2");
        AppHost.run(1500);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mainNetworkNot).getVisibility());
        c.pause().stop().destroy();
    }

    /** The banner request answered with a body that is no JSON object, then a null banner list: no banners. */
    @Test
    public void bannerBodyNotAnObjectOrNullListGivesNoBanners() throws Exception {
        // Answers only paths ending in /carouselInterface, with the two-byte body "[]" whose
        // length matches the header; every other path gets 404, where -1 means no body.
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        h.createContext("/", x -> {
            boolean banner = x.getRequestURI().getPath().endsWith("/carouselInterface");
            x.sendResponseHeaders(banner ? 200 : 404, banner ? 2 : -1);
            x.getResponseBody().write(banner ? "[]".getBytes() : new byte[0]);
            x.close();
        });
        h.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(h.getAddress().getPort()));
        ActivityController<MainActivity> c = start();
        NavTab0Fragment home = (NavTab0Fragment) c.get().navFragments.get(0);
        ViewPager banner = (ViewPager) ((ViewGroup) home.getView().findViewById(R.id.mainNav0_banner)).getChildAt(0);
        assertEquals(0, banner.getAdapter().getCount());
        // A null list also leaves the pager with zero pages.
        home.setBannerList(null);
        assertEquals(0, banner.getAdapter().getCount());
        h.stop(0);
        c.pause().stop().destroy();
    }

    static View item(RecyclerView grid, int pos) {
        // The grid is measured and laid out at exactly 720×1000, since a RecyclerView that was
        // never laid out has no view holders. A position outside that area has no holder, and the
        // call then fails with a NullPointerException.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1000);
        return grid.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String names(RecyclerView grid) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
            b.append(i == 0 ? "" : ", ").append(((TextView) item(grid, i).findViewById(R.id.myAppText)).getText());
        return "[" + b + "]";
    }
}
