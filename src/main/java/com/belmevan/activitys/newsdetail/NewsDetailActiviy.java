/*
 * Shows one news item passed in through the launching intent. The bean's title goes to both the
 * collapsing toolbar and a title view, its image list feeds a swipeable pager, and its HTML
 * content is rendered into the body text view. Views are bound through the layout and
 * view-injection annotations before initAfter runs, and the toolbar's up arrow closes the screen.
 */
package com.belmevan.activitys.newsdetail;

import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.ViewInject;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.belmevan.R;
import com.belmevan.activitys.newsdetail.adapter.NewsImageAdapter;
import com.belmevan.beans.NewsDetailBean;
import com.belmevan.sbase.SBaseActivity;

@ContentView(R.layout.activity_newsdetail)
public class NewsDetailActiviy extends SBaseActivity<NewsDetailPersenterImpl, NewsDetailModleImpl> {
    /**
     * Intent extra key under which callers must place a Parcelable NewsDetailBean; initAfter reads
     * it without a null check.
     */
    public static final String SNEW_DETAIL = "SNEW_DETAIL";

    @ViewInject(R.id.toolbar)
    Toolbar toolbar;

    @ViewInject(R.id.newsdetail_title)
    TextView newsdetail_title;

    @ViewInject(R.id.news_content)
    TextView news_content;

    @ViewInject(R.id.newsdetail_titleImage)
    ViewPager newsdetail_titleImage;
    NewsImageAdapter imgPagerAdapter = null;

    @Override
    protected void initBefore() {

    }

    @Override
    protected void initAfter() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish(true));
        NewsDetailBean newsDetailBean = getIntent().getParcelableExtra(SNEW_DETAIL);
        setNewsTitle(newsDetailBean.title);
        newsdetail_title.setText(newsDetailBean.title);
        imgPagerAdapter = new NewsImageAdapter(this, newsDetailBean.images);
        newsdetail_titleImage.setAdapter(imgPagerAdapter);
        // Html.fromHtml turns the content markup into styled text, so tags show as formatting
        // rather than as raw text.
        news_content.setText(Html.fromHtml(newsDetailBean.content));
    }

    public void setNewsTitle(String title) {
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(title);
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }
}
