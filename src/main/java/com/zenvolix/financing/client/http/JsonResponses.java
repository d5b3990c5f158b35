/*
 * Reads the server's JSON reply envelope (an "error" code, "msg", "timestamp" and a "data"
 * object), falling back to -1, null or an empty object for missing input, and maps a Volley error
 * to a localized message.
 */
package com.zenvolix.financing.client.http;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;

import org.json.JSONObject;

public class JsonResponses {
    /**
     * Requires non-null json; a missing timestamp gives 0.
     */
    public static long getTimestamp(JSONObject json) {
        return json.optLong("timestamp");
    }

    /**
     * A missing or non-numeric "error" hits the -1 default, so only an explicit 0 succeeds.
     */
    public static boolean isSuccess(JSONObject json) {
        return json != null && json.has("error") && json.optInt("error", -1) == 0;
    }

    public static int getErrorCode(JSONObject json) {
        return json != null && json.has("error") ? json.optInt("error") : -1;
    }

    public static String getMessage(JSONObject json) {
        return json != null && json.has("msg") ? json.optString("msg", null) : null;
    }

    /**
     * Gives -1 when json is null, "data" is absent or not an object, or "status" is missing.
     */
    public static int getStatus(JSONObject json) {
        if (json == null || !json.has("data")) {
            return -1;
        }
        JSONObject data = json.optJSONObject("data");
        return data != null ? data.optInt("status", -1) : -1;
    }

    public static boolean hasData(JSONObject json) {
        return json.has("data");
    }

    /**
     * Never returns null: a missing or non-object "data" yields a new empty JSONObject.
     */
    public static JSONObject getData(JSONObject json) {
        JSONObject data = null;
        if (json.has("data")) {
            data = json.optJSONObject("data");
        }
        return data == null ? new JSONObject() : data;
    }

    /**
     * Every error except NoConnectionError, null included, gets the generic unknown-network
     * message.
     */
    public static String getNetworkErrorMessage(Context context, VolleyError error) {
        StringBuilder result = new StringBuilder();
        if (error instanceof NoConnectionError) {
            String message = context.getResources().getString(R.string.error_msg_no_connection_error);
            result.append(message);
        } else {
            String message = context.getResources().getString(R.string.error_msg_unknown_network_error);
            result.append(message);
        }
        return result.toString();
    }

}
