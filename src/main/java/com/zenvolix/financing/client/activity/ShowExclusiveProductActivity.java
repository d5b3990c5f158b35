/*
 * Lists exclusive products. The base product-list screen gets an ExclusiveProductFetcher, a page
 * size of 20 and the exclusive flag, and loading starts once the base onCreate has finished.
 */
package com.zenvolix.financing.client.activity;

import android.os.Bundle;

import com.zenvolix.financing.client.fetcher.IDataFetcher;

import java.util.HashMap;
import java.util.Map;

/**
 *  专属理财产品
 */
public class ShowExclusiveProductActivity extends BaseShowProductActivity {

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected Map<String, String> getRequestParams(IDataFetcher.FetchType fetchType) {
        // The same parameters are sent for every fetch type.
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "20");
        return params;
    }

    @Override
    protected IDataFetcher createDataFetcher() {
        return new ExclusiveProductFetcher(this);
    }

    @Override
    protected boolean isExclusive() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

}
