/*
 * Shows one tag's news as a paged list with pull-to-refresh and load-more. The fragment must be
 * created through getInstan, because init reads the tag from the arguments. A single request array
 * of page size, offset and tag id is shared with the presenter and updated before each request.
 * Replies come back through updateNewsList, which advances the offset and then either replaces or
 * appends rows. An empty-data view is shown when there are no rows, and tapping it requests the
 * list again.
 */
package com.belmevan.activitys.main.fragments.navtab1.newsfragment;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belmevan.R;
import com.belmevan.activitys.main.fragments.navtab1.adapter.NewsListAdapter;
import com.belmevan.beans.JsonNewsBean;
import com.belmevan.beans.JsonTag;
import com.belmevan.sbase.SBaseFragment;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_news)
public class NewsFragment extends SBaseFragment<NewsPresenterImpl, NewsModleImpl> implements NewsContract.NewsView, XRecyclerView.LoadingListener {
    public static final String newsType = "type";
    @ViewInject(R.id.main_newsTabList)
    XRecyclerView newsRec;
    /**
     * Number of items requested per page; it is passed as element 0 of the request array.
     */
    private final int pagerSize = 15;
    /**
     * Offset of the next page, increased by the size of each returned page; for example, two pages
     * of 15 make it 30.
     */
    private int startPos = 0;
    NewsListAdapter recListAdapter = null;
    List<JsonNewsBean.NewsItem> newsList = new ArrayList<>();
    @ViewInject(R.id.main_newsNotData)
    TextView newsNotData;
    /**
     * The same array object is reused for every request, so changing an element changes the next
     * call's parameters.
     */
    final Object[] newsParams;

    JsonTag.TagBean type = null;

    public static final Fragment getInstan(JsonTag.TagBean type) {
        NewsFragment mFragment = new NewsFragment();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(newsType, type);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    public NewsFragment() {
        // The tag id starts empty and is filled in by init, which must run before any request is
        // sent.
        newsParams = new Object[]{pagerSize, startPos, ""};
    }

    @Override
    public void init() {
        // This throws if the fragment was not created through getInstan, since getArguments would
        // then return null.
        type = (JsonTag.TagBean) getArguments().getSerializable(newsType);
        newsParams[2] = type.ID;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recListAdapter = new NewsListAdapter(getContext(), newsList, this, R.layout.item_news);
        newsRec.setLayoutManager(mLayoutManager);
        newsRec.setLoadingListener(this);
        newsRec.setAdapter(recListAdapter);
        newsRec.setRefreshProgressStyle(25);
        newsRec.setLoadingMoreProgressStyle(4);
        newsRec.setEmptyView(newsNotData);
        mPresenter.getNewsList(newsParams,NewsContract.NewsView.LOAD_INIT);
        newsNotData.setOnClickListener(v->mPresenter.getNewsList(newsParams, NewsContract.NewsView.LOAD_RESH));
    }

    @Override
    public void updateNewsList(List<JsonNewsBean.NewsItem> list, int mloade) {
        // The offset grows before the mode is checked, so even an appended empty page leaves it
        // unchanged and the next load-more asks again from the same position.
        startPos += list.size();
        switch (mloade) {
            case NewsContract.NewsView.LOAD_INIT:
            case NewsContract.NewsView.LOAD_RESH:
                newsList.clear();
                recListAdapter.clear();
                newsRec.refreshComplete();
                break;
            case NewsContract.NewsView.LOAD_UP:
                if (list.size() == 0) {
                    mPresenter.toast("这会儿没有更多内容了");
                }
                // On append, newsList is cleared so that only the new page is passed to the
                // adapter's addAll, which appends it after the rows already shown.
                newsList.clear();
                newsRec.loadMoreComplete();
                break;
        }
        newsList.addAll(list);
        recListAdapter.addAll(newsList);
    }

    @Override
    public JsonTag.TagBean getTagType() {
        return this.type;
    }


    @Override
    public void onRefresh() {
        // A refresh restarts from offset 0 in both the field and the request array.
        newsParams[1] = startPos = 0;
        mPresenter.getNewsList(newsParams, NewsContract.NewsView.LOAD_RESH);
    }

    @Override
    public void onLoadMore() {
        newsParams[1] = startPos;
        mPresenter.getNewsList(newsParams, NewsContract.NewsView.LOAD_UP);
    }


    @Override
    public String[] getPermissions() {
        return new String[0];
    }
}
