/*
 * Shows a mixed list of FinancesProduct entries, choosing a row layout and binder by product
 * category, plus an optional placeholder row when the list is empty. getItemViewType maps each
 * position to a type, and onCreateViewHolder inflates the matching layout. onBindViewHolder then
 * hands the product to that holder's binder. Every product row opens the product through
 * ProductController when tapped.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * When true and the list is empty, one placeholder row is shown instead of an empty list.
     */
    private boolean showEmpty = false;
    /**
     * setProducts clears this list and then appends, while addProducts only appends. Both refresh
     * every row.
     */
    private List<FinancesProduct> products = new ArrayList<>();
    private LayoutInflater inflater;

    private DecimalFormat rateFormat = new DecimalFormat("0.00");

    public ProductListAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
        notifyDataSetChanged();
    }

    public void setProducts(List<FinancesProduct> products) {
        this.products.clear();
        addProducts(products);
    }

    public void addProducts(List<FinancesProduct> products) {
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Types: -1 is the placeholder, 0 the general finance card, 1 the sales-bank card, 2 the
        // dhb card and 3 the tiantian card.
        if (viewType == -1) {
            View itemView = inflater.inflate(R.layout.layout_product_no_data, parent, false);
            holder = new NoDataViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.item_product_dhb_layout, parent, false);
            holder = new DhbProductViewHolder(itemView);
        } else if (viewType == 3) {
            View itemView = inflater.inflate(R.layout.item_pufa_tiantian_product, parent, false);
            holder = new TiantianProductViewHolder(itemView);
        } else if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.item_finance_product, parent, false);
            holder = new FinanceProductViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.item_sales_bank_layout, parent, false);
            holder = new SalesBankViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binding dispatches on the holder class, so it follows the type chosen in
        // getItemViewType. The placeholder matches no branch and is left unbound.
        if (holder instanceof DhbProductViewHolder) {
            FinancesProduct product = products.get(position);
            bindDhbHolder(product, (DhbProductViewHolder) holder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product is read again from the list at click time, using the position
                    // captured when the row was bound.
                    ProductController.openProduct(context, products.get(position));
                }
            });
        } else if (holder instanceof SalesBankViewHolder) {
            FinancesProduct product = products.get(position);
            bindSalesBankHolder(product, (SalesBankViewHolder) holder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductController.openProduct(context, products.get(position));
                }
            });
        } else if (holder instanceof TiantianProductViewHolder) {
            FinancesProduct product = products.get(position);
            ((TiantianProductViewHolder) holder).productView.bind(product);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductController.openProduct(context, products.get(position));
                }
            });
        } else if (holder instanceof FinanceProductViewHolder) {
            FinancesProduct product = products.get(position);
            ((FinanceProductViewHolder) holder).productView.bind(product);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductController.openProduct(context, products.get(position));
                }
            });
        }
    }

    private void bindDhbHolder(FinancesProduct product, DhbProductViewHolder dhbHolder) {
        if (product == null) {
            dhbHolder.itemView.setVisibility(View.GONE);
        } else {
            dhbHolder.productView.bind(product);
        }
    }

    private void bindSalesBankHolder(FinancesProduct product, SalesBankViewHolder salesBankHolder) {
        if (product == null) {
            salesBankHolder.itemView.setVisibility(View.GONE);
        } else {
            salesBankHolder.itemView.setVisibility(View.VISIBLE);
            salesBankHolder.productView.bind(product);
        }
    }

    @Override
    public int getItemCount() {
        // Example: no products with showEmpty true gives 1, and no products with showEmpty false
        // gives 0. Five products give 5 regardless of showEmpty.
        return products.size() == 0 && showEmpty ? 1 : products.size();
    }

    @Override
    public int getItemViewType(int position) {

        // With showEmpty set, position 0 of an empty list is the placeholder (-1), and every other
        // case uses the product's category. Without it, an empty list yields -2. getItemCount is 0
        // in that case, so RecyclerView does not ask for a type.
        return showEmpty
                ? (position == 0 && products.size() == 0
                ? -1 : getProductType(position))
                : products.size() != 0
                ? getProductType(position) : -2;
    }

    /**
     * Maps category 2 to type 2, category 3 to type 3, and categories 0, 4 and 5 to type 0. Any
     * other category, e.g. 1 or 7, falls to the sales-bank type 1.
     */
    private int getProductType(int position) {
        FinancesProduct product = products.get(position);
        // A null product maps to type 1, and bindSalesBankHolder hides it. A hidden row is made
        // visible again when reused.
        return product != null && product.getCategory() == 2
                ? 2
                : product != null && product.getCategory() == 3
                ? 3
                : product != null && (product.getCategory() == 0 || product.getCategory() == 4 || product.getCategory() == 5)
                ? 0 : 1;

    }

    public class NoDataViewHolder extends RecyclerView.ViewHolder {
        public NoDataViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Wraps a ProductCardViewHolder built on the same view, which does the field binding.
     */
    public class DhbProductViewHolder extends RecyclerView.ViewHolder {
        ProductCardViewHolder productView;

        public DhbProductViewHolder(View view) {
            super(view);
            productView = new ProductCardViewHolder(view);
        }
    }

    /**
     * Uses FinanceProductBinder, which also covers categories 4 and 5 with their own titles and
     * durations.
     */
    public class FinanceProductViewHolder extends RecyclerView.ViewHolder {

        FinanceProductBinder productView;
        public FinanceProductViewHolder(View view) {
            super(view);
            productView = new FinanceProductBinder(view);
        }
    }

    public class TiantianProductViewHolder extends RecyclerView.ViewHolder {

        TiantianProductBinder productView;
        public TiantianProductViewHolder(View view) {
            super(view);
            productView = new TiantianProductBinder(view);
        }
    }

    /**
     * Wraps a ProductProgressViewHolder built on the same view. This holder also receives null
     * products and any category outside 0 to 5.
     */
    public class SalesBankViewHolder extends RecyclerView.ViewHolder {
        private ProductProgressViewHolder productView;

        public SalesBankViewHolder(View view) {
            super(view);
            productView = new ProductProgressViewHolder(view);
        }
    }
}
