package com.zenvolix.financing.client.adapter;

import android.content.Context;

import com.zenvolix.financing.bean.product.FinancesProduct;

import java.util.List;

/**
 * Product rows of a search or filter result, shown like ProductListAdapter; appended pages show at
 * once, since the result screens add pages without refreshing the list themselves.
 */
public class SearchResultAdapter extends ProductListAdapter {

    public SearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public void addProducts(List<FinancesProduct> products) {
        super.addProducts(products);
        // The result screens add pages without refreshing the list, so without this call an
        // appended page would stay unseen until something else redraws it.
        notifyDataSetChanged();
    }
}
