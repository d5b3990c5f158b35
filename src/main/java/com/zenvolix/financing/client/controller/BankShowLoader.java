package com.zenvolix.financing.client.controller;

import android.content.Context;

import com.android.volley.VolleyError;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Loads which banks are shown (bank/show) and hands the flags, e.g. {"minsheng":1}, to the caller.
 */
public class BankShowLoader {

    public interface BankShowCallback {
        /** The reply's data object. */
        void onLoaded(JSONObject bankShowJson);

        /** No data: a failed reply, an API error or a network error. */
        void onEmpty();
    }

    private final Context context;

    public BankShowLoader(Context context) {
        this.context = context;
    }

    public void loadBankShow(final BankShowCallback callback) {
        // Sends no parameters. "bank_show" is the request tag.
        FinancingHttpClient.getInstance().getBankShow(new HashMap<String, String>(), "bank_show",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        JSONObject data = JsonResponses.getData(response);
                        // A successful reply whose data object is empty counts as no data.
                        if (JsonResponses.isSuccess(response) && data.length() > 0) {
                            callback.onLoaded(data);
                        } else {
                            callback.onEmpty();
                        }
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        callback.onEmpty();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                        // An API error also ends in onEmpty. The empty array gives the error
                        // message no arguments.
                        callback.onEmpty();
                        return new String[0];
                    }
                });
    }
}
