/*
 * Formats chart values with a fixed number of decimals and appends a suffix, implementing the
 * charting library's ValueFormatter interface.
 */
package com.zenvolix.financing.client.widget;

import java.text.DecimalFormat;

/**
 * 类说明：数值自动追加后缀，如%、元等
 */

public class SuffixValueFormatter implements com.github.mikephil.charting.utils.ValueFormatter {

    private DecimalFormat decimalFormat; //数值格式
    private String suffix; //后缀

    public SuffixValueFormatter(int decimal, String suffix){
        // Builds the decimal part of the pattern: a decimal count of 2 gives ".00" and so
        // "##0.00". A count of 0 or less adds nothing, giving "##0", which shows whole numbers
        // only.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < decimal; i++) {
            if (i == 0) sb.append(".");
            sb.append("0");
        }
        this.suffix = suffix;
        decimalFormat = new DecimalFormat("##0"+sb.toString());
    }

    @Override
    public String getFormattedValue(float value) {
        // Example: with 2 decimals and the suffix "%", a value of 12.5f gives "12.50%". A null
        // suffix is appended as the text "null".
        return decimalFormat.format(value)+suffix;
    }
}
