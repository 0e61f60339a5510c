/*
 * Provides a PagerAdapter base that keeps its own copy of the items. For each page the pager asks
 * for, it inflates a layout, lets the subclass's convert fill it and adds it to the container. The
 * page view itself is the key object, so isViewFromObject compares by identity and destroyItem
 * removes that view.
 */
package com.allavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

// PagerAdapter that inflates layoutIds[0] for each item (own copy of the list) and binds it with convert.
public abstract class ViewPagerAdapter<T> extends PagerAdapter {
    protected Context context;
    protected final List<T> data = new ArrayList<>();
    protected final int[] layoutIds;

    public ViewPagerAdapter(Context context, List<T> data, int... layoutIds) {
        this.context = context;
        this.layoutIds = layoutIds;
        if (data != null) this.data.addAll(data);
    }

    protected abstract void convert(PagerAdapterHelper helper, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    public void add(T item) {
        data.add(item);
        // The inherited getItemPosition keeps existing pages, so add grows the count without
        // rebinding pages already built.
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only the first layout id is used; further ids passed to the constructor are ignored
        // here.
        View v = LayoutInflater.from(container.getContext()).inflate(layoutIds[0], container, false);
        convert(new PagerAdapterHelper(v), data.get(position));
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
