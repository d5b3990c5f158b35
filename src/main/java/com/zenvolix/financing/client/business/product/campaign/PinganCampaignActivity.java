/*
 * Hosts a campaign web page in a WebView and bridges it to native features: login, registration,
 * the clipboard, product screens and sharing to WeChat, QQ, Qzone and SMS. Pages send commands by
 * navigating to URLs that start with "mslcaction"; the WebViewClient intercepts these and
 * dispatches on the command name. Every other link is loaded by the activity itself and pushed
 * onto urlHistory, which decides whether the title bar shows a back button next to the close
 * button. Share text, the share URL and the logo come from intent extras. Web-triggered WeChat
 * shares first download an icon, then show a picker. Login and registration results come back
 * through onActivityResult and reload the page with a result code.
 */
package com.zenvolix.financing.client.business.product.campaign;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zenvolix.financing.client.utils.BitmapUtils;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.soldalix.android.androidcommon.widget.ActionSheetDialog;
import com.soldalix.android.androidcommon.widget.ShareUtils;
import com.soldalix.android.androidcommon.widget.WechatShareDialog;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.activity.RegisterUserActivity;
import com.zenvolix.financing.client.business.product.MinAmountProductZoneActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ImageUtils;
import com.zenvolix.financing.client.utils.WebViewUrlUtils;
import com.zenvolix.financing.client.utils.WebViewUtils;
import com.zenvolix.financing.client.widget.image.LruBitmapCache;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PinganCampaignActivity extends BaseFragmentActivity {
	private static final String TAG = PinganCampaignActivity.class.getSimpleName();

	private CommonTitleBar titleBar;
	private WebView webView;

	private ClipboardManager clipboardManager;
	/**
	 * Logo image URL from the "logo" extra; it is downloaded in onCreate for the WeChat thumbnail
	 * and passed as-is to QQ and Qzone.
	 */
	private String logoUrl;
	/**
	 * When this is null, empty or the literal text "null", onResume hides the share menu.
	 */
	private String shareUrl;
	private String shareTitle;
	/**
	 * Starts as an empty string so it is non-null until shareAppToWechat fills it from the server
	 * response.
	 */
	private String circleTitle = "";
	private String shareDescription;

	/**
	 * Raw page URL exactly as passed in the intent, without appended parameters, so reloadUrl can
	 * add a fresh parameter set each time.
	 */
	private String url;
	private String description;
	private String topic;
	private String title;
	private String iconUrl;
	/**
	 * Link, icon, title, description and topic for web-triggered WeChat shares, overwritten by
	 * shareAppToWechat or shareToWechat before the picker is shown.
	 */
	private String shareLinkUrl;
	/**
	 * Thumbnail bytes kept in a field so the picker's click listener, which runs later, reads the
	 * image from the most recent download.
	 */
	private byte[] shareThumbData;

	private Tencent tencent;
	private IWXAPI wxApi;

	/**
	 * Filled asynchronously by the logo request; stays null if the download has not finished or
	 * failed, and the share menu then sends no WeChat thumbnail.
	 */
	private ImageLoader.ImageContainer logoImage;

	/**
	 * When false, reloadUrl loads the raw URL without appended parameters; the first load in
	 * onCreate appends parameters either way.
	 */
	private boolean needAppendix;

	// 记录url栈，回退时使用
	private WebViewUrlUtils urlHistory;

	//进度条
	private ProgressBar progressBar;

	@Override
	protected boolean skipStatistic() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_campaign);

		// Every setting below is read from these extras, so the activity expects to be started
		// with an intent that carries them.
		Bundle extras = getIntent().getExtras();
		urlHistory = new WebViewUrlUtils();
		title = extras.getString("title", null);
		clipboardManager = (ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
		logoUrl = extras.getString("logo", null);
		shareUrl = extras.getString("shareUrl");
		shareTitle = extras.getString("shareTitle");
		shareDescription = extras.getString("shareDescription");
		needAppendix = extras.getBoolean("needAppendix", true);

		url = getIntent().getStringExtra("url");
		// The local variable shadows the field: the field keeps the raw URL, and only this first
		// load uses the version with parameters built for type 0.
		String url = WebViewUtils.appendParams(this.url, mApplication, 0);

		progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);
		titleBar = (CommonTitleBar) findViewById(R.id.product_campaign_commonbar);
		titleBar.setLeftButtonStyle(CommonTitleBar.CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_TWOBUTTON);
		// Index 1 is the second left button; it starts hidden and onPageFinished shows it once
		// urlHistory has something to go back to.
		titleBar.hideButton(1);
		webView = (WebView) findViewById(R.id.campaign_rule);
		// Pages are never served from cache, and JavaScript, DOM storage, geolocation and
		// script-opened windows are enabled for the campaign pages.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadUrl(url);

		webView.setWebChromeClient(new WebChromeClient() {
			// 设置网页的title
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleBar.setTitleText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Only values strictly between 0 and 100 show the bar: 37 makes it visible and
				// sets it to 37, while 0 or 100 hide it.
				if (newProgress > 0 && newProgress < 100) {
					if (progressBar.getVisibility() != View.VISIBLE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				} else {
					if (progressBar.getVisibility() != View.GONE) {
						progressBar.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// The prompt cannot be cancelled, so the page gets an answer only from one of the
				// two buttons; the third argument false means the choice is not retained.
				new AlertDialog.Builder(PinganCampaignActivity.this)
						.setMessage(origin + " 请求获取您的位置信息")
						.setPositiveButton("允许", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
						.setCancelable(false)
						.show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// "mslcaction" 开头的链接是网页发给客户端的命令
				if (url.startsWith("mslcaction")) {
					Map<String,String> params = new HashMap<String, String>();
					String cmd = WebViewUtils.getUrlCommand(url, params);
					// Unknown command names match no branch and are dropped silently, but
					// shouldOverrideUrlLoading still returns true for them.
					if (cmd.equals("productsForPurchaseAmount")) {
						Intent intent = new Intent(mContext, MinAmountProductZoneActivity.class);
						String amount = params.get("amount");
						intent.putExtra("amount", amount);
						startActivity(intent);
					} else if (cmd.equals("requestUserRegister")) {
						requestRegister();
					} else if (cmd.equals("requestUserLogin")) {
						requestLogin();
					} else if (cmd.equals("copyToClipBoard")) {
						String text = params.get("text");
						copyToClipboard(text);
					} else if (cmd.equals("shareAppToWechat")) {
						shareAppToWechat();
					} else if (cmd.equals("shareToWechat")) {
						String linkUrl = params.get("url");
						String linkTitle = params.get("title");
						String icon = params.get("icon");
						String linkDescription = params.get("description");
						String linkTopic = params.get("topic");
						shareToWechat(linkUrl, icon, linkTitle, linkDescription, linkTopic);
					} else if (cmd.equals("showProductDetail")) {
						String productIdText = params.get("productId");
						// productId must be a decimal integer string before it is passed on to
						// showProductDetail.
						int productId = Integer.valueOf(productIdText);
						showProductDetail(productId);
					}
				} else {
					// Loading the link here instead of returning false lets each page be recorded
					// in urlHistory; the first URL, loaded in onCreate, is never added.
					view.loadUrl(url);
					urlHistory.addUrl(url);
				}
				// Always true, because the activity has either handled a command or started the
				// load itself.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Undoes the INVISIBLE state set by onReceivedError, so the next page that starts
				// loading becomes visible again.
				webView.setVisibility(View.VISIBLE);
			}


			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				//判断是否有url可回退，有显示返回按钮，否则不显示
				if (urlHistory.canGoBack()) {
					titleBar.showButton(1);
					// With history, child 0 steps back through urlHistory and child 1 closes the
					// activity; without history, child 0 closes the activity and child 1 stays
					// hidden.
					if (((RelativeLayout) titleBar.getLeftButton()).getChildAt(0) != null) {
						((RelativeLayout) titleBar.getLeftButton()).getChildAt(0)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										urlHistory.goBack(webView);
									}
								});
					}
					if (((RelativeLayout) titleBar.getLeftButton()).getChildAt(1) != null) {
						((RelativeLayout) titleBar.getLeftButton()).getChildAt(1)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
					}
				} else {
					titleBar.hideButton(1);
					if (((RelativeLayout) titleBar.getLeftButton()).getChildAt(0) != null) {
						((RelativeLayout) titleBar.getLeftButton()).getChildAt(0)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				//加载失败时，WebView不显示
				webView.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), "网络异常，加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so pages with invalid certificates are
				// never displayed.
				handler.cancel();
			}
		});

		// Both share clients are created once per activity and reused by every share path below.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

		if (!StringUtils.isEmpty(logoUrl)) {
			// Uses its own Volley queue and a 512 by 512 limit; the response is only kept in
			// logoImage, and the share menu reads it later.
			ImageLoader imageLoader = new ImageLoader(Volley.newRequestQueue(this), new LruBitmapCache());
			imageLoader.get(logoUrl, new ImageLoader.ImageListener() {
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					logoImage = response;
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.toString());
				}
			}, 512, 512);
		}
	}

	/**
	 * 处理登录注册回传的activity result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1003 is the login request: a result that says login followed a registration reloads with
		// type 3, a plain login with type 1. 1004 is registration and reloads with type 2. Results
		// that are not RESULT_OK leave the page unchanged.
		if (requestCode == 1003) {
			if (resultCode == RESULT_OK) {
				if (data != null && data.getBooleanExtra("login_after_register", false))
					reloadUrl(3);
				else
					reloadUrl(1);
			}
		} else if (requestCode == 1004 && resultCode == RESULT_OK) {
			reloadUrl(2);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The listener below is set again on every resume, replacing the one from the previous
		// resume.
		if (shareUrl == null || shareUrl.equals("") || shareUrl.equals("null")) {
			titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TEXTONLY);
		} else {
			titleBar.setRightIcon(R.drawable.more);
			titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionSheetDialog.createActionSheet(mContext, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int buttonIndex) {
							// Shares a copy of the loaded logo so the recycle at the end of this
							// click frees only the copy and not the ImageLoader's bitmap; the
							// WeChat cases turn it into bytes before that.
							Bitmap bitmap = (logoImage != null && logoImage.getBitmap() != null)
									? logoImage.getBitmap().copy(Bitmap.Config.ARGB_8888, false) : null;
							// Menu indexes 0, 1, 3, 4 and 5 are handled; index 2 and any other
							// value fall through to default and share nothing.
							switch (buttonIndex) {
								case 0:
									//微信
									if (SystemUtils.isAppInstalled(mContext, "com.tencent.mm")) {
										WXWebpageObject webpage = new WXWebpageObject();
										webpage.webpageUrl = shareUrl;
										WXMediaMessage msg = new WXMediaMessage(webpage);
										msg.title = shareTitle;
										msg.description = shareDescription;

										msg.thumbData = bitmap != null ? BitmapUtils.bmpToByteArray(bitmap, false) : null;

										SendMessageToWX.Req req = new SendMessageToWX.Req();
										req.transaction = buildShareTransaction("webpage");
										req.message = msg;
										req.scene = SendMessageToWX.Req.WXSceneSession;

										wxApi.sendReq(req);

									} else {
										Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
									}
									break;
								case 1:
									//微信朋友圈
									if (SystemUtils.isAppInstalled(mContext, "com.tencent.mm")) {
										WXWebpageObject webpage = new WXWebpageObject();
										webpage.webpageUrl = shareUrl;
										WXMediaMessage msg = new WXMediaMessage(webpage);
										// Timeline shares put shareDescription in the title and
										// leave the description empty, while the chat share in
										// case 0 sends both fields.
										msg.title = shareDescription;
										msg.description = "";

										msg.thumbData = bitmap != null ? BitmapUtils.bmpToByteArray(bitmap, false) : null;

										SendMessageToWX.Req req = new SendMessageToWX.Req();
										req.transaction = buildShareTransaction("webpage");
										req.message = msg;
										req.scene = SendMessageToWX.Req.WXSceneTimeline;

										wxApi.sendReq(req);

									} else {
										Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
									}
									break;
								case 3:
									//QQ空间
									if (SystemUtils.isAppInstalled(mContext, "com.qzone")) {
										Bundle params = new Bundle();
										params.putInt("req_type", 1);
										params.putString("title", shareTitle);
										params.putString("summary", shareDescription);
										params.putString("targetUrl", shareUrl);
										ArrayList<String> imgUrl = new ArrayList<String>();
										// Qzone takes a list of image URLs, so the logo URL is
										// wrapped in a one-element list; QQ in case 4 takes it as
										// a single string.
										imgUrl.add(logoUrl);
										params.putStringArrayList("imageUrl", imgUrl);
										tencent.shareToQzone(PinganCampaignActivity.this, params, new ShareListener());
									} else {
										Toast.makeText(getApplicationContext(), "请先下载QQ空间客户端", Toast.LENGTH_SHORT).show();
									}
									break;
								case 4:
									//QQ
									if (SystemUtils.isAppInstalled(mContext, "com.tencent.mobileqq")) {
										Bundle params = new Bundle();
										params.putInt("req_type", 1);
										params.putString("targetUrl", shareUrl);
										params.putString("imageUrl", logoUrl);
										params.putString("title", shareTitle);
										params.putString("summary", shareDescription);
										params.putString("appName", "示例应用");

										tencent.shareToQQ(PinganCampaignActivity.this, params, new ShareListener());

									} else {
										Toast.makeText(getApplicationContext(), "请先下载QQ客户端", Toast.LENGTH_SHORT).show();
									}
									break;
								case 5:
									//短信
									Uri mUri = Uri.parse("smsto:");
									Intent mIntent = new Intent(Intent.ACTION_SENDTO, mUri);
									// Body is the share title, URL and description on separate
									// lines; "smsto:" with no number lets the user choose the
									// recipient.
									mIntent.putExtra("sms_body", shareTitle + " \n" + shareUrl + " \n" + shareDescription);
									startActivity(mIntent);
									break;
								default:
									break;
							}
							// Runs after any case, including the ones that only show a toast, so
							// the copied bitmap is freed in every path.
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					}, null);
				}
			});
		}
	}

	/**
	 * Makes a request ID that differs per call, e.g. "webpage" followed by the current millisecond
	 * count, or the millisecond count alone when type is null.
	 */
	private String buildShareTransaction(String type) {
		return (type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis());
	}

	/**
	 * Request codes 1003 and 1004 must match the checks in onActivityResult; "is_campaign" is
	 * passed to the login and registration screens.
	 */
	public void requestLogin() {
		Intent intent = new Intent(mContext, HomeLoginActivity.class);
		intent.putExtra("is_campaign", true);
		startActivityForResult(intent, 1003);
	}

	public void requestRegister() {
		Intent intent = new Intent(mContext, RegisterUserActivity.class);
		intent.putExtra("is_campaign", true);
		startActivityForResult(intent, 1004);
	}

	/**
	 * The clip label is fixed, and the toast reports success as soon as the primary clip is set.
	 */
	public void copyToClipboard(String text) {
		ClipData textClipData = ClipData.newPlainText("invite code", text);
		clipboardManager.setPrimaryClip(textClipData);
		Toast.makeText(mContext, "成功复制注册邀请码", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Two asynchronous steps: fetch the share text from the server, then download its icon, and
	 * only then show the picker. The progress dialog opened here is closed by the request or image
	 * callback that ends the chain.
	 */
	public void shareAppToWechat() {
		showProgressDialog();
		mHttpService.getWeixinShareInfo(null, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(String tag, final JSONObject response) {
				// optString returns an empty string for missing keys, so absent fields become
				// empty share values instead of null.
				JSONObject extra = JsonResponses.getData(response);
				shareLinkUrl = extra.optString("url");
				iconUrl = extra.optString("icon");
				title = extra.optString("title");
				circleTitle = extra.optString("circleTitle");
				description = extra.optString("description");
				RequestQueue requestQueue = mHttpService.getRequestQueue();
				ImageLoader imageLoader = new ImageLoader(requestQueue, new LruBitmapCache());
				imageLoader.get(iconUrl, new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						closeProgressDialog();
						Bitmap bitmap = response.getBitmap();
						// If the image response has no bitmap, the dialog is closed but no picker
						// appears and nothing is shared.
						if (bitmap != null) {
							byte[] thumbData = ImageUtils.bmpToByteArray(bitmap, true);
							shareThumbData = thumbData.clone();

							WechatShareDialog.show(mContext, new WechatShareDialog.OnItemClickListener() {
								@Override
								public void onClick(int index) {

									// Picker index 1 posts to the WeChat timeline with title;
									// index 2 sends to a chat with circleTitle. Other indexes do
									// nothing.
									if (index == 1) {
										//微信朋友圈
										if (SystemUtils.isAppInstalled(mContext, "com.tencent.mm")) {
											WXWebpageObject webpage = new WXWebpageObject();
											webpage.webpageUrl = shareLinkUrl;
											WXMediaMessage msg = new WXMediaMessage(webpage);
											msg.title = title;
											msg.description = description;

											msg.thumbData = shareThumbData;

											SendMessageToWX.Req req = new SendMessageToWX.Req();
											req.transaction = ShareUtils.buildTransaction("webpage");
											req.message = msg;
											req.scene = SendMessageToWX.Req.WXSceneTimeline;

											wxApi.sendReq(req);

										} else {
											Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
										}
									} else if (index == 2) {
										//微信
										if (SystemUtils.isAppInstalled(mContext, "com.tencent.mm")) {
											WXWebpageObject webpage = new WXWebpageObject();
											webpage.webpageUrl = shareLinkUrl;
											WXMediaMessage msg = new WXMediaMessage(webpage);
											msg.title = circleTitle;
											msg.description = description;

											msg.thumbData = shareThumbData;

											SendMessageToWX.Req req = new SendMessageToWX.Req();
											req.message = msg;
											req.transaction = ShareUtils.buildTransaction("webpage");
											req.scene = SendMessageToWX.Req.WXSceneSession;

											wxApi.sendReq(req);

										} else {
											Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
										}
									}
								}
							}, null);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
					}
				});
			}

			@Override
			public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
				return null;
			}

			@Override
			public void onError(String tag, VolleyError error) {
				closeProgressDialog();
			}
		});
	}

	/**
	 * Each argument arrives URL-encoded from the command link and is decoded as UTF-8 into the
	 * shared fields; if decoding throws, the field keeps its value from an earlier share.
	 */
	private void shareToWechat(String originUrl, String originImageUrl, String originTitle, String originDescription, String originTopic) {
		showProgressDialog();
		try {
			shareLinkUrl = URLDecoder.decode(originUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		try {
			iconUrl = URLDecoder.decode(originImageUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		try {
			title = URLDecoder.decode(originTitle, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		try {
			description = URLDecoder.decode(originDescription, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		try {
			topic = URLDecoder.decode(originTopic, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		RequestQueue requestQueue = mHttpService.getRequestQueue();

		ImageLoader imageLoader = new ImageLoader(requestQueue, new LruBitmapCache());
		// Download the icon first, because the picker is only shown once thumbnail bytes exist.
		imageLoader.get(iconUrl, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				closeProgressDialog();
				Bitmap bitmap = response.getBitmap();
				if (bitmap != null) {
					byte[] thumbData = ImageUtils.bmpToByteArray(bitmap, true);
					shareThumbData = thumbData.clone();

					WechatShareDialog.show(mContext, new WechatShareDialog.OnItemClickListener() {
						@Override
						public void onClick(int index) {

							// Timeline shares use topic as their only text, while chat shares at
							// index 2 use title and description.
							if (index == 1) {
								//微信朋友圈
								if (SystemUtils.isAppInstalled(mContext, "com.tencent.mm")) {
									WXWebpageObject webpage = new WXWebpageObject();
									webpage.webpageUrl = shareLinkUrl;
									WXMediaMessage msg = new WXMediaMessage(webpage);
									msg.title = topic;

									msg.thumbData = shareThumbData;

									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.transaction = ShareUtils.buildTransaction("webpage");
									req.message = msg;
									req.scene = SendMessageToWX.Req.WXSceneTimeline;

									wxApi.sendReq(req);
								} else {
									Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
								}
							} else if (index == 2) {
								//微信
								if (SystemUtils.isAppInstalled(mContext, "com.tencent.mm")) {
									WXWebpageObject webpage = new WXWebpageObject();
									webpage.webpageUrl = shareLinkUrl;
									WXMediaMessage msg = new WXMediaMessage(webpage);
									msg.title = title;
									msg.description = description;

									msg.thumbData = shareThumbData;

									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.message = msg;
									req.transaction = ShareUtils.buildTransaction("webpage");
									req.scene = SendMessageToWX.Req.WXSceneSession;

									wxApi.sendReq(req);
								} else {
									Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}, null);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				closeProgressDialog();
			}
		});
	}

	/**
	 * Tries the locally stored product first and opens it at once; only a cache miss goes to the
	 * network with the id as a string parameter.
	 */
	private void showProductDetail(final int productId) {
		FinancesProduct product = (FinancesProduct) mController.queryProduct(ProductInterface.ProductType.FinancesProductType, productId);
		if (product == null) {
			showProgressDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", String.valueOf(productId));
			mHttpService.getProductDetail(params, new ApiClient.ApiCallback() {
				@Override
				public void onSuccess(String tag, JSONObject response) {
					closeProgressDialog();
					if (JsonResponses.isSuccess(response)) {
						if(JsonResponses.isSuccess(response)) {
							JSONObject data = JsonResponses.getData(response);
							FinancesProduct product = new FinancesProduct();
							if(data.has("product")) {
								product
										.InitValueByJson(data.optJSONObject("product"),
												mApplication.getCityId());
								// Only products with a non-negative id are saved locally, but the
								// product is opened either way.
								if(product.getProductId().intValue() >= 0){
									mController.saveProduct(product);
								}
								ProductController.openProduct(mContext, product);
							}else{
								Toast.makeText(mContext, "获取产品信息失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(mContext, "获取产品信息失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, "获取产品信息失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
					return null;
				}

				@Override
				public void onError(String tag, VolleyError error) {
					closeProgressDialog();
					// Network failures are reported through Controller.showNetworkError, while
					// failed or incomplete responses show a fixed toast.
					Controller.showNetworkError(mApplication, error);
				}
			});
		} else {
			ProductController.openProduct(mContext, product);
		}
	}

	private void reloadUrl(int type) {
		// type tells WebViewUtils.appendParams which result led to the reload: 1 for login, 2 for
		// registration, 3 for login after registration.
		String urlStr = needAppendix ? WebViewUtils.appendParams(url, (FinancingApplication) getApplicationContext(), type) : url;
		webView.loadUrl(urlStr);
	}

	/**
	 * Listener for QQ and Qzone shares: success and errors show a toast, and a cancel is ignored.
	 */
	private class ShareListener implements IUiListener {

		@Override
		public void onComplete(Object o) {
			Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError uiError) {
			Toast.makeText(getApplicationContext(), uiError.toString(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}
	}
}
