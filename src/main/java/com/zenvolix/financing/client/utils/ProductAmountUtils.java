/*
 * Converts an amount string to a short display string: the input is multiplied by 10000, values
 * from 10000 up are divided back and suffixed with 万, and smaller values are printed as whole
 * numbers. The other methods only wrap getAmountStrings and optionally add the fixed unit 元.
 */
package com.zenvolix.financing.client.utils;

import java.text.DecimalFormat;

/**
 * 缩位格式化
 *
 */
public class ProductAmountUtils {

    private static DecimalFormat dfFractionPart;// 格式2
    private static DecimalFormat dfIntegerPart;// 格式1
    /**
     * Input amounts are scaled by this factor, and the scaled result is compared against it.
     */
    private final static int factor_NoUnit = 10000;

    static {
        dfFractionPart = new DecimalFormat("0.00");
        dfIntegerPart = new DecimalFormat("#0");
    }

    /**
     * 金额样式(不包括单位【元】，满一万时带【万】)
     */
    public static String getAmountStrings(String price) {
        String priceResultStr = "0";
        try {
            // Any parse failure, including a null or non-numeric price, is caught below and
            // returns "0".
            double priceDouble = Double.parseDouble(price) * factor_NoUnit;
            if (priceDouble >= factor_NoUnit) {

                // Two decimals are shown only when the remainder after whole ten-thousands is at
                // least 100. For example, "1.5" gives 15000 and remainder 5000, so the result is
                // "1.50万"; "1.005" gives remainder 50, so the result is "1万".
                if (priceDouble % factor_NoUnit >= 100) {
                    priceResultStr = dfFractionPart.format(priceDouble / factor_NoUnit) + "万";
                } else {
                    priceResultStr = dfIntegerPart.format(priceDouble / factor_NoUnit) + "万";
                }
            } else {
                // Below one 万 the scaled value is printed without decimals, so "0.5" gives "5000".
                priceResultStr = dfIntegerPart.format(priceDouble);
            }
        } catch (Exception e) {

        }

        return priceResultStr;
    }

    /**
     * 金额样式(包括单位【元】)
     */
    public static String getAmountUnitStrings(String price) {
        return getAmountStrings(price) + getAmountUnits(price);
    }

    /**
     * 金额样式(不包括单位【元】)
     */
    public static String getAmountNoUnitStrings(String price) {
        return getAmountStrings(price);
    }

    /**
     * 金额单位(元)
     */
    public static String getAmountUnits(String price) {
        return "元";
    }
}
