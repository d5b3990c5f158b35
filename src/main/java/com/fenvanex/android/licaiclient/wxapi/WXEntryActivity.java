/*
 * Receives callbacks from the WeChat SDK. onCreate builds the API object and passes the launching
 * intent to handleIntent with this activity as the handler, so the SDK reports back through onReq
 * or onResp. onResp turns the result code into a toast and then closes the activity. On a
 * successful share whose transaction tag has the expected three-part form, it first sends a share
 * record through FinancingHttpClient. The same activity is also the ApiCallback for that record
 * request.
 */
package com.fenvanex.android.licaiclient.wxapi;

import com.zenvolix.financing.network.ResponseParser;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements ApiClient.ApiCallback, IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("weixin", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Needs wxApi set on the line above, because the SDK calls back into onReq or onResp with
        // this activity as the handler.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("weixin", "onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("weixin", "onResp:" + baseResp.transaction);
        int messageRes = 0;

        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                messageRes = R.string.errcode_success;
                String transaction = baseResp.transaction;
                if (transaction != null) {
                    // Example: "xianjinghongbao:12:345" splits into three parts, giving id 12 and
                    // productId 345. A tag with another prefix, with an extra colon (four parts)
                    // or with no colon at all sends no record.
                    String[] parts = transaction.split(":");
                    if (parts.length == 3 && parts[0].equals("xianjinghongbao")) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", parts[1]);
                        params.put("productId", parts[2]);
                        FinancingHttpClient.getInstance().recordShare(params, this);
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                messageRes = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                messageRes = R.string.errcode_deny;
                break;
            default:
                messageRes = R.string.errcode_unknown;
                break;
        }

        // Success shows a fixed literal message instead of the errcode_success string. Every other
        // case shows the resource chosen above, and each switch branch sets messageRes.
        Toast.makeText(this, messageRes == R.string.errcode_success ? "已成功分享至微信" : getString(messageRes), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onSuccess(String volleyTag, JSONObject jsonObject) {
        if (ResponseParser.isSessionInvalid(jsonObject)) {

        }
    }

    @Override
    public void onError(String volleyTag, VolleyError volleyError) {

    }

    @Override
    public String[] getErrorArgs(String volleyTag, ApiErrorInfo errorInfo) {
        // Returning null makes ApiClient.handleResponse skip its error toast when a record request
        // fails.
        return null;
    }
}
