/*
 * Hosts the four main pages in a ViewPager under a custom bottom bar of LinearLayout buttons, and
 * keeps the bar highlight and the page in step both ways. Taps go through navItemClick to
 * setCurrentItem, and swipes come back through pagerListener to selectPosNav. initAfter sets this
 * up in a fixed order. A one-time layout listener then shows a first-run guide, and a background
 * request checks for a newer APK and offers to download it through ApkUpdateService. Lifecycle
 * callbacks are relayed to AppRunInfo, EventBus network events are passed on to fragments, and
 * leaving with the back key needs a second press within two seconds.
 */
package com.belmevan.activitys.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.allavex.BaseBackActivity;
import com.beans.UserBean;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.framework.xutils.http.RequestParams;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.framework.xutils.x;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ui.guideview.command.CommandBean;
import com.ui.guideview.command.MutiComponent;
import com.utils.networkstatus.NetworkStatusBroadcast;
import com.belmevan.ApkUpdateService;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.fragments.navtab0.NavTab0Fragment;
import com.belmevan.activitys.main.fragments.navtab0.madapter.MyAppAdapter;
import com.belmevan.activitys.main.fragments.navtab1.NavTab1Fragment;
import com.belmevan.activitys.main.fragments.navtab2.MessageFragmentNew;
import com.belmevan.activitys.main.fragments.navtab3.NavTab3Fragment;
import com.belmevan.activitys.main.fragments.navtab3.fragments.SysMsgFragment;
import com.belmevan.activitys.main.newFragments.MainTabFragment4;
import com.belmevan.adapters.SFragmentPagerAdapter;
import com.belmevan.beans.ApkInfo;
import com.belmevan.configs.API;
import com.belmevan.facerecognition.ScanActivity;
import com.belmevan.sbase.SBaseActivity;
import com.belmevan.sutils.AppRunInfo;
import com.belmevan.sutils.BaseUtil;
import com.belmevan.sutils.SpUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@ContentView(R.layout.activity_main)
public class MainActivity
        extends SBaseActivity<MainPresenterImpl, MainModleImpl>
        implements MainContract.MainView {
    public static final int DEFAULT_LOGIN_EXPIRE_TIME = 30;  // 默认登录超时天数
    private static final boolean ENABLE_FACE_CHECK = false;
    /**
     * Request code shared by verifyLoginCamera, which starts ScanActivity with it, and
     * onActivityResult, which uses it to recognise the face scan result.
     */
    private static final int FACE_REQUEST_CODE = 2001;

    @ViewInject(R.id.main_navigation)
    LinearLayout main_navigation;
    @ViewInject(R.id.main_navigationLayout)
    RelativeLayout navTopLayout;
    @ViewInject(R.id.nav0Layout)
    LinearLayout nav0Layout;
    @ViewInject(R.id.nav1Layout)
    LinearLayout nav1Layout;
    @ViewInject(R.id.nav2Layout)
    LinearLayout nav2Layout;
    @ViewInject(R.id.nav3Layout)
    LinearLayout nav3Layout;


    @ViewInject(R.id.main_viewpager)
    ViewPager main_viewpager;

    /**
     * Permission list returned by getPermissions; updateApp still checks and requests the storage
     * pair itself.
     */
    private String[] primss = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA

    };


    /**
     * Index of the highlighted tab, written only by selectPosNav; navItemClick reads it to move
     * the ViewPager and onKeyDown checks it for tab 0.
     */
    int curPos = 0;
    LinearLayout[] navBar = null;
    /**
     * Two icons per tab: navRes[i * 2] is shown when tab i is selected and navRes[i * 2 + 1]
     * otherwise, so the eight entries cover four tabs in bar order.
     */
    final int[] navRes = new int[]{
            R.mipmap.main_navtab0,
            R.mipmap.main_navtab0_no,
            R.mipmap.main_navtab1,
            R.mipmap.main_navtab1_no,
            R.mipmap.main_navtab2,
            R.mipmap.main_navtab2_no,
            R.mipmap.main_navtab3,
            R.mipmap.main_navtab3_no
    };

    public final List<Fragment> navFragments = new ArrayList<>();

    SFragmentPagerAdapter viewpagerAdapter = null;
    /**
     * Guide steps for the first-run walkthrough, created lazily in initShowContent and then handed
     * to every fragment implementing IPrompt.
     */
    List<CommandBean> initMsg = null;

    final int backTime = 2000;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * older than backTime.
     */
    long clickBackTime = 0;

    /**
     * EventBus handler that forwards each network status event to every page fragment implementing
     * INetwrodStatus; other fragments are skipped.
     */
    @Subscribe
    public void networkStatus(NetworkStatusBroadcast networkStatus) {
        for (Fragment fragment : navFragments) {
            if (fragment instanceof INetwrodStatus) {
                ((INetwrodStatus) fragment).updateNetwordStatus(networkStatus);
            }
        }
    }


    @Override
    protected void initAfter() {
        setScreen();
        mApplica.initDbConfig();
        // initNav must fill navBar before selectItemNav indexes it, and initFragment must set the
        // adapter before the page listener and the first setCurrentItem.
        initNav();
        initFragment();
        main_viewpager.addOnPageChangeListener(pagerListener);
        // Acts as a tap on the first tab, so the bar highlight and the page start out in
        // agreement.
        selectItemNav(0);
        initShowContent();
        AppRunInfo.getInstan().start();
        checkAppUpdate();
    }

    @Override
    public void selectItemNav(int position) {
        // Runs the same click handler as a real tap, so position must be a valid navBar index; the
        // handler highlights the tab and then moves the pager.
        navItemClick.onClick(navBar[position]);
    }

    // 首次进入程序显示引导
    public void initShowContent() {
        ViewTreeObserver observer = navTopLayout.getViewTreeObserver();
        // The guide needs laid-out views to point at, so it waits for the first global layout and
        // then unregisters itself so it runs only once.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                navTopLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                SharedPreferences sharedPreferences = SpUtil.getPrefs();
                int cnt = sharedPreferences.getInt(SpUtil.APP_START_COUNT, 0);
                // The guide shows only when the stored start count is exactly 1; a missing value
                // reads as 0 and shows nothing.
                if (cnt == 1) {
                    if (initMsg == null) initMsg = new ArrayList<>();
                    // The third argument is the tab index that the callback given to
                    // MutiComponent.show passes to selectItemNav through commandBean.pos, e.g. 1
                    // for the news step.
                    initMsg.add(new CommandBean(navTopLayout, "这里是大的功能块", 0));
                    initMsg.add(new CommandBean(nav0Layout, "这里是首页", 0));
                    initMsg.add(new CommandBean(nav1Layout, "新闻在这里", 1));
                    initMsg.add(new CommandBean(nav2Layout, "这里是学校简介", 2));
                    initMsg.add(new CommandBean(nav3Layout, "设置\n个人信息", 0));
                    // Fragments get the shared list before it is shown, so any steps they add join
                    // the same walkthrough.
                    for (int i = 0; i < navFragments.size(); i++) {
                        if (navFragments.get(i) instanceof IPrompt) {
                            ((IPrompt) navFragments.get(i)).prompt(initMsg);
                        }
                    }
                    MutiComponent.show(initMsg, commandBean -> selectItemNav(commandBean.pos));
                }
            }
        });
    }

    private void initNav() {
        // Each child of the bottom bar becomes one tab button in child order, which must match the
        // page order in initFragment and the icon pairs in navRes.
        int cnt = main_navigation.getChildCount();
        navBar = new LinearLayout[cnt];
        for (int i = 0; i < cnt; i++) {
            navBar[i] = (LinearLayout) main_navigation.getChildAt(i);
            navBar[i].setOnClickListener(navItemClick);
        }
    }

    private void initFragment() {
        // The guard stops a repeated call from adding the pages twice or replacing the adapter.
        if (navFragments.size() <= 0) {
            // The order of these adds fixes page indexes 0 to 3, which line up with the bar
            // buttons.
            navFragments.add(NavTab0Fragment.getInstance());
            navFragments.add(NavTab1Fragment.getInstance());
            navFragments.add(MessageFragmentNew.getInstan());

            navFragments.add(new MainTabFragment4());


            viewpagerAdapter = new SFragmentPagerAdapter(getSupportFragmentManager(), navFragments);
            main_viewpager.setAdapter(viewpagerAdapter);
        }
    }

    ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // Swipes reach the bar through here, keeping the highlight in step with the page.
            selectPosNav(navBar[i]);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    public String[] getPermissions() {
        return primss;
    }

    /**
     * Opaque colours for the selected tab background, the selected label and unselected labels;
     * unselected backgrounds are transparent.
     */
    private int getNavSeleColor() {
        return Color.argb(255, 6, 107, 201);
    }

    private int getNavSeleTextColor() {
        return Color.argb(255, 255, 255, 255);
    }

    private int getNavNotSeleColor() {
        return Color.argb(255, 116, 116, 116);
    }

    /**
     * selectPosNav sets curPos from the tapped view first, so setCurrentItem moves to that tab; if
     * the page actually changes, onPageSelected repeats the highlight with the same index.
     */
    View.OnClickListener navItemClick = v -> {
        selectPosNav(v);
        main_viewpager.setCurrentItem(curPos);
    };

    private void selectPosNav(View view) {
        for (int i = 0; i < navBar.length; i++) {
            LinearLayout layout = navBar[i];
            // Each tab button is expected to hold its icon at child 0 and its label at child 1.
            ImageView image = (ImageView) layout.getChildAt(0);
            TextView text = (TextView) layout.getChildAt(1);
            // Tabs are matched by view id; for example, a tap on the third button sets curPos to
            // 2, gives it navRes[4], and gives every other tab its second icon.
            if (view.getId() == navBar[i].getId()) {
                curPos = i;
                image.setImageResource(navRes[i * 2]);

                text.setTextColor(getNavSeleTextColor());
                layout.setBackgroundColor(getNavSeleColor());
            } else {
                image.setImageResource(navRes[i * 2 + 1]);
                text.setTextColor(getNavNotSeleColor());
                layout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // AppRunInfo is told of every tab change, whether it comes from a tap, a swipe or
        // selectItemNav.
        AppRunInfo.getInstan().updateTab(curPos);
    }

    @Override
    protected void onPause() {
        // AppRunInfo, started in initAfter, is kept in step with the activity's pause, resume and
        // destroy.
        AppRunInfo.getInstan().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppRunInfo.getInstan().onResume();
        MyAppAdapter.setIsToActivity(true);
        super.onResume();
        checkLoginTime();
    }

    @Override
    public void updateIMTag(int tag) {

    }


    /**
     * Asks for the camera at runtime. If granted, it opens ScanActivity for the user's id with
     * FACE_REQUEST_CODE, so the outcome arrives in onActivityResult; if refused, it shows a toast
     * and clears the user in Applica.
     */
    private void verifyLoginCamera(UserBean.UserInfo user, MaterialDialog dialog, DialogAction which) {
        new RxPermissions(this)
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        ScanActivity.gotoScanActivity(MainActivity.this, user.userId, FACE_REQUEST_CODE);
                    } else {
                        ToastUtils.showLong("你已拒绝验证当前登录失效请重新登录");
                        ((Applica) getApplication()).setUser(null);
                    }
                });

    }

    @Override
    protected void onDestroy() {
        AppRunInfo.getInstan().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's ACTION_DOWN is handled here; everything else goes straight to the
        // base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (navFragments.get(0) != null) {
                try {
                    // Page 0 gets the first chance at the back key, but its answer only ends
                    // handling while tab 0 is shown; a cast or listener failure is printed and the
                    // exit check still runs.
                    boolean ret = ((NavTab0Fragment) navFragments.get(0)).backlistener.onKey(main_viewpager, keyCode, event);
                    if (ret && curPos == 0) {
                        return ret;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Two-press exit: a press at t shows the toast and records t. A second press at t+1500
            // ms is under backTime and falls through to the default back handling, while one at
            // t+2500 ms shows the toast again.
            if (System.currentTimeMillis() - clickBackTime >= backTime) {
                BaseBackActivity.Toast("再按一次退出程序");
                clickBackTime = System.currentTimeMillis();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SysMsgFragment.DEL_MSG && resultCode == 101) {
            // 刷新通知接口
            ((SysMsgFragment) ((NavTab3Fragment) navFragments.get(3)).fragmentList.get(1)).gerNetData();
        } else if (requestCode == FACE_REQUEST_CODE) {
            // A successful face check stamps the login time with the current time; any other
            // result sets it to 0 and clears the user.
            if (resultCode == RESULT_OK) {
                SpUtil.setLoginUpdateTime(System.currentTimeMillis());
            } else {
                SpUtil.setLoginUpdateTime(0); // 人脸验证失败,将用户记录数据清空
                ((Applica) getApplication()).setUser(null);
            }
        }
    }

    // 请求是否存在新的Apk,
    @SuppressLint("CheckResult")
    private void checkAppUpdate() {
        // Runs on an io thread and emits exactly one value: the full APK URL when the server
        // reports a newer version, and otherwise an empty string.
        Observable.create((ObservableEmitter<String> emitter) -> {
            RequestParams params = new RequestParams("http://update.example/app/app/mobile/apkUpdate/getApkInfo");
            String res = null;
            try {
                // A failed request leaves res null, which is still passed to ApkInfo.getApkInfo.
                res = x.http().postSync(params, String.class);
            } catch (Throwable e) {
            }
            ApkInfo info = ApkInfo.getApkInfo(API.BASE_URL_NOT_END, res);
            if (info != null) Log.e(TAG, "APK Info=" + info.toString());
            // Example: server versionCode 12 against installed 11 with apkUrl "/apk/a.apk" emits
            // API.BASE_URL_NOT_END + "/apk/a.apk"; a URL already starting with http, including
            // https, is used as is.
            if (info != null && info.versionCode > AppUtils.getAppVersionCode() && info.apkUrl != null) {
                if (!info.apkUrl.startsWith("http")) info.apkUrl = API.BASE_URL_NOT_END + info.apkUrl;
                emitter.onNext(info.apkUrl);
            } else {
                emitter.onNext("");
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(it -> "")
                .subscribe(apkUrl -> {
                    if (!TextUtils.isEmpty(apkUrl)) {  // 有新版本进入更新流程
                        updateApp(apkUrl);
                    }
                });
    }

    private void updateApp(String apkUrl) {
        // With storage already granted the user only confirms; otherwise the user is asked to
        // grant it first, and the download starts only if the request is granted.
        if (PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            BaseUtil.showDialog(mContext, "新版本更新", "有新版本安装包,是否更新APP", select -> {
                if (select) {
                    Intent intent = new Intent(mContext, ApkUpdateService.class);
                    // ApkUpdateService receives the download URL under the "data" extra.
                    intent.putExtra("data", apkUrl);
                    startService(intent);
                }
            });
        } else {
            BaseUtil.showDialog(mContext, null, "为了更新APP请授予相应的读写权限", select -> {
                if (select) {
                    new RxPermissions(this)
                            .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> {
                                if (granted) {
                                    Intent intent = new Intent(mContext, ApkUpdateService.class);
                                    intent.putExtra("data", apkUrl);
                                    startService(intent);
                                }
                            });
                } else {
                    ToastUtils.showShort("暂无读写权限无法更新");
                }
            });
        }
    }

    private void checkLoginTime() {
    }


}
