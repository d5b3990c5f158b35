/*
 * Shows a financial product's share image and lets the user share it to WeChat or save it to
 * external storage. initData builds the product's share link and then either reuses the
 * share-image JSON cached in the application or fetches it through fetchShareImageData.
 * applyShareData reads the background URL, sizes and QR placement from that JSON, loads the
 * background with Volley and draws a QR code of shareUrl onto it. It then shows the result in
 * shareIcon and caches the JSON and the current time. A tap on the share area closes the screen,
 * and a long press opens the share popup. Every share action needs shareBitmap, which stays null
 * until the composed image exists.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zenvolix.financing.client.utils.BitmapUtils;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.R;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.image.LruBitmapCache;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.myzxing.QrCodeEncoder;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * 功    能：理财产品分享图标
 */
public class ProductSharIconActivity extends BaseFragmentActivity {

    /**
     * Displays the composed shareBitmap once the background has loaded.
     */
    ImageView shareIcon;

    private RelativeLayout shareArea;

    private FinancesProduct product;

    private View rootView;

    /**
     * A new popup is built on every long press, so dismissSharePopup acts only on the most recent
     * one.
     */
    private PopupWindow sharePopup;

    /**
     * Background image URL, read from the "bgImage" key of the share JSON.
     */
    private String bgImageUrl;
    /**
     * Width and height from "bgImageSize", passed to Volley as the maximum size to decode the
     * background at.
     */
    private int[] bgImageSize;
    /**
     * From "qrcodeRect": index 0 and 1 are the QR code's x and y offset on the background, and
     * index 2 is its side length. applyShareData only checks that a fourth value exists.
     */
    int[] qrcodeRect;
    /**
     * Background with the QR code merged in. It is null until the image loads, and every share
     * action only closes the popup while it is null.
     */
    Bitmap shareBitmap;
    /**
     * Starts as the product share page link and is then replaced by the response's "shareURL". The
     * QR code encodes whatever value it holds at compose time.
     */
    String shareUrl;
    String title;
    IWXAPI wxApi;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Kept as a field because the share popup is anchored to it.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_product_share_icon, null);
        setContentView(rootView);
        // Views must exist before initData, because the cached path can reach applyShareData, and
        // later shareIcon, during initData.
        initViews();
        initData();
    }

    private void initViews() {
        shareIcon = (ImageView) findViewById(R.id.image_share_icon);

        shareArea = (RelativeLayout) findViewById(R.id.rl_share_icon);
        shareArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductSharIconActivity.this.finish();
            }
        });
        // Returning true consumes the long press, so the tap listener does not also fire and
        // finish the activity.
        shareArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSharePopup();
                return true;
            }
        });
    }

    final void showSharePopup() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.share_popup_wnd, null);
        // Full-screen and focusable. The empty background drawable and outside-touchable flag let
        // outside touches and the back key dismiss it.
        sharePopup = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);

        sharePopup.setContentView(contentView);
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        contentView.findViewById(R.id.share_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSharePopup();
            }
        });

        //分享图片到微信朋友圈
        contentView.findViewById(R.id.share_popup_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareBitmap == null) {
                    dismissSharePopup();
                    return;
                }
                // The WeChat package is checked first. Without it, a toast is shown and no request
                // is sent.
                if (SystemUtils.isAppInstalled(mContext, "com.tencent.mm")) {
                    WXImageObject imgObj = new WXImageObject(shareBitmap);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;
                    msg.title = title;
                    msg.description = title;
                    // The thumbnail is a separate 120x120 copy that is recycled after conversion,
                    // so shareBitmap stays usable for later shares.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 120, 120, true);
                    msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);
                    thumbBmp.recycle();

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Gives an id such as "image" followed by the current milliseconds.
                    req.transaction = buildTransactionId("image");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;//SendMessageToWX.Req.WXSceneSession ,发送到聊天界面；WXSceneTimeline ,发送到朋友圈；WXSceneFavorite ,添加到微信收藏
                    wxApi.sendReq(req);
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
                }
                // The popup closes whether or not a request was sent.
                dismissSharePopup();
            }
        });

        //分享图片到微信聊天
        contentView.findViewById(R.id.share_popup_pyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareBitmap == null) {
                    dismissSharePopup();
                    return;
                }
                if (SystemUtils.isAppInstalled(mContext, "com.tencent.mm")) {
                    WXImageObject imgObj = new WXImageObject(shareBitmap);
                    // Same flow as the handler above, but with a 200x200 thumbnail, an empty
                    // description and the chat scene.
                    WXMediaMessage msg = new WXMediaMessage(imgObj);
                    msg.title = title;
                    msg.description = "";
                    Bitmap bmp = Bitmap.createScaledBitmap(shareBitmap, 200, 200, true);
                    msg.thumbData = BitmapUtils.bmpToByteArray(bmp, true);
                    bmp.recycle();

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransactionId("image");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;//SendMessageToWX.Req.WXSceneSession ,发送到聊天界面；WXSceneTimeline ,发送到朋友圈；WXSceneFavorite ,添加到微信收藏
                    wxApi.sendReq(req);
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
                }
                dismissSharePopup();
            }
        });

        contentView.findViewById(R.id.share_popup_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareBitmap != null) {
                    // Saves into a "financeapp" folder at the external storage root. mkdir creates
                    // only that one level.
                    File file = new File(android.os.Environment.getExternalStorageDirectory(), "financeapp");
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    // The name has second resolution, and colons are avoided by the pattern. Two
                    // saves in the same second reuse the same file and overwrite it.
                    String bitName = DateTime.now().toString("yyyy-MM-dd HH-mm-ss") + ".png";
                    File fileBit = new File(file, bitName);
                    String imgPath = file + "/" + bitName;
                    //create the file if it doesn't already exist
                    if (!fileBit.exists()) {
                        try {
                            fileBit.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        FileOutputStream fos = new FileOutputStream(fileBit);
                        // Quality 100 is the encoder's maximum. The stream is closed only when
                        // compress returns normally.
                        shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        // The toast appears only after a successful write. On an exception the
                        // stack trace is printed, and the scan broadcast below is still sent.
                        Toast.makeText(getApplicationContext(), "图片已保存到路径" + imgPath, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Asks the media scanner to index the file so gallery apps can see it.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imgPath)));
                }

                dismissSharePopup();
            }
        });

        contentView.findViewById(R.id.share_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSharePopup();
            }
        });
    }

    private String buildTransactionId(String type) {
        // With a null type, the id is just the current milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    final void dismissSharePopup() {
        // Calling this before any popup has been shown does nothing.
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
    }

    private void initData() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Falls back to the application's current product. One of the two must be non-null,
        // because getProductId is called without a check.
        product = (FinancesProduct) getIntent().getSerializableExtra("product");
        if (product == null) {
            product = (FinancesProduct) mApplication.getCurrentProduct();
        }
        shareUrl = FinancingUrl.shareProductByIdPageUrl + product.getProductId();
        // Appends the account's user id only for logged-in users, giving base + productId +
        // "&userId=" + userId.
        if (mApplication.isLoggedIn()) {
            shareUrl += "&userId=" + mApplication.getAccountUser().getUserId();
        }

        // The server is asked again when the cached data is expired, empty, or fails to parse or
        // apply. Otherwise the cached JSON is reused.
        if (mApplication.isShareImageExpired()) {
            fetchShareImageData();

            Log.i("Test","initDate: 1");
        } else {
            String strData = mApplication.getShareImageData();

            if (strData != null && !strData.isEmpty()) {
                try {
                    Log.i("Test","initDate:2");
                    // A NumberFormatException from parseIntArray on bad cached data also lands in
                    // this catch and triggers a fetch.
                    applyShareData(new JSONObject(strData));
                } catch (Exception e) {
                    e.printStackTrace();

                    fetchShareImageData();
                    Log.i("Test","initDate:3");
                }
            } else {
                Log.i("Test","initDate: 4");
                fetchShareImageData();

            }
        }
    }


    /**
     * 加载二维码背景图
     */
    private void fetchShareImageData() {
        // The dialog is closed by applyShareData or by the error callbacks below.
        showProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        mHttpService.getShareProduct(params, "get_product_share_image", new ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                Log.i("Test","onRequestSuccess: response-->"+response);
                if (response != null) {
                    // Only NumberFormatException, from parseIntArray, is caught here. Other
                    // exceptions propagate out of the callback.
                    try {
                        applyShareData(response);
                    } catch (NumberFormatException e) {
                        ToastUtil.showToast(mContext, "请求数据失败", Toast.LENGTH_SHORT);
                        closeProgressDialog();
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo params) {
                closeProgressDialog();
                ToastUtil.showToast(mContext, params.getMessage(), Toast.LENGTH_SHORT);
                // No arguments are supplied for the error message.
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                mController.showNetworkError(mContext, error);
                closeProgressDialog();
            }
        });
    }

    private void applyShareData(final JSONObject response) {
        // Missing keys give empty strings. An empty size or rect string makes parseIntArray throw
        // NumberFormatException to the caller.
        bgImageUrl = response.optString("bgImage");
        shareUrl = response.optString("shareURL");
        title = response.optString("title");
        String sizeStr = response.optString("bgImageSize");
        String rectStr = response.optString("qrcodeRect");
        bgImageSize = parseIntArray(sizeStr);
        qrcodeRect = parseIntArray(rectStr);

        // Example: bgImageSize "750,1334" and qrcodeRect "300,900,160,160" give a background
        // decoded within 750x1334 and a 160px QR code at (300, 900).
        if (bgImageSize.length >= 2 && qrcodeRect.length >= 4) {
            // Each call builds its own request queue and memory cache, so nothing is shared
            // between calls.
            RequestQueue fullRequestQueue = Volley.newRequestQueue(mContext);
            ImageLoader fullImageLoader = new ImageLoader(fullRequestQueue, new LruBitmapCache());
            fullImageLoader.get(bgImageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                    Bitmap fullImage = container.getBitmap();
                    // Volley can answer immediately with no bitmap before the real load completes.
                    // The null check skips composing in that case.
                    if (fullImage != null) {
                        shareBitmap = composeShareImage(fullImage, shareUrl, qrcodeRect[2], qrcodeRect[0], qrcodeRect[1]);
                        shareIcon.setImageBitmap(shareBitmap);
                        // The JSON and its time are cached only after a successful compose, so
                        // later starts reuse data that is known to work.
                        mApplication.saveShareImageData(response.toString());
                        mApplication.saveShareImageTime(System.currentTimeMillis());
                    }
                    closeProgressDialog();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showToast(mContext, "请求数据失败", Toast.LENGTH_SHORT);
                    closeProgressDialog();
                }
            }, bgImageSize[0], bgImageSize[1]);
        } else {
            ToastUtil.showToast(mContext, "请求数据失败", Toast.LENGTH_SHORT);
            closeProgressDialog();
        }
    }

    private int[] parseIntArray(String sizeStr) {
        // Splits on commas and parses each piece, so "750,1334" gives {750, 1334}. Spaces or empty
        // pieces throw NumberFormatException, and "," splits to nothing, giving an empty array.
        String[] sizes = sizeStr.split(",");
        int[] intArr = new int[sizes.length];
        if (sizes.length != 0) {
            for (int i = 0; i < sizes.length; i++) {
                intArr[i] = Integer.parseInt(sizes[i]);
            }
        }
        return intArr;
    }

    final Bitmap composeShareImage(Bitmap bgBitmap, String qrcodeStr, int qrcodeWidthAndHeight, int offsetX,
                             int offsetY) {
        //获取二维码
        Bitmap qrcodeBitmap = createQrBitmap(shareUrl, qrcodeWidthAndHeight);
        return composeBitmaps(bgBitmap, qrcodeBitmap, offsetX, offsetY);
    }

    private Bitmap createQrBitmap(String content, int qrcodeSize) {
        QrCodeEncoder qrCodeUtil = new QrCodeEncoder();
        // Encoded at 200x200, scaled to qrcodeSize on each side, then overlaid with the share_icon
        // logo.
        Bitmap tempBitmap = qrCodeUtil.encodeAsBitmap(content, 200, 200);
        tempBitmap = qrCodeUtil.scaleBitmap(tempBitmap, qrcodeSize, qrcodeSize);
        Bitmap iconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_icon);
        return qrCodeUtil.addLogo(tempBitmap, iconBitmap);
    }

    private Bitmap composeBitmaps(Bitmap bgBitmap, Bitmap qrcodeBitmap, int offsetX, int offsetY) {
        QrCodeEncoder qrCodeComposer = new QrCodeEncoder();
        // Merges the QR code onto the background at the given offset.
        return qrCodeComposer.mergeBitmaps(bgBitmap, qrcodeBitmap, offsetX, offsetY);
    }

}
