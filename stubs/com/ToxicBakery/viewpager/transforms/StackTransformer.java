// Stand-in for StackTransformer (ToxicBakery view-pager-transforms, built on the old support library): the next page waits stacked under the current one.
package com.ToxicBakery.viewpager.transforms;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class StackTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        page.setTranslationX(position < 0 ? 0f : -page.getWidth() * position);
        page.setTranslationZ(-position);
    }
}
