package com.zenvolix.financing.client.bean.Taxi;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One line of a taxi fare breakdown: its charge code (e.g. "refund_fee", "discount_fee",
 * "mslc_discount_fee"), its description and its amount in fen (always positive; discounts are
 * shown with a minus by the screens).
 */
public class DetailFeeVos implements Serializable {

    private String chargeCode;   //费用编码
    private String chargeDesc;   //费用说明
    private double amount;       //金额(分)

    public String getChargeCode() {
        return chargeCode;
    }

    public String getChargeDesc() {
        return chargeDesc;
    }

    public double getAmount() {
        return amount;
    }

    public void InitByJson(JSONObject object) {
        // A null object leaves every field at its default: null texts and an amount of 0.
        if (object != null) {
            chargeCode = object.optString("chargeCode");
            chargeDesc = object.optString("chargeDesc");
            // A missing amount reads as 0 fen. For example, 1250 is 12.50 yuan.
            amount = object.optDouble("amount", 0);
        }
    }
}
