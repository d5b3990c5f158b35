/*
 * Splits command URLs into a command name and a parameter map, and appends device, version,
 * timestamp, signature, city and, when logged in, session parameters to a URL.
 */
package com.zenvolix.financing.client.utils;

import android.os.Build;

import com.soldalix.android.androidcommon.util.CommonUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.utils.DeviceUtils;
import com.zenvolix.financing.utils.jni.SignatureKit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;

public class WebViewUtils {

    /**
     * 截取urlcommand
     */
    public static String getUrlCommand(String url, Map<String, String> extras) {
        String command = "";
        if (url.contains("?")) {
            /**
             * 获取命令名
             */
            command = url.substring(13,
                    url.indexOf("?")).trim();

            // Only the local copy is reassigned; the caller's string is unchanged.
            url = url.substring(url.indexOf("?") + 1).trim();
            String[] params = url.split("&");
            /**
             * 将命令参数添加到一个hashmap中
             */
            for (String param : params) {
                // Empty segments from "&&" or a trailing "&" are skipped, and a repeated key keeps
                // its last value.
                if (param.isEmpty()) {
                    continue;
                }
                // All text after the first "=" is kept as the value. A parameter
                // without "=" throws ArrayIndexOutOfBoundsException.
                extras.put(param.split("=", 2)[0], param.split("=", 2)[1]);

            }

        } else {
            command = url.substring(13);
        }
        return command;
    }

    public static String appendParams(String url, FinancingApplication fa, int loginType) {
        String osver = Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
        String appver = Controller.getAppVersionName(fa);
        String devicetype = fa.getString(R.string.signature_constant_devicetype);
        String deviceid = DeviceUtils.getDeviceId(fa);
        String timestamp = String.valueOf(fa.getElapsedTime());
        // nextInt(999)/1000F lies in 0.0..0.998, and only its fractional part from "." onward is
        // appended, so elapsed time 123456 may become "123456.437".
        String randomValue = String.valueOf(new Random().nextInt(999) / 1000F);
        timestamp += randomValue.substring(randomValue.indexOf("."));
        SignatureKit signatureKit = new SignatureKit();
        // The signature is computed from the same timestamp that is sent below, so the two must
        // stay in step.
        String signature = signatureKit.stringFromJNI(timestamp, "acmefinance", osver, appver, devicetype, deviceid, "YOUR_SIGNATURE_SECRET");
        signature = CommonUtils.encode(signature);

        StringBuilder uriBuilder = new StringBuilder(url);
        // Appends "?" when the URL has no query yet, otherwise "&".
        if (url.indexOf("?") < 0) {
            uriBuilder.append("?");
        } else {
            uriBuilder.append("&");
        }

        uriBuilder.append(fa.getString(R.string.params_osver) + "=" + urlEncode(osver) + "&");
        uriBuilder.append(fa.getString(R.string.params_appver) + "=" + urlEncode(appver) + "&");
        uriBuilder.append(fa.getString(R.string.params_devicetype) + "=" + urlEncode(devicetype) + "&");
        uriBuilder.append(fa.getString(R.string.params_deviceid) + "=" + urlEncode(deviceid) + "&");
        uriBuilder.append("userType=1&");
        uriBuilder.append(fa.getString(R.string.params_timestamp) + "=" + urlEncode(timestamp) + "&");
        uriBuilder.append(fa.getString(R.string.params_signature) + "=" + urlEncode(signature) + "&");
        // The last unconditional parameter has no trailing "&", which is why each logged-in
        // parameter below starts with one.
        uriBuilder.append(fa.getString(R.string.params_city_id) + "=" + urlEncode(String.valueOf(fa.getCityId())));
        // Session key, user id and loginType are added only for a logged-in user.
        if (fa.isLoggedIn()) {
            uriBuilder.append("&" + fa.getString(R.string.params_sessionkey) + "=" + urlEncode(fa.getAccountUser().getSessionKey()));
            uriBuilder.append("&userId=" + urlEncode(fa.getAccountUser().getUserId()));
            uriBuilder.append("&loginType=" + urlEncode(String.valueOf(loginType)));
        }
        url = uriBuilder.toString();
        return url;
    }

    private static String urlEncode(String str) {
        String encode = "";
        try {
            // URLEncoder encodes spaces as "+". Because UTF-8 is always supported, the
            // empty-string fallback is not reached for this charset.
            encode = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encode;
    }
}
