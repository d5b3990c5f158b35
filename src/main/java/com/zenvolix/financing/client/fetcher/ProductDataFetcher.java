package com.zenvolix.financing.client.fetcher;

import android.content.Context;

import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.network.ApiClient.ApiCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages of the product search (searchByOptions). Pages are addressed by a cursor, the id of the
 * last product already shown, which callers hand over through setPageSize; 0 starts from the top.
 */
public class ProductDataFetcher implements IDataFetcher {
    private int sinceLastId = 0;
    private FinancingHttpClient httpClient;

    public ProductDataFetcher(Context context) {
        httpClient = FinancingHttpClient.getInstance();
    }

    @Override
    public void requestPage(Map<String, String> params, String tag, ApiCallback callback) {
        // A null map is replaced. Otherwise the caller's map gains a sinceLastId entry.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // The cursor is read when the request is sent, so setPageSize must come before
        // requestPage. For example, after a page ending at id 120, pass 120.
        params.put("sinceLastId", String.valueOf(sinceLastId));
        httpClient.searchProductsByOptions(params, tag, callback);
    }

    @Override
    public void cancelRequest(String tag) {
        // Cancels every request sent with this tag.
        httpClient.cancelAll(tag);
    }

    @Override
    public void setPageSize(int lastProductId) {
        // The cursor stays until it is set again. Passing 0 restarts from the top.
        sinceLastId = lastProductId;
    }
}
