/*
 * Exercises the news tab inside MainActivity. main() starts the fake server, grants permissions,
 * signs a user in, launches MainActivity and taps the second nav item, so the tab loads its
 * classes and builds one NewsFragment page per class. Helpers reach the pager in
 * navFragments.get(1), a page's XRecyclerView, the toasts shown so far and the last request logged
 * for a path. The tests check the paging parameters, the cached list when the server is stopped, a
 * retry from the empty view, the tab fragment being replaced, and the classes following a change
 * of signed-in user, even while the fragments are detached.
 */
package com.belmevan.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beans.UserBean;
import com.belmevan.AppHost;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.MainActivity;
import com.belmevan.activitys.main.fragments.navtab1.NavTab1Fragment;
import com.belmevan.activitys.main.fragments.navtab1.newsfragment.NewsFragment;
import com.belmevan.webmodule.core.XWebActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** News classes as tabs, paged lists, the cached list when the server fails, an item opening XWebActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private MainActivity m;

    /**
     * The server and grants come before the first run, and the user is set before launch, so the
     * first getNewsClass request already carries that user's id and type.
     */
    private void main(String uid, String type) throws Exception {
        AppHost.server();
        AppHost.grantAll();
        AppHost.run(100);
        user(uid, type);
        m = AppHost.launch(MainActivity.class, new Intent());
        m.findViewById(R.id.nav1Layout).performClick();
        AppHost.run(1500);
    }

    private static void user(String uid, String type) {
        UserBean.UserInfo u = new UserBean.UserInfo();
        u.userId = uid;
        u.userName = "u" + uid;
        u.employeeType = type;
        Applica.getInstance().setUser(u);
    }

    private ViewPager pager() {
        // Index 1 of navFragments is the news tab, and the pager lives in that fragment's view, so
        // the view must already exist.
        return m.navFragments.get(1).getView().findViewById(R.id.nav1_pager);
    }

    private NewsFragment tab(int i) {
        // The cast depends on the adapter's item at each position being a NewsFragment.
        return (NewsFragment) ((FragmentPagerAdapter) pager().getAdapter()).getItem(i);
    }

    private static XRecyclerView list(NewsFragment f) {
        return f.getView().findViewById(R.id.main_newsTabList);
    }

    private static boolean toasted(String s) {
        // Every toast shown since the test began is searched, not only the latest, so a match
        // still counts after a later toast.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            if (t.getView() instanceof TextView && s.contentEquals(((TextView) t.getView()).getText())) return true;
        return false;
    }

    /**
     * Returns the newest logged request for the path as its map text, e.g. "{limit=15, offset=6,
     * groupId=1}". It throws if nothing was received.
     */
    private static String last(String path) {
        List<?> l = AppHost.server.received(path);
        return String.valueOf(l.get(l.size() - 1));
    }

    @Test
    public void classesAsTabsPagedListsItemOpensWeb() throws Exception {
        main("1001", "3");
        assertEquals("{userId=1001, userType=3}", last("gg03/getNewsClass"));
        // The signed-in type-3 user gets three classes, and the third page's title is the one
        // checked here.
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals("教工通知", pager().getAdapter().getPageTitle(2));
        NewsFragment nf = tab(0);
        XRecyclerView rv = list(nf);
        // The first page holds 6 items, fewer than the limit of 15 that is sent.
        assertEquals(6, rv.getAdapter().getItemCount());
        nf.onLoadMore();
        AppHost.run(1000);
        // Loading more asks for offset 6, the count already shown. Nothing is added, so the count
        // stays 6 and the no-more toast appears.
        assertEquals("{limit=15, offset=6, groupId=1}", last("gg03/getNews"));
        assertEquals(6, rv.getAdapter().getItemCount());
        assertTrue(toasted("这会儿没有更多内容了"));
        rv.refresh();
        AppHost.run(1000);
        // Refresh sends offset 0 and replaces the rows instead of appending them, so the count is
        // still 6.
        assertEquals("{limit=15, offset=0, groupId=1}", last("gg03/getNews"));
        assertEquals(6, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("我校举行2024学年开学典礼", ((TextView) row.findViewById(R.id.news_title)).getText());
        assertEquals("新学期新气象", ((TextView) row.findViewById(R.id.news_subTitle)).getText());
        // The second item has no subtitle, so its subtitle view is GONE rather than left empty.
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.news_subTitle).getVisibility());
        row.performClick();
        // A tap opens XWebActivity with the title and the HTML content as extras.
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(XWebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("我校举行2024学年开学典礼", i.getStringExtra("title"));
        assertEquals("<p>9月2日上午，全校师生在操场举行开学典礼。</p>", i.getStringExtra("content"));
    }

    @Test
    public void serverDownShowsCachedListElseEmptyViewThatRetries() throws Exception {
        main("1001", "3");
        // The server stops after tab 0 has loaded once, so its earlier result is the only source
        // left.
        AppHost.server.stop();
        XRecyclerView rv = list(tab(0));
        rv.refresh();
        AppHost.run(1000);
        // A failed refresh and a failed load-more both leave the 6 cached rows in place.
        assertEquals(6, rv.getAdapter().getItemCount());
        tab(0).onLoadMore();
        AppHost.run(1000);
        assertEquals(6, rv.getAdapter().getItemCount());
        // Tab 2 was never loaded, so with the server down there is nothing to fall back on and the
        // empty view shows.
        pager().setCurrentItem(2);
        AppHost.run(1500);
        View empty = tab(2).getView().findViewById(R.id.main_newsNotData);
        assertEquals(View.VISIBLE, empty.getVisibility());
        AppHost.server();
        // With the server back, tapping the empty view retries; 2 rows load and the empty view
        // hides.
        empty.performClick();
        AppHost.run(1000);
        assertEquals(2, list(tab(2)).getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** A news tab put in place of another one shows its own pages. */
    @Test
    public void newTabInPlaceOfAnotherShowsItsPages() throws Exception {
        AppHost.server();
        user("1001", "3");
        // The database is set up directly here, while the other tests launch MainActivity instead.
        Applica.getInstance().initDbConfig();
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            // On the second pass a fresh instance replaces the first, and commitNow attaches it
            // before the run, so its view and pager exist right away.
            a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, NavTab1Fragment.getInstance()).commitNow();
            AppHost.run(1500);
        }
        ViewPager p = a.findViewById(R.id.nav1_pager);
        // The newest pager's first page must show its own 6 rows.
        assertEquals(6, list((NewsFragment) ((FragmentPagerAdapter) p.getAdapter()).getItem(0)).getAdapter().getItemCount());
    }

    @Test
    public void classesFollowTheSignedInUser() throws Exception {
        main("1001", "3");
        NewsFragment old = tab(0);
        // Changing the user while the tab is live sends a new class request with no relaunch. Type
        // 2 gets two classes, and the old page fragment is removed.
        user("2001", "2");
        AppHost.run(1500);
        assertEquals("{userId=2001, userType=2}", last("gg03/getNewsClass"));
        assertEquals(2, pager().getAdapter().getCount());
        assertFalse(old.isAdded());
        assertEquals(6, list(tab(0)).getAdapter().getItemCount());
    }

    /** A sign-in while 首页 and 资讯 are set aside by the pager reaches both: their lists follow the user. */
    @Test
    public void signInWhileHomeAndNewsAreSetAsideReachesThem() throws Exception {
        // Empty id and type stand for nobody signed in.
        main("", "");
        // Moving to the third and fourth nav items makes the main pager detach the home and news
        // fragments, which the next assertion checks.
        for (int nav : new int[]{R.id.nav2Layout, R.id.nav3Layout}) {
            m.findViewById(nav).performClick();
            AppHost.screen(m, "news-set-aside");
            AppHost.run(500);
        }
        assertTrue(m.navFragments.get(0).isDetached() && m.navFragments.get(1).isDetached());
        // The user changes while both fragments are detached; on return, home shows 3 apps and
        // news shows the 2 classes of type 2.
        user("2001", "2");
        AppHost.run(1500);
        m.findViewById(R.id.nav0Layout).performClick();
        RecyclerView grid = m.navFragments.get(0).getView().findViewById(R.id.main_appGrid);
        assertEquals(3, grid.getAdapter().getItemCount());
        m.findViewById(R.id.nav1Layout).performClick();
        assertEquals(2, pager().getAdapter().getCount());
    }
}
