package com.belmevan.home;

import static org.junit.Assert.*;

import com.belmevan.AppHost;
import com.belmevan.beans.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import portalserver.PortalServer;

/** AppItem's rules that the home grid and the app center rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppItemRulesTest {
    /**
     * Sets only the id, the target list and the order position.
     */
    static AppItem app(String id, String target, int pos) {
        AppItem a = new AppItem();
        a.APPID = id;
        a.APPTARGET = target;
        a.ORDERPOS = pos;
        return a;
    }

    /** checkApp: the comma list of targets against the user's comma list of types; "0" is everyone. */
    @Test
    public void checkAppMatchesTargetListAgainstUserTypes() {
        // A user whose types are 2 and 4.
        HomeTest.login("3001", "2,4");
        assertTrue(AppItem.checkApp(app("a", "4", 0)));
        assertTrue(AppItem.checkApp(app("a", "3,2", 0)));
        // A "0" anywhere in the target list matches every user.
        assertTrue(AppItem.checkApp(app("a", "3,0", 0)));
        assertFalse(AppItem.checkApp(app("a", "3", 0)));
        // An empty target, a null target and a null item never match.
        assertFalse(AppItem.checkApp(app("a", "", 0)));
        assertFalse(AppItem.checkApp(app("a", null, 0)));
        assertFalse(AppItem.checkApp(null));
    }

    /** orderMyApp sorts a copy by ORDERPOS and keeps the server's order among equal positions. */
    @Test
    public void orderMyAppSortsByOrderPosStably() {
        // a and a2 share position 0. A stable sort keeps a first, as the server sent it.
        List<AppItem> in = Arrays.asList(app("c", "0", 2), app("a", "0", 0), app("b", "0", 1), app("a2", "0", 0));
        StringBuilder b = new StringBuilder();
        for (AppItem i : AppItem.orderMyApp(in)) b.append(i.APPID).append(' ');
        assertEquals("a a2 b c ", b.toString());
        // The input list keeps its order, so the sort worked on a copy.
        assertEquals("c", in.get(0).APPID);
    }

    /** Signed out, adding, removing and saving the order send nothing. */
    @Test
    public void signedOutAddDeleteAndOrderSendNothing() throws Exception {
        PortalServer s = AppHost.server();
        // Nobody is signed in here.
        AppHost.run(200);
        AppItem.addApp(RuntimeEnvironment.getApplication(), app("a1", "0", 0));
        assertEquals("请登录后再试", AppCenterTest.toast());
        AppItem.delApp(RuntimeEnvironment.getApplication(), app("a1", "0", 0));
        // Saving the order is given no context.
        AppItem.moveFinish(null, Arrays.asList(app("a1", "0", 0)));
        AppHost.run(500);
        // Zero in total means none of the three paths was requested.
        assertEquals(0, s.received("addApp").size() + s.received("removeApp").size() + s.received("updateDesktop").size());
    }
}
