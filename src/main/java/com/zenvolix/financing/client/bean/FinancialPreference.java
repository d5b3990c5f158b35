/*
 * Serializable holder for a user's financial preference, made of six string fields in snake_case
 * with matching getters and setters and no validation. Because it implements Serializable with no
 * declared serialVersionUID, Java serialization computes a default one from the class shape.
 */
package com.zenvolix.financing.client.bean;

import java.io.Serializable;

public class FinancialPreference implements Serializable{

    /**
     * Every field is a String, ids included, so any numeric meaning is left to the code that reads
     * them.
     */
    private String risk_detail;
    private String user_id;
    private String money_type;
    private String bank_id;
    private String invest_gap;
    private String risk_type;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getBank_id() {
        return bank_id;
    }

    public void setBank_id(String bank_id) {
        this.bank_id = bank_id;
    }

    public String getInvest_gap() {
        return invest_gap;
    }

    public void setInvest_gap(String invest_gap) {
        this.invest_gap = invest_gap;
    }

    public String getMoney_type() {
        return money_type;
    }

    public void setMoney_type(String money_type) {
        this.money_type = money_type;
    }

    public String getRisk_type() {
        return risk_type;
    }

    public void setRisk_type(String risk_type) {
        this.risk_type = risk_type;
    }

    public String getRisk_detail() {
        return risk_detail;
    }

    public void setRisk_detail(String risk_detail) {
        this.risk_detail = risk_detail;
    }
}
