/*
 * Feeds a ViewPager from a private copy of a fragment list, with optional tab titles, and resumes
 * only the visible page. setFragments swaps the whole list and then notifies the pager. Because
 * getItemPosition always answers POSITION_NONE, the pager then drops every page and asks getItem
 * again.
 */
package com.belmevan.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.belmevan.sutils.ModelUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fm;
    private List<Fragment> mList;
    private String[] titles = null;

    public NewsFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fm = fm;
        this.mList = new ArrayList<Fragment>(list);
    }

    public void setFragments(List<Fragment> list) {
        if (mList != null) {
            // FragmentPagerAdapter reuses any fragment it finds in the manager under a page's tag.
            // The old fragments must leave first, or getItem would never be asked for the new ones
            // at the same positions.
            FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : mList) {
                    ft.remove(f);
                }
            ft.commitAllowingStateLoss(); // the manager is stopped while the main pager sets the news tab aside
            // Runs the removal now, before notifyDataSetChanged makes the pager build the new
            // pages.
            fm.executePendingTransactions();
        }
        mList = new ArrayList<Fragment>(list);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int postition) {
        return mList.get(postition);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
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
        if (ModelUtils.isNotNull(titles) && titles.length == mList.size())
            return titles[position];
        return "-^-";
    }

    public void setTitls(String[] titles) {
        this.titles = titles;
    }
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
