/*
 * Static helpers that read the server's JSON envelope and map Volley error types to string
 * resources. The envelope's "error" field is compared as text.
 */
package com.zenvolix.financing.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenvolix.financing.R;

import org.json.JSONObject;

public class ResponseParser {

    public static boolean isSuccess(JSONObject json) {
        // optString converts numbers to text, so both 0 and "0" count as success, while "00" does
        // not.
        return json.has("error") && json.optString("error", "").equals("0");
    }

    public static boolean isSessionInvalid(JSONObject json) {
        return json.has("error") && json.optString("error", "").equals("3");
    }

    public static ApiErrorInfo getErrorInfo(JSONObject json) {
        ApiErrorInfo errorInfo = null;
        // Returns null unless both "error" and "msg" are present.
        if (json.has("error") && json.has("msg")) {
            errorInfo = new ApiErrorInfo(json.optString("error"), json.optString("msg"));
        }
        return errorInfo;
    }

    public static JSONObject getData(JSONObject json) {
        // Returns null when "data" is missing or is not a JSON object, such as an array or a
        // string.
        return json.has("data") ? json.optJSONObject("data") : null;
    }

    public static String getVolleyErrorMessage(Context context, VolleyError error) {
        String errorMessage;
        // Order matters: NoConnectionError extends NetworkError, so it must be tested first or it
        // would get the generic network message. Anything unmatched gets the unknown-error string.
        if (error instanceof NoConnectionError) {
            errorMessage = context.getResources().getString(R.string.volley_error_msg_no_connection_error);
        } else if (error instanceof AuthFailureError) {
            errorMessage = context.getResources().getString(R.string.volley_error_msg_auth_failure_error);
        } else if (error instanceof NetworkError) {
            errorMessage = context.getResources().getString(R.string.volley_error_msg_network_error);
        } else if (error instanceof ParseError) {
            errorMessage = context.getResources().getString(R.string.volley_error_msg_parse_error);
        } else if (error instanceof ServerError) {
            errorMessage = context.getResources().getString(R.string.volley_error_msg_server_error);
        } else if (error instanceof TimeoutError) {
            errorMessage = context.getResources().getString(R.string.volley_error_msg_timeout_error);
        } else {
            errorMessage = context.getResources().getString(R.string.volley_error_msg_unknown_error);
        }
        return errorMessage;
    }

}
