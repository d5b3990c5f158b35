package com.zenvolix.financing.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.http.JsonResponses;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server envelope {"error", "msg", "data"} as both parsers read it. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void envelopeCodes() throws Exception {
        JSONObject ok = new JSONObject("{\"error\":0,\"msg\":\"\",\"data\":{\"status\":2}}");
        assertTrue(ResponseParser.isSuccess(ok));
        assertTrue(JsonResponses.isSuccess(ok));
        assertEquals(2, JsonResponses.getStatus(ok));
        JSONObject expired = new JSONObject("{\"error\":3,\"msg\":\"session\"}");
        assertTrue(ResponseParser.isSessionInvalid(expired));
        assertFalse(JsonResponses.isSuccess(expired));
        assertEquals(3, JsonResponses.getErrorCode(expired));
        assertNull(ResponseParser.getData(expired));
        assertEquals(0, JsonResponses.getData(expired).length());
        assertFalse(JsonResponses.isSuccess(new JSONObject("{\"msg\":\"no code\"}")));
    }

    @Test
    public void networkErrorsReadTheirOwnMessages() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.volley_error_msg_no_connection_error),
                ResponseParser.getVolleyErrorMessage(context, new NoConnectionError()));
        assertEquals(context.getString(R.string.volley_error_msg_timeout_error),
                ResponseParser.getVolleyErrorMessage(context, new TimeoutError()));
        assertEquals(context.getString(R.string.error_msg_no_connection_error),
                JsonResponses.getNetworkErrorMessage(context, new NoConnectionError()));
    }
}
