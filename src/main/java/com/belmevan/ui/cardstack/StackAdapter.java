// Adapter of a CardStackView: makes and binds one card per item.
package com.belmevan.ui.cardstack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own list of items and pushes changes to the CardStackView it is attached to.
 * setAdapter fills in stack, so notifyDataSetChanged does nothing until the adapter is set on a
 * view.
 */
public abstract class StackAdapter<T> {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<T> data = new ArrayList<>();
    CardStackView stack;

    public StackAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public Context getContext() { return context; }

    public LayoutInflater getLayoutInflater() { return inflater; }

    /**
     * Replaces all items, and null clears the list; the list is copied, so later changes to the
     * caller's list need another updateData.
     */
    public void updateData(List<T> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() { if (stack != null) stack.refresh(); }

    public int getItemCount() { return data.size(); }

    public T getItem(int position) { return data.get(position); }

    /**
     * Every card is type 0 unless this is overridden; CardStackView recreates a card's holder when
     * its type changes.
     */
    public int getItemViewType(int position) { return 0; }

    protected abstract CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType);

    public abstract void bindView(T data, int position, CardStackView.ViewHolder holder);
}
