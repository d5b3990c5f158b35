/*
 * Builds a RecyclerView list from one product section: an optional caller-supplied head view, a
 * section header, one row per product and a "more" link row. If the section has no products, a
 * single no-data row replaces these rows. getDataItemCount and getHeadCount give the row
 * positions. getItemViewType maps each position to an ItemViewType ordinal, and onCreateViewHolder
 * and onBindViewHolder dispatch on that same ordinal. Product rows open ShowDhbProductActivity and
 * the more row opens ShowProductListActivity. State changes only through setData, which redraws
 * the whole list.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.activity.ShowProductListActivity;
import com.zenvolix.financing.client.bean.ProductSection;
import com.zenvolix.financing.client.business.product.ShowDhbProductActivity;
import com.zenvolix.financing.utils.SystemUtils;

public class CmbcSalesIndexAdapter extends RecyclerView.Adapter {
    /**
     * View types are passed to RecyclerView as ordinals, so every method compares against
     * ordinal() and the enum order stays consistent across all of them.
     */
    public enum ItemViewType {headView, cmbcDhbHead, cmbcDhb, cmbcDhbMore, spdbSales, noData}

    private Context context;
    /**
     * Null until setData is called; a null section is handled the same way as a section with no
     * products and produces one no-data row.
     */
    private ProductSection data;
    /**
     * When non-null, this view takes position 0 and shifts every other row down by one; the same
     * instance is wrapped for the head row.
     */
    private View headView;

    public CmbcSalesIndexAdapter(Context context, View headView) {
        this.context = context;
        this.headView = headView;
    }

    public void setData(ProductSection data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Only the header and product types bind child views. The head, no-data and more rows are
        // wrapped in SimpleViewHolder, and any other type, spdbSales included, falls through to
        // the sales layout.
        if (viewType == ItemViewType.headView.ordinal()) {
            holder = new SimpleViewHolder(headView);
        } else if (viewType == ItemViewType.noData.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_product_no_data, parent, false);
            holder = new SimpleViewHolder(view);
        } else if (viewType == ItemViewType.cmbcDhbHead.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_spdb_heard, parent, false);
            holder = new HeardViewHolder(view);
        } else if (viewType == ItemViewType.cmbcDhb.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_product_dhb_layout, parent, false);
            holder = new ProductViewHolder(view);
        } else if (viewType == ItemViewType.cmbcDhbMore.ordinal()) {
            TextView textView = createTextView("全部定活宝产品");
            holder = new SimpleViewHolder(textView);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_product_sales, parent, false);
            holder = new SimpleViewHolder(view);
        }

        return holder;
    }

    /**
     * Builds the more row in code: full width, 45 dp high after dipToPx conversion, centred 14 sp
     * text on a white background.
     */
    private TextView createTextView(String text) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.height = SystemUtils.dipToPx(context, 45);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextSize(14);
        textView.setTextColor(context.getResources().getColor(R.color.color_576b95));
        textView.setBackgroundColor(context.getResources().getColor(R.color.common_white));
        return textView;
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SimpleViewHolder(View view) {
            super(view);
        }
    }

    public class HeardViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.lins)
        View mLins;
        @Bind(R.id.name)
        TextView mName;
        @Bind(R.id.description)
        TextView mDescription;
        @Bind(R.id.tips)
        TextView mTips;

        public HeardViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Empty or null text is hidden with INVISIBLE rather than GONE, so the view keeps its
         * space in the layout. A positive flines shows the divider and sets its height to flines
         * dp in pixels; zero or a negative value removes the divider with GONE.
         */
        public void bindHeader(String name, String description, int flines, String tips) {
            if (name != null && !name.isEmpty()) {
                mName.setText(name);
                mName.setVisibility(View.VISIBLE);
            } else {
                mName.setVisibility(View.INVISIBLE);
            }

            if (description != null && !description.isEmpty()) {
                mDescription.setText(description);
                mDescription.setVisibility(View.VISIBLE);
            } else {
                mDescription.setVisibility(View.INVISIBLE);
            }
            if (tips != null && !tips.isEmpty()) {
                mTips.setText(tips);
                mTips.setVisibility(View.VISIBLE);
            } else {
                mTips.setVisibility(View.INVISIBLE);
            }

            if (flines > 0) {
                mLins.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = mLins.getLayoutParams();
                lp.height = SystemUtils.dipToPx(context, flines);
            } else {
                mLins.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds a ProductCardViewHolder built on the same item view, which does the actual filling of
     * the product card.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        ProductCardViewHolder productView;

        public ProductViewHolder(View view) {
            super(view);
            productView = new ProductCardViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == ItemViewType.cmbcDhbHead.ordinal()) {
            HeardViewHolder headHolder = (HeardViewHolder) holder;
            // The header row is passed 0 for flines, so its divider is always hidden.
            if (data != null)
                headHolder.bindHeader(data.getName(), data.getDescription(), 0, data.getTips());
        } else if (type == ItemViewType.cmbcDhb.ordinal()) {
            // product rows follow the section header row
            int index = position - getHeadCount() - 1;
            // This bounds check skips binding when the section has changed size or is null,
            // instead of throwing.
            if (data != null && index >= 0 && index < data.getProducts().size()) {
                final FinancesProduct product = (FinancesProduct) data.getProducts().get(index);
                bindProduct(product, (ProductViewHolder) holder);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, ShowDhbProductActivity.class);
                        intent.putExtra("product", product);
                        context.startActivity(intent);
                    }
                });
            }
        } else if (type == ItemViewType.cmbcDhbMore.ordinal()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowProductListActivity.class);
                    // A more row exists only when data holds products, so data is set when the row
                    // is bound; bank_id is passed as an int.
                    intent.putExtra("category", data.getCategory());
                    intent.putExtra("bank_id", 8);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * A null product hides the row instead of binding it; any other product makes the row visible
     * again, which undoes a hide left on a recycled view.
     */
    private void bindProduct(FinancesProduct product, ProductViewHolder holder) {
        if (product == null) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.productView.bind(product);
        }
    }

    /**
     * Worked example with a head view, 3 products and a total of 5: getItemCount is 6, position 0
     * is the head, 1 is the section header, 2 to 4 are products, and 5 equals 1 + 3 + 1, so it is
     * the more row.
     */
    @Override
    public int getItemViewType(int position) {
        if (headView != null) {
            if (position == 0)
                return ItemViewType.headView.ordinal();
            else {
                // With a head view, a count of 2 means getDataItemCount returned 1, which happens
                // only when there are no products.
                if (getItemCount() == 2) {
                    return ItemViewType.noData.ordinal();
                } else if (position == getHeadCount() && data != null && data.getProducts().size() > 0) {
                    return ItemViewType.cmbcDhbHead.ordinal();
                } else if ((position > getHeadCount() && position < getHeadCount() + getDataItemCount()) && data != null) {
                    // The more row is the last position and appears only when the total is larger
                    // than the number of products loaded.
                    if (data.getTotal() > data.getProducts().size() && position == getHeadCount() + data.getProducts().size() + 1) {
                        return ItemViewType.cmbcDhbMore.ordinal();
                    } else {
                        return ItemViewType.cmbcDhb.ordinal();
                    }
                } else {
                    return ItemViewType.spdbSales.ordinal();
                }
            }
        } else {
            // Without a head view, getHeadCount is 0 and the same checks apply from position 0; a
            // count of 1 means there are no products.
            if (getItemCount() == 1) {
                return ItemViewType.noData.ordinal();
            } else if (position == getHeadCount() && data != null && data.getProducts().size() > 0) {
                return ItemViewType.cmbcDhbHead.ordinal();
            } else if ((position > getHeadCount() && position < getHeadCount() + getDataItemCount()) && data != null) {
                if (data.getTotal() > data.getProducts().size() && position == getHeadCount() + data.getProducts().size() + 1) {
                    return ItemViewType.cmbcDhbMore.ordinal();
                } else {
                    return ItemViewType.cmbcDhb.ordinal();
                }
            } else {
                return ItemViewType.spdbSales.ordinal();
            }
        }

    }

    private int getHeadCount() {
        return headView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return headView == null ? getDataItemCount() : 1 + getDataItemCount();
    }

    /**
     * The count is the number of products plus one header row, plus one more row when the total is
     * larger. For example, 3 products with a total of 5 gives 5 rows, and 3 with a total of 3
     * gives 4. No products or null data gives 1 row.
     */
    public int getDataItemCount() {
        int length = 0;
        if (data != null && data.getProducts().size() > 0) {
            length = data.getProducts().size() + 1;
            if (data.getTotal() > data.getProducts().size()) {
                length += 1;
            }
        } else {
            length = 1;
        }
        return length;
    }

}
