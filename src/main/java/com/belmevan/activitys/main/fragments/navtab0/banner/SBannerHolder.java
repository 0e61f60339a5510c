// Home banner page: an ImageView showing a BannerBean's image through Glide.
package com.belmevan.activitys.main.fragments.navtab0.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belmevan.beans.BannerBean;
import com.bumptech.glide.Glide;
import com.ui.banner.holder.CBViewHolderCreator;
import com.ui.banner.holder.Holder;

/**
 * createView builds the page's ImageView and keeps it in image, and UpdateUI later loads into that
 * same view, so createView must run before UpdateUI on each holder.
 */
public class SBannerHolder implements Holder<BannerBean> {
    private ImageView image;

    /**
     * Uses the no-argument constructor as the creator, so each banner page gets its own holder and
     * ImageView.
     */
    public static CBViewHolderCreator<BannerBean> getCBViewHolderCreator() {
        return SBannerHolder::new;
    }

    @Override
    public View createView(Context context) {
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(0xFFEEEEEE);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }

    @Override
    public void UpdateUI(Context context, int position, BannerBean data) {
        // A null bean passes null to Glide instead of failing on the field access.
        Glide.with(image).load(data == null ? null : data.bannerImageUrl).into(image);
    }
}
