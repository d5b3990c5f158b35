/*
 * Shows a list of CurrentDatil rows in a RecyclerView, or a single placeholder row when the list
 * is empty and showEmpty is set. setItems and addItems fill the list. setData supplies a JSON
 * array of fund entries, from which each row looks up an optional title by the item's id. Binding
 * of the row body is handed to CurrentDetailHolder. This adapter only manages the title label and
 * the click callback, which passes the bound item to the listener.
 */
package com.zenvolix.financing.client.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.current.CurrentDatil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentFundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public CurrentItemClickListener listener;
    /**
     * Backing rows. setItems clears this list before appending, while addItems only appends, and
     * both refresh the whole list.
     */
    private List<CurrentDatil> items = new ArrayList<>();
    /**
     * getFundTitle reads fundId, status and title from each object here. A missing key throws
     * JSONException, which is caught there.
     */
    private JSONArray data;
    private Boolean showEmpty = false;

    public void setData(JSONArray data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setListener(CurrentItemClickListener listener) {
        this.listener = listener;
    }

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
        notifyDataSetChanged();
    }

    public void setItems(List<CurrentDatil> products) {
        this.items.clear();
        addItems(products);
    }

    public void addItems(List<CurrentDatil> products) {
        this.items.addAll(products);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType returns type 0 only for the placeholder row, so every other row gets the
        // fund layout.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_product_no_data,
                    parent, false);
            holder = new NoDataViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_current_layout,
                    parent, false);
            holder = new CurrentViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder is left unbound, since only real rows carry data.
        if (holder instanceof CurrentViewHolder) {
            final CurrentViewHolder theHolder = (CurrentViewHolder) holder;
            final CurrentDatil product = items.get(position);
            theHolder.binder.bind(product);
            theHolder.titleLabel.setVisibility(View.INVISIBLE);
            // A null or empty title collapses the label with GONE, so the row takes no space for
            // it. Otherwise the label is shown with the text.
            String title = getFundTitle(product.getId());
            if (null == title || title.isEmpty()) {
                theHolder.titleLabel.setVisibility(View.GONE);
            } else {
                theHolder.titleLabel.setText(title);
                theHolder.titleLabel.setVisibility(View.VISIBLE);
            }
            //把当前点击的这一行数据传回去

            theHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after binding
                    // still takes effect. The captured product, not the position, is reported.
                    if (listener != null)
                        listener.onItemClick(product);
                }
            });
        }
    }


    /**
     * Scans data in order and stops at the first entry whose fundId matches. The title is returned
     * only when that entry's status is non-zero. Example: for [{fundId:7,status:1,title:"A"}], a
     * call with 7 gives "A", while status 0 or id 8 gives null. A JSONException ends the scan, and
     * null is returned because the title is assigned only just before the break.
     */
    public String getFundTitle(int fundId) {
        String title = null;
        if (data != null && data.length() > 0) {
            try {
                for (int index = 0; index < data.length(); index++) {
                    JSONObject fund = data.getJSONObject(index);

                    if (fundId == fund.getInt("fundId")) {
                        if (fund.getInt("status") != 0) {
                            title = fund.getString("title");
                        }

                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return title;
    }

    @Override
    public int getItemCount() {
        // With no items and showEmpty set, one row is reported so the placeholder can be shown.
        // With no items and showEmpty clear, the list shows nothing.
        return items.size() == 0 && showEmpty ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Example: with showEmpty true and no items, position 0 gets type 0. Once one item is
        // added, every position gets type 1.
        return showEmpty && items.size() == 0 && position == 0
                ? 0
                : 1;
    }

    public interface CurrentItemClickListener {
        void onItemClick(CurrentDatil product);
    }

    public class NoDataViewHolder extends RecyclerView.ViewHolder {
        public NoDataViewHolder(View view) {
            super(view);
        }
    }

    public class CurrentViewHolder extends RecyclerView.ViewHolder {
        CurrentDetailHolder binder;
        TextView titleLabel;

        public CurrentViewHolder(View view) {
            super(view);
            binder = new CurrentDetailHolder(view);
            titleLabel = (TextView) view.findViewById(R.id.title);
        }
    }
}
