/*
 * Shows the help and feedback web page in a WebView, under a title bar that follows the page's
 * title. The left area of the title bar holds two buttons. While the WebView has history, the
 * second button is shown, the first navigates back and the second closes the screen. With no
 * history, the second is hidden and the first closes the screen. onPageFinished rewires these
 * buttons after each page load, and a geolocation prompt is answered by whether the requesting
 * origin matches the help page's scheme and authority.
 */
package com.zenvolix.financing.client.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.WebViewUtils;

public class SupportAndFeedbackActivity extends BaseFragmentActivity {

    private WebView webView;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    private CommonTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_campaign);

        titleBar = (CommonTitleBar) findViewById(R.id.product_campaign_commonbar);
        titleBar.setLeftButtonStyle(CommonTitleBar.CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_TWOBUTTON);
        // Button 1 starts hidden; onPageFinished shows it once the WebView can go back.
        titleBar.hideButton(1);
        titleBar.setTitleText("帮助与反馈");
        titleBar.hideRightButton();

        webView = (WebView) findViewById(R.id.campaign_rule);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        webView.getSettings().setJavaScriptEnabled(true); //执行js脚本
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // The help URL is passed through WebViewUtils.appendParams with the application object and
        // 0 before loading. LOAD_NO_CACHE, set above, makes this load and later loads bypass the
        // cache.
        webView.loadUrl(WebViewUtils.appendParams(FinancingUrl.clientHelpUrl, (FinancingApplication)getApplicationContext(), 0));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each received page title replaces the fixed title set in onCreate.
                titleBar.setTitleText(title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                //设置定位方式
                Uri helpUri = Uri.parse(FinancingUrl.clientHelpUrl);
                Uri requestUri = Uri.parse(origin);
                // Location is granted only when both the scheme and the authority of the
                // requesting origin equal those of the help URL, so a page from another host is
                // refused. The false argument means the decision is not retained.
                boolean allow = helpUri.getScheme() != null && helpUri.getScheme().equals(requestUri.getScheme())
                        && helpUri.getAuthority() != null && helpUri.getAuthority().equals(requestUri.getAuthority());
                callback.invoke(origin, allow, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The listeners are reassigned after every finished load because following links
                // changes whether back navigation is possible.
                if (webView.canGoBack() == true) {
                    titleBar.showButton(1);

                    if (((RelativeLayout) titleBar.getLeftButton()).getChildAt(0) != null) {
                        ((RelativeLayout) titleBar.getLeftButton()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webView.goBack();
                            }
                        });
                    }

                    if (((RelativeLayout) titleBar.getLeftButton()).getChildAt(1) != null) {
                        ((RelativeLayout) titleBar.getLeftButton()).getChildAt(1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                } else {
                    // Without history, child 0 closes the screen instead of going back.
                    titleBar.hideButton(1);
                    if (((RelativeLayout) titleBar.getLeftButton()).getChildAt(0) != null) {
                        ((RelativeLayout) titleBar.getLeftButton()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                }
            }
        });
    }
}
