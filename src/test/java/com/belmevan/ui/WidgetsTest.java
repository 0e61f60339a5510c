/*
 * Checks widget behaviour on MainActivity's screens: the home banner's auto-turn and dots, the
 * news tab strip, the introduction cards, the push switch and the first-run guide. main() starts
 * the server, grants permissions, may sign in a type-3 user with a token, launches MainActivity
 * and runs 1500 ms. idle() advances the main looper by simulated time so timed callbacks fire.
 * tab() taps a nav item. texts() collects the text of every TextView in a view tree, one per line.
 */
package com.belmevan.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.beans.UserBean;
import com.belmevan.AppHost;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.MainActivity;
import com.belmevan.activitys.main.fragments.navtab2.MessageFragmentNew;
import com.belmevan.sutils.SpUtil;
import com.belmevan.ui.dialog.PublicDialog;
import com.belmevan.ui.switchbutton.SlideSwitch;
import com.ui.banner.ConvenientBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import portalserver.PortalServer;

/** The widgets' rules, on the screens that carry them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Holds the server from the latest main() call, whose request log
     * pushSwitchReportsOnlyWhenAsked reads.
     */
    private PortalServer server;

    private MainActivity main(String userId) throws Exception {
        server = AppHost.server();
        AppHost.grantAll();
        if (userId != null) {
            UserBean.UserInfo u = new UserBean.UserInfo();
            u.userId = userId;
            u.userName = "u" + userId;
            u.employeeType = "3";
            u.token = "tk" + userId;
            Applica.getInstance().setUser(u);
        }
        MainActivity a = AppHost.launch(MainActivity.class, null);
        AppHost.run(1500);
        return a;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tab(MainActivity a, int id) {
        a.findViewById(id).performClick();
        AppHost.run(1500);
    }

    @Test
    public void bannerTurnsWrapsAndItsDotsFollow() throws Exception {
        MainActivity a = main(null);
        ConvenientBanner<?> banner = a.findViewById(R.id.mainNav0_banner);
        // The banner's first child is its pager and its second is the dot row, one dot per page: 3
        // here.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        LinearLayout dots = (LinearLayout) banner.getChildAt(1);
        assertEquals(3, dots.getChildCount());
        // Constant states are compared because each getDrawable call returns a new drawable, while
        // drawables from one resource share a constant state.
        Object on = a.getDrawable(R.mipmap.main_banner_point_no).getConstantState();
        int start = pager.getCurrentItem();
        for (int i = 1; i <= 3; i++) {
            // Each 6000 ms advances exactly one page, wrapping around. Starting at 2, the first
            // turn gives (2+1)%3 = 0. Only the dot at the current index matches the on state.
            idle(6000);
            int cur = pager.getCurrentItem();
            assertEquals((start + i) % 3, cur);
            for (int d = 0; d < 3; d++)
                assertEquals(d == cur, on.equals(((ImageView) dots.getChildAt(d)).getDrawable().getConstantState()));
        }
        tab(a, R.id.nav1Layout); // the home page pauses: the banner stops turning
        int at = pager.getCurrentItem();
        // 18000 ms would be three turns if the banner were still running, yet the page must not
        // change.
        idle(18000);
        assertEquals(at, pager.getCurrentItem());
    }

    @Test
    public void newsTabStripFollowsSwipeAndSwitchesOnTap() throws Exception {
        MainActivity a = main(null);
        tab(a, R.id.nav1Layout);
        ViewPager pager = a.findViewById(R.id.nav1_pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.news_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("校园新闻", ((TextView) tabs.getChildAt(0)).getText().toString());
        int w = pager.getWidth();
        assertTrue(w > 0);
        long t = SystemClock.uptimeMillis();
        // The drag starts at 90% of the width and moves left in eight 10% steps, 10 ms apart,
        // ending at 10% after 90 ms. It crosses more than half a page, so the pager settles on
        // page 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 50, 0));
        for (int i = 1; i <= 8; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, 50, 0));
        AppHost.run(500);
        assertEquals(1, pager.getCurrentItem());
        assertSelected(tabs, 1);
        // Tapping the third tab switches the pager to page 2, and the strip follows.
        tabs.getChildAt(2).performClick();
        AppHost.run(500);
        assertEquals(2, pager.getCurrentItem());
        assertSelected(tabs, 2);
    }

    private static void assertSelected(ViewGroup tabs, int sel) {
        // The selected tab's color is the reference, and every other tab must have a different
        // one, so exactly one tab looks selected.
        int selColor = ((TextView) tabs.getChildAt(sel)).getCurrentTextColor();
        for (int i = 0; i < tabs.getChildCount(); i++)
            assertEquals(i == sel, ((TextView) tabs.getChildAt(i)).getCurrentTextColor() == selColor);
    }

    @Test
    public void introCardsExpandOneAtATimeAndStep() throws Exception {
        MainActivity a = main(null);
        tab(a, R.id.nav2Layout);
        MessageFragmentNew f = (MessageFragmentNew) a.navFragments.get(2);
        ViewGroup cards = (ViewGroup) ((ViewGroup) a.findViewById(R.id.stackview_main)).getChildAt(0);
        assertEquals(5, cards.getChildCount());
        // None of the five cards starts expanded. Tapping card 1 expands only it, and next moves
        // to card 2.
        assertExpanded(cards, -1);
        cards.getChildAt(1).performClick();
        assertExpanded(cards, 1);
        f.onNextClick(null);
        assertExpanded(cards, 2);
        // Three steps back from card 2 reach card 0, and the third step keeps it there. Tapping
        // the expanded card collapses them all.
        f.onPreClick(null);
        f.onPreClick(null);
        f.onPreClick(null); // stays on the first
        assertExpanded(cards, 0);
        cards.getChildAt(0).performClick();
        assertExpanded(cards, -1);
    }

    private static void assertExpanded(ViewGroup cards, int pos) {
        for (int i = 0; i < cards.getChildCount(); i++)
            assertEquals(i == pos, cards.getChildAt(i).findViewById(R.id.container_list_content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pushSwitchReportsOnlyWhenAsked() throws Exception {
        MainActivity a = main("1001");
        tab(a, R.id.nav3Layout);
        SlideSwitch sw = a.findViewById(R.id.push_switch);
        // the stored state ("on") is applied without telling the listener: no setting is sent
        assertTrue(sw.getIsOpen());
        assertTrue(server.received("setting").isEmpty());
        // The user's tap turns the switch off and shows a wait dialog. After the run, one setting
        // request has gone with state "0", the dialog is gone and the switch stays off.
        sw.performClick();
        assertFalse(sw.getIsOpen());
        PublicDialog wait = (PublicDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(texts(wait.getWindow().getDecorView()).contains("更新设置..."));
        AppHost.run(1500);
        assertEquals("0", server.received("setting").get(0).get("state"));
        assertFalse(wait.isShowing());
        assertFalse(sw.getIsOpen());
    }

    @Test
    public void firstRunGuideWalksItsStepsSwitchingTabs() throws Exception {
        // The start count is stored before launch; with it, MainActivity puts the guide view on
        // top as the decor's last child.
        SpUtil.getPrefs().edit().putInt("appStartCount", 1).commit();
        MainActivity a = main(null);
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        View guide = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(guide.getClass().getName().startsWith("com.ui.guideview.command.MutiComponent"));
        ViewPager pager = a.findViewById(R.id.main_viewpager);
        // top block, home, news, intro, me, then the home page's add button and app grid
        for (int pos : new int[]{0, 0, 1, 2, 0, 0, 0}) {
            // Each tap moves the guide one step while it stays attached, and the main pager must
            // then be at the listed position. After seven steps the guide removes itself.
            assertSame(decor, guide.getParent());
            guide.performClick();
            assertEquals(pos, pager.getCurrentItem());
        }
        assertNull(guide.getParent());
    }

    /**
     * Depth-first walk: a TextView is taken as a leaf, including subclasses such as buttons. Other
     * non-group views add nothing.
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
