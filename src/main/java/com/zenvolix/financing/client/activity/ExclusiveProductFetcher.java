package com.zenvolix.financing.client.activity;

import android.content.Context;

import com.zenvolix.financing.client.fetcher.ProductDataFetcher;
import com.zenvolix.financing.network.ApiClient.ApiCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages of exclusive products: the product search with order 2, the order the exclusive button of
 * AllProductsActivity sends. Paging works as in ProductDataFetcher (last product id as cursor).
 */
public class ExclusiveProductFetcher extends ProductDataFetcher {

    public ExclusiveProductFetcher(Context context) {
        super(context);
    }

    @Override
    public void requestPage(Map<String, String> params, String tag, ApiCallback callback) {
        // Callers may pass no params; a fresh map then carries the order alone.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // Replaces any order the caller set, and writes into the caller's own map.
        params.put("order", "2");
        super.requestPage(params, tag, callback);
    }
}
