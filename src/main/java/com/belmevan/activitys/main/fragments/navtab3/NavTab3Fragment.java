/*
 * Hosts the third tab's header, avatar, tag row and a ViewPager of user-info and settings pages,
 * and relays event-bus updates to those pages. Tag clicks and page swipes both go through the
 * presenter's itemTagClick, which recolors the tags and moves the pager, so tags and pages stay in
 * step. The fragment registers with the application bus on attach and unregisters on detach, and
 * it posts each bus event to the application's handler before touching any view.
 */
package com.belmevan.activitys.main.fragments.navtab3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.allavex.BaseActivity;
import com.beans.UserBean;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.Event;
import com.framework.xutils.view.annotation.ViewInject;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.fragments.navtab3.fragments.IUpdateUser;
import com.belmevan.activitys.main.fragments.navtab3.fragments.SetingFragment;
import com.belmevan.activitys.main.fragments.navtab3.fragments.SysMsgFragment;
import com.belmevan.activitys.main.fragments.navtab3.fragments.UserInfoFragment;
import com.belmevan.adapters.SFragmentPagerAdapter;
import com.belmevan.beans.LoginLogBean;
import com.belmevan.sbase.SBaseFragment;
import com.belmevan.sutils.UserUtils;
import com.belmevan.ui.buttom.ButtonRectangle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@ContentView(R.layout.fragemtn_main_nav3)
public class NavTab3Fragment extends SBaseFragment<NavTab3PresenterImpl, NavTab3ModleImpl> implements NavTab3Contract.NavTab3View {
    @ViewInject(R.id.m_userHeadImg)
    ImageView my_userImg;
    @ViewInject(R.id.my_tagLayout)
    LinearLayout my_tagLayout;
    @ViewInject(R.id.my_pager)
    ViewPager my_pager;
    @ViewInject(R.id.my_title)
    RelativeLayout title_layout;
    @ViewInject(R.id.nav3_bar)
    View nav3_bar;
    @ViewInject(R.id.title_back)
    ButtonRectangle back;
    @ViewInject(R.id.title_outher)
    ButtonRectangle title_outher;
    @ViewInject(R.id.title_outher_logo)
    ImageView title_outher_logo;//右侧按钮logo
    @ViewInject(R.id.title_text)
    TextView title_text;

    private final String tit = "我";
    SFragmentPagerAdapter fragmentAdapter = null;
    /**
     * Insertion order fixes page indexes: user info is page 0 and settings is page 1; the bus
     * handlers find pages by type, not by index.
     */
    public final List<Fragment> fragmentList = new ArrayList<>();
    Applica mApp = Applica.getInstance();

    public NavTab3Fragment() {
    }

    public static Fragment getInstance() {
        NavTab3Fragment fragment = new NavTab3Fragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Pairs with the unregister in onDetach so the bus stops delivering events once the
        // fragment has left its activity.
        Applica.getInstance().mBus.register(this);
    }

    @Override
    public void onDetach() {
        Applica.getInstance().mBus.unregister(this);
        super.onDetach();
    }

    @Override
    public void init() {
        setStatusBar(nav3_bar);
        title_outher.setVisibility(View.VISIBLE);
        back.setVisibility(View.INVISIBLE);
        title_outher_logo.setImageResource(R.mipmap.my_tx);
        title_text.setText(tit);
        initFragment();
        UserUtils.getUserImg(getActivity(), my_userImg);
        // Tapping the avatar starts login when no user is logged in; otherwise it only shows a
        // toast.
        my_userImg.setOnClickListener(v -> {
            if (mApp.getLoginUser() == null) {
                mApp.login();
            } else {
                BaseActivity.Toast("您已登录！");
            }
        });
        my_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // 从当前页开始找第一个可见的tag，找不到则取最后检查的位置
                int tag = i;
                for (int n = i; n < my_tagLayout.getChildCount(); n++) {
                    tag = n;
                    if (my_tagLayout.getChildAt(n).getVisibility() == View.VISIBLE) {
                        break;
                    }
                }
                // For example, selecting page 1 while tag child 1 is hidden and child 2 is visible
                // picks child 2, and the presenter then highlights that tag.
                mPresenter.itemTagClick(my_tagLayout.getChildAt(tag));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initFragment() {
        fragmentList.add(UserInfoFragment.getInstance());
        fragmentList.add(SetingFragment.getInstance());
        // The child fragment manager is used because the pages live inside this fragment.
        fragmentAdapter = new SFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
        //viewPager加载adapter
        my_pager.setAdapter(fragmentAdapter);
    }

    @Subscribe
    public void updateLoginAddress(LoginLogBean loginLog) {
        // Null logs and logs with an empty address are dropped, and only the first SetingFragment
        // found receives the log.
        mApp.handler.post(() -> {
            if (loginLog != null&&!"".equals(loginLog.address)) {
                for (Fragment fg : fragmentList) {
                    if (fg instanceof SetingFragment) {
                        ((SetingFragment) fg).updateLoginAddress(loginLog);
                        break;
                    }
                }
            }
        });
    }

    @Subscribe
    public void updateUser(UserBean.UserInfo user) {
        // Each page in fragmentList is cast to IUpdateUser without a check, so every page must
        // implement it; the avatar is reloaded afterwards.
        mApp.handler.post(() -> {
            for (int i = 0; i < fragmentList.size(); i++) {
                ((IUpdateUser) fragmentList.get(i)).updateUser(user);
            }
            UserUtils.getUserImg(getActivity(), my_userImg);
        });
    }

    @Override
    public ViewPager getViewPager() {
        return my_pager;
    }

    /**
     * 当滚动的时候，头部也配合变色;
     *
     * @param top
     */
    private void scrollChanage(int top) {
        // Dividing by 3 and clamping keeps alpha within 0..255; top 300 gives 100, and top 900
        // gives 300, which is clamped to 255.
        int alpha = top / 3;
        if (alpha > 255)
            alpha = 255;
        if (alpha < 0)
            alpha = 0;
        int tcolor = mPresenter.getAppThemeColor(alpha);
        //改变头部背景色
        title_layout.setBackgroundColor(tcolor);
        title_outher.setBackgroundColor(tcolor);
    }

    @Event(value = {R.id.my_sysmsg, R.id.my_seting, R.id.my_userinfo})
    private void tagClick(View view) {
        // A SysMsgFragment, if one is in the list, reloads its data before the shared listener
        // switches tags.
        if (view.getId() == R.id.my_sysmsg) {
            for (Fragment fg : fragmentList) {
                if (fg instanceof SysMsgFragment) {
                    ((SysMsgFragment) fg).gerNetData();
                    break;
                }
            }
        }
        mPresenter.getTagOnclickListener().onClick(view);
    }

    @Override
    public LinearLayout getTagLayout() {
        return my_tagLayout;
    }

    @Override
    public String[] getPermissions() {
        // This tab requests no runtime permissions.
        return new String[0];
    }
}
