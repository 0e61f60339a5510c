/*
 * Shows the news tab: a title bar, and a tab strip bound to a ViewPager with one NewsFragment per
 * tag fetched by the presenter. Between attach and detach it listens on the app's event bus for
 * user changes. These rewrite the shared params array and fetch the tags again. A network status
 * change fetches again only while no tags are loaded. init must run before updateUserTag, because
 * it creates the pager adapter.
 */
package com.belmevan.activitys.main.fragments.navtab1;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.allavex.BaseActivity;
import com.beans.UserBean;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.ui.slideview.AdvancedPagerSlidingTabStrip;
import com.utils.networkstatus.NetworkStatusBroadcast;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.INetwrodStatus;
import com.belmevan.activitys.main.fragments.navtab1.newsfragment.NewsFragment;
import com.belmevan.adapters.NewsFragmentPagerAdapter;
import com.belmevan.beans.JsonTag;
import com.belmevan.sbase.SBaseFragment;
import com.belmevan.ui.buttom.ButtonRectangle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@ContentView(R.layout.fragemtn_main_nav1)
public class NavTab1Fragment extends SBaseFragment<NavTab1PresenterImpl, NavTab1ModleImpl> implements NavTab1Contract.NavTab1View, INetwrodStatus {
    final String tit = "资讯";
    @ViewInject(R.id.title_text)
    TextView title;
    @ViewInject(R.id.title_back)
    ButtonRectangle back;
    @ViewInject(R.id.news_tabs)
    AdvancedPagerSlidingTabStrip newsTabs;
    @ViewInject(R.id.nav1_pager)
    ViewPager nav1_pager;
    @ViewInject(R.id.title_bar)
    View titleBar;

    @ViewInject(R.id.mainNetworkNot)
    TextView mainNetworkNot;
    /**
     * Tags currently shown; kept index-aligned with fragmentList and tags.
     */
    List<JsonTag.TagBean> typeList = new ArrayList<>();
    /**
     * The same list object is handed to the pager adapter, so clearing it here also changes what
     * the adapter holds.
     */
    List<Fragment> fragmentList = new ArrayList<>();

    /**
     * Arguments are an empty Bundle; the fragment reads nothing from it.
     */
    public static final Fragment getInstance() {
        Fragment fragment = new NavTab1Fragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lets updadaUser receive user changes; onDetach removes it.
        Applica.getInstance().mBus.register(this);
    }

    @Override
    public void onDetach() {
        Applica.getInstance().mBus.unregister(this);
        super.onDetach();
    }


    @Override
    public void updateNetwordStatus(NetworkStatusBroadcast networkStatusBroadcast) {
        // The presenter may not exist yet when the network callback arrives.
        if(mPresenter==null){
            return;
        }
        // Fetches again only while nothing has loaded and the network name is not empty, so tabs
        // that are already loaded are not rebuilt.
        if(typeList==null||typeList.size()==0) {
            if (!"".equals(networkStatusBroadcast.getCurrNetworkName())) {
                mPresenter.getUserTag(params);
            }
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    NewsFragmentPagerAdapter pagerAdapter = null;

    @Override
    public void init() {
        setStatusBar(titleBar);
        title.setText(tit);
        back.setVisibility(View.INVISIBLE);
        pagerAdapter = new NewsFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
        nav1_pager.setAdapter(pagerAdapter);
        newsTabs.setViewPager(nav1_pager);
        // The first fetch uses the user values read when this fragment object was created.
        mPresenter.getUserTag(params);
    }


    String[] tags = new String[]{};
    /**
     * Index 0 is the user id and index 1 the user type. updadaUser overwrites them in place, so
     * later fetches use the new values.
     */
    Object[] params=new Object[]{
            Applica.getInstance().getLoginUserId(),
            Applica.getInstance().getUserType()
    };

    @Subscribe
    public void updadaUser(UserBean.UserInfo userInfo) {
        // A null user or one without an id, such as after a logout, sends empty strings for both
        // values.
        if(userInfo!=null&& !TextUtils.isEmpty(userInfo.userId)) {
            params[0]=userInfo.userId;
            params[1]=userInfo.employeeType;
        }else{
            params[0]="";
            params[1]="";
        }
        mPresenter.getUserTag(params);
    }


    @Override
    public void updateUserTag(List<JsonTag.TagBean> tagBeans) {
        if (getActivity() == null) return; // the screen was closed while the tags loaded: its pager's manager is gone
        // An empty result shows the no-network banner and a toast. The empty list is still applied
        // below, so the old tabs are removed.
        if(netWorkStat(tagBeans==null||tagBeans.size()<=0)) {
            BaseActivity.Toast("未获取到新闻分类");
        }
        // Both lists are cleared before refilling so each title, tag and fragment share one index.
        // Example: 3 tags give a titles array of length 3 and 3 fragments.
        typeList.clear();
        fragmentList.clear();
        typeList.addAll(tagBeans);
        tags = new String[typeList.size()];
        for (int i = 0; i < typeList.size(); i++) {
            JsonTag.TagBean typeInfo = typeList.get(i);
            tags[i] = typeInfo.TEXT;
            Fragment fragment = NewsFragment.getInstan(typeInfo);
            fragmentList.add(fragment);
        }
        pagerAdapter.setTitls(tags);
        pagerAdapter.setFragments(fragmentList);
        newsTabs.notifyDataSetChanged();
    }

    /**
     * Shows or hides the banner and returns its input, so the caller can test the same condition.
     */
    private boolean netWorkStat(boolean netNot) {
        if (netNot) {
            mainNetworkNot.setVisibility(View.VISIBLE);
        } else {
            mainNetworkNot.setVisibility(View.GONE);
        }
        return netNot;
    }
}
