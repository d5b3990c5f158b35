/*
 * Shows wallet history records in a RecyclerView, or a single no-data row while the list is empty.
 * The item count and view type both depend on whether any records exist: an empty list reports one
 * placeholder item, and a non-empty list reports one record row per record. Each record row shows
 * the date, a signed amount and a status label chosen from the record's type and status; its views
 * are bound through ButterKnife.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.FinancingRecord;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WalletHisortyAdapter extends RecyclerView.Adapter {

    // View types: a list of records, or a single placeholder when there are none
    private static final int DATA_HOLDER = 0;
    /**
     * Only -1 selects the placeholder layout; any other view type inflates a record row.
     */
    private static final int NO_DATA_HOLDER = -1;

    private List<FinancingRecord> records;
    private Context context;
    /**
     * Formats amounts with exactly two decimals and no grouping, so 1234.5 becomes 1234.50.
     */
    private DecimalFormat amountFormat;

    /**
     * Clearing the list and then reusing addRecords means a single notifyDataSetChanged covers the
     * whole replacement.
     */
    public void replaceRecords(List<FinancingRecord> records) {
        this.records.clear();
        addRecords(records);
    }

    public void addRecords(List<FinancingRecord> records) {
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    public WalletHisortyAdapter(Context context) {
        this.context = context;
        this.records = new ArrayList<>();
        amountFormat = new DecimalFormat("0.00");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == NO_DATA_HOLDER) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_product_no_data, parent, false);
            viewHolder = new NoDataViewHolder(v);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_wallet_history, parent, false);
            viewHolder = new WalletHistoryViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder needs no data, so only record rows read from the list.
        if (holder instanceof WalletHistoryViewHolder) {
            FinancingRecord financingRecord = records.get(position);
            ((WalletHistoryViewHolder) holder).bindRecord(financingRecord);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, decided only by whether the list is empty, which
        // keeps it consistent with getItemCount.
        return records.size() > 0 ? DATA_HOLDER : NO_DATA_HOLDER;
    }

    @Override
    public int getItemCount() {
        // Reports 1 for an empty list so the placeholder row is still drawn.
        return records.size() > 0 ? records.size() : 1;
    }

    class WalletHistoryViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.wallet_date)
        TextView mWalletDate;
        @Bind(R.id.wallet_status)
        TextView mWalletStatus;
        @Bind(R.id.wallet_type)
        TextView mWalletType;
        @Bind(R.id.wallet_balance)
        TextView mWalletAcount;
        @Bind(R.id.wallet_info)
        TextView mWalletInfo;
        @Bind(R.id.icon_product_saletime_bg)
        ImageView mIConProductSaletimrBg;

        public WalletHistoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * A null record hides the row. Otherwise the info visibility and status colour are reset
         * first so a recycled row does not keep them. Type 0 is a credit shown with a plus sign
         * and optional info text; every other type is a withdrawal with a minus sign, whose status
         * 0, 1 or anything else picks the processing, success or failure label.
         */
        private void bindRecord(FinancingRecord financingRecord) {
            if (financingRecord == null) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);

                mWalletDate.setText(financingRecord.getDate());
                mWalletInfo.setVisibility(View.GONE);
                mWalletStatus.setTextColor(context.getResources().getColor(R.color.color_444));
                if (financingRecord.getType() == 0) {
                    mWalletType.setText("平台奖励");
                    mWalletAcount.setText("+" + amountFormat.format(financingRecord.getAmount()));
                    mIConProductSaletimrBg.setVisibility(View.VISIBLE);
                    if (financingRecord.getInfo() != null && !financingRecord.getInfo().isEmpty()) {
                        mWalletInfo.setText(financingRecord.getInfo());
                        mWalletInfo.setVisibility(View.VISIBLE);
                    }
                    mWalletStatus.setText("已发放");
                    mWalletStatus.setTextColor(context.getResources().getColor(R.color.color_ff3752));
                } else {
                    mWalletType.setText("余额提取");
                    mWalletAcount.setText("-" + amountFormat.format(financingRecord.getAmount()));
                    mIConProductSaletimrBg.setVisibility(View.GONE);
                    if (financingRecord.getStatus() == 0) {
                        mWalletStatus.setText("提取处理中");
                        mWalletStatus.setTextColor(context.getResources().getColor(R.color.common_text_color15));
                    } else if (financingRecord.getStatus() == 1) {
                        mWalletStatus.setText("提取成功");
                    } else {
                        mWalletStatus.setText("提取失败");
                    }
                }
            }
        }
    }
    public class NoDataViewHolder extends RecyclerView.ViewHolder
    {
        public NoDataViewHolder(View itemView) {
            super(itemView);
        }
    }
}
