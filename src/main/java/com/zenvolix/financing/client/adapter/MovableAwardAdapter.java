/*
 * Shows a list of rewards in a RecyclerView, one row per Reward, or a single placeholder row when
 * the list is empty. Callers fill the list through addItems or replaceItems, which redraw
 * everything. getItemCount and getItemViewType choose between the placeholder and reward rows,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the Reward at that
 * position to MovableViewHolder.bindAward. bindAward resets every view it touches on each call
 * because holders are reused for different rewards, and it reads colors through the adapter's
 * context.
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
import com.zenvolix.financing.client.bean.Reward;
import com.zenvolix.financing.client.bean.Taxi.BasicOrderVO;
import com.zenvolix.financing.client.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MovableAwardAdapter extends RecyclerView.Adapter {
    /**
     * Backing list owned by the adapter; it starts empty, so the placeholder row shows until items
     * arrive.
     */
    private List<Reward> items;
    private Context context;

    public MovableAwardAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void addItems(List<Reward> items) {
        this.items.addAll(items);
        notifyDataSetChanged();//更新数据
    }

    /**
     * Clears before delegating so the list holds only the new items and the view refreshes once
     * through addItems.
     */
    public void replaceItems(List<Reward> items) {
        this.items.clear();
        addItems(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        // -1 is the type getItemViewType reports for an empty list; any other value inflates a
        // reward row.
        if (viewType == -1) {
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_product_no_data, parent, false);
            holder = new NoDataViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_movable_award, parent, false);
            holder = new MovableViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder needs no data, and the type check also keeps items.get from
        // running on the single position shown for an empty list.
        if (holder instanceof MovableViewHolder) {
            Reward reward = items.get(position);
            ((MovableViewHolder) holder).bindAward(reward);
        }
    }


    @Override
    public int getItemCount() {
        // Reports one row when the list is empty so the placeholder has a position to occupy.
        return items.size() > 0 ? items.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With items present, every position gets the same type, equal to the list size (3 for
        // three rewards), which onCreateViewHolder treats as a reward row; -1 marks the
        // placeholder.
        return items.size() > 0 ? items.size() : -1;
    }


    public class NoDataViewHolder extends RecyclerView.ViewHolder {
        public NoDataViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Fields are package-private so the binder in the same package can assign them;
     * ButterKnife.bind in the constructor fills them all from the item view.
     */
    public class MovableViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.pay_fee)
        TextView mPayFee;
        @Bind(R.id.start_taxi_time)
        TextView mStartTaxiTime;
        @Bind(R.id.taxi_start_address)
        TextView mTaxiStartAddress;
        @Bind(R.id.end_taxi_time)
        TextView mEndTaxiTime;
        @Bind(R.id.taxi_end_address)
        TextView mTaxiEndAddress;
        @Bind(R.id.lins)
        View mLins;
        @Bind(R.id.reward_status)
        ImageView mRewardStatus;
        @Bind(R.id.reward_amount_unit)
        TextView mRewardAmountunit;
        @Bind(R.id.reward_amount)
        TextView mRewardAmount;
        @Bind(R.id.reward_time)
        TextView mRewardTime;
        @Bind(R.id.reward_title)
        TextView mRewardTitle;
        @Bind(R.id.reward_rule1)
        TextView mRewardRule1;
        @Bind(R.id.reward_rule2)
        TextView mRewardRule2;
        @Bind(R.id.reward_rule3)
        TextView mRewardRule3;
        @Bind(R.id.reward_rule4)
        TextView mRewardRule4;

        public MovableViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bindAward(Reward reward) {
            // A null reward hides the row instead of leaving data from a previous bind visible.
            if (reward != null) {
                itemView.setVisibility(View.VISIBLE);
                mRewardAmount.setText(StringUtils.toDoubleFormat1(reward.getAmount(),"0.00"));
                mRewardTime.setText(reward.getTime());
                mRewardTitle.setText(reward.getTitle());
                if (reward.getRule().size() > 0) {
                    mRewardRule1.setText(reward.getRule().get(0));
                } else {
                    mRewardRule1.setText("");
                }
                if (reward.getRule().size() > 1) {
                    mRewardRule2.setText(reward.getRule().get(1));
                } else {
                    mRewardRule2.setText("");
                }
                if (reward.getRule().size() > 2) {
                    mRewardRule3.setText(reward.getRule().get(2));
                } else {
                    mRewardRule3.setText("");
                }
                if (reward.getRule().size() > 3) {
                    mRewardRule4.setText(reward.getRule().get(3));
                } else {
                    mRewardRule4.setText("");
                }
                // Default colors, line background and a visible status icon are applied first, and
                // only status 0 overrides them. A reused row therefore never keeps the red styling
                // from an earlier status-0 reward.
                mRewardAmountunit.setTextColor(context.getResources().getColor(R.color.common_text_color8));
                mRewardAmount.setTextColor(context.getResources().getColor(R.color.common_text_color8));
                mLins.setBackgroundResource(R.drawable.bg_movable_award_lins);
                mRewardStatus.setVisibility(View.VISIBLE);
                if (reward.getStatus() == 0) {//未发放
                    mRewardAmountunit.setTextColor(context.getResources().getColor(R.color.common_red));
                    mRewardAmount.setTextColor(context.getResources().getColor(R.color.common_red));
                    mLins.setBackgroundColor(context.getResources().getColor(R.color.uni_line_gray_light));
                    mRewardStatus.setVisibility(View.GONE);
                } else if (reward.getStatus() == 1) {//已发放
                    mRewardStatus.setImageResource(R.drawable.icon_lssued);
                } else if (reward.getStatus() == 2) {//已过期
                    mRewardStatus.setImageResource(R.drawable.icon_overdue);
                } else {//冻结
                    mRewardStatus.setImageResource(R.drawable.icon_freeze);
                }

                // The fee, addresses and times are cleared first, so a missing content or order
                // leaves them empty.
                mPayFee.setText("");
                mTaxiStartAddress.setText("");
                mTaxiEndAddress.setText("");
                mStartTaxiTime.setText("");
                mEndTaxiTime.setText("");
                if (reward.getContent() != null) {
                    // Dividing by 100.0 forces floating-point division, so a payFee of 1250
                    // becomes 12.5 before formatting with the 0.00 pattern.
                    mPayFee.setText(StringUtils.toDoubleFormat1(reward.getContent().getPayFee()/100.0,"0.00"));  //支付金额
                    if (reward.getContent().getBasicOrderVO() != null) {
                        BasicOrderVO mBasicOrderVO = reward.getContent().getBasicOrderVO();
                        String startName = mBasicOrderVO.getStartName();
                        String endName = mBasicOrderVO.getEndName();
                        String startAddress = mBasicOrderVO.getStartAddress();
                        String endAddress = mBasicOrderVO.getEndAddress();
                        String realStartAddress = mBasicOrderVO.getRealStartAddress();
                        String realEndAddress = mBasicOrderVO.getRealEndAddress();
                        // Each end of the trip shows the first non-empty value of name and
                        // address. If both are null or empty, it falls back to the real address as
                        // it is.
                        if (startName != null&&!startName.isEmpty()){
                            mTaxiStartAddress.setText(startName);
                        }else if (startAddress != null&&!startAddress.isEmpty()) {
                            mTaxiStartAddress.setText(startAddress);
                        } else {
                            mTaxiStartAddress.setText(realStartAddress);
                        }
                        if (endName != null&&!endName.isEmpty()) {
                            mTaxiEndAddress.setText(endName);
                        } else if (endAddress != null&&!endAddress.isEmpty()) {
                            mTaxiEndAddress.setText(endAddress);
                        } else {
                            mTaxiEndAddress.setText(realEndAddress);
                        }
                        // Both times are formatted as month and day followed by 24-hour hours and
                        // minutes.
                        mStartTaxiTime.setText(mBasicOrderVO.getOrderTime().toString("MM月dd日 HH:mm"));
                        mEndTaxiTime.setText(mBasicOrderVO.getFinishTime().toString("MM月dd日 HH:mm"));
                    }
                }

            } else {
                itemView.setVisibility(View.GONE);
            }

        }
    }
}
