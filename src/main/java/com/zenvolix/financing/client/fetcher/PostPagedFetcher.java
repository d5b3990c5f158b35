package com.zenvolix.financing.client.fetcher;

import android.content.Context;

import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.network.ApiClient.ApiCallback;

import java.util.HashMap;
import java.util.Map;

public class PostPagedFetcher implements PagedDataFetcher {
    private int page = 0;
    private FetchType fetchType = FetchType.TYPE_REFRESH;
    private FinancingHttpClient httpClient;

    public PostPagedFetcher(Context context){
        httpClient = FinancingHttpClient.getInstance();
    }

    public void setFetchType(FetchType fetchType) {
        this.fetchType = fetchType;
        if(this.fetchType == FetchType.TYPE_REFRESH) {
            this.page = 0;
        }
    }

    public FetchType getFetchType() {
        return this.fetchType;
    }

    @Override
    public void requestPage(Map<String, String> params, String url, ApiCallback callback) {
        if(params == null) {
            params = new HashMap<String, String>();
        }
        if(!params.containsKey("pageSize")) {
            params.put("pageSize", String.valueOf(20));
        }
        params.put("page", String.valueOf(page+1));
        httpClient.requestAf(params, url, callback);
    }

    @Override
    public void cancelRequest(String url) {
        httpClient.cancelAll(url);
    }

    @Override
    public void setPageSize(int pageSize) {
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    public void resetPage() {
        this.page = 0;
    }
}
