/*
 * Shows a campaign web page in a WebView and lets the user share a link to it to WeChat Moments.
 * onCreate reads the page URL, share URL, share id and product from the intent extras, loads the
 * page, and registers with the WeChat API. The title bar's right button opens a share dialog,
 * which calls back into onClick with the chosen item. For item 1, onClick builds a webpage message
 * whose title comes from the product's campaign JSON, attaches a compressed thumbnail and sends it
 * to the timeline scene.
 */
package com.zenvolix.financing.client.business.product.campaign;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.soldalix.android.androidcommon.widget.WechatShareDialog;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.client.R;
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

public class RuleActivity extends BaseFragmentActivity implements WechatShareDialog.OnItemClickListener {

    CommonTitleBar titleBar;
    private WebView webView;
    private IWXAPI wxApi;
    /**
     * Both share fields are replaced in onCreate by intent extras, so they hold null when the
     * extra is absent.
     */
    String shareUrl = new String();
    String shareId = new String();
    /**
     * onClick calls a method on this, so the intent must carry a "product" extra whenever sharing
     * can be triggered.
     */
    private ProductInterface product;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_activity);

        titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightIcon(R.drawable.ic_detail_share_btn);
        titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is passed as the listener, so the dialog's selection arrives in
                // onClick(int) below.
                WechatShareDialog.show(RuleActivity.this, RuleActivity.this, null);
            }
        });

        String campaignUrl = getIntent().getStringExtra("url");
        shareUrl = getIntent().getStringExtra("shareurl");
        shareId = getIntent().getStringExtra("shareid");
        product= (ProductInterface) getIntent().getSerializableExtra("product");

        webView = (WebView)findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load of the campaign page fetch from the network instead of the
        // WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(campaignUrl);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Whatever title the loaded page reports replaces the title bar text.
                titleBar.setTitleText(title);
            }
        });

        // The API handle has to be created and the app registered before sendReq in onClick can
        // reach WeChat.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onClick(int item) {
        // Only item 1 is handled; any other index is ignored.
        if (item == 1) {
            if (isAppInstalled(this, "com.tencent.mm")) {
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = shareUrl;
                WXMediaMessage media = new WXMediaMessage(webpageObject);
                // Only finances products get a title; for other product types media.title stays
                // unset and the message is sent without one.
                if (product.GetProductType().equals(ProductInterface.ProductType.FinancesProductType)) {
                    try {
                        // The campaign string is parsed as JSON; optString gives an empty string
                        // when "bonusUpperBound" is missing, and a parse failure leaves the title
                        // unset but the share still goes ahead.
                        JSONObject campaignObj = new JSONObject(((FinancesProduct) product).getCampaign());
                        String bonus = campaignObj.optString("bonusUpperBound");
                        media.title = getString(R.string.share_xianjin_campaign_content, bonus);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_icon);
                // Passing true recycles thumb inside compressBitmap once the JPEG bytes have been
                // produced.
                media.thumbData = compressBitmap(thumb, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction string joins a fixed prefix with shareId to identify this
                // request.
                req.transaction = "xianjinghongbao:" + shareId;
                req.message = media;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;  // 朋友圈
                wxApi.sendReq(req);
                thumb.recycle();
            } else {
                Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 判断指定包名的应用是否已安装
     */
    private boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * Encodes the bitmap as JPEG at quality 80 into memory; when isRecycle is true the bitmap is
     * recycled, so the caller must not draw or reuse it afterwards.
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean isRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        if (isRecycle) {
            bitmap.recycle();
        }
        // The bytes are copied out before close; closing a ByteArrayOutputStream has no effect on
        // its contents.
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
