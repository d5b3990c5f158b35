/*
 * Holds a fund product's company, type, fund code, risk level and its list of Protocols, filled
 * from a JSON object by parseJson. Each string field goes through the same re-decoding step and
 * falls back to "" when its key is absent. The protocol list is built by
 * Protocols.getProtocolsList and copied into the list this object owns.
 */
package com.zenvolix.financing.client.bean.product;

import com.zenvolix.financing.bean.product.Protocols;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FundProduct {
    String company;
    String productType;
    String fundCode;
    String risk;

    /**
     * setProtocols refills this list in place instead of replacing it, and getProtocols hands out
     * this same list, so callers holding it see later refills.
     */
    List<Protocols> protocols = new ArrayList<Protocols>();

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getFundCode() {
        return fundCode;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public String getRisk() {
        return risk;
    }

    public void setRisk(String risk) {
        this.risk = risk;
    }

    public List<Protocols> getProtocols() {
        return protocols;
    }

    /**
     * Copies the given elements, so later changes to the argument list do not reach this object; a
     * null argument makes addAll throw NullPointerException after the old contents are already
     * cleared.
     */
    public void setProtocols(List<Protocols> protocols) {
        this.protocols.clear();
        this.protocols.addAll(protocols);
    }

    public void parseJson(JSONObject json) {

        // A null object leaves every field as it was.
        if (json == null) return;

        if (json.has("company"))
            try {
                // Turns the string's chars into ISO-8859-1 bytes and decodes those bytes as UTF-8,
                // which restores UTF-8 text that was read as Latin-1. For example, "Ã©" gives
                // bytes C3 A9, which decode to "é". Characters outside Latin-1 become '?' in
                // getBytes.
                setCompany(new String(json.optString("company").getBytes("iso-8859-1"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                setCompany("");
            }
        else
            setCompany("");

        if (json.has("product_type"))
            try {
                setProductType(new String(json.optString("product_type").getBytes("iso-8859-1"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                setProductType("");
            }
        else
            setProductType("");

        if (json.has("fund_code"))
            try {
                setFundCode(new String(json.optString("fund_code").getBytes("iso-8859-1"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                setFundCode("");
            }
        else
            setFundCode("");

        if (json.has("risk"))
            try {
                setRisk(new String(json.optString("risk").getBytes("iso-8859-1"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                setRisk("");
            }
        else
            setRisk("");

        setProtocols(Protocols.getProtocolsList(json.optJSONArray("protocols")));

    }
}
