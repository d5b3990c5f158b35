package com.zenvolix.financing.client.fetcher;

import com.zenvolix.financing.network.ApiClient.ApiCallback;

import java.util.Map;

public interface IDataFetcher {
    public static enum FetchType{
        TYPE_REFRESH,
        TYEP_LOAD_MORE,
    }
    void requestPage(Map<String, String> params, String url, ApiCallback callback);
    void cancelRequest(String url);
    void setPageSize(int pageSize);
}
