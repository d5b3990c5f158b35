// Stand-in for the sticky-headers RecyclerView library: what the decoration asks the list's
// adapter for. Rows with the same header id share one header, drawn above the first of them.
package com.sticky.headers;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewholder, int position);
}
