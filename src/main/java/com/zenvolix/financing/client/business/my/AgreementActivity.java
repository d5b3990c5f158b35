/*
 * Shows the user agreement page in a WebView under a title bar whose back button closes the
 * screen. The layout is inflated in onCreate, but view lookup, listener setup and page loading all
 * happen in onStart, so each return to the foreground reloads the agreement page. The bar's title
 * is replaced by the title the loaded page reports.
 */
package com.zenvolix.financing.client.business.my;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class AgreementActivity extends Activity {
    private CommonTitleBar titleBar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_agreement);
    }

    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so the title bar styling and click listener are reapplied each
        // time; setting the listener again replaces the previous one.
        titleBar = (CommonTitleBar) findViewById(R.id.commonbar);
        titleBar.setLeftButtonStyle(CommonTitleBar.CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_BACKBUTTON);
        titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TEXTONLY);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.wv_agreement);
        webView.getSettings().setJavaScriptEnabled(true);

        // SSL证书出错时取消加载
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the page on any certificate problem instead of proceeding, so
                // the agreement does not appear.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's title overrides the bar text each time the page reports one.
                titleBar.setTitleText(title);
            }
        });
        webView.loadUrl(FinancingUrl.userProtocolUrl);
    }
}
