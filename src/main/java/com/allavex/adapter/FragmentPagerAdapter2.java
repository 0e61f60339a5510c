package com.allavex.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

// Fragment pager base (SFragmentPagerAdapter): pages stay in the manager, only the current one is resumed.
public abstract class FragmentPagerAdapter2 extends FragmentPagerAdapter {
    /**
     * Pages off screen stop at STARTED, so only the visible page gets onResume.
     */
    public FragmentPagerAdapter2(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }
}
