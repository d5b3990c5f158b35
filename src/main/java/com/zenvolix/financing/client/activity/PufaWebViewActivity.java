/*
 * Hosts a web page in a WebView and turns links that start with "mslcaction" into native actions.
 * setupViews reads the intent extras, configures the WebView and loads the page. It installs a
 * WebViewClient that routes links and a ChromeClient that drives the title, progress bar,
 * geolocation prompt and file picker. URLs the page navigates to are recorded in a WebViewUrlUtils
 * history, which onPageFinished checks to decide whether the title bar offers in-page back as well
 * as close. Page commands go to handleCommand, which fetches the account over HTTP first and
 * dispatches the command only from the response callback.
 */
package com.zenvolix.financing.client.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.ui.ScrollWebView;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.utils.WebViewUrlUtils;
import com.zenvolix.financing.client.utils.WebViewUtils;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.network.ApiClient.ApiCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PufaWebViewActivity extends BaseFragmentActivity {

    private final static String TAG = PufaWebViewActivity.class.getSimpleName();

    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, held until the chooser returns and set to null once
     * answered so it cannot be answered twice.
     */
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Request code that ties the image chooser's result back to onActivityResult; it is kept apart
     * from request code 1000, which closes this screen instead.
     */
    public final int fileChooserRequestCode = 1001;

    private ProgressBar progressBar;
    private ScrollWebView webView;
    private CommonTitleBar titleBar;

    private String url = "";
    /**
     * When true, page titles are not copied into the title bar.
     */
    private boolean noTitle;
    private boolean needAppendix = false;
    /**
     * When true, leaving through the back key or a close button reports RESULT_OK to the calling
     * activity.
     */
    private boolean isResult = false;
    /**
     * When true, a successful account check in handleCommand returns to MyAccountActivity instead
     * of running the page's command.
     */
    private boolean bindingSaveCard;

    /**
     * History of URLs loaded through shouldOverrideUrlLoading; the first page loaded in setupViews
     * is not added to it.
     */
    private WebViewUrlUtils urlUtils;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pufa);
        setupViews();
    }

    private void setupViews() {

        url = getIntent().getStringExtra("url");
        noTitle = getIntent().getBooleanExtra("isNoTitle", false);
        needAppendix = getIntent().getBooleanExtra("needAppendix", false);
        isResult = getIntent().getBooleanExtra("is_result", false);
        bindingSaveCard = getIntent().getBooleanExtra("isBindingSaveCard",
                false);

        urlUtils = new WebViewUrlUtils();

        progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);
        titleBar = (CommonTitleBar) findViewById(R.id.product_campaign_commonbar);
        // The left area starts in two-button style, but the button at index 1 stays hidden until
        // onPageFinished finds history to go back to.
        titleBar.hideRightButton();
        titleBar.setLeftButtonStyle(CommonTitleBar.CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_TWOBUTTON);
        titleBar.hideButton(1);
        webView = (ScrollWebView) findViewById(R.id.campaign_rule);

        // LOAD_NO_CACHE makes every page come from the network rather than the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setGeolocationEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setUseWideViewPort(true);

        // With needAppendix, the URL is first rewritten by WebViewUtils.appendParams; either way
        // this first load bypasses urlUtils.
        if (needAppendix) {
            String appendedUrl = WebViewUtils.appendParams(url, mApplication, 0);
            webView.loadUrl(appendedUrl);
        } else {
            webView.loadUrl(url);
        }

        webView.setWebChromeClient(new ChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                if ("release".equals("develop")) {
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("mslcaction")) {
                    Log.i("============>" + "Web页面回调", url);

                    HashMap<String, String> params = new HashMap<String, String>();
                    // getUrlCommand returns the command name and fills params from the URL; both
                    // go to handleCommand, which needs a logged-in user.
                    String cmd = WebViewUtils.getUrlCommand(url, params);
                    handleCommand(cmd, (Map) params);

                } else {
                    Log.i("============>" + "Web页面回调tel", url);
                    // tel: links are sent to the system through ACTION_VIEW so a dialer opens
                    // instead of the WebView trying to load them.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        view.loadUrl(url);
                        urlUtils.addUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Shows the WebView again after onReceivedError hid it, so a later load becomes
                // visible.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // With history, child 0 of the left button goes back inside the page and child 1
                // closes the screen; without history, child 1 is hidden and child 0 closes. The
                // listeners are set again after every page so they follow the current history.
                if (urlUtils.canGoBack()) {
                    titleBar.showButton(1);
                    if (((RelativeLayout) titleBar.getLeftButton()).getChildAt(0) != null) {
                        ((RelativeLayout) titleBar.getLeftButton()).getChildAt(0).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        urlUtils.goBack(webView);
                                    }
                                });
                    }
                    if (((RelativeLayout) titleBar.getLeftButton()).getChildAt(1) != null) {
                        ((RelativeLayout) titleBar.getLeftButton()).getChildAt(1).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (isResult) {
                                            setResult(Activity.RESULT_OK);
                                        }
                                        finish();
                                    }
                                });
                    }
                } else {
                    titleBar.hideButton(1);
                    if (((RelativeLayout) titleBar.getLeftButton()).getChildAt(0) != null) {
                        ((RelativeLayout) titleBar.getLeftButton()).getChildAt(0).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (isResult) {
                                            setResult(Activity.RESULT_OK);
                                        }
                                        finish();
                                    }
                                });
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the failed page until the next onPageStarted makes the WebView visible
                // again.
                webView.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), "网络异常，加载失败",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Feeds page events back into the activity: title text, loading progress, geolocation requests
     * and file selection.
     */
    class ChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Stored for onActivityResult and handleFileChooserResult, which answer it and then
            // clear it.
            uploadMessageArray = filePathCallback;
            PufaWebViewActivity.this.openFileChooser();
            // Returning true tells the WebView that this app will answer filePathCallback.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!noTitle) {
                titleBar.setTitleText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // Only values strictly between 0 and 100 show the bar. For example, 40 shows it at 40,
            // while 100 on completion and 0 both hide it.
            if (progress > 0 && progress < 100) {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
            } else {
                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Each button and a cancel answer the origin with allow or deny and retain set to
            // false, so the choice is not remembered and the page is asked again next time.
            final String requestOrigin = origin;
            final GeolocationPermissions.Callback permissionCallback = callback;
            new AlertDialog.Builder(PufaWebViewActivity.this)
                    .setMessage(requestOrigin + " 请求获取您的位置信息")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionCallback.invoke(requestOrigin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionCallback.invoke(requestOrigin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            permissionCallback.invoke(requestOrigin, false, false);
                        }
                    })
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // A repeat count of 0 handles a held key once. Back always leaves the screen rather than
        // walking the web history, which is reachable only through the title bar button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isResult) {
                setResult(Activity.RESULT_OK);
            }
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK is handled, and the image chooser is always handled so its callback is answered.
        if (RESULT_OK == resultCode || requestCode == this.fileChooserRequestCode) {
            // A result for request code 1000 closes this screen and passes RESULT_OK on to its
            // caller.
            if (requestCode == 1000) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (requestCode == this.fileChooserRequestCode) {
                // Nothing is waiting on a file, so there is nothing to answer.
                if (null == uploadMessage && null == uploadMessageArray) {
                    return;
                }
                // A cancelled chooser or a missing intent yields null, so the pending callback is
                // still answered and the page's file input can be used again.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

                // The array callback from onShowFileChooser takes precedence over the single-Uri
                // callback.
                if (null != uploadMessageArray) {
                    handleFileChooserResult(requestCode, resultCode, intent);
                } else if (uploadMessage != null) {

                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode,
                                         Intent intent) {
        if ((requestCode == this.fileChooserRequestCode)
                && (uploadMessageArray != null)) {

            // Stays null unless the chooser returned RESULT_OK with data; null tells the WebView
            // that no file was chosen.
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {

                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();

                    if (clipData != null) {
                        // A multi-selection returns its items in ClipData, one Uri per item.
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            uploadMessageArray.onReceiveValue(results);
            // Cleared so a later result cannot reach a callback that has already been answered.
            uploadMessageArray = null;
        }
    }

    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);

        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        startActivityForResult(Intent.createChooser(i, "Image Chooser"),
                this.fileChooserRequestCode);

    }

    /**
     * Copies amount, productId and managerId from the page into PufaBuyProductActivity's extras
     * and then finishes, so back from the purchase screen skips this page.
     */
    private void openBuyProduct(Map params) {


        Intent intent = new Intent(mContext, PufaBuyProductActivity.class);

        String amount = (String) params.get("amount");
        String id = (String) params.get("productId");

        try {

            // A missing or non-integer amount makes parseInt throw; the exception is caught, the
            // intent goes without "amount", and the purchase screen still opens. For example,
            // "500" becomes 500, but "5.5" is left out.
            int buyAmount = Integer.parseInt(amount);
            intent.putExtra("amount", buyAmount);


        } catch (Exception e) {
            e.printStackTrace();
        }

        String userId = (String) params.get("managerId");
        // Null or empty ids are left off the intent rather than passed as blanks.
        if (null != userId && !userId.isEmpty()) {
            intent.putExtra("user_id", userId);
        }
        if (null != id && !id.isEmpty()) {
            intent.putExtra("product_id", id);
        }

        startActivity(intent);
        finish();
    }

    /**
     * Opens AppIntmentDatilActivity for the page's orderNo with buy_product set true; unlike
     * openBuyProduct, this screen stays open beneath it.
     */
    private void openOrderDetail(Map params) {


        Intent intent = new Intent(mContext, AppIntmentDatilActivity.class);

        String orderNo = (String) params.get("orderNo");

        intent.putExtra("orderNo", orderNo);
        intent.putExtra("buy_product", true);

        startActivity(intent);
    }


    /**
     * Commands from a logged-out session are dropped silently. Otherwise the command waits for the
     * account request and runs only if the response succeeds with data status 0 and a nonzero
     * account id; on an error or a failed response it never runs.
     */
    public synchronized void handleCommand(final String command, Map params) {

        if (!mApplication.isLoggedIn()) {
            return;
        }

        showProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("bankId", String.valueOf(7));
        // The request is asynchronous, so command and params are captured here and used later
        // inside onSuccess.
        mHttpService.getAccount(map, "get_account", new ApiCallback() {

                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        closeProgressDialog();
                        if (JsonResponses.isSuccess(response)) {
                            if (JsonResponses.getData(response) != null
                                    && !JsonResponses.getData(response).equals("")
                                    && JsonResponses.getData(response).optInt("status") == 0) {
                                AccountInfo accountInfo = new AccountInfo();
                                accountInfo.initByJson(JsonResponses.getData(response).optJSONObject("accountInfo"));

                                // An account id of 0 stops here without storing the account or
                                // running the command; otherwise the account is saved on
                                // mApplication before any branch below.
                                if (accountInfo.getAccountId() != 0) {
                                    mApplication.setAccountInfo(accountInfo);

                                    // 如果没有绑定的储蓄卡
                                    if (accountInfo.getBindedCardType() == 1) {
                                        // The page command is not run in this case; the user is
                                        // sent to CmbcOpenAccountTwoActivity with
                                        // isBindingSaveCard set, and this screen stays open.
                                        Toast.makeText(PufaWebViewActivity.this, "请绑定储蓄卡", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(mContext, CmbcOpenAccountTwoActivity.class);
                                        intent.putExtra("isBindingSaveCard", true);
                                        startActivity(intent);
                                    } else if (bindingSaveCard) {

                                        // 客户端已经维护账户信息，现在页面回调信息，重置账户信息后回到我的账户页面
                                        Intent intent = new Intent(mContext, MyAccountActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // Three commands close the screen with RESULT_OK; a
                                        // command name that matches none of these branches does
                                        // nothing beyond the account refresh above.
                                        if (command.equals("openAccountBuyProduct")) {
                                            openBuyProduct(params);
                                        } else if (command.equals("buyProductResult")) {

                                            openOrderDetail(params);
                                        } else if (command.equals("ActivityResultOk")) {

                                            setResult(RESULT_OK);
                                            finish();
                                        } else if ("closeWeb".equals(command)) {
                                            setResult(RESULT_OK);
                                            finish();
                                        } else if (command.equals("ransomResult")) {

                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }
                                }

                            }
                        }

                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                        // Closes the dialog opened in handleCommand and supplies no arguments for
                        // the error message.
                        closeProgressDialog();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        closeProgressDialog();
                        // Closes the dialog and shows the Volley error message; the command is not
                        // run.
                        ToastUtil.showToast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
                    }

                });
    }


}
