/*
 * Fills a RecyclerView with a fixed header followed by product cards. Positions 0, 1 and 2 are
 * always the account summary, a pinned row and a heading built in code. Position 3 onward maps to
 * the product at index position minus 3, so getItemCount is the product count plus 3. The summary
 * reads balance, today and redeemed from the Bundle given to setAccountData and renders each
 * through formatAmount; its listeners open the redeemed-coupons screen or show an intro dialog
 * through the FragmentManager. setProducts and setAccountData only store data, and the
 * RecyclerView shows it after a refresh the caller triggers.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.RedeemedCouponsActivity;
import com.zenvolix.financing.client.business.product.ProductCardView;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.client.dialogs.RedeemIntroDialogFragment;
import com.zenvolix.financing.utils.SystemUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyCouponActivityItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Ordinals serve as the RecyclerView view-type numbers: Title 0, Des 1, Item 2, Pinned 3.
     * getItemViewType and onCreateViewHolder both use ordinal(), so reordering the constants
     * renumbers the types consistently.
     */
    private enum ViewType {
        Title,
        Des,
        Item,
        Pinned
    }

    private Context context;
    private FinancingApplication app;
    private FragmentManager fragmentManager;
    /**
     * The adapter keeps its own list, so later changes to a list passed to setProducts do not
     * reach it.
     */
    private List<FinancesProduct> products = new ArrayList<>();
    private Bundle accountBundle;

    public MyCouponActivityItemAdapter(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.app = (FinancingApplication) this.context.getApplicationContext();
        this.fragmentManager = fragmentManager;
    }

    public void setProducts(List<FinancesProduct> products) {
        this.products.clear();
        this.products.addAll(products);
    }

    public void setAccountData(Bundle accountBundle) {
        this.accountBundle = accountBundle;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ViewType.Title.ordinal();
        } else if (position == 1) {
            // Position 1 is the Pinned row, so Des lands at position 2 even though its ordinal is
            // 1.
            return ViewType.Pinned.ordinal();
        } else if (position == 2) {
            return ViewType.Des.ordinal();
        } else {
            return ViewType.Item.ordinal();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);

        if (viewType == ViewType.Title.ordinal()) {
            View itemView = inflater.inflate(R.layout.item_activity_my_coupon_title, parent, false);
            holder = new TitleViewHolder(itemView);
        } else if (viewType == ViewType.Pinned.ordinal()) {
            View itemView = inflater.inflate(R.layout.item_activity_my_coupon_pinned, parent, false);
            holder = new PinnedViewHolder(itemView);
        } else if (viewType == ViewType.Des.ordinal()) {
            // The heading row is built in code: a white full-width container holding one opaque
            // dark-gray text view. The text is padded 15 dp on the left, top and bottom, with no
            // right padding.
            LinearLayout containerView = new LinearLayout(context);
            containerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            containerView.setBackgroundColor(Color.WHITE);
            TextView textView = new TextView(context);
            textView.setText("理财产品推荐");
            textView.setTextColor(Color.argb(255, 50, 50, 50));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            int padding = SystemUtils.dipToPx(context, 15);
            textView.setPadding(SystemUtils.dipToPx(context, 15), padding, 0, padding);
            containerView.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            holder = new DescriptionViewHolder(containerView);
        } else {
            View itemView = inflater.inflate(R.layout.item_list_product, parent, false);
            holder = new ProductViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).redeemedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RedeemedCouponsActivity.class);
                    context.startActivity(intent);
                }
            });
            ((TitleViewHolder) holder).couponMarkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedeemIntroDialogFragment helpDialog = new RedeemIntroDialogFragment();
                    helpDialog.show(fragmentManager, null);
                }
            });

            // Bundle.getDouble returns 0.0 for a missing key, so absent values show as 0.00, and
            // NaN is also replaced by 0. The balance gets size 36 for its decimal part, and the
            // other two figures get 15.
            if (accountBundle != null) {
                double balance = accountBundle.getDouble("balance");
                // Double.equals compares bit patterns, so NaN equals NaN here, whereas balance ==
                // Double.NaN would always be false.
                if (new Double(balance).equals(Double.NaN)) {
                    balance = 0;
                }
                ((TitleViewHolder) holder).balanceText.setText(formatAmount(balance, 36));
                double income = accountBundle.getDouble("today");
                if (new Double(income).equals(Double.NaN)) {
                    income = 0;
                }
                ((TitleViewHolder) holder).todayGainText.setText(formatAmount(income, 15));
                double redeemed = accountBundle.getDouble("redeemed");
                if (new Double(redeemed).equals(Double.NaN)) {
                    redeemed = 0;
                }
                ((TitleViewHolder) holder).redeemedText.setText(formatAmount(redeemed, 15));
            } else {
                ((TitleViewHolder) holder).balanceText.setText(formatAmount(0, 36));
                ((TitleViewHolder) holder).todayGainText.setText(formatAmount(0, 15));
                ((TitleViewHolder) holder).redeemedText.setText(formatAmount(0, 15));
            }
        } else if (holder instanceof ProductViewHolder) {
            // Products start after the three header rows, so position 3 shows products.get(0). A
            // click on the card's content_layout opens the product captured for this position.
            final FinancesProduct product = products.get(position - 3);
            ((ProductViewHolder) holder).productView.bind(product);

            ((ProductViewHolder) holder).productView.itemView.findViewById(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductController.openProduct(context, product);
                }
            });
        }
    }

    /**
     * Formats with grouping commas and exactly two decimals, rounding half-even, then resizes only
     * the part from the last "." to the end. For 1234.5 the text is "1,234.50", and the span
     * covers ".50", indexes 5 to 8, at the size passed through SystemUtils.dipToPx. Text without a
     * "." is returned unstyled.
     */
    public CharSequence formatAmount(double money, int size) {
        DecimalFormat format = new DecimalFormat(",##0.00");
        String formatStr = format.format(money);

        CharSequence result = formatStr;

        // shrink the decimal part to the given size
        if (formatStr.lastIndexOf(".") != -1) {
            CharacterStyle style = new AbsoluteSizeSpan(SystemUtils.dipToPx(context, size));
            SpannableString styledString = new SpannableString(formatStr);
            styledString.setSpan(style, formatStr.lastIndexOf("."), formatStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result = styledString;
        }

        return result;
    }

    @Override
    public int getItemCount() {
        // The three header rows are always counted, so they show even with no products.
        return products.size() + 3;
    }

    /**
     * Looks up its views once by id; the casts must match the view types in the title layout.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView balanceText;
        private TextView todayGainText;
        private TextView redeemedText;
        private RelativeLayout redeemedLayout;
        private ImageView couponMarkIcon;

        public TitleViewHolder(View itemView) {
            super(itemView);
            balanceText = (TextView) itemView.findViewById(R.id.balance_tv);
            todayGainText = (TextView) itemView.findViewById(R.id.today_gain_tv);
            redeemedText = (TextView) itemView.findViewById(R.id.redeemed_tv);
            redeemedLayout = (RelativeLayout) itemView.findViewById(R.id.redeemed_layout);
            couponMarkIcon = (ImageView) itemView.findViewById(R.id.icon_coupon_mark);
        }
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        /**
         * Product rows delegate their binding to ProductCardView, which wraps the inflated item
         * view.
         */
        ProductCardView productView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            productView = new ProductCardView(itemView);
        }
    }

    /**
     * Pinned and description rows have no bound data, and onBindViewHolder leaves them untouched.
     */
    class PinnedViewHolder extends RecyclerView.ViewHolder {
        public PinnedViewHolder(View itemView) {
            super(itemView);
        }
    }

    class DescriptionViewHolder extends RecyclerView.ViewHolder {
        public DescriptionViewHolder(View itemView) {
            super(itemView);
        }
    }
}
