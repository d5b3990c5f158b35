/*
 * Fetches the server clock on each syncServerTime call and stores on the application object how
 * far the local clock is ahead of it, in milliseconds.
 */
package com.zenvolix.financing.client.controller;

import android.content.Context;

import com.android.volley.VolleyError;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import org.json.JSONObject;

public class ServerTimeSyncer {

    private final String tag = ServerTimeSyncer.class.getSimpleName();
    private FinancingApplication app;
    private FinancingHttpClient httpManager;

    public ServerTimeSyncer(Context context) {
        app = (FinancingApplication) context.getApplicationContext();
        httpManager = FinancingHttpClient.getInstance();
    }

    public void syncServerTime() {
        httpManager.getServerTime(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String requestTag, JSONObject response) {
                if (JsonResponses.isSuccess(response)) {
                    JSONObject timeObj = JsonResponses.getData(response);
                    if (timeObj != null) {
                        // The server value is in seconds, so it is scaled to milliseconds before
                        // subtracting; e.g. local 1,000,500 ms and server 1,000 s store an offset
                        // of 500 ms, and a local clock behind the server gives a negative value.
                        long serverTimeInSecond = JsonResponses.getTimestamp(timeObj);
                        long localTime = System.currentTimeMillis();
                        app.setStartTime(localTime
                                - (serverTimeInSecond * 1000L));
                    }
                }
            }

            // On error or an unsuccessful reply the stored offset is left unchanged.
            @Override
            public void onError(String requestTag, VolleyError error) {

            }

            @Override
            public String[] getErrorArgs(String requestTag, ApiErrorInfo errorResponse) {
                return null;
            }
        });
    }
}
