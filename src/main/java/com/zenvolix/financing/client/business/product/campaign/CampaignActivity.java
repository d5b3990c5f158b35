/*
 * Hosts a campaign web page in a WebView and connects it to native screens and sharing. onCreate
 * reads the intent extras, configures the WebView and loads the URL with parameters appended by
 * WebViewUtils.appendParams. The WebViewClient catches links starting with "mslcaction", splits
 * them into a command and parameters, and sends them to login or registration, the clipboard,
 * WeChat, QQ or Qzone sharing, product detail, or finishing with a result code. Other links load
 * in the same view and are recorded in urlHistory, which decides what the title bar back buttons
 * do. Share text, URLs and thumbnails are kept in fields because the dialog callbacks read them
 * later. Login and registration report back through onActivityResult, which reloads the page with
 * a different flag.
 */
package com.zenvolix.financing.client.business.product.campaign;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.client.utils.BitmapUtils;
import com.soldalix.android.androidcommon.widget.ActionSheetDialog;
import com.soldalix.android.androidcommon.widget.WechatShareDialog;
import com.soldalix.android.androidcommon.widget.ShareUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.BusinessMainActivity;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.activity.InterestProdustListActivity;
import com.zenvolix.financing.client.activity.RegisterUserActivity;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.business.product.MinAmountProductZoneActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.client.controller.UrlActionHandler;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.ui.ScrollWebView;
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

/**
 * Relies on BaseFragmentActivity for mContext, mApplication, mHttpService, mController and the
 * showProgressDialog/closeProgressDialog pair used throughout.
 */
public class CampaignActivity extends BaseFragmentActivity{
	
	private static final String LOG_TAG = CampaignActivity.class.getSimpleName();

	private CommonTitleBar titleBar;
	
	private ScrollWebView webView;
	/**
	 * Holds the in-page URLs loaded by shouldOverrideUrlLoading; canGoBack decides whether a back
	 * button press steps back inside the page or leaves the activity.
	 */
	private WebViewUrlUtils urlHistory;
	/**
	 * Starts as the "title" extra and is overwritten by shareAppToWechat, shareWebpage and
	 * shareWebpageByType. The onReceivedTitle parameter shadows this field, so page titles never
	 * change it.
	 */
	private String title = "";
	private ProgressBar progressBar;
	/**
	 * These three fields come from the extras and feed only the title bar share menu built in
	 * onResume.
	 */
	private String shareTitle;
	private String shareDescription;
	private String shareUrl;
	private String logoUrl;
	private Tencent tencentApi;
	private IWXAPI wxApi;
	private ClipboardManager clipboardManager;
	/**
	 * Filled asynchronously once the logo loads; it stays null until then, so the share menu sends
	 * WeChat messages without a thumbnail.
	 */
	private ImageContainer imageContainer;
	private boolean needAppendix;
	private String url = "";
	/**
	 * Read from the "ismain" extra; when nonzero, every exit path starts BusinessMainActivity
	 * before finish().
	 */
	private int fromMainFlag=0;
	private boolean showTopButton;
	private boolean hideTitle;
	private ImageView scrollTopButton;

	/**
	 * These share fields are written by the share methods and read later by dialog listeners, so
	 * they must outlive the call that decoded them.
	 */
	private String description="";
	private String timelineTitle="";
	private String circleTitle="";
	private String iconUrl="";
	private String targetUrl="";
	private byte[] shareThumbnail;
    private Bitmap shareBitmap;

	@Override
	protected boolean skipStatistic() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_campaign);
		Bundle bundle = getIntent().getExtras();
		
		urlHistory = new WebViewUrlUtils();
		title = bundle.getString("title", null);
		
		clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		logoUrl = bundle.getString("logo", null);
		shareUrl = bundle.getString("shareUrl");
		shareTitle = bundle.getString("shareTitle");
		shareDescription = bundle.getString("shareDescription");
		// Defaults to true when the extra is absent.
		needAppendix = bundle.getBoolean("needAppendix", true);
		
		url = getIntent().getStringExtra("url"); 
		fromMainFlag = getIntent().getIntExtra("ismain", 0);
		Log.i("Test", "goToHttpWeb: isman"+fromMainFlag);
		showTopButton = getIntent().getBooleanExtra("is_show_top", false);
		hideTitle = getIntent().getBooleanExtra("isNoTitle", false); 
		// Flag 0 marks the first load; reloadUrl calls the same helper with 1, 2 or 3 after login
		// or registration.
		String urlString = WebViewUtils.appendParams(url, mApplication, 0);

		scrollTopButton = (ImageView) findViewById(R.id.scroll_top);
		progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);

		titleBar = (CommonTitleBar)findViewById(R.id.product_campaign_commonbar);
		titleBar.setLeftButtonStyle(CommonTitleBar.CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_TWOBUTTON);
		// The second left button (close) stays hidden until onPageFinished finds in-page history
		// to go back through.
		titleBar.hideButton(1);

		webView = (ScrollWebView) findViewById(R.id.campaign_rule);
		WebSettings settings = webView.getSettings();
		// Caching is turned off so each load fetches fresh content. JavaScript and automatic
		// window opening are enabled because the page drives native actions through links.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setGeolocationEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);

	    
		webView.loadUrl(urlString);
		
		// Jumps to the top and hides the button at once; scrolling later brings it back through
		// updateScrollTopVisibility.
		scrollTopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webView != null) {
					webView.scrollTo(0, 0);
					scrollTopButton.setVisibility(View.GONE);
				}
			}
		});
		
		webView.setOnScrollChangeListener(new ScrollWebView.ScrollListener() {

			@Override
			public void onScrolled(int l, int t, int oldl, int oldt) {
				// t is the new vertical scroll offset, which decides whether the back-to-top
				// button is shown.
				updateScrollTopVisibility(t);
			}

			@Override
			public void onReachTop(int l, int t, int oldl, int oldt) {
			}

			@Override
			public void onReachBottom(int l, int t, int oldl, int oldt) {
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Page titles replace the title bar text unless the "isNoTitle" extra was true.
				if (!hideTitle) {
					titleBar.setTitleText(title);
				}
			}
			
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// 当前进度
				if (newProgress > 0 && newProgress < 100) {
					if (progressBar.getVisibility() != View.VISIBLE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				} else {
					// 加载完毕，隐藏progressbar
					if (progressBar.getVisibility() != View.GONE) {
						progressBar.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// Asks the user about each geolocation request. The third invoke argument is
				// false, so the answer is not remembered and the next request from the origin asks
				// again. The dialog cannot be cancelled, so one of the two buttons must answer the
				// callback.
				new AlertDialog.Builder(CampaignActivity.this)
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
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// getUrlCommand fills params from the link and returns the command name. For
				// example, a copyToClipBoard command with a text parameter ends in
				// copyInviteCode(text).
				if (url.startsWith("mslcaction")) {
					Map<String, String> params = new HashMap<String, String>();
					String command = WebViewUtils.getUrlCommand(url, params);
					Log.i(LOG_TAG, "shouldOverrideUrlLoading: command-->" + command);
					if (command.equals("productsForPurchaseAmount")) {
						Intent intent = new Intent(mContext, MinAmountProductZoneActivity.class);
						intent.putExtra("amount", params.get("amount"));
						startActivity(intent);
					} else if (command.equals("requestUserRegister")) {
						requestRegister();
					} else if (command.equals("requestUserLogin")) {
						requestLogin();
					} else if (command.equals("copyToClipBoard")) {
						copyInviteCode(params.get("text"));
					} else if (command.equals("shareAppToWechat")) {
						shareAppToWechat();
					} else if(command.equals("shareToWechat")) {
						shareWebpage(params.get("url"), params.get("icon"), params.get("title"), params.get("description"),params.get("topic"));
					} else if (command.equals("showProductDetail")) {
						// The productId parameter is parsed as an integer before the local cache
						// or the server is queried.
						showProductDetail(Integer.valueOf(params.get("productId")));
					} else if (command.equals("reCustomize")) {
						finishForReCustomize();
					} else if (command.equals("managerRecommend")) {
						finishForManagerRecommend();
					} else if (command.equals("lookAround")) {
						finishForLookAround();
					} else if (command.equals("customSolution")) {
						finishForCustomSolution();
					} else if (command.equals("guessYouLike")) {
						finishForGuessYouLike();
					} else if(command.equals("shareToApp")){
						shareWebpageByType(params.get("type"),params.get("url"), params.get("icon"), params.get("title"), params.get("description"),params.get("circleTitle"));
					}else if("interestProductList".equals(command)) {
						openInterestProductList();
					}else if("closeWeb".equals(command)) {
						finish();
					}else if("proxyApply".equals(command)) {
						// Only status "0" changes state: the account user's proxy field is set to
						// "0" and stored back in the application. Other statuses are ignored.
						if("0".equals(params.get("status").trim())) {
							AccountUser user = mApplication.getAccountUser();
							user.setProxy("0");
							mApplication.setAccountUser(user);
						}
					}else {
						// Commands not matched above go to the shared UrlActionHandler. The
						// activity is set first so the handler acts on this screen.
						UrlActionHandler.getInstance().setActivity(CampaignActivity.this);
						UrlActionHandler.getInstance().handleUrl(url, mContext);
					}
				}else if (url.startsWith("tel:")) {
					// Phone links open the dialer through ACTION_VIEW instead of loading in the
					// WebView.
					Intent intent = new  Intent(Intent.ACTION_VIEW,
							Uri.parse(url)); 
					startActivity(intent);	
				}else {
					// Recording each URL here is what later lets onPageFinished and the back
					// button step back inside the page.
					view.loadUrl(url);
					urlHistory.addUrl(url);
				}
				
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Undoes the hiding done by onReceivedError, so a retry or a new link shows the
				// view again.
				webView.setVisibility(View.VISIBLE);

			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Rebinds the left button's child views after every page. With history, child 0
				// steps back and child 1 closes the activity. Without history, child 1 is hidden
				// and child 0 closes it. Each child is null-checked because the layout may not
				// contain it.
				if (urlHistory.canGoBack()) {
					titleBar.showButton(1);
					if(((RelativeLayout)titleBar.getLeftButton()).getChildAt(0)!=null){
						((RelativeLayout)titleBar.getLeftButton()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								urlHistory.goBack(webView);
							}
						});

					}
					if(((RelativeLayout)titleBar.getLeftButton()).getChildAt(1)!=null){
						((RelativeLayout)titleBar.getLeftButton()).getChildAt(1).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								if(fromMainFlag!=0){
									returnToMainActivity();
								}
								finish();
							}
						});

					}

				}else{
					titleBar.hideButton(1);
					if(((RelativeLayout)titleBar.getLeftButton()).getChildAt(0)!=null){
						((RelativeLayout)titleBar.getLeftButton()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(fromMainFlag!=0){
									returnToMainActivity();
								}
								finish();
							}
						});

					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The failed page is hidden behind a network-error toast until the next
				// onPageStarted.
				webView.setVisibility(View.INVISIBLE);
				 Toast.makeText(getApplicationContext(), "网络异常，加载失败", Toast.LENGTH_SHORT).show();
			}
		});
		
		
		
	    
	    // Both API objects are created once here and used by every share path below.
	    wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	    // Preloads the logo, scaled to at most 512 by 512, only when a logo URL was given. The
	    // container is kept so the share menu can copy its bitmap as a WeChat thumbnail.
	    if (!StringUtils.isEmpty(logoUrl)) {
	    	RequestQueue queue = Volley.newRequestQueue(this);
	    	ImageLoader imageLoader = new ImageLoader(queue, new LruBitmapCache());
	    	imageLoader.get(logoUrl, new ImageListener() {
				@Override
				public void onResponse(ImageContainer container, boolean isImmediate) {
					imageContainer = container;
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(LOG_TAG, error.toString());
				}
			}, 512, 512);
	    }
	}
	
	/**
	 * Acts only when the "is_show_top" extra was true. The button shows once the page has scrolled
	 * at least one view height. For example, with a height of 1200, t=1300 shows the button and
	 * t=500 hides it.
	 */
	public void updateScrollTopVisibility(int t) {
		if(showTopButton) {
			if(t >= webView.getHeight()) {
				if(scrollTopButton.getVisibility() != View.VISIBLE) {
					scrollTopButton.setVisibility(View.VISIBLE);
				}
			}else {
				if(scrollTopButton.getVisibility() == View.VISIBLE) {
					scrollTopButton.setVisibility(View.GONE);
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A held key's repeats are ignored. Unlike the title bar button, the back key always
		// leaves the activity and never steps back through urlHistory.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(fromMainFlag!=0){
				returnToMainActivity();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	/**
	 * Called just before finish(), so the main screen appears in place of whatever was below this
	 * activity. NEW_TASK allows the start from mContext.
	 */
	private void returnToMainActivity() {
		Intent intent =new Intent(mContext,BusinessMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		mContext.startActivity(intent);
	}
	
	private void openInterestProductList() {
		Intent intent = new Intent(mContext, InterestProdustListActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * These five methods each close the activity with their own result code (4097 through 4101)
	 * and no data intent, for the caller's onActivityResult to tell apart.
	 */
	private void finishForReCustomize() {
		setResult(4097);
		finish();		
	}

	private void finishForManagerRecommend() {
		setResult(4098);
		finish();	
	}

	private void finishForLookAround() {
		setResult(4099);
		finish();	
	}

	private void finishForCustomSolution() {
		setResult(4100);	
		finish();
	}
	
	private void finishForGuessYouLike() {
		setResult(4101);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1003 comes from requestLogin and 1004 from requestRegister, and only
		// RESULT_OK reloads. A login that reports login_after_register reloads with flag 3, a
		// plain login with 1, and a registration with 2.
		if (requestCode == 1003) {
			if (resultCode == RESULT_OK) {
				// 从登录界面返回
				if (data != null && data.getBooleanExtra("login_after_register", false)) {
					reloadUrl(3);
				} else {
					reloadUrl(1);
				}
				
			}
		} else if (requestCode == 1004) {
			// 从注册界面返回
			if (resultCode == RESULT_OK) {
				reloadUrl(2);
			}
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Bound again on every resume. The button steps back inside the page while history exists,
		// otherwise it leaves. onPageFinished may later rebind the button's child views.
		titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (urlHistory.canGoBack()) {
					urlHistory.goBack(webView);
				} else {
					if(fromMainFlag!=0){
						returnToMainActivity();
					}
					finish();
				}

			}
		});

		// 分享
		if (shareUrl == null || shareUrl.equals("") || shareUrl.equals("null")) {
			titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TEXTONLY);
		}
		else {
			titleBar.setRightIcon(R.drawable.more);
			titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ActionSheetDialog.OnSheetItemClickListener listener = new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							// Each menu click copies the cached logo bitmap and recycles the copy
							// at the end, so the cached image stays usable. The copy is null if
							// the logo has not loaded.
							final Bitmap bitmap = (imageContainer != null && imageContainer.getBitmap() != null) ? imageContainer.getBitmap().copy(Bitmap.Config.ARGB_8888, false) : null;
							switch (which) {
							// Menu indices map as follows: 0 is a WeChat chat, 1 is WeChat Moments
							// (using the description as title), 3 is Qzone, 4 is QQ and 5 is SMS.
							// Index 2 and any other value do nothing.
							case 0:
								// Sharing is tried only if the app's package is installed;
								// otherwise a toast asks the user to install it.
								if (SystemUtils.isAppInstalled(mContext, "com.tencent.mm")) {
									WXWebpageObject webpage = new WXWebpageObject();
									webpage.webpageUrl = shareUrl;
									WXMediaMessage msg = new WXMediaMessage(webpage);
									msg.title = shareTitle;
									msg.description = shareDescription;
		
								    byte[] thumbnail = bitmap != null ? BitmapUtils.bmpToByteArray(bitmap, false) : null;
									msg.thumbData = thumbnail;									
									
									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.transaction = buildTransactionId("webpage");
									req.message = msg;
									req.scene = SendMessageToWX.Req.WXSceneSession;
									wxApi.sendReq(req);
								} else {
									Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
								}
								break;
							case 1:
								if (SystemUtils.isAppInstalled(mContext, "com.tencent.mm")) {
									WXWebpageObject webpage = new WXWebpageObject();
									webpage.webpageUrl = shareUrl;
									WXMediaMessage msg = new WXMediaMessage(webpage);
									msg.title = shareDescription;
									msg.description = "";
		
								    byte[] thumbnail = bitmap != null ? BitmapUtils.bmpToByteArray(bitmap, false) : null;
									msg.thumbData = thumbnail;									
									
									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.transaction = buildTransactionId("webpage");
									req.message = msg;
									req.scene = SendMessageToWX.Req.WXSceneTimeline;
									wxApi.sendReq(req);
								} else {
									Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
								}
								break;
							case 3:
								if (SystemUtils.isAppInstalled(mContext, "com.qzone")) {
									final Bundle params = new Bundle();
									// Qzone takes a list of image URLs and QQ takes a single
									// imageUrl string. Both use the logo URL, not the downloaded
									// bitmap.
									params.putInt("req_type", 1);
									params.putString("title", shareTitle);
									params.putString("summary", shareDescription);
									params.putString("targetUrl", shareUrl);
									ArrayList<String> imgUrls = new ArrayList<String>();
									imgUrls.add(logoUrl);
									params.putStringArrayList("imageUrl", imgUrls);
									
									tencentApi.shareToQzone(CampaignActivity.this, params, new ShareListener());
								} else {
									Toast.makeText(getApplicationContext(), "请先下载QQ空间客户端", Toast.LENGTH_SHORT).show();
								}
								break;
							case 4:
								if (SystemUtils.isAppInstalled(mContext, "com.tencent.mobileqq")) {
									final Bundle params = new Bundle();
									params.putInt("req_type", 1);
									params.putString("targetUrl", shareUrl);
									params.putString("imageUrl", logoUrl);
									params.putString("title", shareTitle);
									params.putString("summary", shareDescription);
									params.putString("appName", "示例应用");
									
									tencentApi.shareToQQ(CampaignActivity.this, params, new ShareListener());
								} else {
									Toast.makeText(getApplicationContext(), "请先下载QQ客户端", Toast.LENGTH_SHORT).show();
								}
								break;
							case 5:
								// Opens the SMS app with the title, URL and description on
								// separate lines.
								Uri uri = Uri.parse("smsto:");
								Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
								sendIntent.putExtra("sms_body", shareTitle + " \n" + shareUrl + " \n" + shareDescription);
								startActivity(sendIntent);
								break;
							default:
								break;
							}
							// Recycles only the per-click copy made above.
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					};
	
					ActionSheetDialog.createActionSheet(mContext, listener , null);
				}
			});
		}		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != webView) {
			// Stops any load in progress before the WebView is released.
			webView.stopLoading();
			webView.destroy();
		}
	}
	
	/**
	 * Joins the type with the current milliseconds, so a time of 12345 gives "webpage12345". A
	 * null type gives only the milliseconds.
	 */
	private String buildTransactionId(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) :
					type + System.currentTimeMillis();
	}	
	
	/**
	 * The is_campaign extra goes to the login screen, and request code 1003 brings the result back
	 * to onActivityResult.
	 */
	public void requestLogin() {
		Intent intent = new Intent(mContext, HomeLoginActivity.class);
		intent.putExtra("is_campaign", true);
		startActivityForResult(intent, 1003);
	}
	
	/**
	 * Same pattern as requestLogin, with request code 1004.
	 */
	public void requestRegister() {
		Intent intent = new Intent(mContext, RegisterUserActivity.class);
		intent.putExtra("is_campaign", true);
		startActivityForResult(intent, 1004);
	}
	
	public void copyInviteCode(String content) {
		// Places the text on the clipboard as plain text labelled "invite code", then confirms
		// with a toast.
		ClipData clip =  ClipData.newPlainText("invite code", content);
		clipboardManager.setPrimaryClip(clip);
		Toast.makeText(mContext, "成功复制注册邀请码", Toast.LENGTH_SHORT).show();

	}
	
	/**
	 * Shows a progress dialog, fetches share info from the server into the share fields and loads
	 * the icon; only then does it show the WeChat share dialog. The progress dialog is closed on
	 * the request error, the image error and the image response.
	 */
	public void shareAppToWechat() {
		showProgressDialog();
		mHttpService.getWeixinShareInfo(null, new ApiClient.ApiCallback(){
			public void onError(String tag, VolleyError error) {
				closeProgressDialog();
			}
			
			public void onSuccess(String tag, JSONObject jsonObject) {
				JSONObject jsonData = JsonResponses.getData(jsonObject);
				
				targetUrl = jsonData.optString("url");
				iconUrl = jsonData.optString("icon");
				// Overwrites the title field, which the session and timeline paths read later.
				title = jsonData.optString("title");
                circleTitle = jsonData.optString("circleTitle");
				description = jsonData.optString("description");
				
				RequestQueue queue = mHttpService.getRequestQueue();
		    	ImageLoader imageLoader = new ImageLoader(queue, new LruBitmapCache());
		    	// The icon is loaded through the service's request queue without a size limit.
		    	imageLoader.get(iconUrl, new ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
					}

					@Override
					public void onResponse(ImageContainer container, boolean isImmediate) {
						closeProgressDialog();
						Bitmap bitmap = container.getBitmap();
						// Volley's ImageLoader can call onResponse first with isImmediate true and
						// a null bitmap, then again with the image. This check makes the dialog
						// appear only on the call that carries a bitmap.
						if (bitmap != null) {
					    	// The thumbnail is stored in a field because the dialog listener runs
					    	// after this callback returns.
					    	shareThumbnail = ImageUtils.bmpToByteArray(bitmap, true).clone();
							WechatShareDialog.show(mContext, new WechatShareDialog.OnItemClickListener(){
		
								@Override
								public void onClick(int which) {
	
									// Choice 1 shares to WeChat Moments with title. Choice 2
									// shares to a chat with circleTitle. Other values do nothing.
									if (which == 1) {
										if (SystemUtils.isAppInstalled(mContext, "com.tencent.mm")) {
											WXWebpageObject webpage = new WXWebpageObject();
											webpage.webpageUrl = targetUrl;
											WXMediaMessage msg = new WXMediaMessage(webpage);
											msg.title = title;
											msg.description = description;
						
										    byte[] thumbnail = shareThumbnail;
											msg.thumbData = thumbnail;									
											
											SendMessageToWX.Req req = new SendMessageToWX.Req();
											req.transaction = ShareUtils.buildTransaction("webpage");
											req.message = msg;
											req.scene = SendMessageToWX.Req.WXSceneTimeline;
											wxApi.sendReq(req);
										} else {
											Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
										}
									} else if (which == 2) {
										if (SystemUtils.isAppInstalled(mContext, "com.tencent.mm")) {
											WXWebpageObject webpage = new WXWebpageObject();
											webpage.webpageUrl = targetUrl;
											WXMediaMessage msg = new WXMediaMessage(webpage);
											msg.title = circleTitle;
											msg.description = description;
						
										    byte[] thumbnail = shareThumbnail;
											msg.thumbData = thumbnail;									
											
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
		    	});
			}
			
			public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
				return null;
			}
		});
	}
	
	/**
	 * Decodes each page-supplied argument into the share fields, loads the icon, then shows the
	 * WeChat share dialog. The Java platform always supports UTF-8, so the empty catch blocks are
	 * not reached.
	 */
	private void shareWebpage(String encodedTargetUrl, String encodedIconUrl,
			String encodedTitle, String encodedDescription,String encodedTimelineTitle) {

		showProgressDialog();
		try {
			this.targetUrl = URLDecoder.decode(encodedTargetUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		try {
			this.iconUrl = URLDecoder.decode(encodedIconUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		try {
			this.title = URLDecoder.decode(encodedTitle, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}

		try {
			this.description = URLDecoder.decode(encodedDescription, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		try {
			this.timelineTitle = URLDecoder.decode(encodedTimelineTitle, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		RequestQueue queue = mHttpService.getRequestQueue();
		ImageLoader imageLoader = new ImageLoader(queue, new LruBitmapCache());
		// The dialog is shown only after the icon bitmap arrives, for the same immediate-null
		// reason as in shareAppToWechat.
		imageLoader.get(iconUrl, new ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				closeProgressDialog();
			}

			@Override
			public void onResponse(ImageContainer container, boolean isImmediate) {
				closeProgressDialog();
				Bitmap bitmap = container.getBitmap();
				if (bitmap != null) {
					shareThumbnail = ImageUtils.bmpToByteArray(bitmap, true).clone();
					WechatShareDialog.OnItemClickListener listener = new WechatShareDialog.OnItemClickListener() {

						@Override
						public void onClick(int which) {

							// Choice 1 shares to Moments with the timeline title and no
							// description. Choice 2 shares to a chat with title and description.
							if (which == 1) {
								if (SystemUtils.isAppInstalled(mContext,
										"com.tencent.mm")) {
									WXWebpageObject webpage = new WXWebpageObject();
									webpage.webpageUrl = targetUrl;
									WXMediaMessage msg = new WXMediaMessage(webpage);
									msg.title = timelineTitle;

                                    byte[] thumbnail = shareThumbnail;
									msg.thumbData = thumbnail;

									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.transaction = ShareUtils
											.buildTransaction("webpage");
									req.message = msg;
									req.scene = SendMessageToWX.Req.WXSceneTimeline;
									wxApi.sendReq(req);
								} else {
									Toast.makeText(getApplicationContext(),
											"请先下载微信客户端", Toast.LENGTH_SHORT)
											.show();
								}
							} else if (which == 2) {
								if (SystemUtils.isAppInstalled(mContext,
										"com.tencent.mm")) {
									WXWebpageObject webpage = new WXWebpageObject();
									webpage.webpageUrl = targetUrl;
									WXMediaMessage msg = new WXMediaMessage(webpage);
									msg.title = title;
									msg.description = description;

									byte[] thumbnail = shareThumbnail;
									msg.thumbData = thumbnail;

                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.message = msg;
									req.transaction = ShareUtils
											.buildTransaction("webpage");
									req.scene = SendMessageToWX.Req.WXSceneSession;
									wxApi.sendReq(req);

								} else {
									Toast.makeText(getApplicationContext(),
											"请先下载微信客户端", Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					};

					WechatShareDialog.show(mContext, listener,null);
				}
			}

		});
	}


	private void showProductDetail(int productId) {
		// The product is looked up in the local store first; it is fetched from the server only if
		// missing.
		FinancesProduct product = (FinancesProduct) mController.queryProduct(ProductInterface.ProductType.FinancesProductType, productId);
		if (null == product) {
			showProgressDialog();
			Map<String, String> requestParamsMap = new HashMap<String, String>();
			requestParamsMap.put("id", String.valueOf(productId));
			
			mHttpService.getProductDetail(requestParamsMap, new ApiClient.ApiCallback() {

				@Override
				public void onSuccess(String tag, JSONObject response) {
					closeProgressDialog();
					if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
						JSONObject creditData = JsonResponses.getData(response);	
						FinancesProduct product = new FinancesProduct();
						// The product is built from the "product" object using the current city
						// id. It is saved locally only when its id is zero or more, but it is
						// opened either way.
						if (creditData.has("product")) {
							product.InitValueByJson(creditData.optJSONObject("product"), mApplication.getCityId());
							if (product.getProductId() >= 0) {
								mController.saveProduct(product);
							}
							ProductController.openProduct(mContext, product);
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
					Controller.showNetworkError(mApplication, error);
				}
			});
		} else {
			ProductController.openProduct(mContext, product);
		}
	
	}
	
	/**
	 * Rebuilds the URL from the original "url" extra with the given flag, so query parameters from
	 * the first load are replaced rather than stacked.
	 */
	private void reloadUrl(int loginedBeforeRegister) {
		FinancingApplication application = (FinancingApplication) getApplicationContext();
		String urlString = WebViewUtils.appendParams(url, application , loginedBeforeRegister);
		webView.loadUrl(urlString);
	}
	
    /**
     * Reports QQ and Qzone share results with a toast on success or error; cancelling is ignored.
     */
    private class ShareListener implements IUiListener {

		@Override
		public void onComplete(Object arg0) {
			Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError arg0) {
			Toast.makeText(getApplicationContext(), arg0.toString(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			
		}   	
    }
    /**
     * Unlike shareWebpage, each null argument leaves the matching field unchanged. The type
     * selects the target: "1" is WeChat Moments, "0" a WeChat chat, "3" Qzone and "2" QQ. The icon
     * is limited to 150 by 150.
     */
    private void shareWebpageByType(String type, String encodedTargetUrl, String encodedIconUrl,
                           String encodedTitle, String encodedDescription, String encodedTimelineTitle) {

        showProgressDialog();
        if(encodedTargetUrl != null){
            try {
                this.targetUrl = URLDecoder.decode(encodedTargetUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }
        }
        if(encodedIconUrl != null){
            try {
                this.iconUrl = URLDecoder.decode(encodedIconUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }
        }
        if(encodedTitle != null){
            try {
                this.title = URLDecoder.decode(encodedTitle, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(encodedDescription != null){
            try {
                this.description = URLDecoder.decode(encodedDescription, "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }
        }
        if(encodedTimelineTitle != null){
        try {
            this.timelineTitle = URLDecoder.decode(encodedTimelineTitle, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        }
        RequestQueue queue = mHttpService.getRequestQueue();
        ImageLoader imageLoader = new ImageLoader(queue, new LruBitmapCache());
        imageLoader.get(iconUrl, new ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
            }

            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {

                Bitmap bitmap = container.getBitmap();
                if (bitmap != null) {
                    // Kept in a field so the byte conversion below uses the delivered image.
                    shareBitmap = container.getBitmap();
                    switch (type){
                        case "1":
                            if (SystemUtils.isAppInstalled(mContext,
                                    "com.tencent.mm")) {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = targetUrl;
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = timelineTitle;
                                msg.description = description;
                                byte[] thumbnail = BitmapUtils.bmpToByteArray(shareBitmap, false);
                                msg.thumbData = thumbnail;

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransactionId("webpage");
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                wxApi.sendReq(req);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "请先下载微信客户端", Toast.LENGTH_SHORT)
                                        .show();
                            }
                            break;
                        case "0":
                            if (SystemUtils.isAppInstalled(mContext,
                                    "com.tencent.mm")) {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = targetUrl;
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = title;
                                msg.description = description;
                                byte[] thumbnail = BitmapUtils.bmpToByteArray(shareBitmap, false);
                                msg.thumbData = thumbnail;

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransactionId("webpage");
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                wxApi.sendReq(req);

                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "请先下载微信客户端", Toast.LENGTH_SHORT)
                                        .show();
                            }
                            break;
                        case "3":
                            if (SystemUtils.isAppInstalled(mContext, "com.qzone")) {
                                final Bundle params = new Bundle();
                                params.putInt("req_type", 1);
                                params.putString("title", timelineTitle);
                                params.putString("summary", description);
                                params.putString("targetUrl", targetUrl);
                                ArrayList<String> imgUrls = new ArrayList<String>();
                                imgUrls.add(iconUrl);
                                params.putStringArrayList("imageUrl", imgUrls);

                                tencentApi.shareToQzone(CampaignActivity.this, params, new ShareListener());
                            } else {
                                Toast.makeText(getApplicationContext(), "请先下载QQ空间客户端", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "2":

                            if (SystemUtils.isAppInstalled(mContext, "com.tencent.mobileqq")) {
                                final Bundle params = new Bundle();
                                params.putInt("req_type", 1);
                                params.putString("targetUrl", targetUrl);
                                params.putString("imageUrl", iconUrl);
                                params.putString("title", title);
                                params.putString("summary", description);
                                params.putString("appName", "示例应用");

                                tencentApi.shareToQQ(CampaignActivity.this, params, new ShareListener());
                            } else {
                                Toast.makeText(getApplicationContext(), "请先下载QQ客户端", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            break;
                    }
                    // The dialog closes only when a bitmap arrives, or on error, so an immediate
                    // null-bitmap response keeps it open until the image loads.
                    closeProgressDialog();
                }

            }

        },150,150);
    }
}
