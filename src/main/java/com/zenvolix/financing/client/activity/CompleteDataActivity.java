/*
 * Asks the user for a real name and an ID number, confirms both in a dialog, and sends only the
 * missing ones to the server through updateUser. Values the account already has are pre-filled and
 * locked. When the server reports status 0, the cached account user is updated. If the product
 * from the intent has a positive redeem base, a coupon count is then fetched and shown in a coupon
 * dialog that can open the campaign page with the amount and coupon number appended. Otherwise the
 * campaign page opens with the plain URL when a product exists, and the screen finishes. Status 1
 * shows a notice dialog, and any other status shows the server's message.
 */
package com.zenvolix.financing.client.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.business.my.MyInfoDetailActivity;
import com.zenvolix.financing.client.business.product.campaign.PinganCampaignActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.dialog.ConfirmDialog;
import com.zenvolix.financing.client.dialog.CouponDialog;
import com.zenvolix.financing.client.dialog.NoticeDialog;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CompleteDataActivity extends BaseFragmentActivity {

    private EditText userNameEdit;
    private EditText idNoEdit;
    private AccountUser user;
    private CommonTitleBar titleBar;
    private TextView submitButton;
    private String userName;
    private String idNo;
    EditText[] editTexts = new EditText[18];
    /**
     * Read from the "product" serializable extra and may be null; the success handler checks for
     * null before using it.
     */
    private FinancesProduct product;
    int pendingCount = 0;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_complete_date);
        initViews();
        // Reading the product after initViews is fine, because the listeners only read it when the
        // user taps.
        product = (FinancesProduct) getIntent().getSerializableExtra("product");
    }

    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.complete_button);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.switchStyle(CommonTitleBar.CommonStyle.STYLE_NORMAL);

        userNameEdit = (EditText) findViewById(R.id.ed_user_name);
        idNoEdit = (EditText) findViewById(R.id.ed_user_idno);
        submitButton = (TextView) findViewById(R.id.complete_submit);
        // The account user is read here and null-checked below before any of its fields are used.
        user = mApplication.getAccountUser();

        // With no account user the screen finishes. The else branch keeps listeners from being
        // attached, since finish() does not stop this method.
        if (user == null) {
            finish();
        } else {
            // A stored name is shown but locked so it cannot be changed. The same rule applies to
            // the ID number below.
            if (user.getName() != null && !user.getName().isEmpty()) {
                userNameEdit.setText(user.getName());
                userNameEdit.setEnabled(false);
            } else {
                userNameEdit.setEnabled(true);
            }

            if (user.getIdNum() != null && !user.getIdNum().isEmpty()) {
                idNoEdit.setText(user.getIdNum());
                idNoEdit.setEnabled(false);
            } else {
                idNoEdit.setEnabled(true);
            }

            idNoEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {


                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The values are read when the button is tapped, so they include any edits
                    // made after the screen opened.
                    userName = userNameEdit.getText().toString();
                    idNo = idNoEdit.getText().toString();

                    // Only an exactly empty field is rejected here. The ID number is trimmed below
                    // before validation, but the name is not.
                    if ("".equals(userName)) {
                        Toast.makeText(mContext, "请输入真实姓名", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if ("".equals(idNo)) {
                        Toast.makeText(mContext, "请输入身份证号码", Toast.LENGTH_LONG).show();
                        return;
                    }

                    String trim = idNo.toString().trim();
                    // checkIdNo returns "" for a valid number; any other string is an error
                    // message shown as a toast.
                    String idnoCheckResult = MyInfoDetailActivity.checkIdNo(trim);

                    if (!idnoCheckResult.equals("")) {
                        Toast.makeText(mContext, idnoCheckResult, Toast.LENGTH_LONG)
                                .show();
                        return;
                    }else {
                        // The trimmed value is kept, so both the request and the cached user
                        // receive it without surrounding spaces.
                        idNo = trim;
                    }

                    // The dialog shows the name and ID for confirmation, and the update request is
                    // sent only from its confirm callback.
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(CompleteDataActivity.this.mContext);
                    builder.setIdNo(CompleteDataActivity.this.idNo);
                    builder.setName(CompleteDataActivity.this.userName);
                    builder.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onClick() {
                            showProgressDialog();
                            Map<String, String> map = new HashMap<String, String>();
                            // Only fields the account lacks are added. If both are already stored,
                            // the map is empty but the request is still sent.
                            if (CompleteDataActivity.this.user.getName() == null || CompleteDataActivity.this.user.getName().isEmpty()) {
                                map.put("name", CompleteDataActivity.this.userName);
                            }
                            if (CompleteDataActivity.this.user.getIdNum() == null || CompleteDataActivity.this.user.getIdNum().isEmpty()) {
                                map.put("idNo", CompleteDataActivity.this.idNo);
                            }
                            mHttpService.updateUser(map, new ApiCallback() {
                                @Override
                                public void onSuccess(String tag, JSONObject response) {
                                    // A response that is not a success shows "更新失败". A successful
                                    // one is branched on data.status: 0 means updated, 1 shows a
                                    // notice, and anything else shows statusMsg.
                                    if (JsonResponses.isSuccess(response)) {
                                        JSONObject data = JsonResponses.getData(response);
                                        int status = data.optInt("status");
                                        if (status == 0) {
                                            // This local variable shadows the field and re-reads
                                            // the account from the application, with a null check
                                            // before the fields are set.
                                            AccountUser user = mApplication.getAccountUser();
                                            if(user != null){
                                                user.setName(userName);
                                                user.setIdNum(idNo);
                                            }
                                            ToastUtil.showToast(mContext, "信息更新成功！", Toast.LENGTH_SHORT);
                                            // A redeem base above zero leads to the coupon flow. A
                                            // null product or a base of zero or less takes the
                                            // plain campaign-page path.
                                            if (product != null && product.getRedeemBase() > 0) {
                                                CompleteDataActivity.this.showProgressDialog();
                                                Map<String, String> requestParams = new HashMap();
                                                mHttpService.getCouponCount(requestParams, "getCoupon_count", new ApiCallback() {
                                                    @Override
                                                    public void onSuccess(String couponTag, final JSONObject response) {
                                                        CouponDialog.Builder cbuilder = new CouponDialog.Builder(mContext);
                                                        // count and url are read from the top level of the
                                                        // coupon response, and optInt yields 0 when count is
                                                        // missing.
                                                        cbuilder.setCount(response.optInt("count"));
                                                        cbuilder.setUrl(response.optString("url"));
                                                        cbuilder.setProduct(product);
                                                        cbuilder.setOnCouponListener(new CouponDialog.Builder.OnCouponListener() {
                                                            @Override
                                                            public void onConfirm(String amount, String couponNum) {
                                                                Intent couponIntent = new Intent(mContext,
                                                                        PinganCampaignActivity.class);
                                                                // Appends the amount and coupon number to the
                                                                // intent's "url" extra. For example, amount "100"
                                                                // and couponNum "2" give
                                                                // url?&amount=100&couponNum=2.
                                                                couponIntent.putExtra("url", getIntent().getStringExtra("url") + "?&amount=" + amount + "&couponNum=" + couponNum);
                                                                couponIntent.putExtra("needAppendix", true);
                                                                mContext.startActivity(couponIntent);
                                                                finish();
                                                            }
                                                        });
                                                        Dialog dialog = cbuilder.create();
                                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(DialogInterface d) {
                                                                finish();
                                                            }
                                                        });
                                                        dialog.show();

                                                        closeProgressDialog();
                                                        // The activity finishes once the dialog is
                                                        // dismissed. The campaign page opens only if the user
                                                        // confirms.

                                                    }

                                                    @Override
                                                    public String[] getErrorArgs(String couponTag, ApiErrorInfo error) {
                                                        closeProgressDialog();
                                                        finish();
                                                        ToastUtil.showToast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
                                                        return new String[0];
                                                    }

                                                    @Override
                                                    public void onError(String couponTag, VolleyError error) {
                                                        closeProgressDialog();
                                                        finish();
                                                        Controller.showNetworkError(mContext, error);
                                                    }
                                                });
                                            } else {
                                                // Without a redeem base, the campaign page opens
                                                // only when a product was passed, and the screen
                                                // finishes either way.
                                                if(product != null){
                                                    Intent couponIntent = new Intent(mContext,
                                                            PinganCampaignActivity.class);
                                                    couponIntent.putExtra("url", getIntent().getStringExtra("url"));
                                                    couponIntent.putExtra("needAppendix", true);
                                                    mContext.startActivity(couponIntent);
                                                }

                                                finish();
                                            }
                                        } else if (status == 1) {
                                            // Status 1 leaves the screen open behind the notice
                                            // dialog.
                                            NoticeDialog.Builder builder = new NoticeDialog.Builder(mContext);
                                            builder.create().show();
                                        } else {
                                            ToastUtil.showToast(mContext, data.optString("statusMsg"), Toast.LENGTH_SHORT);
                                        }
                                    } else {
                                        ToastUtil.showToast(mContext, "更新失败", Toast.LENGTH_SHORT);
                                    }
                                    // Runs after every onSuccess branch, so the progress dialog
                                    // shown on confirm is always closed here.
                                    closeProgressDialog();
                                }

                                @Override
                                public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                                    closeProgressDialog();
                                    ToastUtil.showToast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
                                    return new String[0];
                                }

                                @Override
                                public void onError(String tag, VolleyError error) {
                                    // After a network error the screen stays open, so the user can
                                    // submit again.
                                    Controller.showNetworkError(mContext, error);
                                    closeProgressDialog();
                                }
                            });

                        }
                    });
                    builder.create().show();
                }

                ;

            });
        }
    }

}
