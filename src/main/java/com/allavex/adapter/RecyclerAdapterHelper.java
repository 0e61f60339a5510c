/*
 * Wraps one RecyclerAdapter row and gives convert id lookups within that row.
 */
package com.allavex.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

// ViewHolder of RecyclerAdapter that looks up its child views by id.
public class RecyclerAdapterHelper extends RecyclerView.ViewHolder {

    public RecyclerAdapterHelper(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        return itemView.findViewById(viewId);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The id must name a TextView inside this row, or the cast and call fail; returns the holder
     * so calls can be chained.
     */
    public RecyclerAdapterHelper setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }
}
