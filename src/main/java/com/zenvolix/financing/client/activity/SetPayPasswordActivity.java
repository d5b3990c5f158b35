/*
 * Screen where the user types a new payment password twice and submits it. Edits in either field
 * decide whether the submit button is enabled. Pressing it checks length and equality, then sends
 * a signed value of the password while a progress dialog is shown. On a zero status the cached
 * account user is marked as having a payment password. The screen then opens one of two follow-up
 * screens, chosen by the bankType extra read at setup, and finishes.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.controller.SignatureHelper;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetPayPasswordActivity extends BaseFragmentActivity {

    @Bind(R.id.common_title)
    CommonTitleBar mTitleBar;
    @Bind(R.id.new_pwd)
    EditText mNewPwd;
    @Bind(R.id.new_confirm_pwd)
    EditText mNewConfirmPwd;
    @Bind(R.id.button)
    Button mButton;

    /**
     * Read from the launching intent in setupViews. It is -1 when the extra is absent, and that
     * value sends the user to the password-settings screen after success instead of account
     * opening.
     */
    private int bankType;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_pay_password);
        ButterKnife.bind(this);

        setupViews();
    }

    /**
     * Must run after ButterKnife.bind in onCreate, because every listener here is attached to a
     * bound field.
     */
    private void setupViews() {
        mTitleBar.showLeftButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetPayPasswordActivity.this.finish();
            }
        });

        bankType = getIntent().getIntExtra("bankType", -1);

        mNewPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });

        mNewConfirmPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPassword();
            }
        });
    }

    /**
     * The button is enabled only while both trimmed fields are non-empty. For example, a confirm
     * field holding only spaces counts as empty and keeps the button disabled.
     */
    private void updateSubmitButton() {
        if (mNewPwd.getText().toString().trim().length() > 0
                && mNewConfirmPwd.getText().toString().trim().length() > 0) {
            mButton.setEnabled(true);
        } else {
            mButton.setEnabled(false);
        }
    }

    private void submitPassword() {
        // Both values are trimmed, so surrounding spaces are not counted in the length check, not
        // compared and not sent.
        final String newPwd = mNewPwd.getText().toString().trim();
        String confirmPwd = mNewConfirmPwd.getText().toString().trim();

        // A password shorter than six characters is rejected before any request, so the progress
        // dialog is never shown for it.
        if (newPwd.length() < 6) {
            ToastUtil.showToast(mContext, "密码为6位", Toast.LENGTH_SHORT);
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            ToastUtil.showToast(mContext, "两次密码不一致", Toast.LENGTH_SHORT);
            return;
        }

        showProgressDialog();

        Map<String, String> params = new HashMap<String, String>();
        // The raw password is not put in the request; only the result of computeSign on it is sent
        // under the password key.
        params.put("password",
                SignatureHelper.getInstance(mContext).computeSign(newPwd));
        mHttpService.createPaymentCode(params, "", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject result) {
                if (JsonResponses.isSuccess(result) && JsonResponses.hasData(result)) {
                    JSONObject response = JsonResponses
                            .getData(result);
                    // A missing status defaults to 1, so a data object without one is handled as a
                    // failure and shows its statusMsg, if any.
                    int status = response.optInt("status", 1);

                    if (status == 0) {
                        ToastUtil.showToast(mContext, "设置交易密码成功", Toast.LENGTH_SHORT);
                        // 本地修改是否 设置了交易密码
                        AccountUser accountUser = mApplication.getAccountUser();
                        // The updated user is stored back in the application, so the cached state
                        // shows the password as set without another request.
                        accountUser.setPayPassword(true);
                        mApplication.setAccountUser(accountUser);
                        if (bankType == -1) {
                            goToPasswordSettings();
                        } else {
                            goToOpenAccount();
                        }
                        // finish runs after the next screen is started, so this screen leaves the
                        // back stack once the user moves on.
                        finish();
                    } else {
                        String error = response
                                .optString("statusMsg");
                        if (error != null && !error.isEmpty()) {
                            ToastUtil.showToast(mContext, error, Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    String error = JsonResponses.getMessage(result);
                    if (error != null && !error.isEmpty()) {
                        ToastUtil.showToast(mContext, error, Toast.LENGTH_SHORT);
                    }
                }
                // Reached on every success-callback path, including the one that finished the
                // activity, so the dialog is always closed.
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo tip) {
                // The dialog shown before the request is closed on this path too, so no outcome
                // leaves it open.
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                mController.showNetworkError(mContext, error);
            }
        });
    }

    private void goToOpenAccount() {
        // Reuses the intent that started this screen and changes only its target class, so its
        // extras, bankType included, pass on to the account-opening screen.
        Intent intent = getIntent();
        intent.setClass(mContext, CmbcOpenAccountOneActivity.class);
        startActivity(intent);
    }

    /**
     * 进入交易密码设置
     */
    private void goToPasswordSettings() {
        startActivity(new Intent(mContext, PayPasswordSettingActivity.class));
    }
}
