/*
 * Lists products filtered by the risk levels that belong to the "earning_type" intent extra. Each
 * request carries order "2", a page size of 20 and a comma-separated riskLevel value, and
 * ProductDataFetcher performs the request.
 */
package com.zenvolix.financing.client.activity;

import android.os.Bundle;

import com.zenvolix.financing.client.fetcher.IDataFetcher;
import com.zenvolix.financing.client.fetcher.ProductDataFetcher;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据收益水平显示产品列表
 */
public class ShowProductByEarningsActivity extends BaseShowProductActivity {

    public enum Earning {
        Type1, Type2;
    }

    private Earning earningType;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected Map<String, String> getRequestParams(IDataFetcher.FetchType fetchType) {
        Map<String, String> params = new HashMap<>();
        params.put("order", "2");
        params.put("pageSize", "20");
        // Type1 asks for risk levels 2 and 3, and Type2 for 4, 5 and 6.
        switch (earningType) {
            case Type1:
                params.put("riskLevel", "2,3");
                break;
            case Type2:
                params.put("riskLevel", "4,5,6");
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
        // Must be set before loadData. A missing extra leaves it null and makes the switch in
        // getRequestParams throw NullPointerException.
        earningType = (Earning) getIntent().getSerializableExtra("earning_type");

        loadData();
    }
}
