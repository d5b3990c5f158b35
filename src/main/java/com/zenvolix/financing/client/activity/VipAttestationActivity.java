/*
 * Lets the user submit a VIP verification code and, when it is accepted, refreshes the app's
 * special-subject data. onCreate inflates the layout, looks up the title bar, submit button and
 * code field, and then wires their listeners. Back finishes the screen, the right text button
 * opens CampaignActivity on the VIP rule page, and submit sends the code under tag
 * vip_attestation. A status of 0 either stores the returned specialSubject wrapped in an array or
 * back-dates the stored special-subject time and reloads it, then returns RESULT_OK and finishes.
 * Other outcomes only show a toast, and each callback closes the progress dialog.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.InitController;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * vip 申请认证
 */
public class VipAttestationActivity extends BaseFragmentActivity {

    private CommonTitleBar titleBar;
    private TextView submitButton;
    private EditText codeInput;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, because Android rejects window features once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vip_attestation);
        init();
    }

    private void init() {
        bindViews();
        setListeners();
    }

    private void bindViews() {
        // These are plain findViewById lookups. A missing id leaves the field null, and
        // setListeners would then fail on it.
        titleBar = (CommonTitleBar) findViewById(R.id.commonbar);
        submitButton = (TextView) findViewById(R.id.btn_vip_attestation);
        codeInput = (EditText) findViewById(R.id.et_vip_attestation);
    }

    private void setListeners() {
        titleBar.setTitleText("");
        // The right button is switched to text-only style before its text is set.
        titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TEXTONLY);
        titleBar.setRightTextButtonText("");

        titleBar.getLeftButton().setOnClickListener(v -> finish());
        titleBar.getRightButton().setOnClickListener(v -> {
            Intent intent = new Intent(mContext, CampaignActivity.class);
            intent.putExtra("url", FinancingUrl.subjectVipRulePageUrl);
            startActivity(intent);
        });

        submitButton.setOnClickListener(v -> {
            // Empty input skips the request and shows a toast instead.
            String code = codeInput.getText().toString();
            if (code != null && !code.isEmpty()) {
                showProgressDialog();
                Map<String, String> params = new HashMap<>();
                params.put("code", code);
                mHttpService.verifySubject(params, "vip_attestation", new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(String reqTag, JSONObject response) {
                        if (response != null) {
                            Log.i("Test", "onRequestSuccess: " + response);
                            // optInt returns 0 when status is absent, so a response without that
                            // key takes the success branch.
                            int status = response.optInt("status");
                            if (status == 0) {//成功
                                JSONObject specialSubject = response.optJSONObject("specialSubject");
                                if (specialSubject != null && !specialSubject.toString().isEmpty()) {
                                    // The single returned subject is wrapped as an object whose
                                    // specialSubjects key holds a one-element array, then stored
                                    // as a trimmed string.
                                    JSONObject specialSubjects = new JSONObject();
                                    JSONArray specialSubjectArray = new JSONArray();
                                    specialSubjectArray.put(specialSubject);
                                    try {
                                        specialSubjects.put("specialSubjects",
                                                specialSubjectArray);
                                        mApplication.setSpecialSubjectJson(specialSubjects.toString().trim());
                                    } catch (JSONException e) {
                                        // If building that wrapper throws, this falls back to the
                                        // same back-date-and-reload steps used when no subject is
                                        // returned.
                                        mApplication.setSpecialSubjectTime(System.currentTimeMillis() - 3 * 3600 * 1000);//3小时过期
                                        InitController.getInstance(mApplication).
                                                loadSpecialSubject();
                                        e.printStackTrace();
                                    }
                                } else {
                                    //重新获取特殊专题
                                    mApplication.setSpecialSubjectTime(System.currentTimeMillis() - 3 * 3600 * 1000);//3小时过期
                                    // The stored time was pushed back 3 * 3600 * 1000 = 10,800,000
                                    // ms just before loadSpecialSubject is called.
                                    InitController.getInstance(mApplication).loadSpecialSubject();
                                }
                                ToastUtil.showToast(mContext, response.optString("statusMsg"), Toast.LENGTH_SHORT);
                                // The caller receives RESULT_OK only on status 0, and the screen
                                // closes right after the toast.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // A non-empty statusMsg is shown; otherwise a fixed fallback toast
                                // appears.
                                if (!"".equals(response.optString("statusMsg"))) {
                                    ToastUtil.showToast(mContext, response.optString("statusMsg"), Toast.LENGTH_SHORT);
                                } else {
                                    ToastUtil.showToast(mContext, "", Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            // A null response gets the fallback toast, and the dialog is still
                            // closed below.
                            ToastUtil.showToast(mContext, "", Toast.LENGTH_SHORT);
                        }
                        closeProgressDialog();
                    }

                    @Override
                    public void onError(String reqTag, VolleyError error) {
                        // Network failures are reported through Controller before the dialog
                        // closes.
                        Controller.showNetworkError(mContext, error);
                        closeProgressDialog();
                    }

                    @Override
                    public String[] getErrorArgs(String reqTag, ApiErrorInfo apiErrorInfo) {
                        // Shows the API error's message, closes the dialog, and returns no extra
                        // error arguments.
                        ToastUtil.showToast(mContext, apiErrorInfo.getMessage(), Toast.LENGTH_SHORT);
                        closeProgressDialog();
                        return new String[0];
                    }
                });
            } else {
                ToastUtil.showToast(mContext, "", Toast.LENGTH_SHORT);
            }
        });
    }
}
