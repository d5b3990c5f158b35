// Stand-in for the WeChat open SDK, with WeChat itself: the link registers the app id; sendReq
// hands a share to "WeChat", which keeps it (SENT) and, as WeChat does once the user has sent the
// message, opens the app's <package>.wxapi.WXEntryActivity with its answer (ERR_OK and the
// request's transaction); handleIntent hands such an answer to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WXAPIFactory {
    /** Stand-in only: the share requests WeChat got, oldest first. */
    public static final List<SendMessageToWX.Req> SENT = new CopyOnWriteArrayList<SendMessageToWX.Req>();

    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String TRANSACTION = "_wxapi_baseresp_transaction";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here; the real SDK checks the WeChat client's signature.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return id != null && !id.isEmpty();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only share requests are taken; the real SDK also sends other request types.
                if (!(req instanceof SendMessageToWX.Req)) {
                    return false;
                }
                SENT.add((SendMessageToWX.Req) req);
                String app = context.getPackageName();
                context.startActivity(new Intent().setClassName(app, app + ".wxapi.WXEntryActivity")
                        .putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK).putExtra(TRANSACTION, req.transaction)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                resp.transaction = intent.getStringExtra(TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
