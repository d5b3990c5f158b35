/*
 * Lets a host send a page's start and end events.
 */
package com.zenvolix.financing.client.fragment;

public interface PageStatisticsCallback {
    void requestSendPageStart(String page);

    void requestSendPageEnd(String page);
}
