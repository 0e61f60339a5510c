/*
 * Declares the contract between the news list screen, its presenter and its model. The view
 * receives each loaded page together with a load mode (initial, refresh or append) and exposes the
 * tag being shown. The presenter fetches pages, and the model sends the request and caches one
 * JSON page per group.
 */
package com.belmevan.activitys.main.fragments.navtab1.newsfragment;

import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.common.Callback;
import com.belmevan.beans.JsonNewsBean;
import com.belmevan.beans.JsonTag;
import com.belmevan.beans.dbbeans.DBNewsBean;
import com.belmevan.sbase.BaseAbsModel;
import com.belmevan.sbase.BasePresenter;
import com.belmevan.sbase.IBaseView;

import java.util.List;

public interface NewsContract {

    interface NewsView extends IBaseView {
        /**
         * These three constants let updateNewsList decide whether to replace the list (0 or 1) or
         * append to it (2).
         */
        public static int LOAD_INIT = 0;
        public static int LOAD_RESH = 1;
        public static int LOAD_UP = 2;

        void updateNewsList(List<JsonNewsBean.NewsItem> list, int mloade);

        JsonTag.TagBean getTagType();

    }

    public abstract class NewsPresenter extends BasePresenter<NewsContract.NewsModle, NewsContract.NewsView> {

        @Override
        public void onStart() {

        }

        public abstract void getNewsList(Object[] os, int mload);

    }

    public  abstract  class NewsModle extends BaseAbsModel {

        /**
         * The os array holds the page size, the start offset and the tag id, in that order.
         */
        public abstract Callback.Cancelable getNewsList(AbsCallback<String> callback,Object[] os);

        public abstract void saveLocal(DBNewsBean bean);

        public abstract String getLocalNewsList(String groupId);
    }
}
