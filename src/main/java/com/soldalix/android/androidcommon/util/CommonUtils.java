package com.soldalix.android.androidcommon.util;

import com.zenvolix.financing.client.utils.MD5;

import java.util.regex.Pattern;

/**
 * Input checks and digests shared by the screens and the request signing.
 */
public class CommonUtils {
    /**
     * 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** Lower-case hex MD5 of the text; request signatures and password hashes use it. */
    public static String hash(String text) {
        return MD5.toMD5(text);
    }

    /**
     * Same MD5 digest as hash; the result cannot be turned back into the text.
     */
    public static String encode(String text) {
        return hash(text);
    }

    /** An 11-digit mainland mobile number, such as 13800138000. */
    public static boolean isMobileNumber(String number) {
        // Whitespace around the number is ignored; null gives false.
        return number != null && MOBILE.matcher(number.trim()).matches();
    }

    public static boolean isValidMobile(String number) {
        return isMobileNumber(number);
    }

    public static boolean isValidPhone(String number) {
        return isMobileNumber(number);
    }
}
