/*
 * Hosts a coupon campaign web page in an in-app WebView and lets the user share the campaign to
 * WeChat. onCreate loads a URL passed in the intent, or a default page, and wires page callbacks
 * that show or hide the page and share area and rebuild the title bar's left buttons after each
 * load. Tapping the share area opens a dialog whose choice returns through onClick(int). That
 * method logs an analytics event, asks the server for share content, downloads the icon, and sends
 * a webpage message through the WeChat API registered at the end of onCreate.
 */
package com.zenvolix.financing.client.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.soldalix.android.androidcommon.widget.WechatShareDialog;
import com.soldalix.android.androidcommon.widget.ShareUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ImageUtils;
import com.zenvolix.financing.client.widget.image.LruBitmapCache;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the share dialog's listener, so the dialog reports the chosen share target back to
 * this activity.
 */
public class CouponCampaignActivity extends BaseFragmentActivity implements WechatShareDialog.OnItemClickListener {

    private CommonTitleBar titleBar;
    private WebView webView;
    private RelativeLayout shareArea;

    /**
     * WeChat API handle; it is created and registered in onCreate and used to send share requests
     * once the icon has loaded.
     */
    private IWXAPI wxApi;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_campaign);

        titleBar = (CommonTitleBar) findViewById(R.id.common_title_bar);
        titleBar.setLeftButtonStyle(CommonTitleBar.CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_TWOBUTTON);
        titleBar.hideButton(1);
        titleBar.hideRightButton();

        webView = (WebView) findViewById(R.id.campaign_wv);
        // With no cache, the campaign page is fetched from the network on every load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Callers may pass a page in the "load_url" extra; if it is missing or empty, the default
        // campaign URL is used.
        String loadUrl = getIntent().getStringExtra("load_url");
        if (StringUtils.isEmpty(loadUrl)) {
            loadUrl = FinancingUrl.hongbaoPageUrl;
        }

        webView.setWebViewClient(new WebViewClient() {

            // Returning true after loading the URL keeps every link inside this WebView instead of
            // handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // WebView callbacks are delivered after onCreate returns, so shareArea has been
            // assigned by the time this runs even though it is looked up after loadUrl.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webView.setVisibility(View.VISIBLE);
                shareArea.setVisibility(View.VISIBLE);
            }

            // The left buttons are rebuilt after every page load, because whether there is history
            // to go back to changes as the user navigates.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webView.canGoBack() == true) {
                    titleBar.showButton(1);
                    // With history present, the first child steps back one page in the WebView.
                    if (((RelativeLayout) titleBar.getLeftButton()).getChildAt(0) != null) {
                        ((RelativeLayout) titleBar.getLeftButton()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webView.goBack();
                            }
                        });
                    }
                    // The second child, shown only while history exists, closes the whole screen.
                    if (((RelativeLayout) titleBar.getLeftButton()).getChildAt(1) != null) {
                        ((RelativeLayout) titleBar.getLeftButton()).getChildAt(1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }
                } else {
                    // On the first page there is no history, so the second button is hidden and
                    // the first child closes the screen instead of going back.
                    titleBar.hideButton(1);
                    if (((RelativeLayout) titleBar.getLeftButton()).getChildAt(0) != null) {
                        ((RelativeLayout) titleBar.getLeftButton()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }
                }
            }

            // A failed load hides both the page and the share area and shows a network-failure
            // toast, so the user cannot share a page that never loaded.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webView.setVisibility(View.INVISIBLE);
                shareArea.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), "网络异常，加载失败", Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl(loadUrl);
        // The title bar follows the loaded page's document title.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleBar.setTitleText(title);
            }
        });

        shareArea = (RelativeLayout) findViewById(R.id.share_area);
        shareArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                WechatShareDialog.show(CouponCampaignActivity.this, CouponCampaignActivity.this, null);

            }
        });
        // The share area starts hidden and only appears once a page begins loading.
        shareArea.setVisibility(View.INVISIBLE);

        // Registering the app id lets later sendReq calls reach the WeChat client.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stopping and destroying the WebView releases its page and resources when the activity
        // goes away.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    /**
     * The back key walks back through in-page history first and leaves the activity only when
     * there is none.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Receives the dialog's choice; 1 shares to the WeChat timeline and 2 to a single chat. A
     * progress dialog stays up until the share request is sent or fails.
     */
    @Override
    public void onClick(final int shareType) {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        // The analytics label treats every value other than 1 as a share to a friend.
        if (shareType == 1) {
            params.put("type", "微信朋友圈");
        } else {
            params.put("type", "微信好友");
        }
        MobclickAgent.onEvent(mContext, "shareBonusCampaign", params);

        // Without the WeChat client installed, only a toast is shown and no request is made.
        if (!SystemUtils.isAppInstalled(this,"com.tencent.mm")){
            Toast.makeText(getApplicationContext(),"请先下载微信客户端", Toast.LENGTH_SHORT).show();
        }else if (!SystemUtils.isAppInstalled(this,"com.tencent.mm")) {
            Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
        }else {
            // The server call supplies the share URL, icon, title and description, so the shared
            // content comes from the backend rather than the current page.
            FinancingHttpClient.getInstance().recordShareWithSession(new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String tag, JSONObject response) {
                    // A response lacking success or data just closes the progress dialog without
                    // any message.
                    if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                        JSONObject data = JsonResponses.getData(response);
                        final String shareUrl = data.optString("shareUrl");
                        final String icon = data.optString("icon");
                        final String title = data.optString("title");
                        final String description = data.optString("description");

                        RequestQueue requestQueue = mHttpService.getRequestQueue();
                        // A new image loader with a fresh bitmap cache is built for each share,
                        // using the shared request queue.
                        ImageLoader imageLoader = new ImageLoader(requestQueue, new LruBitmapCache());
                        imageLoader.get(icon, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // Volley can call onResponse first with a null bitmap and again
                                // once the image arrives, so the share is sent and the dialog
                                // closed only when a bitmap is present.
                                Bitmap bitmap = response.getBitmap();
                                if (bitmap != null) {
                                    // The icon is converted to bytes and used as the message
                                    // thumbnail for both share targets.
                                    byte[] clone = ImageUtils.bmpToByteArray(bitmap, true).clone();
                                    // Both branches build the same webpage message and differ only
                                    // in scene: timeline for 1, single chat for 2.
                                    if (shareType == 1) {
                                        WXWebpageObject webpage = new WXWebpageObject();
                                        webpage.webpageUrl = shareUrl;
                                        WXMediaMessage msg = new WXMediaMessage(webpage);
                                        msg.title = title;
                                        msg.description = description;
                                        msg.thumbData = clone;
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        // The transaction string tags this request so the WeChat
                                        // response can be matched to it.
                                        req.transaction = ShareUtils.buildTransaction("webpage");
                                        req.message = msg;
                                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                        wxApi.sendReq(req);
                                    } else if (shareType == 2) {
                                        WXWebpageObject webpage = new WXWebpageObject();
                                        webpage.webpageUrl = shareUrl;
                                        WXMediaMessage msg = new WXMediaMessage(webpage);
                                        msg.title = title;
                                        msg.description = description;
                                        msg.thumbData = clone;
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        req.message = msg;
                                        req.transaction = ShareUtils.buildTransaction("webpage");
                                        req.scene = SendMessageToWX.Req.WXSceneSession;
                                        wxApi.sendReq(req);
                                    }
                                    closeProgressDialog();
                                }
                            }

                            // An icon download failure closes the progress dialog silently, so
                            // nothing is shared.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                closeProgressDialog();
                            }
                        });
                    } else {
                        closeProgressDialog();
                    }
                }

                // Returning null supplies no extra arguments for API error messages.
                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                    return null;
                }

                // A failed share-record request closes the progress dialog and tells the user the
                // share failed.
                @Override
                public void onError(String tag, VolleyError error) {
                    closeProgressDialog();
                    Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
