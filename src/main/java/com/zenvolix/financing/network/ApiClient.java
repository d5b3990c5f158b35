/*
 * Wraps a Volley request queue and an image loader as a base for API calls. The post and get
 * helpers all lead into createRequest. It appends path segments, puts params in the URL for GET or
 * in a form body otherwise, and sets priority, retries and tag. It returns the request unsent, to
 * be queued with addToQueue or addToQueueWithTag. Responses go to handleResponse, which parses the
 * JSON, routes it to the ApiCallback, broadcasts a local invalid-session intent and may toast a
 * formatted error. Every parameter map passes through the prepareParams hook before use.
 */
package com.zenvolix.financing.network;

import com.zenvolix.financing.network.ResponseParser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.LruCache;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Request.Priority;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenvolix.financing.utils.jni.SignatureKit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    private static final String logTag = ApiClient.class.getSimpleName();

    private Context context;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private SignatureKit signatureKit;

    protected ApiClient(Context context) {
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        this.imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

            // LruCache's default size counts entries, so at most 10 bitmaps are kept, keyed by
            // URL.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });

        if (signatureKit == null) {
            signatureKit = new SignatureKit();
        }
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public SignatureKit getSignatureKit() {
        return signatureKit;
    }

    public <T> void addToQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public <T> void addToQueueWithTag(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void cancelAll(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public void cancelAllRequests() {
        if (requestQueue != null) {
            // The filter accepts every request, so everything queued on this client is cancelled
            // whatever its tag.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    /**
     * Segments are joined with slashes and are not encoded. Example: "/api" with ["user", "42"]
     * gives "/api/user/42". A null list throws, so createRequest checks for null before calling.
     */
    public String appendPathSegments(String url, List<String> pathSegments) {
        StringBuilder urlBuilder = new StringBuilder(url);
        for (int i = 0; i < pathSegments.size(); i++) {
            urlBuilder.append("/").append(pathSegments.get(i));
        }
        return urlBuilder.toString();
    }

    protected StringRequest postRequest(String url, Map<String, String> params, String tag,
                                        final ApiCallback callback) {
        return postRequestWithPriority(url, params, tag, callback, Priority.NORMAL, null);
    }

    protected StringRequest postRequestWithPriority(String url, Map<String, String> params, String tag,
                                                    final ApiCallback callback, Priority priority,
                                                    List<String> pathSegments) {
        return createRequest(Request.Method.POST, url, params, tag, callback, priority, pathSegments, 0);
    }

    protected StringRequest postRequestWithRetry(String url, Map<String, String> params, String tag,
                                                 final ApiCallback callback, Priority priority,
                                                 List<String> pathSegments, int retry) {
        return createRequest(Request.Method.POST, url, params, tag, callback, priority, pathSegments, retry);
    }

    protected StringRequest getRequest(String url, Map<String, String> params, String tag,
                                       final ApiCallback callback) {
        return getRequestWithPriority(url, params, tag, callback, Priority.NORMAL, null);
    }

    protected StringRequest getRequestWithPriority(String url, Map<String, String> params, String tag,
                                                   final ApiCallback callback, Priority priority,
                                                   List<String> pathSegments) {
        return createRequest(Request.Method.GET, url, params, tag, callback, priority, pathSegments, 0);
    }

    protected StringRequest getRequestWithRetry(String url, Map<String, String> params, String tag,
                                                final ApiCallback callback, Priority priority,
                                                List<String> pathSegments, int retry) {
        return createRequest(Request.Method.GET, url, params, tag, callback, priority, pathSegments, retry);
    }

    protected StringRequest createRequest(int method, String url, Map<String, String> params, final String tag,
                                          final ApiCallback callback, final Priority priority,
                                          List<String> pathSegments, int retry) {
        if (pathSegments != null && pathSegments.size() > 0) {
            url = appendPathSegments(url, pathSegments);
        }
        // A null map becomes an empty one, so buildUrl and getParams never receive null from here.
        final Map<String, String> requestParams = params == null ? new HashMap<String, String>() : params;
        // Only GET puts params in the URL. Volley sends a body only for methods such as POST, so
        // GET params reach the server through the query string alone.
        String realUrl = method == Request.Method.GET ? buildUrl(url, requestParams) : url;
        StringRequest request = new StringRequest(method, realUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                deliver(s);
            }

            // With a null callback the response is dropped without being parsed.
            private void deliver(String response) {
                if (callback != null) {
                    handleResponse(response, tag, callback);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    callback.onError(tag, volleyError);
                }
            }
        }) {
            @Override
            public Priority getPriority() {
                // A null priority falls back to Volley's default.
                return priority != null ? priority : super.getPriority();
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it encodes the form body, so body params also pass
                // through prepareParams.
                return prepareParams(requestParams);
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };

        // Each attempt times out after 50 seconds. retry is the number of extra attempts, and the
        // backoff multiplier of 0 keeps the timeout fixed. Example: retry 2 allows up to 3
        // attempts of 50 s each; retry 0, used by the plain post and get helpers, allows one.
        request.setRetryPolicy(new DefaultRetryPolicy(50 * 1000, retry, 0));
        // Responses are never served from Volley's cache, so each call reaches the network.
        request.setShouldCache(false);
        request.setTag(tag);

        Log.d("Volley", request.toString());

        return request;
    }

    public String buildUrl(String url, Map<String, String> params) {
        Map<String, String> requestParams = prepareParams(params);
        StringBuilder sb = new StringBuilder(url);
        if (requestParams != null && requestParams.size() > 0) {
            sb.append("?");
            // Keys are appended as they are; only values are URL-encoded as UTF-8, and a null
            // value becomes the text "null". The order follows the map's iteration order.
            for (Map.Entry<String, String> item : requestParams.entrySet()) {
                String key = item.getKey();
                String value = item.getValue();
                try {
                    sb.append(key).append("=").append(URLEncoder.encode(String.valueOf(value), "utf-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // Strips the trailing '&'. Example: {a="x y", b="1"} gives "url?a=x+y&b=1", in iteration
        // order. An empty or null map leaves url unchanged, with no '?'.
        String requestUrl = sb.lastIndexOf("&") == sb.length() - 1 ? sb.substring(0, sb.length() - 1) : sb.toString();
        Log.d(logTag, "Request Url: " + requestUrl);
        return requestUrl;
    }

    protected void handleResponse(String response, String tag, ApiCallback callback) {
        JSONObject responseObj = null;
        try {
            responseObj = new JSONObject(response);
            // Only a string "error" field takes this branch. A numeric or missing one falls to the
            // else branch, which hands the whole object to onSuccess.
            if (responseObj.has("error") && responseObj.opt("error") instanceof String) {
                if (ResponseParser.isSuccess(responseObj)) {
                    // onSuccess receives only the "data" object, which is null if that key is
                    // missing or is not an object.
                    callback.onSuccess(tag, ResponseParser.getData(responseObj));
                } else {
                    if (ResponseParser.isSessionInvalid(responseObj)) {
                        Intent intent = new Intent();
                        intent.setAction("com.zenvolix.financing.client.INVALID_SESSION_API");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }

                    ApiErrorInfo errorInfo = ResponseParser.getErrorInfo(responseObj);
                    // If getErrorArgs returns null, no toast is shown, and the callback receives
                    // neither onSuccess nor onError for this failed response.
                    String[] errorMsgArgs = callback.getErrorArgs(tag, ResponseParser.getErrorInfo(responseObj));
                    if (errorMsgArgs != null) {
                        String errorMsgTemplate = errorInfo.getMessage();
                        String errorMsg;
                        try {
                            // "#s" marks the placeholders, and every literal '%' is escaped first.
                            // Example: "Limit #s, 50% used" with args ["3"] becomes "Limit %s,
                            // 50%% used" and then "Limit 3, 50% used". Extra args are ignored.
                            errorMsg = String.format(errorMsgTemplate.replace("%", "%%").replace("#s", "%s"),
                                    (Object[]) errorMsgArgs);
                        } catch (IllegalFormatException e) {
                            // Too few args for the placeholders throws an IllegalFormatException
                            // subtype, so the raw template is shown instead.
                            errorMsg = errorMsgTemplate;
                        }
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // The session check runs here too because optString turns a numeric error into
                // text. For example, {"error":3} reaches onSuccess with the full object and then
                // triggers the invalid-session broadcast.
                callback.onSuccess(tag, responseObj);

                if (ResponseParser.isSessionInvalid(responseObj)) {
                    Intent intent = new Intent();
                    intent.setAction("com.zenvolix.financing.client.INVALID_SESSION_API");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        } catch (JSONException e) {
            // A body that is not a JSON object is reported through onError as a ParseError.
            e.printStackTrace();
            if (callback != null) {
                callback.onError(tag, new ParseError());
            }
        }
    }

    /**
     * Identity hook. Subclasses can override it to change the map used for both the GET query
     * string and the POST body.
     */
    protected Map<String, String> prepareParams(Map<String, String> params) {
        return params;
    }

    public interface ApiCallback {
        public void onSuccess(String volleyTag, JSONObject jsonObject);

        public void onError(String volleyTag, VolleyError volleyError);

        /**
         * Called only for failed responses that have a string error code. A non-null array fills
         * the "#s" placeholders of the error message and turns on the toast.
         */
        public String[] getErrorArgs(String volleyTag, ApiErrorInfo errorInfo);
    }
}
