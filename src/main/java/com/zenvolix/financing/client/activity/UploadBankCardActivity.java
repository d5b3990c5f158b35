/*
 * Lets the user confirm the bank card bound under an intent-supplied bankId, photograph it and
 * send the picture for review. On creation the screen fetches the card's bank name and number.
 * Tapping the card image opens a camera screen, and the image file that screen returns is decoded
 * into cardBitmap. Pressing OK uploads that photo as Base64 with cardNo and, on success, submits a
 * review request whose status and account details open CmbcResultActivity. When that page returns
 * RESULT_OK, this screen passes RESULT_OK to its own caller and finishes. cardBitmap is released
 * on new intents and on destroy.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.zenvolix.financing.client.utils.BitmapUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定银行卡 信息确认
 */
public class UploadBankCardActivity extends BaseFragmentActivity implements
        OnClickListener {

    @Bind(R.id.common_title)
    CommonTitleBar mTitleBar;

    @Bind(R.id.bank_name)
    TextView mBankName;

    @Bind(R.id.bank_card_no)
    TextView mBankCardNo;

    @Bind(R.id.bank_card)
    ImageView mBankCard;

    @Bind(R.id.ok_button)
    Button mOkButton;

    // 绑定银行卡相应的ID
    private String bankId = "";

    /**
     * Photo returned by the camera screen. It is null until one arrives and is set back to null
     * whenever it is recycled, and its presence gates the upload.
     */
    private Bitmap cardBitmap;
    /**
     * Card number from the bind-info response, later sent as cardNo in the upload. It stays null
     * until loadBindCardInfo succeeds.
     */
    private String cardNo;
    /**
     * Parsed from the bankInfo object of the bind-info response; only its name is displayed.
     */
    private Bank bank;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature is requested above this line because Android rejects feature requests
        // once content has been set.
        setContentView(R.layout.activity_upload_bank_card);
        // Binding must follow setContentView so the ids resolve against the inflated layout, and
        // setUpPage depends on the bound fields.
        ButterKnife.bind(this);
        setUpPage();
    }

    private void setUpPage() {
        // Without a non-empty bankId the method shows a toast and returns early. In that case card
        // info is never loaded and no click listener is attached to the back button, the card
        // image or OK.
        bankId = getIntent().getStringExtra("bankId");
        if (bankId == null || bankId.isEmpty()) {
            ToastUtil.showToast(mContext, "", Toast.LENGTH_SHORT);
            return;
        }
        loadBindCardInfo();
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UploadBankCardActivity.this.finish();
            }
        });

        mBankCard.setOnClickListener(this);
        mOkButton.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this instance discards any photo already taken, so the user
        // has to shoot again.
        resetCardImage();
    }

    private void resetCardImage() {
        // Only a live bitmap is recycled, and the reference is then dropped so cardBitmap is
        // either null or usable. The placeholder drawable then replaces it in the ImageView so the
        // recycled bitmap is never drawn.
        if (cardBitmap != null) {
            if (!cardBitmap.isRecycled()) {
                cardBitmap.recycle();
            }
            cardBitmap = null;
        }
        mBankCard.setImageResource(R.drawable.icon_default_bank_card);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or result screen leaves the current
        // state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_REQUEST_ID_CARD_1) {
                if (data != null) {
                    // The camera screen returns a file path under bitmap_url, which is decoded
                    // here. A missing or empty path gives a toast and leaves cardBitmap as it was.
                    String bitmapUrl = data.getStringExtra("bitmap_url");
                    if (bitmapUrl != null && !bitmapUrl.isEmpty()) {
                        cardBitmap = BitmapUtils.decodeFile(bitmapUrl);
                        mBankCard.setImageBitmap(cardBitmap);
                    } else {
                        ToastUtil.showToast(mContext, "", Toast.LENGTH_SHORT);
                    }
                }
            } else if (requestCode == REQUEST_CMBC_RESULT) {
                // The result page was opened by showResultPage. Its OK is forwarded to this
                // screen's caller before this screen closes.
                setResult(Activity.RESULT_OK);
                UploadBankCardActivity.this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes by view id: OK starts the upload check, and the card image opens the camera with
        // the request code that onActivityResult matches.
        switch (v.getId()) {
            case R.id.ok_button:
                checkCardPictureAndUpload();
                break;
            case R.id.bank_card:
                openCardCamera(PHOTO_REQUEST_ID_CARD_1);
                break;
            default:
                break;
        }
    }

    private void checkCardPictureAndUpload() {
        // Stops with a fixed message when no photo has been taken yet.
        if (cardBitmap == null) {
            Toast.makeText(this, "\u8bf7\u4e0a\u4f20\u7ed1\u5b9a\u7684\u94f6\u884c\u5361\u7167\u7247", Toast.LENGTH_SHORT).show();
            return;
        }
        uploadCardPicture();
    }

    private void openCardCamera(int requestId) {
        Intent intent = new Intent(mContext, CameraActivity.class);
        // Passes 1024 * 512 = 524288 as a long under size, plus a fixed tip text. The request code
        // returns through onActivityResult to route the photo.
        intent.putExtra("size", 1024 * 512L);
        intent.putExtra("tips", "\u8bf7\u5c06\u94f6\u884c\u5361\u653e\u5165\u5230\u65b9\u6846\u4e2d");
        startActivityForResult(intent, requestId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each tag passed to cancelAll matches one used by uploadCardPicture, submitCardPicture
        // and loadBindCardInfo.
        mHttpService.cancelAll("upload_bank_card");
        mHttpService.cancelAll("submit_card_picture");
        mHttpService.cancelAll("get_bind_card_info");
        // This is the same release as resetCardImage, but it does not touch the ImageView.
        if (cardBitmap != null) {
            if (!cardBitmap.isRecycled()) {
                cardBitmap.recycle();
            }
            cardBitmap = null;
        }
    }

    /**
     * 上传银行卡照片
     */
    private void uploadCardPicture() {
        // Repeats the photo check, so the method returns early whenever it is reached without a
        // bitmap.
        if (cardBitmap == null) {
            ToastUtil.showToast(mContext, "\u8bf7\u4e0a\u4f20\u7ed1\u5b9a\u7684\u94f6\u884c\u5361\u7167\u7247", Toast.LENGTH_SHORT);
            return;
        }
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        // The bitmap is Base64-encoded by BitmapUtils and sent inline with mime jpg and the card
        // number that loadBindCardInfo stored.
        params.put("mime", "jpg");
        params.put("cardNo", cardNo);
        params.put("cardImg", BitmapUtils.getBase64String(cardBitmap));
        mHttpService.uploadCardImg(params, "upload_bank_card", new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String reqTag, JSONObject response) {
                UploadBankCardActivity.this.closeProgressDialog();
                // Only a success flag with non-empty data moves on to the review submission.
                // Otherwise the server's msg is shown when present, and nothing is shown when it
                // is blank.
                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null &&
                        !JsonResponses.getData(response).equals("")) {
                    submitCardPicture();
                } else {
                    if (response != null && !response.optString("msg").isEmpty()) {
                        ToastUtil.showToast(mContext,
                                response.optString("msg"), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onError(String reqTag, VolleyError error) {
                UploadBankCardActivity.this.closeProgressDialog();
                // Network failures close the dialog and report through Controller, and no
                // submission follows.
                Controller.showNetworkError(mContext, error);
            }

            @Override
            public String[] getErrorArgs(String reqTag, ApiErrorInfo apiErrorInfo) {
                // Closes the dialog and supplies no extra error arguments.
                UploadBankCardActivity.this.closeProgressDialog();
                return new String[0];
            }
        });
    }

    /**
     * 提交银行卡照片
     */
    private void submitCardPicture() {
        // The dialog is reopened because the upload callback closed its own before calling here.
        // The request carries an empty parameter map under tag submit_card_picture.
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        mHttpService.submitMinshengCardPictureAudit(params, "submit_card_picture", new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String reqTag, JSONObject response) {
                UploadBankCardActivity.this.closeProgressDialog();
                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null &&
                        !JsonResponses.getData(response).equals("")) {
                    JSONObject result = JsonResponses.getData(response);
                    if (result != null) {
                        // status defaults to 1 when absent. Without an accountInfo key the
                        // AccountInfo stays freshly constructed, and the result page still opens
                        // with whatever name and web account it reports.
                        int status = result.optInt("status", 1);
                        AccountInfo accountInfo = new AccountInfo();
                        if (result.has("accountInfo")) {
                            accountInfo.initByJson(result.optJSONObject("accountInfo"));
                        }
                        showResultPage(status, accountInfo.getAccountName(), accountInfo.getWebAccount());
                    } else {
                        // Fallback that opens the result page with status 1 and blank account
                        // fields.
                        showResultPage(1, "", "");
                    }
                } else {
                    if (response != null &&
                            !response.optString("msg").isEmpty()) {
                        ToastUtil.showToast(mContext,
                                response.optString("msg"), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onError(String reqTag, VolleyError error) {
                UploadBankCardActivity.this.closeProgressDialog();
                // As in the upload, a network error closes the dialog and leaves the user on this
                // screen.
                Controller.showNetworkError(mContext, error);
            }

            @Override
            public String[] getErrorArgs(String reqTag, ApiErrorInfo apiErrorInfo) {
                UploadBankCardActivity.this.closeProgressDialog();
                return new String[0];
            }
        });
    }

    /**
     * 1001 routes the camera's photo back to onActivityResult.
     */
    private static final int PHOTO_REQUEST_ID_CARD_1 = 1001;

    /**
     * 1003 routes the result page's outcome, where OK finishes this screen.
     */
    private static final int REQUEST_CMBC_RESULT = 1003;

    private void showResultPage(int status, String accountName, String webAccount) {
        // Status is put under type and the account fields under name and weAccount. Starting for
        // REQUEST_CMBC_RESULT lets onActivityResult close this screen when the page returns OK.
        Intent intent = new Intent(mContext, CmbcResultActivity.class);
        intent.putExtra("type", status);
        intent.putExtra("name", accountName);
        intent.putExtra("weAccount", webAccount);
        startActivityForResult(intent, REQUEST_CMBC_RESULT);
    }

    private void loadBindCardInfo() {
        // Requests the card bound under bankId. On success it fills bank and cardNo and shows
        // them, leaving the bank name label untouched when the name is null or empty.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("bankId", bankId);
        mHttpService.getMyBindedCard(params, "get_bind_card_info", new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String reqTag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null &&
                        !JsonResponses.getData(response).equals("")) {
                    final JSONObject data = JsonResponses.getData(response);
                    bank = new Bank();
                    bank.initByJson(data.optJSONObject("bankInfo"));
                    cardNo = data.optString("cardNo", "");
                    if (bank.getBankName() != null && !bank.getBankName().isEmpty()) {
                        mBankName.setText(bank.getBankName());
                    }
                    mBankCardNo.setText(cardNo);
                } else {
                    if (response != null && !response.optString("msg").isEmpty()) {
                        ToastUtil.showToast(mContext,
                                response.optString("msg"), Toast.LENGTH_SHORT);
                    }
                }
                // Closing the dialog here covers both the data branch and the message branch of
                // the success callback.
                closeProgressDialog();
            }

            @Override
            public void onError(String reqTag, VolleyError error) {
                closeProgressDialog();
                Controller.showNetworkError(mContext, error);
            }

            @Override
            public String[] getErrorArgs(String reqTag, ApiErrorInfo apiErrorInfo) {
                closeProgressDialog();
                return new String[0];
            }
        });
    }
}
