/*
 * RecyclerView adapter that shows FinancesProduct items in item_high_end_product rows. setProducts
 * replaces the list and appendProducts adds to it, and both redraw every row. onBindViewHolder
 * fills a holder from the product at its position through bindProduct. It also attaches a click
 * handler that passes that product to the listener set with setOnProductClickListener. One
 * DecimalFormat, shared by all holders, formats the rate text.
 */
package com.zenvolix.financing.client.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.utils.ProductAmountUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductHighEndAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter owns this list, and callers' lists are copied into it with addAll rather than
     * kept.
     */
    private List<FinancesProduct> products;

    private ProductClickListener clickListener;

    /**
     * The pattern always gives two decimals, so 12.5 becomes "12.50".
     */
    private DecimalFormat rateFormat;

    public ProductHighEndAdapter() {
        products = new ArrayList<>();
        rateFormat = new DecimalFormat("0.00");
    }

    /**
     * Clearing first and then appending lets the single notifyDataSetChanged in appendProducts
     * cover the whole replacement.
     */
    public void setProducts(List<FinancesProduct> products) {
        this.products.clear();
        appendProducts(products);
    }

    public void appendProducts(List<FinancesProduct> products) {
        this.products.addAll(products);
        // The whole list is redrawn even when items were only added at the end.
        notifyDataSetChanged();
    }

    public void setOnProductClickListener(ProductClickListener listener) {
        clickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_high_end_product, parent, false);
        return new HighEndProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HighEndProductViewHolder) {

            final HighEndProductViewHolder productHolder = (HighEndProductViewHolder) holder;
            final FinancesProduct product = products.get(position);
            productHolder.bindProduct(product);
            // The handler is set again on every bind because holders are recycled, and it captures
            // this position's product so a reused row never reports an earlier one.
            productHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so one set after binding still
                    // gets clicks, and clicks are ignored while it is null.
                    if (clickListener != null)
                        clickListener.onProductClick(product);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public class HighEndProductViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.product_name)
        TextView    mProductName;
        @Bind(R.id.product_rate)
        TextView    mProductRate;
        @Bind(R.id.product_rate_unit)
        TextView    mProductRateUnit;
        @Bind(R.id.product_start_money)
        TextView    mProductStartMoney;
        @Bind(R.id.product_risk_info)
        TextView    mProductRiskInfo;
        @Bind(R.id.product_duration)
        TextView    mProductDuration;
        @Bind(R.id.product_status)
        ImageView   mProductStatus;

        public HighEndProductViewHolder(View itemView) {
            super(itemView);
            // Fills the @Bind fields below from itemView by their resource ids.
            ButterKnife.bind(this, itemView);
        }

        private void bindProduct(FinancesProduct product) {
            mProductName.setText(product.getProductName());
            try {
                // intValue drops any fraction before dividing, so an expected rate of 1250 shows
                // as 12.50.
                Double rate = Double.valueOf(product.getProductExpectedRate().intValue());
                Double ratePercent = rate.doubleValue() / 100D;
                mProductRate.setText(rateFormat.format(ratePercent));
            } catch (Exception e) {
                mProductRate.setText("0.00");
            }

            mProductStartMoney.setText(ProductAmountUtils.getAmountUnitStrings(product.getStartMoney()));
            mProductRiskInfo.setText(product.getRiskInfo());
            // The investment gap is shown as a number followed by the day suffix.
            mProductDuration.setText(product.getInvestGap().toString() + "天");
        }
    }

    /**
     * Receives the product of a tapped row.
     */
    public interface ProductClickListener {

        void onProductClick(FinancesProduct product);
    }
}
