/*
 * Broadcast receiver that, each time it receives a broadcast, creates a WeChat API handle and
 * registers this app's id with it so that WeChat features can be used.
 */
package com.zenvolix.financing.client.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // 将该app注册到微信
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
