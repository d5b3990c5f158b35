/*
 * Base RecyclerView adapter that keeps its models in a list and exposes them by position. Creating
 * and binding view holders is left to subclasses.
 */
package com.soldalix.android.androidcommon.widget;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ArrayRecyclerAdapter<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private ArrayList<M> items;

    public ArrayRecyclerAdapter() {
        items = new ArrayList<>();
        // Set in the constructor, before any observer registers, as RecyclerView requires. The ids
        // then equal positions through getItemId.
        setHasStableIds(true);
    }

    public void addItems(Collection<? extends M> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public M getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
