package com.zenvolix.financing.client.controller;

import java.util.Map;

/**
 * The result map that the Alipay SDK's payV2 returns (posted by AlipayPaymentLauncher), read into
 * its fields. A resultStatus of "9000" means the payment succeeded.
 */
public class PayResult {

    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
        // Parsed in the constructor, so the getters are ready at once. A later call to parse reads
        // the same map again.
        parse();
    }

    /**
     * Reads resultStatus and result from the raw map; a null map or missing key leaves null.
     */
    public void parse() {
        // A null map leaves both fields null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
