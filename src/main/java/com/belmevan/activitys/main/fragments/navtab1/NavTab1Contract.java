/*
 * Links the news tab's parts. The presenter's getUserTag asks the model for a cancelable tag
 * request, passing a callback and the parameters. The parsed tag list then reaches the view
 * through updateUserTag. The presenter's onStart does nothing.
 */
package com.belmevan.activitys.main.fragments.navtab1;

import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.common.Callback;
import com.belmevan.beans.JsonTag;
import com.belmevan.sbase.BaseAbsModel;
import com.belmevan.sbase.BasePresenter;
import com.belmevan.sbase.IBaseView;

import java.util.List;

public interface NavTab1Contract {
    abstract class NavTab1Presenter extends BasePresenter<NavTab1Modle,NavTab1View>{

        @Override
        public void onStart() {
        }

        public abstract void getUserTag(Object[] params);
    }
    abstract class NavTab1Modle extends BaseAbsModel{
        public abstract Callback.Cancelable getUserTag(AbsCallback<String> absCallback,Object[] params);
    }
    interface NavTab1View extends IBaseView{
        void updateUserTag(List<JsonTag.TagBean> tagBeans);
    }
}
