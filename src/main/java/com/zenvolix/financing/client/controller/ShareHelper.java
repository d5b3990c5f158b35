/*
 * Shares web pages to WeChat and QQ through their SDKs, holding one shared instance whose SDK
 * handles and context are static. create must run once before getInstance returns anything; each
 * getInstance call then swaps in the given context and builds fresh WeChat and Tencent handles.
 * WeChat shares first download the icon through Volley as the thumbnail and send from the image
 * callback, wrapped in the activity's progress dialog; QQ shares pass the icon URL straight to the
 * SDK.
 */
package com.zenvolix.financing.client.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zenvolix.financing.client.utils.BitmapUtils;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.image.LruBitmapCache;
import com.zenvolix.financing.exception.ReInitException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class ShareHelper {

    /**
     * Null until create runs; getInstance returns it as is, so it returns null before create.
     */
    private static ShareHelper instance = null;
    private static Context appContext = null;
    private static IWXAPI wxApi;
    private static Tencent tencentApi;
    /**
     * Optional; when set, its progress dialog is shown during a WeChat share and closed from the
     * image callbacks.
     */
    private BaseFragmentActivity activity;
    /**
     * Holds the most recently downloaded thumbnail; it is overwritten on each image callback.
     */
    private Bitmap thumbnail;
    private RequestQueue requestQueue;

    /**
     * A second call throws ReInitException instead of replacing the instance.
     */
    public static synchronized void create(Context context) throws ReInitException {
        if (null == instance) {
            instance = new ShareHelper();
        } else {
            throw new ReInitException();
        }
    }

    public static ShareHelper getInstance(Context context) {
        // Every call replaces the static context and recreates both SDK handles, so the last
        // caller's context is used by all later shares.
        ShareHelper.appContext = context;
        ShareHelper.wxApi = WXAPIFactory.createWXAPI(appContext, "YOUR_WECHAT_APP_ID");
        ShareHelper.tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", appContext.getApplicationContext());
        return instance;
    }

    public void setActivity(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public void shareWebpageToWeChat(final int type, final String shareUrl,
                                     String iconUrl, final String longTitle, final String longDescription,
                                     final String shortTitle) {
        if (activity != null) {
            activity.showProgressDialog();
        }
        // One request queue is reused across shares, but a new cache is built for each share,
        // so the cache does not carry over between shares.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        ImageLoader mImageLoader = new ImageLoader(requestQueue, new LruBitmapCache());
        // 加缓存
        mImageLoader.get(iconUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader may call this first with isImmediate true and a null bitmap
                // while the download is pending, and again once it arrives; a null bitmap sends
                // nothing, but the progress dialog is closed on every call.
                thumbnail = response.getBitmap();
                if (null != thumbnail) {
                    // Type 0 sends to a chat with the long title, type 1 to the timeline with the
                    // short title; any other type downloads the icon but sends nothing.
                    switch (type) {
                        case 0:
                            // 微信
                            boolean flag = SystemUtils.isAppInstalled(appContext, "com.tencent.mm");
                            if (flag) {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = shareUrl;

                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = longTitle;
                                msg.description = longDescription;
                                msg.thumbData = BitmapUtils.bmpToByteArray(
                                        thumbnail, false);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransactionId("webpage");
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                wxApi.sendReq(req);
                            } else {
                                Toast.makeText(appContext, "请先下载微信客户端", Toast.LENGTH_SHORT)
                                        .show();
                            }
                            break;
                        case 1:
                            // 朋友圈
                            boolean isInstall = SystemUtils
                                    .isAppInstalled(appContext, "com.tencent.mm");
                            if (isInstall) {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = shareUrl;

                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = shortTitle;
                                msg.description = longDescription;
                                msg.thumbData = BitmapUtils.bmpToByteArray(thumbnail,
                                        false);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransactionId("webpage");
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                wxApi.sendReq(req);
                            } else {
                                Toast.makeText(appContext, "请先下载微信客户端",
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
                if (activity != null) {
                    activity.closeProgressDialog();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (activity != null) {
                    activity.closeProgressDialog();
                }
                ToastUtil.showToast(appContext, "分享失败!", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Type 2 shares to a QQ friend and type 3 to Qzone; other types do nothing. The activity
     * parameter, not the field set by setActivity, is given to the SDK, and qqUiListener receives
     * the SDK's result callbacks.
     */
    public void shareToQq(int type, String shareUrl, String iconUrl, String shareLongTitle, String shareDescription, String shareShortTitle, Activity activity, IUiListener qqUiListener) {
        Bundle param;
        boolean flag;
        switch (type) {
            case 2:
                // qq好友
                flag = SystemUtils.isAppInstalled(appContext, "com.tencent.mobileqq");
                if (flag) {
                    param = new Bundle();
                    param.putInt("req_type", 1);
                    param.putString("targetUrl", shareUrl);
                    param.putString("imageUrl", iconUrl);
                    param.putString("title", shareLongTitle);
                    param.putString("summary", shareDescription);
                    param.putString("appName", "示例应用");
                    tencentApi.shareToQQ(activity, param, qqUiListener);
                } else {
                    Toast.makeText(appContext, "请先下载QQ客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                // qq空间
                flag = SystemUtils.isAppInstalled(appContext, "com.qzone");
                if (flag) {
                    param = new Bundle();
                    param.putInt("req_type", 1);
                    param.putString("title", shareShortTitle);
                    param.putString("summary", shareDescription);
                    param.putString("targetUrl", shareUrl);
                    ArrayList<String> imageList = new ArrayList<String>();
                    imageList.add(iconUrl);
                    // Qzone takes its image as a list of URLs under imageUrl, while the QQ friend
                    // share puts a single URL string under the same key.
                    param.putStringArrayList("imageUrl", imageList);
                    tencentApi.shareToQzone(activity, param, qqUiListener);
                } else {
                    Toast.makeText(appContext, "请先下载QQ空间客户端", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Appends the current time in milliseconds to the type, e.g. "webpage" followed by the millis;
     * a null type yields the millis alone.
     */
    private String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : (type + System.currentTimeMillis());
    }
}
