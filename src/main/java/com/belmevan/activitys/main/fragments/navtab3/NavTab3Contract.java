/*
 * Defines the presenter, model and view roles for the third navigation tab: the view exposes its
 * ViewPager and tag row, and the presenter drives both, handling tag clicks and supplying the
 * header and tag text colors.
 */
package com.belmevan.activitys.main.fragments.navtab3;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.belmevan.sbase.BaseAbsModel;
import com.belmevan.sbase.BasePresenter;
import com.belmevan.sbase.IBaseView;

public interface NavTab3Contract {
    /**
     * onStart is left empty here, so implementations only need the tag and color methods.
     */
    abstract class NavTab3Presenter extends BasePresenter<NavTab3Modle, NavTab3View> {
        @Override
        public void onStart() {
        }
        /**
         * item选中事件
         *
         * @param TagView
         */
        public abstract void itemTagClick(View TagView);

        public abstract int getAppThemeColor(int alpha);

        public abstract int getTagTextColor(int alpha);

        public abstract View.OnClickListener getTagOnclickListener();
    }

    abstract class NavTab3Modle extends BaseAbsModel {
    }

    interface NavTab3View extends IBaseView {
        ViewPager getViewPager();
        LinearLayout getTagLayout();
    }
}
