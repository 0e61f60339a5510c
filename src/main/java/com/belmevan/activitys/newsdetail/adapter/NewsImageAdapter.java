/*
 * Pager adapter for a news item's images: each string becomes one page loaded with Glide, and an
 * empty list is replaced by a single placeholder page.
 */
package com.belmevan.activitys.newsdetail.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.allavex.adapter.PagerAdapterHelper;
import com.allavex.adapter.ViewPagerAdapter;
import com.bumptech.glide.Glide;
import com.belmevan.R;
import com.belmevan.sutils.ModelUtils;

public class NewsImageAdapter extends ViewPagerAdapter<String> {

    public NewsImageAdapter(Context context, String[] datas) {
        super(context, ModelUtils.array2List(datas), R.layout.item_newsdetail_imgs);
        // With no images, one empty string is added so the pager still shows one page; convert
        // maps that empty string to the default picture.
        if (getCount() == 0) {
            add("");
        }
    }

    @Override
    protected void convert(PagerAdapterHelper helper, String item) {
        ImageView imageView = (ImageView) helper.getView(R.id.item_newsdetail_image);
        if (!"".equals(item)) {
            Glide.with(imageView)
                    .load(item)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.mipmap.news_detail_defaultimg);
        }
    }
}
