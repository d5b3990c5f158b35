/*
 * Shows a reward page in a WebView and lets the user share it to WeChat. onCreate parses the
 * 'reward' intent extra as JSON into rewardData, loads its url with the amount as a query
 * parameter, and registers the WeChat API. The title bar's right button opens WechatShareDialog,
 * which calls back onClick with the chosen item. Items 1 and 2 build the same web-page message
 * from rewardData and differ only in the target scene. isAppInstalled, buildTransaction and
 * compressBitmap support that message building.
 */
package com.zenvolix.financing.client.business.product.campaign;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.soldalix.android.androidcommon.widget.WechatShareDialog;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardActivity extends BaseFragmentActivity implements WechatShareDialog.OnItemClickListener {

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    private WebView rewardWebView;

    /**
     * Parsed once in onCreate and read again on each share, so onClick depends on it being set.
     */
    JSONObject rewardData = null;
    String rewardJsonStr;
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_campaign);

        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.product_campaign_commonbar);
        titleBar.setTitleText("红包");
        // The left button only closes the activity.
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightIcon(R.drawable.more);

        titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is both the dialog's host and its item listener, so the user's
                // choice arrives in onClick(int).
                WechatShareDialog.show(RewardActivity.this, RewardActivity.this, null);
            }
        });


        rewardJsonStr = getIntent().getStringExtra("reward");

        Log.d("rewardJsonStr", rewardJsonStr);

        // A JSONException is ignored, which leaves rewardData null.
        try {
            rewardData = new JSONObject(rewardJsonStr);
        } catch (JSONException e) {

        }

        rewardWebView = (WebView) findViewById(R.id.campaign_rule);
        rewardWebView.getSettings().setJavaScriptEnabled(true);


        // The page URL is url plus '?amount=' and the amount, so an amount of 8.88 gives
        // url?amount=8.88. optString returns a default instead of throwing when a key is missing.
        Log.d("reward", rewardData.optString("url") + String.format("?amount=%s", rewardData.optString("amount")));
        rewardWebView.loadUrl(rewardData.optString("url") + String.format("?amount=%s", rewardData.optString("amount")));

        // The same app id string goes to createWXAPI and to registerApp, and the requests built in
        // onClick are sent through this wxApi.
        wxApi = WXAPIFactory.createWXAPI(RewardActivity.this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }


    @Override
    public void onClick(int which) {

        // which is the dialog item: 1 shares to the WeChat timeline scene, 2 to a chat session,
        // and any other value does nothing. Both branches first check that the WeChat package is
        // installed and otherwise show a toast.
        if (which == 1) {
            if (isAppInstalled(this, "com.tencent.mm")) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = rewardData.optString("shareURL") + "?amount=" + rewardData.optString("amount");
                WXMediaMessage msg = new WXMediaMessage(webpage);
                // The share text takes bonusLowerBound and bonusUpperBound from the nested
                // campaign object and the amount from rewardData. For example, bounds 1 and 100
                // with an amount of 8.88 fill the three %s in that order.
                JSONObject campaign = rewardData.optJSONObject("campaign");

                msg.title = String.format("示例财富派送红包，我已获得%s元，你也赶快参加吧！", rewardData.optString("amount"));
                msg.description = String.format("示例财富派送红包，最低%s元，最高%s元，我已获得%s元，你还不赶快行动起来！",
                        campaign.optString("bonusLowerBound"), campaign.optString("bonusUpperBound"), rewardData.optString("amount"));
                // The share icon is decoded from resources and compressed to JPEG bytes for the
                // thumbnail. compressBitmap recycles it because it is not used again.
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
                byte[] thumbData = compressBitmap(thumb, true);
                msg.thumbData = thumbData;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction is 'webpage' followed by the current time in milliseconds, which
                // tags this request.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(req);

            } else {
                Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
            }
        } else if (which == 2) {
            if (isAppInstalled(this, "com.tencent.mm")) {
                // 初始化一个WXWebpageObject对象
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = rewardData.optString("shareURL") + "?amount=" + rewardData.optString("amount");
                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage(webpage);
                JSONObject campaign = rewardData.optJSONObject("campaign");
                msg.title = String.format("示例财富派送红包，我已获得%s元，你也赶快参加吧！", rewardData.optString("amount"));
                msg.description = String.format("示例财富派送红包，最低%s元，最高%s元，我已获得%s元，你还不赶快行动起来！",
                        campaign.optString("bonusLowerBound"), campaign.optString("bonusUpperBound"), rewardData.optString("amount"));
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
                byte[] thumbData = compressBitmap(thumb, true);
                msg.thumbData = thumbData;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.transaction = buildTransaction("webpage");
                req.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);

            } else {
                Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 判断手机是否安装某个软件
     */
    private boolean isAppInstalled(Context context, String packageName) {
        // Collects the names of all installed packages (flags 0) into a list and checks whether
        // packageName is in it; a null package list gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);
    }


    public String buildTransaction(final String type) {
        // Appends the current millisecond clock to type, or returns only the clock digits when
        // type is null, so calls in different milliseconds give different strings.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Writes the bitmap as JPEG at quality 80 into memory and returns the bytes. With isRecycled
     * true the bitmap is recycled after compression, so the caller must not use it afterwards. The
     * bytes are copied out before the stream is closed.
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean isRecycled) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        if (isRecycled) {
            bitmap.recycle();
        }
        byte[] result = os.toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
