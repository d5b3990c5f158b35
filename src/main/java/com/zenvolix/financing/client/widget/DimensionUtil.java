package com.zenvolix.financing.client.widget;

/**
 * Reads dimension values given as raw XML attribute text.
 */
public class DimensionUtil {

    /**
     * Returns the number in a dimension string such as "4dp", "4dip" or "4", dropping the unit;
     * the caller decides how the number is converted to pixels.
     */
    public static float parseDimension(String value) {
        // Only trailing letters are dropped: "4dp" and " 4.5dip " give 4 and 4.5. Text that is not
        // a number after that makes parseFloat throw NumberFormatException.
        String number = value.trim().replaceAll("[a-zA-Z]+$", "");
        return Float.parseFloat(number);
    }
}
