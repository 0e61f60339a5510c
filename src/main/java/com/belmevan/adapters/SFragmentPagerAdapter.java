/*
 * Pager adapter over a fragment list held by reference, not copied, so the caller's list and this
 * adapter share the same entries. Tab titles come from setTitls.
 */
package com.belmevan.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.allavex.adapter.FragmentPagerAdapter2;
import com.belmevan.sutils.ModelUtils;

import java.util.List;

public class SFragmentPagerAdapter extends FragmentPagerAdapter2 {
    String[] titles = null;
    List<Fragment> mList = null;

    public SFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.mList = list;
    }

    @Override
    public Fragment getItem(int postition) {
        return mList.get(postition);
    }

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles apply only when their count matches the fragment count; otherwise each tab shows
        // the placeholder.
        if (ModelUtils.isNotNull(titles) && titles.length == mList.size())
            return titles[position];
        return "-^-";
    }

    public void setTitls(String[] titles) {
        this.titles = titles;
    }
}
