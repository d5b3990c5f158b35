/*
 * Lists coupons in a RecyclerView under one header row. Position 0 is always the header, showing
 * the giving user's avatar, a message built from that user's name and the coupon count, and the
 * penny count string; every later position p shows rates.get(p - 1). setUser and setPennyCount
 * only store values, so they show up on the next bind, while setRates replaces the list and
 * refreshes it. Tapping the use button of an unused coupon (status 0) reports that coupon's index
 * in the rate list to the OnItemClickListener.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.OperationResult;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.utils.SystemUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, since setRates stores the caller's list; getItemCount treats null as an
     * empty adapter that has no header either.
     */
    private List<OperationResult> rates = new ArrayList<>();
    /**
     * View type ids returned by getItemViewType; onCreateViewHolder checks for headerViewType and
     * treats any other type as a coupon row.
     */
    private int headerViewType = 0;
    private int itemViewType = 1;
    private User user;
    private Context context;
    /**
     * Shown as given in the header text view; it is not parsed or counted here.
     */
    private String pennyCount;
    private OnItemClickListener listener;

    public CouponAdapter(Context context) {
        this.context = context;
    }

    public void setPennyCount(String pennyCount) {
        this.pennyCount = pennyCount;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Receives the coupon's index in the rate list, not the adapter position.
     */
    public interface OnItemClickListener {
        void onRateUse(int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * When a different list arrives, the previous one is emptied before the field is replaced, so
     * that old list object ends up empty for anyone else holding it; passing the same list again
     * skips the clear. notifyDataSetChanged then rebinds every row, and a null argument makes
     * getItemCount return 0.
     */
    public void setRates(List<OperationResult> rates) {
        if (this.rates != null && this.rates != rates) {
            this.rates.clear();
        }
        this.rates = rates;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both row kinds share one holder class, and only the fields for the inflated layout are
        // looked up, so header fields stay null in coupon rows and the coupon fields stay null in
        // the header.
        RateViewHolder viewHolder;
        View view;
        if (viewType == headerViewType) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_heard_rate_penny, parent, false);
            viewHolder = new RateViewHolder(view);
            viewHolder.userAvatar = (RoundImageView) view
                    .findViewById(R.id.round_user_icon);
            viewHolder.pennyMessage = (TextView) view
                    .findViewById(R.id.penny_message);
            viewHolder.pennyMessageCount = (TextView) view
                    .findViewById(R.id.penny_message_count);
        } else {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.largee_interest_rate_item,
                            parent, false);
            viewHolder = new RateViewHolder(view);
            viewHolder.rateValid = (TextView) view
                    .findViewById(R.id.rate_valid);
            viewHolder.rateContent = (TextView) view
                    .findViewById(R.id.rate_content);
            viewHolder.container = view.findViewById(R.id.lin1);
            viewHolder.rateStatusIcon = (ImageView) view
                    .findViewById(R.id.rate_status_icon);
            viewHolder.rateStatus = (TextView) view
                    .findViewById(R.id.rate_status);
            viewHolder.interestRate = (TextView) view.findViewById(R.id.interest_rate);
            viewHolder.amountLabel1 = (TextView) view.findViewById(R.id.tv1);
            viewHolder.amountLabel2 = (TextView) view.findViewById(R.id.tv2);
            viewHolder.amountLabel3 = (TextView) view.findViewById(R.id.tv3);
        }

        return viewHolder;
    }

    /**
     * Only position 0 is the header; with 3 coupons, positions 1 to 3 are coupon rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerViewType;
        } else {
            return itemViewType;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RateViewHolder viewHolder = (RateViewHolder) holder;
        if (getItemViewType(position) == headerViewType) {
            // With no user set, the header keeps its inflated look, with no avatar, message or
            // count filled in.
            if (user != null) {
                if (viewHolder.userAvatar != null) {
                    // A null or empty avatar URL falls back to a bitmap drawn from the display
                    // name, 40 dp square converted to pixels for this device.
                    if (user.getAvatarUrl() == null || ("").equals(user.getAvatarUrl())) {
                        Bitmap bitmap = new AvatarImageMaker(context).createTextAvatar(user.getDisplayName(),
                                SystemUtils.dipToPx(context, 40),
                                SystemUtils.dipToPx(context, 40));
                        viewHolder.userAvatar.setImageBitmap(bitmap);
                    } else {
                        // Otherwise Glide loads the URL, showing the placeholder until it arrives
                        // and skipping the fade-in; the custom target clears the view's drawable
                        // before setting the loaded one.
                        com.bumptech.glide.Glide.with(context).load(user.getAvatarUrl())
                                .placeholder(R.drawable.default_avatar_shadow)
                                .dontAnimate().into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(viewHolder.userAvatar) {
                            @Override
                            protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
                                super.setResource(resource);
                                viewHolder.userAvatar.setImageDrawable(null);
                                viewHolder.userAvatar.setImageDrawable(resource);
                            }
                        });
                    }
                }
                // The count is getItemCount() - 1, which is the number of coupons; with 5 coupons
                // the message reports 5.
                String currText = "收到" + user.getDisplayName()
                        + "赠送的" + (getItemCount() - 1) + "个增收劵";
                viewHolder.pennyMessage.setText(currText);
                viewHolder.pennyMessageCount.setText(pennyCount);
            }
        } else {
            // Shift by one for the header, so position 1 reads rates.get(0).
            OperationResult rate = rates.get(position - 1);
            if (rate != null) {
                // Cleared on every bind so that a recycled holder which last showed an unused
                // coupon does not keep its click handler; only case 0 sets a new one.
                viewHolder.rateStatus.setOnClickListener(null);
                // Statuses 1, 2 and 3 share a gray look with a visible status icon and differ only
                // in icon and label; status 0 is the red, clickable state.
                switch (rate.getStatus()) {
                    case 2:
                        viewHolder.container.setBackgroundResource(R.drawable.bg_rate_view);
                        viewHolder.rateStatusIcon.setVisibility(View.VISIBLE);
                        viewHolder.rateStatusIcon.setImageResource(R.drawable.icon_overdue);
                        viewHolder.rateStatus.setText("已过期");
                        // Gray goes on the status text and all three amount labels, and a separate
                        // dust color goes on the rate value.
                        viewHolder.rateStatus.setTextColor(context.getResources()
                                .getColor(R.color.common_text_gray));
                        viewHolder.amountLabel1.setTextColor(context.getResources()
                                .getColor(R.color.common_text_gray));
                        viewHolder.amountLabel2.setTextColor(context.getResources()
                                .getColor(R.color.common_text_gray));
                        viewHolder.amountLabel3.setTextColor(context.getResources()
                                .getColor(R.color.common_text_gray));
                        viewHolder.interestRate.setTextColor(context.getResources()
                                .getColor(R.color.common_text_dust));
                        // Removes the button background that a status 0 bind may have left on a
                        // recycled holder.
                        viewHolder.rateStatus.setBackground(null);
                        break;
                    case 3:
                        viewHolder.container.setBackgroundResource(R.drawable.bg_rate_view);
                        viewHolder.rateStatusIcon.setVisibility(View.VISIBLE);
                        viewHolder.rateStatusIcon.setImageResource(R.drawable.icon_largee);
                        viewHolder.rateStatus.setText("客户已收卷");
                        viewHolder.rateStatus.setTextColor(context.getResources()
                                .getColor(R.color.common_text_gray));
                        viewHolder.amountLabel1.setTextColor(context.getResources()
                                .getColor(R.color.common_text_gray));
                        viewHolder.amountLabel2.setTextColor(context.getResources()
                                .getColor(R.color.common_text_gray));
                        viewHolder.amountLabel3.setTextColor(context.getResources()
                                .getColor(R.color.common_text_gray));
                        viewHolder.interestRate.setTextColor(context.getResources()
                                .getColor(R.color.common_text_dust));
                        viewHolder.rateStatus.setBackground(null);
                        break;
                    case 1:
                        viewHolder.container.setBackgroundResource(R.drawable.bg_rate_view);
                        viewHolder.rateStatusIcon.setVisibility(View.VISIBLE);
                        viewHolder.rateStatusIcon.setImageResource(R.drawable.icon_rate_use);
                        viewHolder.rateStatus.setText("已使用");
                        viewHolder.rateStatus.setTextColor(context.getResources()
                                .getColor(R.color.common_text_gray));
                        viewHolder.amountLabel1.setTextColor(context.getResources()
                                .getColor(R.color.common_text_gray));
                        viewHolder.amountLabel2.setTextColor(context.getResources()
                                .getColor(R.color.common_text_gray));
                        viewHolder.amountLabel3.setTextColor(context.getResources()
                                .getColor(R.color.common_text_gray));
                        viewHolder.interestRate.setTextColor(context.getResources()
                                .getColor(R.color.common_text_dust));
                        viewHolder.rateStatus.setBackground(null);
                        break;
                    // The unused coupon hides the icon, colors the amount labels red and gives the
                    // status text a button background, which makes it the only clickable part of
                    // the row.
                    case 0:
                        viewHolder.container.setBackgroundResource(R.drawable.bg_rate_view_red);
                        viewHolder.rateStatusIcon.setVisibility(View.GONE);
                        viewHolder.rateStatus.setText("立即使用");
                        viewHolder.rateStatus.setTextColor(context.getResources()
                                .getColor(R.color.common_white));
                        viewHolder.rateStatus.setBackgroundResource(R.drawable.drawable_butn_candy_gray);
                        viewHolder.amountLabel1.setTextColor(context.getResources()
                                .getColor(R.color.common_text_red));
                        viewHolder.amountLabel2.setTextColor(context.getResources()
                                .getColor(R.color.common_text_red));
                        viewHolder.amountLabel3.setTextColor(context.getResources()
                                .getColor(R.color.common_text_red));
                        viewHolder.interestRate.setTextColor(context.getResources()
                                .getColor(R.color.common_text_dark));
                        // Reports position - 1, the index in the rate list; the listener field is
                        // read at click time, so a listener set after binding still gets the call.
                        viewHolder.rateStatus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null)
                                    listener.onRateUse(position - 1);
                            }
                        });
                        break;
                }

                // The validity date and the comment are set for every non-null coupon, whatever
                // its status.
                viewHolder.rateValid.setText("有效期至：" + rate.getValid());
                viewHolder.rateContent.setText(rate.getComment());
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the header: 4 coupons give 5 rows, an empty list gives 1 (the header
        // alone), and a null list gives 0.
        return rates != null ? rates.size() + 1 : 0;
    }

    /**
     * The fields are filled in by onCreateViewHolder and not in the constructor, because which of
     * them apply depends on the view type.
     */
    class RateViewHolder extends RecyclerView.ViewHolder {
        private TextView rateValid;
        private TextView rateContent;
        public View container;
        private ImageView rateStatusIcon;
        private TextView rateStatus;

        private RoundImageView userAvatar;
        private TextView pennyMessage;
        private TextView pennyMessageCount;

        private TextView interestRate;
        private TextView amountLabel1;
        private TextView amountLabel2;
        private TextView amountLabel3;

        public RateViewHolder(View itemView) {
            super(itemView);
        }
    }
}
