/*
 * Robolectric tests of shared behaviour behind the screens: MainActivity waiting on its permission
 * answer, presenter and model built through COFactory, the message list adapter, popup
 * replacement, RxBus delivery, cache size and clearing, and BHttp request paths. Screens are
 * launched and run through AppHost, and tests whose screens load data call AppHost.server() first.
 */
package com.allavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.allavex.config.AppConfig;
import com.beans.UserBean;
import com.belmevan.AppHost;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.MainActivity;
import com.belmevan.activitys.main.MainModleImpl;
import com.belmevan.activitys.main.MainPresenterImpl;
import com.belmevan.activitys.sysmsgdetail.SystemMsgDetailActivity;
import com.belmevan.activitys.systemmsg.SystemMsgActivity;
import com.belmevan.configs.API;
import com.belmevan.configs.BHttp;
import com.belmevan.configs.BaseAPI;
import com.belmevan.sbase.RxBus;
import com.utils.factory.COFactory;
import com.utils.packagescanner.PackageScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The base classes' rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    /** Launches MainActivity with nothing granted and answers its permission request as the user would. */
    private MainActivity answer(int result) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the activity asks for is denied before launch, so it has to request
        // them.
        shadowOf(app).denyPermissions(new MainActivity().getPermissions());
        MainActivity a = AppHost.launch(MainActivity.class, null);
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertNotNull(r);
        // The pager has no adapter yet, which shows the screen holds back its content until the
        // permission answer arrives.
        assertNull(((ViewPager) a.findViewById(R.id.main_viewpager)).getAdapter()); // waits for the answer
        // Sets the shadow's grant state to match the answer before delivering it, so any
        // permission check the activity makes agrees with the results array.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(r.requestedPermissions);
        else shadowOf(app).denyPermissions(r.requestedPermissions);
        int[] res = new int[r.requestedPermissions.length];
        Arrays.fill(res, result);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, res);
        // AppHost.run(500) is called before returning, so the caller's checks see the activity
        // after that run rather than right after the callback.
        AppHost.run(500);
        return a;
    }

    @Test
    public void screenStartsWhenPermissionsAreGrantedAndNotWhenRefused() throws Exception {
        AppHost.server();
        // Both calls share the same application. answer denies everything again first, so the
        // second launch also starts with nothing granted.
        MainActivity granted = answer(PackageManager.PERMISSION_GRANTED);
        assertNotNull(((ViewPager) granted.findViewById(R.id.main_viewpager)).getAdapter());
        MainActivity refused = answer(PackageManager.PERMISSION_DENIED);
        assertNull(((ViewPager) refused.findViewById(R.id.main_viewpager)).getAdapter());
        // The latest toast's view is read as a TextView, so the refusal message has to be shown
        // through a toast with a TextView as its view.
        Toast t = ShadowToast.getLatestToast();
        assertEquals(refused.getString(R.string.baseactivity_permission), ((TextView) t.getView()).getText().toString());
    }

    @Test
    public void presenterAndModelComeFromTheTypeArgumentsOnly() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).get();
        // Index 0 of MainActivity's type arguments yields the presenter and index 1 the model.
        assertTrue(COFactory.getT(m, 0) instanceof MainPresenterImpl);
        assertTrue(COFactory.getT(m, 1) instanceof MainModleImpl);
        // a raw SBaseActivity gets none and still opens
        Intent i = new Intent().putExtra(SystemMsgDetailActivity.CONTENT, "欢迎使用校园门户");
        SystemMsgDetailActivity d = AppHost.launch(SystemMsgDetailActivity.class, i);
        // With no type arguments, getT yields null, so mPresenter stays null while the screen
        // still shows the intent's content.
        assertNull(d.mPresenter);
        assertEquals("欢迎使用校园门户", ((TextView) d.findViewById(R.id.sysmsxq_content)).getText().toString());
    }

    @Test
    public void messageAdapterKeepsItsOwnListWhenTheScreenRefillsIt() throws Exception {
        AppHost.server();
        // A logged-in user with an id and token is set before the message screen launches.
        UserBean.UserInfo u = new UserBean.UserInfo();
        u.userId = "1001";
        u.token = "tk-1001";
        Applica.getInstance().setUser(u);
        SystemMsgActivity s = AppHost.launch(SystemMsgActivity.class, null);
        AppHost.run(1500);
        // SysMsgFragment clears its list and the adapter, then hands the list back
        assertEquals(4, ((RecyclerView) s.findViewById(R.id.my_sysmsgList)).getAdapter().getItemCount());
    }

    @Test
    public void aSecondPopupClosesTheFirstAndKeepsItsOwnCallback() {
        SystemMsgDetailActivity d = AppHost.launch(SystemMsgDetailActivity.class, new Intent().putExtra(SystemMsgDetailActivity.CONTENT, "通知"));
        List<String> calls = new ArrayList<>();
        TextView anchor = d.findViewById(R.id.sysmsxq_content);
        // Opening the second popup closes the first, and the first's callback is called with
        // false.
        d.openPopwindow(new TextView(d), anchor, 0, 0, f -> calls.add("first " + f));
        d.openPopwindow(new TextView(d), anchor, 0, 0, f -> calls.add("second " + f));
        assertEquals(Arrays.asList("first false"), calls);
        // The value given to closePopwindow reaches only the second popup's callback.
        d.closePopwindow(true);
        assertEquals(Arrays.asList("first false", "second true"), calls);
    }

    @Test
    public void busPostReachesEverySubjectWhileOneRegistersAnother() {
        RxBus bus = RxBus.$();
        List<Object> got = new ArrayList<>();
        // This subscriber registers the same tag again while the post is being delivered. The
        // second subscriber must still get the event exactly once.
        bus.register("grade").subscribe(e -> bus.register("grade"));
        bus.register("grade").subscribe(got::add);
        bus.post("grade", "2001");
        assertEquals(Arrays.asList("2001"), got);
        // Unregisters the tag, so the bus obtained through RxBus.$() does not keep this test's
        // subscribers.
        bus.unregister("grade");
    }

    private static void write(File f, int n) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            // Writes n zero bytes; only the file length matters to the size check.
            o.write(new byte[n]);
        }
    }

    @Test
    public void cacheSizeCountsBothCacheDirsAndClearingEmptiesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long before = AppConfig.getCacheDirSize();
        write(new File(app.getCacheDir(), "img/a/1.bin"), 1000);
        write(new File(app.getExternalCacheDir(), "log.txt"), 24);
        // 1000 bytes in a nested internal folder plus 24 external bytes is 1024 more, so both
        // cache dirs and subfolders must be counted.
        assertEquals(before + 1024, AppConfig.getCacheDirSize());
        AppConfig.deleteCache();
        assertEquals(0, AppConfig.getCacheDirSize());
        // Clearing removes the contents but keeps both cache directories themselves.
        assertTrue(app.getCacheDir().isDirectory() && app.getExternalCacheDir().isDirectory());
    }

    @Test
    public void requestsNeedTheirBHttpAnnotation() {
        API.getMyApp api = new API.getMyApp(null);
        assertEquals("getMyApp", PackageScanner.getAnnota(api, BHttp.class).path());
        // The request URL is BASE_URL followed by the annotation's path.
        assertEquals(API.BASE_URL + "getMyApp", api.url);
        assertNull(PackageScanner.getAnnota(new Object(), BHttp.class));
        // An anonymous BaseAPI subclass has no BHttp annotation, and constructing it throws
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> new BaseAPI<String>() {
        });
    }
}
