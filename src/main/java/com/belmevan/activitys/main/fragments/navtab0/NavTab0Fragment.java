/*
 * Home tab screen: it shows an auto-turning banner, a draggable three-column grid of the user's
 * apps, and a title bar whose buttons open the app center and the message screen. init asks the
 * presenter for both lists, and the presenter answers through setBannerList and updateMyApp, which
 * copy the results into bannerList and appData. The app request is repeated when user or app
 * events arrive on the event bus, when a network change finds the grid empty, and when an app
 * refuses access. The drag manager and adapters are built on the first updateMyApp and released in
 * onDestroy.
 */
package com.belmevan.activitys.main.fragments.navtab0;

import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allavex.BaseActivity;
import com.allavex.BaseApplication;
import com.allavex.baseinterface.IBaseActivity;
import com.beans.UserBean;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.melnykov.fab.FloatingActionButton;
import com.ui.banner.ConvenientBanner;
import com.ui.guideview.command.CommandBean;
import com.utils.networkstatus.NetworkStatusBroadcast;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.appcenter.AppCenterActivity;
import com.belmevan.activitys.main.INetwrodStatus;
import com.belmevan.activitys.main.IPrompt;
import com.belmevan.activitys.main.fragments.navtab0.banner.SBannerHolder;
import com.belmevan.activitys.main.fragments.navtab0.madapter.MyAppAdapter;
import com.belmevan.activitys.main.fragments.navtab0.madapter.MyAppProvider;
import com.belmevan.activitys.systemmsg.SystemMsgActivity;
import com.belmevan.beans.AppItem;
import com.belmevan.beans.BannerBean;
import com.belmevan.eventbus.AppUpdate;
import com.belmevan.provider.AbstractDataProvider;
import com.belmevan.sbase.SBaseFragment;
import com.belmevan.ui.buttom.ButtonRectangle;
import com.belmevan.webmodule.core.XWebActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 如何区分触发事件是keyup还是keydown? 　对于keyup来说，event.action的值是KeyEvent.ACTION_UP; 对于keydown来说，event.action的值是KeyEvent.ACTION_DOWN；
 */
@ContentView(R.layout.fragemtn_main_nav0)
public class NavTab0Fragment extends SBaseFragment<NavTab0PresenterImpl,NavTab0ModleImpl> implements NavTab0Contract.NavTab0View, IPrompt,INetwrodStatus {
    /**
     * Text placed in the title view; init then hides that view and shows the logo instead.
     */
    private final String tit = "首页";
    @ViewInject(R.id.title_bar)
    View titleBar;
    @ViewInject(R.id.title_back)
    ButtonRectangle back;
    @ViewInject(R.id.title_text)
    TextView title;
    @ViewInject(R.id.title_outher)
    ButtonRectangle outher;
    @ViewInject(R.id.title_outher_logo)
    ImageView outher_logo;
    @ViewInject(R.id.title_Logo)
    ImageView titleLogo;

    /**
     * Refilled by setBannerList and handed to the banner's pages; itemClick reads from this same
     * list, so a click index maps to the bean last shown.
     */
    List<BannerBean> bannerList = new ArrayList<>();
    @ViewInject(R.id.mainNav0_banner)
    ConvenientBanner<BannerBean> mainNav0_banner;
    @ViewInject(R.id.main_appGrid)
    RecyclerView main_appGrid;
    @ViewInject(R.id.main_fabButton)
    FloatingActionButton main_fabButton;
    @ViewInject(R.id.mainNetworkNot)
    TextView mainNetworkNot;

    /**
     * The cast requires the running application object to be an Applica; the login user id below
     * is read once, when the fragment is built.
     */
    final Applica mApp = (Applica) BaseApplication.getInstance();
    /**
     * Backing list given to MyAppProvider when the grid is first built; updateMyApp clears and
     * refills it.
     */
    List<AppItem> appData = new ArrayList<>();

    /**
     * Sent unchanged with every banner request; it has no entries.
     */
    final Object[] bannerParams =new Object[]{

    };
    /**
     * Slot 2 holds the user id and is rewritten by updateUser and updateApp; the array is shared,
     * so every later getMyApps call, including those from the network check and the access
     * listener, sends the latest id.
     */
    final Object[] myAppParams =new Object[]{
            Integer.MAX_VALUE,
            0,
            mApp.getLoginUserId()
    };
    MyAppAdapter appAdapter = null;
    AbstractDataProvider mProvider = null;
    /**
     * Column count for the grid's GridLayoutManager.
     */
    private static int cols = 3;

    public static Fragment getInstance(){
        NavTab0Fragment f = new NavTab0Fragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 在销毁的时候记得要解除订阅
        Applica.getInstance().mBus.register(this);
    }

    @Override
    public void onDetach() {
        // 在销毁的时候记得要解除订阅
        Applica.getInstance().mBus.unregister(this);
        super.onDetach();
    }

    @Override
    public void updateNetwordStatus(NetworkStatusBroadcast status) {
        // Reloads only while the grid holds no apps; once any app is shown, network changes
        // trigger nothing.
        if (appData == null || appData.size() == 0) {
            // An empty network name is taken as no connection, so nothing is requested.
            if ("".equals(status.getCurrNetworkName())) {
                return;
            }
            // Without a presenter both requests are skipped.
            if (mPresenter == null) return;
            mPresenter.getBannerList(bannerParams);
            mPresenter.getMyApps(myAppParams);
        }
    }

    @Override
    public void init() {
        setStatusBar(titleBar);
        // Both requests go out before the views below are configured; their answers come back
        // through setBannerList and updateMyApp.
        mPresenter.getBannerList(bannerParams);
        mPresenter.getMyApps(myAppParams);
        // Ties the floating button to the grid's scrolling.
        main_fabButton.attachToRecyclerView(main_appGrid);
        // Back button and title text are hidden but keep their space (INVISIBLE, not GONE); the
        // logo takes the title's place.
        back.setVisibility(View.INVISIBLE);
        title.setText(tit);
        title.setVisibility(View.INVISIBLE);
        titleLogo.setVisibility(View.VISIBLE);
        titleLogo.setImageResource(R.mipmap.title_logo);
        main_fabButton.setOnClickListener((view)->{
            toActivity(AppCenterActivity.class,0);
        });

        // The right-hand button shows an avatar image and opens the system message screen.
        outher.setVisibility(View.VISIBLE);
        outher_logo.setVisibility(View.VISIBLE);
        outher_logo.setImageResource(R.mipmap.my_tx);
        outher.setOnClickListener((view)->{
            toActivity(SystemMsgActivity.class,
                    0);
        });
    }

    @Subscribe
    public void updateUser(UserBean.UserInfo info) {
        // A null info or an empty userId stores an empty id, so the next request goes out without
        // a user.
        if(info != null && !TextUtils.isEmpty(info.userId)) {
            myAppParams[2] = info.userId;
        } else {
            myAppParams[2] = "";
        }
        mPresenter.getMyApps(myAppParams);
        showMenu();
    }

    @Subscribe
    public void updateApp(AppUpdate event) {
        // Re-reads the id from the application rather than from the event, so slot 2 matches the
        // current login.
        myAppParams[2] = mApp.getLoginUserId();
        mPresenter.getMyApps(myAppParams);
        showMenu();
    }

    private void showMenu() {
        // The show call is posted through the application's handler instead of running on the
        // thread that delivered the event.
        mApp.handler.post(() -> {
            main_fabButton.show(true);
        });
    }
    /*
     * 初始化拖动
     * */
    RecyclerView.Adapter mWrappedAdapter;
    /**
     * Created in initDrag on the first updateMyApp; it is null before that and after onDestroy.
     */
    RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    RecyclerView.LayoutManager mLayoutManager;
    private void initDrag() {
        mLayoutManager = new GridLayoutManager (getContext(), cols, GridLayoutManager.VERTICAL, false);

        main_appGrid.setLayoutManager(mLayoutManager);

        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The shadow resource must be a nine-patch, otherwise this cast throws.
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));
        // A drag starts only after a 750 ms long press; moving a finger without that press starts
        // none.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setLongPressTimeout(750);

        RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();
        main_appGrid.setItemAnimator(animator);
    }
    private boolean supportsViewElevation() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }
    /**
     * true maps to the swap move mode and false to the default one; manager and adapter must always
     * get the same mode.
     */
    private void updateItemMoveMode(boolean swap) {
        mRecyclerViewDragDropManager.setItemMoveMode(swap ? RecyclerViewDragDropManager.ITEM_MOVE_MODE_SWAP : RecyclerViewDragDropManager.ITEM_MOVE_MODE_DEFAULT);
        appAdapter.setItemMoveMode(swap ? RecyclerViewDragDropManager.ITEM_MOVE_MODE_SWAP : RecyclerViewDragDropManager.ITEM_MOVE_MODE_DEFAULT);
    }

    @Override
    public void setBannerList(List<BannerBean> o) {
        // An empty or null list raises a toast and leaves the banner empty.
        if(o == null || o.size()<=0) {
            BaseActivity.Toast("未获取到轮播数据");
        }
        // Cleared and refilled rather than replaced, so the list given to setPages is the one
        // itemClick reads.
        bannerList.clear();
        if(o != null) bannerList.addAll(o);
        mainNav0_banner.setPages(SBannerHolder.getCBViewHolderCreator(), bannerList);
        // Banner options are applied again after each setPages call.
        mPresenter.setBannerOptions(mainNav0_banner);
    }

    @Override
    public void bannerPagerChanageListener(int index) {

    }

    @Override
    public void itemClick(int index) {
        // index comes from the click listener set in setBannerOptions and must lie within
        // bannerList.
        String url = bannerList.get(index).bannerUrl;
        // A banner without a link opens nothing.
        if(url == null || "".equals(url)) return;
        XWebActivity.toXWebActivity(getContext(),
                "",
                bannerList.get(index).bannerTitle,
                bannerList.get(index).bannerUrl,
                "",true);

    }

    @Override
    public void updateMyApp(List<AppItem> data) {
        if (getActivity() == null) return; // the screen was closed while the list loaded: its views are released
        // netWorkStat shows the warning label when the list is null or empty and hides it
        // otherwise; the toast appears only in the empty case.
        if (netWorkStat((data == null || data.size()<=0))) {
            BaseActivity.Toast("未获取到应用数据");
        }
        appData.clear();
        if(data != null) appData.addAll(data);
        // The first call builds the grid; initDrag must run first because the drag manager it
        // creates wraps the adapter below.
        if(appAdapter == null) {
            // 1.create
            initDrag();
            mProvider = new MyAppProvider(appData);
            // adapter
            appAdapter = new MyAppAdapter(mProvider);
            // Called by the adapter with a position when access to an app is refused: shows a
            // toast, then reloads the list.
            appAdapter.setWorkListener((postion)->{
                Toast.makeText(getContext(), "你没有权限访问该APP", Toast.LENGTH_LONG).show();
                mPresenter.getMyApps(myAppParams);
            });
            // The grid gets this wrapper rather than appAdapter, and the provider is handed the
            // same wrapper.
            mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(appAdapter);
            // 2.set list and listeners
            main_appGrid.setAdapter(mWrappedAdapter);
            // Attached only after the wrapped adapter is set on the grid.
            mRecyclerViewDragDropManager.attachRecyclerView(main_appGrid);
            ((MyAppProvider) mProvider).setmAdapter(mWrappedAdapter);
            main_appGrid.setFocusable(true);
            main_appGrid.setFocusableInTouchMode(true);
            // Starts in the default move mode; updateItemMoveMode keeps the manager and adapter in
            // step.
            updateItemMoveMode(false);
        } else {
            // Later loads only notify the wrapper; the adapter, provider and drag manager are not
            // rebuilt.
            mWrappedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner turns automatically every 6000 ms (6 s) while the tab is resumed; onPause
        // stops it.
        mainNav0_banner.startTurning(6000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The drag manager is null until the first updateMyApp and after onDestroy, so cancelDrag
        // can throw; the catch lets the pause complete.
        try {
            mainNav0_banner.stopTurning();
            mRecyclerViewDragDropManager.cancelDrag();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Release order: the drag manager first, then the grid's animator and adapter, then the
        // wrapper chain, all before super.onDestroy. Each field is set to null, so a second pass
        // skips every step.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (main_appGrid != null) {
            main_appGrid.setItemAnimator(null);
            main_appGrid.setAdapter(null);
            main_appGrid = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mLayoutManager = null;

        super.onDestroy();
    }

    /**
     * Consumes only the back key's down event, and only while the adapter reports the uninstall
     * state; it then leaves that state and passes the provider's list to AppItem.moveFinish. The
     * view's context must be an IBaseActivity, or the cast throws.
     */
    public View.OnKeyListener backlistener = (v, keyCode, event) -> { // 点击返回键先处理卸载状态。
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (appAdapter != null && appAdapter.checkUnInstanll()) {
                        appAdapter.clsUninstan();
                        AppItem.moveFinish((IBaseActivity) v.getContext(), ((MyAppProvider) appAdapter.getmProvider()).getmData());
                        return true;
                    }
                }
                return false;
    };

    /**
     * 提示
     * @param list
     */
    @Override
    public void prompt(List<CommandBean> list) {
        // Adds guide entries for the floating button and the app grid, in that order.
        list.add(new CommandBean(main_fabButton,"添加应用",  0));
        list.add(new CommandBean(main_appGrid,"我的应用",  0));
    }

    /**
     * 网络检查
     * @param netNot
     */
    private boolean netWorkStat(boolean netNot) {
        // Returns its argument unchanged, so the caller can use the same test to decide on the
        // toast.
        if(netNot) {
            mainNetworkNot.setVisibility(View.VISIBLE);
        } else {
            mainNetworkNot.setVisibility(View.GONE);
        }
        return netNot;
    }

    @Override
    public String[] getPermissions() {
        // Requests no runtime permissions.
        return new String[0];
    }
}
