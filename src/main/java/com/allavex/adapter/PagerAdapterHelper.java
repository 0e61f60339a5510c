package com.allavex.adapter;

import android.view.View;

// Holds one ViewPagerAdapter page and looks up its child views by id.
public class PagerAdapterHelper {
    private final View itemView;

    public PagerAdapterHelper(View itemView) {
        this.itemView = itemView;
    }

    /**
     * Searches only this page's views and returns null when the id is not there.
     */
    public View getView(int viewId) {
        return itemView.findViewById(viewId);
    }

    public View getItemView() {
        return itemView;
    }
}
