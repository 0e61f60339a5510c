package com.belmevan.activitys.main.fragments.navtab1.newsfragment;

import com.framework.xutils.common.AbsCallback;
import com.framework.xutils.common.Callback;
import com.framework.xutils.db.sqlite.WhereBuilder;
import com.belmevan.beans.dbbeans.DBNewsBean;
import com.belmevan.configs.API;
import com.belmevan.sutils.ModelUtils;

import java.util.List;

/**
 * Sends news requests through API.getNews and keeps one cached JSON reply per group in the local
 * database.
 */
public class NewsModleImpl  extends NewsContract.NewsModle {

    @Override
    public Callback.Cancelable getNewsList(AbsCallback<String> callback, Object[] os) {
        return new API.getNews(os).sendRequestPost(callback);
    }

    @Override
    public void saveLocal(DBNewsBean bean) {
        // Deleting every row of the group before saving leaves at most one cached page for each
        // group through this path.
        delete(DBNewsBean.class, WhereBuilder.b("GROUPID", "=", bean.GROUDID));
        saveOrUpdate(bean);
    }

    @Override
    public String getLocalNewsList(String groupId) {
        List<DBNewsBean> list = loadDBData(DBNewsBean.class,WhereBuilder.b("GROUPID","=",groupId));
        // Returns the first matching row's JSON, or an empty string when nothing has been cached
        // for the group.
        return ModelUtils.isNotNull(list) && list.size() > 0 ? list.get(0).json : "";
    }
}
