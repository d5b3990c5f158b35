/*
 * Lists search results in a RecyclerView in one of two modes. Mode 0 shows BankSub branches with a
 * distance and a recommend tag on the first row, and any other mode shows map PoiItem results with
 * a composed address. Both lists are held at once and filled through their own set and add
 * methods, while setMode picks which one getItemCount, getItemViewType and onBindViewHolder read.
 * An empty current list yields one placeholder row of view type 1, and taps on a search row report
 * its position to the registered listener.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.services.core.PoiItem;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.client.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PoiSearchAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<BankSub> bankSubs;
    private List<PoiItem> poiItems;
    private OnItemClickListener itemClickListener;
    private DecimalFormat distanceFormat;
    /**
     * 0 selects the bank branch list and any other value the POI list. It starts at 0.
     */
    private int mode = 0;

    public PoiSearchAdapter(Context context) {
        this.context = context;
        bankSubs = new ArrayList<>();
        poiItems = new ArrayList<>();
        distanceFormat = new DecimalFormat("0.0");
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<PoiItem> getPoiItems() {
        return poiItems;
    }

    public List<BankSub> getBankSubs() {
        return bankSubs;
    }

    public void addBankSubs(List<BankSub> subs) {
        this.bankSubs.addAll(subs);
        this.notifyDataSetChanged();
    }

    /**
     * Clears and then reuses addBankSubs, so a single refresh follows the replacement.
     */
    public void setBankSubs(List<BankSub> subs) {
        this.bankSubs.clear();
        this.addBankSubs(subs);
    }

    public void addPoiItems(List<PoiItem> items) {
        this.poiItems.addAll(items);
        this.notifyDataSetChanged();
    }

    public void setPoiItems(List<PoiItem> items) {
        this.poiItems.clear();
        addPoiItems(items);
    }

    /**
     * Only the mode changes and both lists keep their contents, so switching back shows the
     * earlier data.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        // 1 is the placeholder type from getItemViewType, and 0 inflates a search row.
        if (i == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_product_no_data, viewGroup, false);
            viewHolder = new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_search_poi, viewGroup, false);
            viewHolder = new PoiViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof PoiViewHolder) {

            PoiViewHolder holder = (PoiViewHolder) viewHolder;
            // In mode 0 the first row is tagged as recommended. The tag is hidden again on other
            // positions because holders are recycled.
            if (mode == 0) {
                holder.bindBankSub(bankSubs.get(position));
                if (position == 0) {
                    holder.mRecommendText.setVisibility(View.VISIBLE);
                } else {
                    holder.mRecommendText.setVisibility(View.GONE);
                }
            } else {
                holder.bindPoiItem(poiItems.get(position));
            }
            // The listener gets the position captured at this bind, which indexes whichever list
            // the current mode shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });

        }
    }

    // 1 marks the placeholder shown when the current list is empty
    @Override
    public int getItemViewType(int position) {

        // For example, mode 1 with no POI items returns 1 and the placeholder is inflated, even if
        // bank branches are loaded.
        return mode == 0 ? bankSubs.size() > 0 ? 0 : 1 : poiItems.size() > 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Counts only the list of the current mode, and reports 1 for the placeholder when that
        // list is empty.
        return mode == 0 ? bankSubs.size() > 0 ? bankSubs.size() : 1 : poiItems.size() > 0 ? poiItems.size() : 1;
    }

    public class PoiViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.name)
        TextView mName;
        @Bind(R.id.recommend_text)
        TextView mRecommendText;
        @Bind(R.id.address)
        TextView mAddress;
        @Bind(R.id.item_amaldar_distance)
        TextView mAmaldarDistance;

        public PoiViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindBankSub(BankSub bankSub) {
            if (bankSub != null) {
                itemView.setVisibility(View.VISIBLE);
                mName.setText(bankSub.getBankName() + bankSub.getBankSubName());
                mAddress.setText(bankSub.getBankSubAddress());

                // The distance string is parsed as a number. If parsing throws, the trace is
                // printed and the distance stays 0, which is shown in metres.
                double distance = 0f;
                try {
                    distance = Double.parseDouble(bankSub.getBanksubDistance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Distances above 1000 are shown in kilometres, so 2500 becomes 2.5 and is passed
                // with the pattern 0.00. A distance of 1000 or less stays in metres with the
                // pattern 0.
                if (distance > 1000) {
                    mAmaldarDistance.setText("距您" + StringUtils.toDoubleFormat1(distance / 1000, "0.00") + "km");
                } else {
                    mAmaldarDistance.setText("距您" + StringUtils.toDoubleFormat1(distance, "0") + "m");
                }
                mAmaldarDistance.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }

        public void bindPoiItem(PoiItem poiItem) {
            if (poiItem != null) {
                itemView.setVisibility(View.VISIBLE);
                // Search results have no recommend tag or distance. Both are hidden here because
                // the holder may last have shown a bank branch.
                mRecommendText.setVisibility(View.GONE);
                mAmaldarDistance.setVisibility(View.GONE);
                String title = poiItem.getTitle();
                String cityName = poiItem.getCityName();
                String adName = poiItem.getAdName();
                String province = poiItem.getProvinceName();
                String content = poiItem.getSnippet();
                String address;
                StringBuffer sb = new StringBuffer();
                // The address joins province, city, district and snippet with no separator, and
                // leaves out the city when it equals the province name.
                sb.append(province);
                if (!cityName.equals(province)) {
                    sb.append(cityName);
                }
                address = sb.append(adName)
                        .append(content).toString();

                mName.setText(title);
                mAddress.setText(address);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
