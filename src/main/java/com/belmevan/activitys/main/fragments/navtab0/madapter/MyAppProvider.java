/*
 * Wraps the AppItem list and keeps the adapter, so that changing an item's delete flag redraws
 * that row. setmAdapter must be called before setDelete, because setDelete notifies mAdapter
 * directly.
 */
package com.belmevan.activitys.main.fragments.navtab0.madapter;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevan.beans.AppItem;
import com.belmevan.provider.DataProvider;

import java.util.List;

public class MyAppProvider extends DataProvider<AppItem> {
    RecyclerView.Adapter mAdapter;
    public MyAppProvider(List<AppItem> mData){
        super(mData);
    }

    public MyAppProvider setmAdapter(RecyclerView.Adapter adapter) {
        this.mAdapter = adapter;
        return this;
    }

    public void setDelete(int index,boolean show){
        AppItem item= getmData().get(index);
        item.unInstan=show;
        mAdapter.notifyItemChanged(index);
    }
}
