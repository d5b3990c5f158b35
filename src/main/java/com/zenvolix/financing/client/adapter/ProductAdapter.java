/*
 * Feeds a RecyclerView with financial products, optionally headed by a tappable ad banner. A
 * non-empty adImageUrl puts the banner at position 0 and shifts every product one row down.
 * toDataPosition undoes that shift, and getItemCount, getItemViewType and the bind methods all
 * rely on it. View types are 0 for the banner, 1 for bank-sales products, 2 for the placeholder
 * shown when there are no products, and 3 for other products. Each setter changes the adapter's
 * state and then requests a full refresh.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.client.controller.UrlActionHandler;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own list of rows: setProducts and appendProducts copy elements into it, so
     * later structural changes to the caller's list are not seen here.
     */
    private List<FinancesProduct> products = new ArrayList<>();

    private Context context;

    /**
     * A null or empty value means no banner row. Counts, types and index shifts are all derived
     * from this field, so it is changed only through setAdInfo, which refreshes the list.
     */
    private String adImageUrl = "";
    private String adClickUrl = "";

    public ProductAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows. Passing null makes addAll throw after the list has already been cleared.
     */
    public void setProducts(List<FinancesProduct> products) {
        this.products.clear();
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    /**
     * Adds rows to the end. notifyDataSetChanged rebinds every row, not only the new ones.
     */
    public void appendProducts(List<FinancesProduct> products) {
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    /**
     * The banner's click listener reads adClickUrl when it is tapped, so a later call also changes
     * where an already bound banner leads.
     */
    public void setAdInfo(String adImageUrl, String adClickUrl) {
        this.adImageUrl = adImageUrl;
        this.adClickUrl = adClickUrl;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Types come from getItemViewType; any value other than 0, 1 or 2 falls through to the
        // plain product row.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_recommend_ad_layout, parent, false);
            holder = new AdHolder(itemView);
        } else if (viewType == 2) {  // 没有产品还展示的空白占位
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_product_no_data, parent, false);
            holder = new EmptyHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_sales_bank_layout, parent, false);
            holder = new BankHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_product_layout, parent, false);
            holder = new ProductHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // EmptyHolder needs no data and is left unbound.
        if (holder instanceof AdHolder) {
            bindAdHolder((AdHolder) holder);
        } else if (holder instanceof ProductHolder) {
            bindProductHolder((ProductHolder) holder, position);
        } else if (holder instanceof BankHolder) {
            bindBankHolder((BankHolder) holder, position);
        }
    }

    private void bindAdHolder(AdHolder holder) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        // The banner keeps a 750:300 shape across the screen width; a screen 1080 px wide gives
        // 1080 * 300 / 750 = 432 px.
        int height = (int) (screenSize.x * 300f / 750f);
        holder.adImage.getLayoutParams().height = height;

        Glide.with(context).load(adImageUrl)
                .placeholder(R.drawable.icon_default_placeholder_300)
                .into(holder.adImage);

        holder.adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adClickUrl != null && !adClickUrl.isEmpty()) {
                    UrlActionHandler.getInstance().handleUrl(adClickUrl, context);
                }
            }
        });
    }

    private void bindProductHolder(ProductHolder holder, int position) {
        // The banner offset is removed first; the range check stops the banner or placeholder
        // position from indexing outside the list.
        int dataPosition = toDataPosition(position);
        if (dataPosition >= 0 && dataPosition < products.size()) {
            // Captured as final so the listener opens the product bound here, even after the list
            // changes.
            final FinancesProduct product = products.get(dataPosition);
            holder.productView.bind(product);
            holder.productView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductController.openProduct(context, product);
                }
            });
        }
    }

    private void bindBankHolder(BankHolder holder, int position) {
        int dataPosition = toDataPosition(position);
        if (dataPosition >= 0 && dataPosition < products.size()) {
            final FinancesProduct product = products.get(dataPosition);
            holder.bankView.bind(product);
            holder.bankView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductController.openProduct(context, product);
                }
            });
        }
    }

    /**
     * Converts an adapter position to a list index. With a banner, position 3 maps to index 2;
     * without one, the value is unchanged. Position 0 with a banner gives -1, which every caller
     * rejects.
     */
    public int toDataPosition(int position) {
        if (adImageUrl != null && !adImageUrl.isEmpty()) {
            return position - 1;
        } else {
            return position;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (products.size() == 0) {
            // With an empty list, position 0 is the banner when there is one, and the remaining
            // row is the placeholder.
            if (adImageUrl != null && !adImageUrl.isEmpty() && position == 0) {
                type = 0;
            } else {
                type = 2;
            }
        } else {
            if (adImageUrl != null && !adImageUrl.isEmpty() && position == 0) {
                type = 0;
            } else {
                type = resolveItemType(position);
            }
        }
        return type;
    }

    /**
     * Only reached for non-banner positions when products exist; an index outside the list falls
     * back to the placeholder type.
     */
    private int resolveItemType(int position) {
        int dataPosition = toDataPosition(position);
        if (dataPosition >= 0 && dataPosition < products.size()) {
            // getBankId can be null, so it is checked before the value comparison; only the value
            // 7 selects the bank-sales row.
            if (products.get(dataPosition).getBankId() != null && products.get(dataPosition).getBankId() == 7) {
                // 银行销售
                return 1;
            } else {
                // 普通产品
                return 3;
            }
        } else {
            // 如果没产品，需要显示的默认空白界面
            return 2;
        }

    }

    @Override
    public int getItemCount() {
        // With no products, one extra row is kept for the placeholder: 2 rows with a banner, 1
        // without. Otherwise, for example, 5 products plus a banner give 6 rows.
        if (products.size() == 0) {
            if (adImageUrl != null && !adImageUrl.isEmpty()) {
                return products.size() + 2;
            } else {
                return products.size() + 1;
            }
        } else {
            if (adImageUrl != null && !adImageUrl.isEmpty()) {
                return products.size() + 1;
            } else {
                return products.size();
            }
        }
    }


    class AdHolder extends RecyclerView.ViewHolder {

        ImageView adImage;

        public AdHolder(View itemView) {
            super(itemView);
            adImage = (ImageView) itemView.findViewById(R.id.recommend_ad_icon);
            // Hides the layout's child with id view once per holder; binding never touches it
            // again.
            itemView.findViewById(R.id.view).setVisibility(View.GONE);
        }
    }

    class ProductHolder extends RecyclerView.ViewHolder {

        /**
         * Row binding is delegated to a ProductRowViewHolder built on the same item view;
         * BankHolder does the same with a ProductProgressViewHolder.
         */
        ProductRowViewHolder productView;

        public ProductHolder(View itemView) {
            super(itemView);
            productView = new ProductRowViewHolder(itemView);
        }
    }

    class BankHolder extends RecyclerView.ViewHolder {

        ProductProgressViewHolder bankView;

        public BankHolder(View itemView) {
            super(itemView);
            bankView = new ProductProgressViewHolder(itemView);
        }
    }

    class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
