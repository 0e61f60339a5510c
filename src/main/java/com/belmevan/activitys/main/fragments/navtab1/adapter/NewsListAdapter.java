/*
 * Binds news items to list rows and opens a tapped item in the web screen. For each item, convert
 * fills the title, author, creation time and creator name, and shows the subtitle and image rows
 * only when that data is present. The image row loads just the first image address from a
 * pipe-separated list with Glide. The owning view supplies the current tag, and a click hands the
 * item's title and HTML content to XWebActivity.
 */
package com.belmevan.activitys.main.fragments.navtab1.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.allavex.adapter.RecyclerAdapter;
import com.allavex.adapter.RecyclerAdapterHelper;
import com.allavex.baseinterface.IBaseActivity;
import com.bumptech.glide.Glide;
import com.belmevan.R;
import com.belmevan.activitys.main.fragments.navtab1.newsfragment.NewsContract;
import com.belmevan.beans.JsonNewsBean;
import com.belmevan.sutils.ModelUtils;
import com.belmevan.webmodule.core.XWebActivity;

import java.util.List;

public class NewsListAdapter extends RecyclerAdapter<JsonNewsBean.NewsItem> {
    /**
     * The owning view, queried during binding for the tag that the list belongs to.
     */
    NewsContract.NewsView mView = null;

    /**
     * The layout ids are passed straight through to RecyclerAdapter, which inflates the row views.
     */
    public NewsListAdapter(Context context, List<JsonNewsBean.NewsItem> data, NewsContract.NewsView mView,int... mLayouts) {
        super(context, data, mLayouts);
        this.mView = mView;
    }


    @Override
    protected void convert(RecyclerAdapterHelper helper, JsonNewsBean.NewsItem item) {
        helper.setText(R.id.news_title, item.TITLE);
        helper.setText(R.id.news_AUTHOR, item.AUTHOR);
        helper.setText(R.id.news_create, item.CREATED);
        helper.setText(R.id.news_createName, item.CREATEDNAME);
        // Rows are recycled, so the subtitle view is always set explicitly to shown or hidden;
        // otherwise a previous item's subtitle could remain on screen.
        if (ModelUtils.isNotNull(item.SUBTITLE)) {
            helper.getView(R.id.news_subTitle).setVisibility(View.VISIBLE);
            helper.setText(R.id.news_subTitle, item.SUBTITLE);
        } else {
            helper.getView(R.id.news_subTitle).setVisibility(View.GONE);
        }
        if("2".equals(mView.getTagType().ID)){
            if(ModelUtils.isNotNull(item.IMGS)){
                helper.getView(R.id.news_img).setVisibility(View.VISIBLE);
                // The pattern "[|]" matches a literal pipe, so IMGS of "a.jpg|b.jpg" loads only
                // "a.jpg"; a value with no pipe loads as it is.
                Glide.with(context).load(item.IMGS.split("[|]")[0]).into(((ImageView)helper.getView(R.id.news_img)));
            }else{
                helper.getView(R.id.news_img).setVisibility(View.GONE);
            }

        }else{
            if(ModelUtils.isNotNull(item.IMGS)){
                helper.getView(R.id.news_img).setVisibility(View.VISIBLE);
                Glide.with(context).load(item.IMGS.split("[|]")[0]).into(((ImageView)helper.getView(R.id.news_img)));
            }else{
                helper.getView(R.id.news_img).setVisibility(View.GONE);
            }
        }

        // A new listener is attached on each bind so that a reused row opens the item it currently
        // shows.
        helper.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(v,item);
            }
        });

    }


    private void itemClick(View v, JsonNewsBean.NewsItem item) {
        // The web screen opens only when the row's context implements IBaseActivity; any other
        // context makes the click do nothing.
        IBaseActivity activity = v.getContext() instanceof IBaseActivity?(IBaseActivity)v.getContext():null;
        if (null != activity) {
            XWebActivity.toXWebActivity(v.getContext(), null, item.TITLE, "", item.CONTENT, true);
        }
    }
}
