/*
 * Builds the app-center screen: a title bar with a toggle between "all" and "downloaded" views,
 * and a tab strip bound to a ViewPager. initAfter wires the views and then requests the group
 * list. The request's callback passes the groups to updateType, which rebuilds one AppTypeFragment
 * per group, using each GROUPNAME as its tab title. The toggle state lives in the toggle button's
 * tag as a Boolean. getOutherText reads it to restyle the label, and update forwards it to every
 * page implementing IUpdateType.
 */
package com.belmevan.activitys.appcenter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.allavex.BaseActivity;
import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.ui.slideview.AdvancedPagerSlidingTabStrip;
import com.utils.ScreenUtils;
import com.belmevan.R;
import com.belmevan.adapters.SFragmentPagerAdapter;
import com.belmevan.beans.AppTypeJson;
import com.belmevan.configs.API;
import com.belmevan.sutils.ModelUtils;
import com.belmevan.ui.buttom.ButtonRectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中心
 */
@ContentView(R.layout.activity_app_center)
public class AppCenterActivity extends BaseActivity {

    /**
     * Title shown in the title bar ("App Center").
     */
    private final String tit = "应用中心";

    @ViewInject(R.id.title_text)
    TextView title;
    @ViewInject(R.id.title_back)
    ButtonRectangle back;
    @ViewInject(R.id.title_outher)
    ButtonRectangle title_outher;

    @ViewInject(R.id.title_outher_logo)
    ImageView title_outher_logo;
    @ViewInject(R.id.title_outher_text)
    TextView title_outher_text;


    @ViewInject(R.id.appCenter_tabs)
    AdvancedPagerSlidingTabStrip appCenter_tabs;

    @ViewInject(R.id.appCenter_pager)
    ViewPager appCenter_pager;

    @ViewInject(R.id.title_bar)
    View bar;

    /**
     * Page list shared with fAdapter; initFragment clears and refills it in place, so the adapter
     * picks up new pages after notifyDataSetChanged.
     */
    List<Fragment> appFragmentList = new ArrayList<>();
    SFragmentPagerAdapter fAdapter = null;


    @Override
    protected void initAfter() {
        setScreen(bar);
        title.setText(tit);
        title_outher.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams l = title_outher.getLayoutParams();
        // Width is 80 dp converted to pixels for the current screen density.
        l.width = ScreenUtils.dip2px(80,this);
        title_outher.setLayoutParams(l);
        title_outher_logo.setVisibility(View.GONE);
        title_outher_text.setVisibility(View.VISIBLE);
        // The tag holds the toggle state: true shows all apps, false only downloaded ones. It must
        // be set before getOutherText, because casting an unset tag to boolean would fail.
        title_outher.setTag(true);
        getOutherText((boolean)title_outher.getTag());
        // Each click flips the tag, restyles the label, then pushes the new state to the pages.
        title_outher.setOnClickListener(v->{
            v.setTag(!(boolean)v.getTag());
            getOutherText((boolean)title_outher.getTag());
            update();
        });
        back.setOnClickListener(v->finish(true));
        fAdapter = new SFragmentPagerAdapter(getSupportFragmentManager(), appFragmentList);
        // Starts with no titles so the tab strip can bind before any groups arrive.
        fAdapter.setTitls(new String[0]);
        appCenter_pager.setAdapter(fAdapter);
        appCenter_tabs.setViewPager(appCenter_pager);
        // Called last because its callback reaches initFragment, which needs fAdapter already
        // created.
        getNetTypeData();
    }
    /**
     * Two label variants, built once on first use and then reused on every toggle.
     */
    SpannableString styledText1 = null;
    SpannableString styledText2 = null;
    private void getOutherText(boolean isAll){
        if (styledText1 == null ) {
            styledText1 = new SpannableString("全部/已下载");
            // In "全部/已下载", range 0-2 covers "全部" (All) and range 3-6 covers "已下载" (Downloaded).
            // The slash at index 2 stays unstyled. This variant highlights All.
            styledText1.setSpan(new TextAppearanceSpan(this, R.style.appcenter_Select), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText1.setSpan(new TextAppearanceSpan(this, R.style.appcenter_notSelect), 3, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (styledText2 == null ) {
            styledText2 = new SpannableString("全部/已下载");
            styledText2.setSpan(new TextAppearanceSpan(this, R.style.appcenter_notSelect), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This variant highlights Downloaded instead.
            styledText2.setSpan(new TextAppearanceSpan(this, R.style.appcenter_Select), 3, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isAll){
            title_outher_text.setText(styledText1, TextView.BufferType.SPANNABLE);
        }else {
            title_outher_text.setText(styledText2, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Rebuilds pages from typeList, one fragment per group with matching titles in the same order.
     * For example, 3 groups give 3 fragments and titles[0..2]. Both the tab strip and the adapter
     * are notified.
     */
    private void initFragment() {
        appFragmentList.clear();
        String[] titles = new String[typeList.size()];
        for (int i=0; i<typeList.size(); i++){
            AppTypeJson.AppType itemType = typeList.get(i);
            appFragmentList.add(AppTypeFragment.getInstance(itemType));
            titles[i] = itemType.GROUPNAME;
        }
        fAdapter.setTitls(titles);
        appCenter_tabs.notifyDataSetChanged();
        fAdapter.notifyDataSetChanged();
    }


    /**
     * Group list; its contents are replaced on each updateType call.
     */
    final List<AppTypeJson.AppType> typeList = new ArrayList<>();
    public void updateType(List<AppTypeJson.AppType> list){
        typeList.clear();
        // With an empty list it toasts "no categories retrieved" but still rebuilds, which clears
        // any old pages.
        if (list.size()>0){
            typeList.addAll(list);
        }else{
            toast("未获取到分类");
        }
        initFragment();
    }

    @Override
    public String[] getPermissions() {
        // No runtime permissions are requested.
        return new String[0];
    }

    @Override
    public void requestPermissionSuccess() {

    }

    public void getNetTypeData(){
            // onFinished builds the list only on success with non-empty data, otherwise it passes
            // an empty list. In both cases updateType runs and the screen is rebuilt.
            new API.getGroupApp(null).sendRequestPost(new AbsCallback<String>() {
                @Override
                public void onFinished() {
                    List<AppTypeJson.AppType> list = new ArrayList<>();
                    if (this.getIsSucces()) {
                        AppTypeJson itemType = this.getJsonBean(AppTypeJson.class);
                        if (ModelUtils.isNotNull(itemType) && ModelUtils.isNotNull(itemType.data) && itemType.data.size()>0){
                            list.addAll(itemType.data);
                        }
                    }
                    AppCenterActivity.this.updateType(list);
                }
            });
    }


    /**
     * Pages that don't implement IUpdateType are skipped.
     */
    private void update(){
        for (int i=0; i<appFragmentList.size();i++){
            if (appFragmentList.get(i) instanceof IUpdateType) {
                boolean isAll = (boolean) title_outher.getTag();
                ((IUpdateType)appFragmentList.get(i)).updateType(isAll);
            }
        }
    }

}
