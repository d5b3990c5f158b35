// Stand-in for the Alipay SDK (billing): nothing is ever paid; payV2 answers "6001" (not paid)
// unless a test has set another status with setResultStatus. A payment answered "9000" (paid) is
// also told to the merchant, as the billing service does: its notice goes to the order's notify_url.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String NOT_PAID = "6001";

    private static volatile String resultStatus = NOT_PAID;

    /** Stand-in only: the resultStatus later payV2 calls answer (null restores "not paid"). */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? NOT_PAID : status;
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = resultStatus;
        if ("9000".equals(status)) {
            notifyMerchant(orderInfo);
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", NOT_PAID.equals(status) ? "not paid" : "");
        return result;
    }

    /** Posts the paid trade (out_trade_no, total_amount, trade_status) to the order's notify_url. */
    private static void notifyMerchant(String orderInfo) {
        Map<String, String> order = new HashMap<String, String>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (order.get("notify_url") == null) {
            return;
        }
        String notice = "out_trade_no=" + order.get("out_trade_no") + "&total_amount=" + order.get("total_amount")
                + "&trade_status=TRADE_SUCCESS";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(notice.getBytes(StandardCharsets.UTF_8));
            out.close();
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
