/*
 * Lists products whose duration falls into the range chosen by the "duration_type" intent extra.
 * getRequestParams turns the Duration value into a durationMin/durationMax pair along with order
 * "2" and a page size of 20, and ProductDataFetcher performs the request.
 */
package com.zenvolix.financing.client.activity;

import android.os.Bundle;

import com.zenvolix.financing.client.fetcher.IDataFetcher;
import com.zenvolix.financing.client.fetcher.ProductDataFetcher;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据期限类型显示产品
 */
public class ShowProductByDurationActivity extends BaseShowProductActivity {

    public enum Duration {
        Short, Middle, Long, Flexible;
    }

    private Duration durationType;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected Map<String, String> getRequestParams(IDataFetcher.FetchType fetchType) {
        Map<String, String> params = new HashMap<>();
        params.put("order", "2");
        params.put("pageSize", "20");
        // Example: Middle sends 90 to 180. The limits 90 and 180 each appear in two ranges. Long
        // uses Integer.MAX_VALUE as an open upper bound, and Flexible sends -1 for both limits.
        switch (durationType) {
            case Short:
                params.put("durationMin", "0");
                params.put("durationMax", "90");
                break;
            case Middle:
                params.put("durationMin", "90");
                params.put("durationMax", "180");
                break;
            case Long:
                params.put("durationMin", "180");
                params.put("durationMax", String.valueOf(Integer.MAX_VALUE));
                break;
            case Flexible:
                params.put("durationMin", "-1");
                params.put("durationMax", "-1");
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
        // Must be read before loadData, since getRequestParams switches on it. A missing extra
        // leaves it null and makes the switch throw NullPointerException.
        durationType = (Duration) getIntent().getSerializableExtra("duration_type");

        loadData();
    }
}
