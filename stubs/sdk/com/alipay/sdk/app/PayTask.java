// Stand-in for the Alipay SDK (billing): nothing is ever paid; payV2 answers "6001" (not paid)
// unless a test has set another status with setResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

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
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", NOT_PAID.equals(resultStatus) ? "not paid" : "");
        return result;
    }
}
