/*
 * Lists taxi orders in a RecyclerView, showing each TaxiOrder as a row of time, start, end, fee
 * and status, or showing one no-data placeholder row when the list is empty. getItemCount and
 * getItemViewType both branch on the order count so that the placeholder gets its own view type.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only order rows,
 * through MyStorkeViewHolder.bindOrder. Callers replace or extend the data with setOrders and
 * addOrders, and may register a listener that receives the tapped position.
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

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.Taxi.BasicOrderVO;
import com.zenvolix.financing.client.bean.Taxi.TaxiOrder;
import com.zenvolix.financing.client.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyStorkeAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnItemClickListener itemClickListener;

    /**
     * Returns the adapter's own backing list, so changes made through it are not followed by a
     * refresh unless the caller notifies.
     */
    public List<TaxiOrder> getOrders() {
        return orders;
    }

    /**
     * Clears first and then reuses addOrders, so one refresh covers the whole replacement.
     */
    public void setOrders(List<TaxiOrder> orders) {
        this.orders.clear();
        this.addOrders(orders);
    }

    public void addOrders(List<TaxiOrder> orders) {
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    private List<TaxiOrder> orders;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public MyStorkeAdapter(Context context) {
        this.context = context;
        orders = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        // -1 comes only from getItemViewType when there are no orders. Every other value, which is
        // the order count, inflates an order row.
        if (viewType == -1) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.layout_product_no_data, viewGroup, false);
            holder = new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_my_storke, viewGroup, false);
            holder = new MyStorkeViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        // The placeholder row is skipped, which also keeps orders.get from running against an
        // empty list at position 0.
        if (holder instanceof MyStorkeViewHolder) {
            TaxiOrder order = orders.get(i);
            MyStorkeViewHolder storkeViewHolder = (MyStorkeViewHolder) holder;
            storkeViewHolder.bindOrder(order);
            // The listener captures the position from this bind, so a new listener is set on every
            // bind of a recycled view.
            storkeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(i);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With no orders the adapter still reports one item, so the placeholder can be shown.
        return orders.size() > 0 ? orders.size() : 1;
    }

    // -1 marks the placeholder shown when there are no orders
    @Override
    public int getItemViewType(int position) {
        // With 3 orders this gives type 3 for every position, because onCreateViewHolder only
        // tells -1 apart from the rest.
        return orders.size() > 0 ? orders.size() : -1;
    }

    public class MyStorkeViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.taxi_time)
        TextView mTaxiTime;
        @Bind(R.id.taxi_start_address)
        TextView mTaxiStartAddress;
        @Bind(R.id.taxi_end_address)
        TextView mTaxiEndAddress;
        @Bind(R.id.pay_fee)
        TextView mPayFee;
        @Bind(R.id.taxi_order_status)
        TextView mTaxiOrderStatus;
        public MyStorkeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindOrder(TaxiOrder order) {
            // A missing order or missing basic order record collapses the row. The VISIBLE call
            // undoes that collapse when a hidden view is recycled.
            if (order != null && order.getBasicOrderVO() != null) {
                itemView.setVisibility(View.VISIBLE);
                BasicOrderVO basicOrderVO = order.getBasicOrderVO();
                mTaxiTime.setText(basicOrderVO.getOrderTime().toString("MM月dd日 HH:mm"));
                String startName = basicOrderVO.getStartName();
                String endName = basicOrderVO.getEndName();

                String startAddress = basicOrderVO.getStartAddress();
                String endAddress = basicOrderVO.getEndAddress();

                String realStartAddress = basicOrderVO.getRealStartAddress();
                String realEndAddress = basicOrderVO.getRealEndAddress();
                // Each end of the trip falls back from the place name to the address and then to
                // the real address, which is shown even if it is null or empty.
                if (startName != null && !startName.isEmpty()) {
                    mTaxiStartAddress.setText(startName);
                } else if (startAddress != null && !startAddress.isEmpty()) {
                    mTaxiStartAddress.setText(startAddress);
                } else {
                    mTaxiStartAddress.setText(realStartAddress);
                }

                if (endName != null && !endName.isEmpty()) {
                    mTaxiEndAddress.setText(endName);
                } else if (endAddress != null && !endAddress.isEmpty()) {
                    mTaxiEndAddress.setText(endAddress);
                } else {
                    mTaxiEndAddress.setText(realEndAddress);
                }

                // Status 5 shows the pending-payment label in color15, and any other status counts
                // as completed with color7.
                if (basicOrderVO.getStatus() == 5) {
                    mTaxiOrderStatus.setText("待支付");
                    mTaxiOrderStatus.setTextColor(context.getResources().getColor(R.color.common_text_color15));
                } else {
                    mTaxiOrderStatus.setText("已完成");
                    mTaxiOrderStatus.setTextColor(context.getResources().getColor(R.color.common_text_color7));
                }

                // The fee is divided by 100 before formatting, so a pay fee of 1250 becomes 12.5,
                // is passed with the pattern 0.00 and is followed by the yuan sign.
                mPayFee.setText(
                        StringUtils.toDoubleFormat1(order.getPayFee() / 100d, "0.00") + "元");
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
