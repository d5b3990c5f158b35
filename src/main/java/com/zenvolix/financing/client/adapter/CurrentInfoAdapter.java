/*
 * Adapter for a list of transaction orders that shows either one placeholder row or one row per
 * order. setItems replaces the adapter's own list and addItems appends to it, and both refresh the
 * whole list. The item count and view type depend only on whether that list is empty. When it is
 * empty, a single type 0 row inflates the no-data layout. Otherwise every row is type 1 and is
 * filled by CurrentInfoViewHolder.bindItem, which uses the adapter's shared two-decimal formatter.
 */
package com.zenvolix.financing.client.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.current.CurrentOrder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CurrentInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CurrentOrder> items;
    /**
     * The "0.00" pattern always gives two decimal places, so an amount of 12.5 shows as "12.50".
     * The inner holders read this through the outer instance.
     */
    private DecimalFormat amountFormat;

    public CurrentInfoAdapter() {
        items = new ArrayList<>();
        amountFormat = new DecimalFormat("0.00");
    }

    /**
     * The incoming elements are copied into the adapter's own list, so later changes to the
     * caller's list do not show until it is set again. A null list throws at addAll.
     */
    public void setItems(List<CurrentOrder> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void addItems(List<CurrentOrder> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_product_no_data, parent, false);
            holder = new NoDataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_current_info, parent, false);
            holder = new CurrentInfoViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // When the list is empty, position 0 is the placeholder and there is no order at that
        // index. Skipping the bind here avoids an index error.
        if (getItemViewType(position) == 1) {
            CurrentInfoViewHolder viewHolder = (CurrentInfoViewHolder) holder;
            viewHolder.bindItem(items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on emptiness, not on position, so all rows of a non-empty list
        // share type 1.
        return items.size() == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Reports one row for the placeholder when empty. For example, 0 orders gives 1 row and 3
        // orders gives 3 rows.
        return items.size() == 0 ? 1 : items.size();
    }

    public class NoDataViewHolder extends RecyclerView.ViewHolder {
        public NoDataViewHolder(View itemView) {
            super(itemView);
            ((TextView) itemView.findViewById(R.id.no_data_msg)).setText("暂无交易记录");
        }
    }

    public class CurrentInfoViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.type)
        TextView mType;
        @Bind(R.id.ammount)
        TextView mAmmount;
        @Bind(R.id.date)
        TextView mDate;
        @Bind(R.id.hold)
        TextView mHold;

        public CurrentInfoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * A null order leaves all four views with whatever text they held before.
         */
        public void bindItem(CurrentOrder order) {
            if (order != null) {
                mDate.setText(order.getDate());
                // Type 0 is an earning with no status. Type 1 is a transfer in, and type 2 is a
                // transfer out with a minus sign. Any other type clears only the type text.
                switch (order.getType()) {
                    case 0:
                        //收益
                        mType.setText("收益");
                        mAmmount.setText("+" + amountFormat.format(order.getAmount()));
                        mHold.setText("");
                        break;
                    case 1:
                        //转入
                        mType.setText("转入");
                        mAmmount.setText("+" + amountFormat.format(order.getAmount()));
                        setStatus(order.getStatus(), mHold);
                        break;
                    case 2:
                        //转出
                        if (order.getSaleType() == 2) {
                            mType.setText("转出(普通到账)");
                        }else if(order.getSaleType() == 3){
                            mType.setText("转出(快速到账)");
                        }else{
                            mType.setText("转出");
                        }
                        mAmmount.setText("-" + amountFormat.format(order.getAmount()));
                        setStatus(order.getStatus(), mHold);
                        break;
                    default:
                        mType.setText("");
                        break;
                }
            }

        }

        /**
         * Maps status codes "0", "1" and "2" to a label and colour: green for success, grey for
         * failure and processing. Other codes leave the view unchanged, and a null status throws
         * when the switch runs.
         */
        private void setStatus(String status, TextView view) {
            switch (status) {
                //状态成功
                case "0":
                    view.setText("交易成功");
                    view.setTextColor(Color.parseColor("#00AC2D"));
                    break;
                //状态失败
                case "1":
                    view.setText("交易失败");
                    view.setTextColor(Color.parseColor("#999999"));
                    break;
                //状态处理中
                case "2":
                    view.setText("处理中");
                    view.setTextColor(Color.parseColor("#999999"));
                    break;
                default:
                    break;
            }
        }
    }
}
