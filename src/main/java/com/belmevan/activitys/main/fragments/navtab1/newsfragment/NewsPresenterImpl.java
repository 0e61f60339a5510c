package com.belmevan.activitys.main.fragments.navtab1.newsfragment;

import com.framework.xutils.common.AbsCallback;
import com.belmevan.beans.JsonNewsBean;
import com.belmevan.beans.dbbeans.DBNewsBean;
import com.belmevan.sutils.ModelUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsPresenterImpl extends NewsContract.NewsPresenter {


    @Override
    public void getNewsList(Object[] os, int mload) {
        // On success a non-empty first page is cached; when a first page fails, the cached JSON for
        // the tag is used instead. Either way the view is always called, possibly with an empty
        // list, so refresh and load-more indicators are ended.
        mModle.getNewsList(new AbsCallback<String>() {
            @Override
            public void onFinished() {
                List<JsonNewsBean.NewsItem> list = new ArrayList<>();
                JsonNewsBean mBean = null;
                if (getIsSucces()) {
                    mBean = getJsonBean(JsonNewsBean.class);
                    if (mload != NewsContract.NewsView.LOAD_UP && ModelUtils.isNotNull(mBean) && ModelUtils.isNotNull(mBean.data) && mBean.data.size() > 0) {
                        DBNewsBean db = new DBNewsBean();
                        db.json = getResult();
                        // Cache key is the tag id at index 2 of the request parameters.
                        db.GROUDID = os[2].toString();
                        mModle.saveLocal(db);
                    }
                } else if (mload != NewsContract.NewsView.LOAD_UP) {
                    mBean =  mModle.json2bean(mModle.getLocalNewsList(os[2].toString()),JsonNewsBean.class);
                }
                if (ModelUtils.isNotNull(mBean) && ModelUtils.isNotNull(mBean.data) && mBean.data.size() > 0) {
                    list.addAll(mBean.data);
                }
                mView.updateNewsList(list, mload);
            }
        }, os);
    }
}
