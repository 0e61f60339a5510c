/*
 * Hosts the "my" tab: a header with the user's name and avatar over a two-page pager holding the
 * profile page and the settings page, switched by two tab buttons. The fragment is registered with
 * the app's EventBus while attached. updateUser, delivered through the bus, refreshes the header
 * name and forwards the user to every page implementing IUpdateUser. Page swipes and tab taps are
 * tied together, so both move the pager and recolour the tabs the same way.
 */
package com.belmevan.activitys.main.newFragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.beans.UserBean;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.belmevan.Applica;
import com.belmevan.R;
import com.belmevan.activitys.main.fragments.navtab3.fragments.IUpdateUser;
import com.belmevan.activitys.main.fragments.navtab3.fragments.SetingFragment;
import com.belmevan.adapters.MyFragmentAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.Subscribe;

/**
 * 我的
 */
public class MainTabFragment4 extends Fragment {
    private View mStatusBar;
    private View mContentView;
    private CircleImageView mUserHeadImg;
    private TextView mUserNameTv;
    private LinearLayout mSettingLinear;
    private LinearLayout mUserCountLinear;
    private Context mContext;
    private ViewPager mViewpager;
    private ImageView imageCount;
    private ImageView imageSetting;
    private TextView textCount;
    private TextView textSetting;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // This registration is balanced by the unregister in onDetach, so events reach the
        // fragment only between attach and detach.
        Applica.getInstance().mBus.register(this);
    }

    private MyFragmentAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page fragments are created once per fragment instance and held by the child fragment
        // manager, so they follow this fragment's lifecycle.
        mAdapter = new MyFragmentAdapter(getChildFragmentManager());
        mAdapter.add(new UserInfoFragment());
        mAdapter.add(new SetingFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so a rebuilt view reuses the same
        // tree; the lookups and listeners below still run every time.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_main_tab_4, container, false);
        }
        mViewpager = mContentView.findViewById(R.id.m_viewPager);
        mStatusBar = mContentView.findViewById(R.id.m_statusBar);
        mUserHeadImg = mContentView.findViewById(R.id.m_userHeadImg);
        mUserNameTv = mContentView.findViewById(R.id.user_name_tv);
        mUserCountLinear = mContentView.findViewById(R.id.m_user_countInfo_linear);
        mSettingLinear = mContentView.findViewById(R.id.m_setting_linear);
        textCount = mContentView.findViewById(R.id.text_count);
        textSetting = mContentView.findViewById(R.id.text_setting);
        imageCount = mContentView.findViewById(R.id.image_count);
        imageSetting = mContentView.findViewById(R.id.image_setting);

        // The first name comes from the app; later changes arrive through updateUser.
        mUserNameTv.setText(Applica.getInstance().getUserName());

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mStatusBar.getLayoutParams();
        // Sizes the placeholder view to the system status bar height so the header content sits
        // below it.
        layoutParams.height = BarUtils.getStatusBarHeight();
        mStatusBar.setLayoutParams(layoutParams);

        mViewpager.setAdapter(mAdapter);
        // A swipe colours the tabs as a tap on the new page's tab does.
        mViewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                (position == 0 ? mUserCountLinear : mSettingLinear).performClick();
            }
        });

        // A tap selects its page, colours its own tab with the theme colour and gives the other
        // tab the night text colour; the settings handler below mirrors this. The page change
        // fires onPageSelected, which clicks this tab again, but that second setCurrentItem
        // targets the page already shown, so the loop stops there.
        mUserCountLinear.setOnClickListener(view -> {
            mViewpager.setCurrentItem(0, true);
            int systemBackgroundColor = ContextCompat.getColor(mContext, R.color.APP_ThemeRGB);
            textCount.setTextColor(systemBackgroundColor);
            ImageViewCompat.setImageTintList(imageCount, ColorStateList.valueOf(systemBackgroundColor));

            systemBackgroundColor = ContextCompat.getColor(mContext, R.color.default_text_night);
            textSetting.setTextColor(systemBackgroundColor);
            ImageViewCompat.setImageTintList(imageSetting, ColorStateList.valueOf(systemBackgroundColor));
        });

        mSettingLinear.setOnClickListener(view -> {
            mViewpager.setCurrentItem(1, true);
            int systemBackgroundColor = ContextCompat.getColor(mContext, R.color.APP_ThemeRGB);
            textSetting.setTextColor(systemBackgroundColor);
            ImageViewCompat.setImageTintList(imageSetting, ColorStateList.valueOf(systemBackgroundColor));

            systemBackgroundColor = ContextCompat.getColor(mContext, R.color.default_text_night);
            textCount.setTextColor(systemBackgroundColor);
            ImageViewCompat.setImageTintList(imageCount, ColorStateList.valueOf(systemBackgroundColor));
        });

        // The avatar starts login only when the app reports no logged-in user; otherwise a toast
        // says so.
        mUserHeadImg.setOnClickListener(view -> {
            if (Applica.getInstance().userIsLogin()) {
                ToastUtils.showLong("你已登录,不必重新登录");
                return;
            }
            Applica.getInstance().login();
        });
        return mContentView;
    }


    /**
     * Called by EventBus with the new user, or with null after logout; null or an empty id shows
     * the not-logged-in text.
     */
    @Subscribe
    public void updateUser(UserBean.UserInfo userInfo) {
        TextView textView = mUserNameTv;
        // Before the view exists there is nothing to update, and the event is dropped.
        if (textView == null) {
            return;
        }
        // Posting to the view runs the update on the UI thread, whichever thread delivered the
        // event.
        textView.post(() -> {
            if (userInfo != null && !TextUtils.isEmpty(userInfo.userId)) {
                mUserNameTv.setText(userInfo.userName);
            } else {
                mUserNameTv.setText("未登录");
            }
            // The pager's pages that show the user (the settings page) are handed the change too.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mAdapter.getItem(i) instanceof IUpdateUser) ((IUpdateUser) mAdapter.getItem(i)).updateUser(userInfo);
            }
        });
    }


    @Override
    public void onDetach() {
        // Unregistering here stops the bus calling updateUser on a detached fragment; mContext is
        // cleared because it is valid only while attached.
        Applica.getInstance().mBus.unregister(this);
        mContext = null;
        super.onDetach();
    }
}
