/*
 * Groups the news-detail screen's view interface, abstract model and abstract presenter; all three
 * are empty, and the presenter's onStart does nothing.
 */
package com.belmevan.activitys.newsdetail;

import com.belmevan.sbase.BaseAbsModel;
import com.belmevan.sbase.BasePresenter;
import com.belmevan.sbase.IBaseView;

public interface NewsDetailContract {
    interface NewsDetailView extends IBaseView {

    }

    abstract class NewsDetailModle extends BaseAbsModel {

    }

    abstract class NewsDetailPresenter extends BasePresenter<NewsDetailModle, NewsDetailView> {

        public NewsDetailPresenter() {

        }

        @Override
        public void onStart() {

        }
    }
}
