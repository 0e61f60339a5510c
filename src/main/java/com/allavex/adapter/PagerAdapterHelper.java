package com.allavex.adapter;

import android.util.SparseArray;
import android.view.View;

// Holds one ViewPagerAdapter page and caches its child views by id.
public class PagerAdapterHelper {
    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public PagerAdapterHelper(View itemView) {
        this.itemView = itemView;
    }

    public View getView(int viewId) {
        View v = views.get(viewId);
        if (v == null) {
            v = itemView.findViewById(viewId);
            views.put(viewId, v);
        }
        return v;
    }

    public View getItemView() {
        return itemView;
    }
}
