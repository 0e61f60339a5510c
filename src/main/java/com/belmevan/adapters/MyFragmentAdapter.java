// Pager adapter over the fragments added to it, in order.
package com.belmevan.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out fragments by position from a list that only grows. Only the page on screen is resumed.
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public MyFragmentAdapter(FragmentManager fm) { super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT); }

    /**
     * notifyDataSetChanged after each add lets the pager pick up the larger count; fragments
     * already shown keep their positions.
     */
    public void add(Fragment f) {
        fragments.add(f);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) { return fragments.get(position); }

    @Override
    public int getCount() { return fragments.size(); }
}
