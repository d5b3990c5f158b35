/*
 * Shows a web page in a full-screen WebView under a shared title bar. onCreate builds the URL from
 * the intent: unless needAppendix is false, WebViewUtils adds the app's parameters, and a non-zero
 * managerId is then added as another query parameter. The WebView loads without cache and with
 * JavaScript, DOM storage and geolocation turned on. The page title becomes the bar title, links
 * stay inside the WebView, and after each page load the left buttons are rewired to go back or to
 * close, depending on history.
 */
package com.zenvolix.financing.client.business.product.campaign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.WebViewUtils;

public class PinganAccountActivity extends BaseFragmentActivity {

	private final static String TAG = PinganAccountActivity.class.getSimpleName();

	@Override
	protected boolean skipStatistic() {
		return false;
	}
	
	private WebView webView;
	private boolean needAppendix;
	private CommonTitleBar titleBar;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_campaign);
		
		// needAppendix defaults to true when the extra is absent.
		needAppendix = getIntent().getExtras().getBoolean("needAppendix", true);
		url = getIntent().getStringExtra("url");		
		if (needAppendix) 
			url = WebViewUtils.appendParams(url, mApplication, 0);
		
		
		// managerId is read with 0 meaning absent, so a managerId of 0 is never added. It is added
		// only when needAppendix is true, joined with '&' after the parameters from appendParams.
		if (needAppendix && getIntent().getIntExtra("managerId", 0) != 0)
			url = url + "&managerId=" + getIntent().getIntExtra("managerId", 0);

		
		titleBar = (CommonTitleBar) findViewById(R.id.product_campaign_commonbar);
		
		// The left area starts in two-button style with button 1 hidden; onPageFinished shows or
		// hides that button again after each load.
		titleBar.setLeftButtonStyle(CommonTitleBar.CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_TWOBUTTON);
		titleBar.hideButton(1);
		titleBar.switchStyle(CommonTitleBar.CommonStyle.STYLE_NORMAL);
		
		webView = (WebView) findViewById(R.id.campaign_rule);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadUrl(url);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Each title the page reports replaces the bar title.
				titleBar.setTitleText(title);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// Asks the user before granting geolocation to the origin, without retaining the grant (false).
				new AlertDialog.Builder(PinganAccountActivity.this)
						.setMessage(origin + " 请求获取您的位置信息")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel and dismissing the dialog both deny the request, so the
								// callback gets an answer on every path.
								callback.invoke(origin, false, false);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								callback.invoke(origin, false, false);
							}
						})
						.show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded in this same WebView, and returning true tells the
				// WebView the request was handled here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// 可后退时显示返回和关闭两个按钮
				if (webView.canGoBack()) {
					titleBar.showButton(1);
					// Child 0 of the left button layout goes back in history and child 1 closes
					// the activity; each child is null-checked before use. The listeners are
					// reassigned after every page load, so they follow the current history.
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
					// On a page with no history the second button is hidden and child 0 closes the
					// activity instead of going back.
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

			
			//https证书错误时停止加载页面
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}	
			
		});
		
	}
	
	/**
	 * Only forwards to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
}
