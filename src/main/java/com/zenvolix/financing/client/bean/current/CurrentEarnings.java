/*
 * Holds one dated earnings entry read from JSON. parseList turns an array into entries, and
 * fromJson reads the profit and income values and a date in the pattern held by dateFormat.
 */
package com.zenvolix.financing.client.bean.current;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentEarnings {
    /**
     * Public and mutable, so changing it changes how every later fromJson call parses dates.
     */
    public static String dateFormat = "yyyy-MM-dd";

    DateTime date;
    double annualizedProfit;
    double fundIncome;

    public double getAnnualizedProfit() {
        return annualizedProfit;
    }

    public void setAnnualizedProfit(double annualizedProfit) {
        this.annualizedProfit = annualizedProfit;
    }

    public double getFundIncome() {
        return fundIncome;
    }

    public void setFundIncome(double fundIncome) {
        this.fundIncome = fundIncome;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void fromJson(JSONObject json) {
        if (json == null) return;
        // -1 marks a value the JSON did not supply, as opposed to a real zero.
        setAnnualizedProfit(json.optDouble("annualizedProfit", -1));
        setFundIncome(json.optDouble("fundIncome", -1));
        DateTime dt = new DateTime(0);
        try {
            // The formatter is built on each call from the current dateFormat value.
            DateTimeFormatter fmt = DateTimeFormat.forPattern(dateFormat);
            dt = fmt.parseDateTime(json.optString("date"));
        } catch (Exception e) {
            // unparsable date keeps the epoch default
        }
        setDate(dt);
    }

    /**
     * Null or empty input gives an empty list. A non-object entry is still added, but fromJson
     * returns early, so it has a null date and zero profit and income rather than the -1 defaults.
     */
    public static List<CurrentEarnings> parseList(JSONArray array) {
        List<CurrentEarnings> list = new ArrayList<>();
        if (array == null || array.length() <= 0) return list;
        CurrentEarnings earnings;
        for (int i = 0; i < array.length(); i++) {
            earnings = new CurrentEarnings();
            earnings.fromJson(array.optJSONObject(i));
            list.add(earnings);
        }

        return list;
    }
}
