/*
 * Declares the home tab's three roles as nested types. The view receives banner and app lists and
 * banner clicks. The presenter requests those lists and configures the banner. The model's two
 * methods send the requests with an AbsCallback and return a Callback.Cancelable. The presenter is
 * typed over this model and view.
 */
package com.belmevan.activitys.main.fragments.navtab0;

import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.common.Callback;
import com.ui.banner.ConvenientBanner;
import com.belmevan.beans.AppItem;
import com.belmevan.beans.BannerBean;
import com.belmevan.sbase.BaseAbsModel;
import com.belmevan.sbase.BasePresenter;
import com.belmevan.sbase.IBaseView;

import java.util.List;

public interface NavTab0Contract {
    public interface NavTab0View extends IBaseView {
        void setBannerList(List<BannerBean> o);
        void bannerPagerChanageListener(int index);
        void itemClick(int index);
        void updateMyApp(List<AppItem> data);
    }
    abstract class NavTab0Presenter extends BasePresenter<NavTab0Modle, NavTab0View> {
        abstract void getBannerList(Object[] params);
        abstract void getMyApps(Object[] params);
        abstract void setBannerOptions(ConvenientBanner banner);

        /**
         * Left empty, so starting the presenter loads nothing; the view's own calls begin the
         * loads.
         */
        @Override
        public void onStart() {

        }
    }
    abstract class NavTab0Modle extends BaseAbsModel {
        abstract Callback.Cancelable getBaners(AbsCallback<String> callback, Object[] objects);
        abstract Callback.Cancelable getMyApp(AbsCallback<String> callback, Object[] objects);
    }
}
