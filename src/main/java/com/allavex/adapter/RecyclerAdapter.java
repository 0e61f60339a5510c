/*
 * Provides a RecyclerView adapter base that keeps its own list of items. It inflates a row layout
 * per view type and hands each row's holder and item to the subclass's convert. getItemViewType is
 * not overridden here, so every row uses layoutIds[0] unless a subclass returns other indices.
 * clear, addAll and replaceAll change the list and then redraw the whole list.
 */
package com.allavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

// RecyclerView adapter over its own copy of the items; the view type is the index into layoutIds.
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerAdapterHelper> {
    protected Context context;
    protected final List<T> data = new ArrayList<>();
    protected final int[] layoutIds;

    public RecyclerAdapter(Context context, List<T> data, int... layoutIds) {
        this.context = context;
        this.layoutIds = layoutIds;
        if (data != null) this.data.addAll(data);
    }

    protected abstract void convert(RecyclerAdapterHelper helper, T item);

    @Override
    public RecyclerAdapterHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType must be a valid index into layoutIds; with two ids, for example, a subclass may
        // return only 0 or 1.
        return new RecyclerAdapterHelper(LayoutInflater.from(parent.getContext()).inflate(layoutIds[viewType], parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerAdapterHelper holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> list) {
        // Copies first, so passing this adapter's own data list does not leave it empty after the
        // clear.
        List<T> copy = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        data.clear();
        data.addAll(copy);
        notifyDataSetChanged();
    }
}
