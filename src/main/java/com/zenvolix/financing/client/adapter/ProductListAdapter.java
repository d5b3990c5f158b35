/*
 * Shows a list of products in a RecyclerView. Each row inflates item_list_product, wraps it in a
 * ProductCardView and binds the product at its position. A tap on the row's content_layout opens
 * that product through ProductController using the constructor's context. The adapter keeps its
 * own list and copies callers' items into it.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.controller.ProductController;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<FinancesProduct> products = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only source of holders and it ignores
        // viewType.
        bindItem((ProductItemHolder) holder, position);
    }

    public ProductListAdapter(Context context) {
        this.context = context;
    }

    public ProductItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_product, parent, false);
        ProductItemHolder holder = new ProductItemHolder(v);
        return holder;
    }

    /**
     * Unlike clear, this and addProducts do not notify the RecyclerView, so callers must call a
     * notify method afterwards. A null list throws only after the old items are already cleared.
     */
    public void setProducts(List<FinancesProduct> products) {
        this.products.clear();
        this.products.addAll(products);
    }

    public void clear() {
        this.products.clear();
        notifyDataSetChanged();
    }

    public void addProducts(List<FinancesProduct> products) {
        this.products.addAll(products);
    }

    public void bindItem(final ProductItemHolder holder, final int position) {

        holder.productView.bind(products.get(position));

        // Each bind replaces the previous listener, so a recycled row opens the product at the
        // position it was last bound to.
        holder.productView.itemView.findViewById(R.id.content_layout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductController.openProduct(context, products.get(position));
                    }
                });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ProductItemHolder extends RecyclerView.ViewHolder {

        com.zenvolix.financing.client.business.product.ProductCardView productView;

        public ProductItemHolder(View itemView) {

            super(itemView);
            productView = new com.zenvolix.financing.client.business.product.ProductCardView(itemView);
            // Tagging the view with its holder lets code that has only the view get back to the
            // holder.
            productView.itemView.setTag(this);
        }
    }
}
