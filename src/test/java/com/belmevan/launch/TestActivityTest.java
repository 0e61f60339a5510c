/*
 * Checks TestActivity. The save button stores the typed id, name and type as the signed-in user.
 * The main button then opens MainActivity, whose home grid loads that user's apps from the server.
 */
package com.belmevan.launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevan.AppHost;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.TestActivity;
import com.belmevan.activitys.main.MainActivity;
import com.belmevan.sutils.SpUtil;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portalserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Test
    public void savesTheUserAndOpensMainWithIt() throws Exception {
        PortalServer s = AppHost.server();
        AppHost.grantAll();
        TestActivity t = AppHost.launch(TestActivity.class, null);
        ((EditText) t.findViewById(R.id.edit_id)).setText("2001");
        ((EditText) t.findViewById(R.id.edit_name)).setText("李同学");
        ((EditText) t.findViewById(R.id.edit_type)).setText("2");
        t.findViewById(R.id.btn_save).performClick();
        // The type is read back from the application and the name from preferences, so saving
        // writes to both.
        assertEquals("2", Applica.getInstance().getUserType());
        assertEquals("李同学", SpUtil.getUser().userName);
        t.findViewById(R.id.btn_main).performClick();
        MainActivity m = (MainActivity) AppHost.follow(t);
        // The home page lists the apps of user 2001 (a1, a4, a2 in the stand-in).
        RecyclerView grid = m.findViewById(R.id.main_appGrid);
        AppHost.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // The first app request carries the saved id, 2001, which shows that the main screen used
        // the stored user.
        assertEquals("2001", s.received("getMyApp").get(0).get("userId"));
        assertEquals(3, grid.getAdapter().getItemCount());
    }
}
