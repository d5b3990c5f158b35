/*
 * Lists products whose amount falls in one money band picked by the launching intent. onCreate
 * stores the band from the "min_amount_type" extra and only then calls loadData. getRequestParams
 * turns that band into moneyMin and moneyMax bounds, added to a fixed sort order and page size of
 * 20.
 */
package com.zenvolix.financing.client.activity;

import android.os.Bundle;

import com.zenvolix.financing.client.fetcher.IDataFetcher;
import com.zenvolix.financing.client.fetcher.IDataFetcher.FetchType;
import com.zenvolix.financing.client.fetcher.ProductDataFetcher;

import java.util.HashMap;
import java.util.Map;

public class ShowProductByMinAmountActivity extends BaseShowProductActivity {

    /**
     * Set only in onCreate from the intent extra; getRequestParams switches on it, so it must be
     * set before any request is built.
     */
    private MinAmount amountType;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected Map<String, String> getRequestParams(FetchType fetchType) {
        Map<String, String> params = new HashMap<>();
        params.put("order", "2");
        params.put("pageSize", "20");
        // Each band maps to a min/max string pair, e.g. Amount5_10 sends moneyMin "5" and moneyMax
        // "10"; neighbouring bands share their boundary value.
        switch (amountType) {
            case Amount0_5:
                params.put("moneyMin", "0");
                params.put("moneyMax", "5");
                break;
            case Amount5_10:
                params.put("moneyMin", "5");
                params.put("moneyMax", "10");
                break;
            case Amount10_20:
                params.put("moneyMin", "10");
                params.put("moneyMax", "20");
                break;
            case Amount20_50:
                params.put("moneyMin", "20");
                params.put("moneyMax", "50");
                break;
            case Amount50_100:
                params.put("moneyMin", "50");
                params.put("moneyMax", "100");
                break;
            case Amount100:
                params.put("moneyMin", "100");
                // The top band has no real ceiling, so its max is Integer.MAX_VALUE sent as the
                // string "2147483647".
                params.put("moneyMax", String.valueOf(Integer.MAX_VALUE));
                break;
        }
        return params;
    }

    @Override
    protected IDataFetcher createDataFetcher() {
        return new ProductDataFetcher(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadData so the request parameters can see the chosen band.
        amountType = (MinAmount)getIntent().getSerializableExtra("min_amount_type");
        loadData();
    }

    public enum MinAmount {
        Amount0_5,
        Amount5_10,
        Amount10_20,
        Amount20_50,
        Amount50_100,
        Amount100;
    }
}
