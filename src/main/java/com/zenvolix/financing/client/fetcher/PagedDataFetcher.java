package com.zenvolix.financing.client.fetcher;

public interface PagedDataFetcher extends IDataFetcher {

    void setPage(int page);

}
