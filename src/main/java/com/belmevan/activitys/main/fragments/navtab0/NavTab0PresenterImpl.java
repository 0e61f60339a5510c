/*
 * Presenter for the home tab: each request method gives the model a callback whose onFinished
 * turns the response text into beans and hands them to the view. Every path through the banner
 * callback ends in one setBannerList call, with an empty list for any empty, unparsable or
 * unsuccessful response. setBannerOptions styles the banner and routes page changes and clicks
 * back to the view.
 */
package com.belmevan.activitys.main.fragments.navtab0;

import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.StackTransformer;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.framework.xutils.common.AbsCallback;
import com.ui.banner.ConvenientBanner;
import com.belmevan.R;
import com.belmevan.beans.AppBean;
import com.belmevan.beans.AppItem;
import com.belmevan.beans.BannerBean;
import com.belmevan.sutils.ModelUtils;

import java.util.ArrayList;
import java.util.List;

public class NavTab0PresenterImpl extends NavTab0Contract.NavTab0Presenter
{
    private final static String TAG = NavTab0PresenterImpl.class.getSimpleName();


    /**
     * 获取轮播
     * @param params
     */
    @Override
    public void getBannerList(Object[] params) {
        mModle.getBaners(new AbsCallback<String>() {
            @Override
            public void onFinished() {
                // Empty text gives the view an empty list, which the view reports with a toast.
                String result = this.getResult();
                List<BannerBean> data = new ArrayList<BannerBean>();
                if(TextUtils.isEmpty(result)) {
                    mView.setBannerList(data);
                    return;
                }
                JSONObject o = null;
                try {
                    o = JSONObject.parseObject(result);
                } catch (JSONException e) {
                    // Not a JSON object (an error page, an array): no banners, as below.
                }
                if(o == null ){
                    mView.setBannerList(data);
                    return;
                }
                // A missing or false result flag counts as failure and also yields an empty list.
                if(o.getBooleanValue("result")) {
                    JSONArray jsonArray = o.getJSONArray("data");
                    if(jsonArray == null || jsonArray.isEmpty()) {
                        mView.setBannerList(data);
                        return;
                    }
                    int size = jsonArray.size();
                    for (int i = 0; i < size; i++) {
                        // Each entry's URL field is appended to a fixed base address to form the
                        // image address, and link and title stay empty. Example: a data array of
                        // two entries gives two beans, in response order.
                        String url = "http://campus.example/app/app/mobile/" + jsonArray.getJSONObject(i).getString("URL");
                        BannerBean bean = new BannerBean();
                        bean.bannerImageUrl = url;
                        bean.bannerUrl = "";
                        bean.bannerTitle = "";
                        data.add(bean);
                    }
                    mView.setBannerList(data);
                } else {
                    mView.setBannerList(data);
                }
            }
        }, params);
    }
    /**
     * 获取我的应用
     */
    @Override
    void getMyApps(Object[] params) {
        mModle.getMyApp(new AbsCallback<String>() {
            @Override
            public void onFinished() {
                List<AppItem> data = new ArrayList<>();
                // A null bean or a null data list leaves the list empty; the result is ordered by
                // AppItem.orderMyApp before it reaches the view.
                AppBean temp = getJsonBean(AppBean.class);
                if(ModelUtils.isNotNull(temp) && ModelUtils.isNotNull(temp.data)) {
                    data.addAll(temp.data);
                }
                data = AppItem.orderMyApp(data);

                mView.updateMyApp(data);
            }
        }, params);
    }
    /**
     * 轮播设置
     * @param convenientBanner
     */
    @Override
    public void setBannerOptions(ConvenientBanner convenientBanner) {
        // Sets two indicator images, centred, and a stacked page transition. Page changes go to
        // bannerPagerList and clicks go to the view's itemClick with the page index; manual
        // swiping stays on.
        convenientBanner
                //设置指示器的图片和对齐方式
                .setPageIndicator(new int[]{R.mipmap.main_banner_point, R.mipmap.main_banner_point_no})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                //设置翻页的效果，不需要翻页效果可用不设
                .setPageTransformer(new StackTransformer())
                .setOnPageChangeListener(bannerPagerList)
                .setOnItemClickListener((int index)-> mView.itemClick(index))
                .setManualPageable(true);  // 设置手动滑动
    }
    /**
     * Forwards only the selected page index to the view; scroll events are ignored.
     */
    ViewPager.OnPageChangeListener bannerPagerList = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mView.bannerPagerChanageListener(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    };
}
