/*
 * Lets the user set a new password and sends it to the server. onCreate sets the layout, binds the
 * views with ButterKnife and then runs initViews. initViews wires the back button, gives both
 * password fields one shared TextWatcher that enables Save only while both have non-blank text,
 * and sets a Save handler. That handler checks that the two entries match and that the trimmed
 * password has at least six characters before calling submitPassword. On a response with status 0,
 * submitPassword marks the cached account user as having a password, returns RESULT_OK and closes
 * the screen.
 */
package com.zenvolix.financing.client.business.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.MD5;
import com.zenvolix.financing.client.widget.CustomEditTextWithClearButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 重置密码 页面
 */
public class SetPasswordActivity extends BaseFragmentActivity {

    @Bind(R.id.common_title)
    CommonTitleBar mCommonTite;

    @Bind(R.id.et_new_password)
    CustomEditTextWithClearButton mNewPassword;

    @Bind(R.id.et_new_password_again)
    CustomEditTextWithClearButton mNewPasswordAgain;

    @Bind(R.id.save_button)
    Button mSaveButton;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_password);
        // Binding must come after setContentView so the ids resolve, and before initViews, which
        // uses every bound field.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mCommonTite.hideRightButton();
        mCommonTite.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetPasswordActivity.this.finish();
            }
        });
        // Save starts disabled because both fields start empty; only the TextWatcher turns it on.
        mSaveButton.setEnabled(false);
        TextWatcher myTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mNewPassword != null && mNewPasswordAgain != null) {
                    // Text is trimmed before the emptiness test, so a field holding only spaces
                    // keeps Save disabled.
                    if (!TextUtils.isEmpty(mNewPassword.getText().toString().trim()) && !TextUtils.isEmpty(mNewPasswordAgain.getText().toString().trim())) {
                        mSaveButton.setEnabled(true);
                    } else {
                        mSaveButton.setEnabled(false);
                    }
                }

            }
        };
        // The same watcher is attached to both fields, so an edit in either one re-evaluates the
        // button from both values.
        mNewPassword.addTextChangedListener(myTextWatcher);
        mNewPasswordAgain.addTextChangedListener(myTextWatcher);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equality is tested on the untrimmed text, while the length rule and the
                // submitted value use the trimmed text. For example "abc123 " and "abc123" are
                // rejected as different, and "  abc12 " matches its twin but trims to five
                // characters and is rejected as too short.
                if (!mNewPassword.getText().toString().equals(mNewPasswordAgain.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "两次输入的密码不相同", Toast.LENGTH_SHORT).show();
                } else if (mNewPassword.getText().toString().trim().length() < 6) {
                    Toast.makeText(getApplicationContext(), "密码必须不少于6位", Toast.LENGTH_SHORT).show();
                } else {
                    submitPassword(mNewPassword.getText().toString().trim());
                }
            }
        });
    }

    private void submitPassword(String password) {
        showProgressDialog();
        Map params = new HashMap<>();
        // The password is not sent as typed: a fixed string is appended and the MD5 of the result
        // goes out as "newPassword".
        params.put("newPassword", MD5.toMD5(password + "120141101"));
        mHttpService.changePassword(params, new ApiClient.ApiCallback() {
            @Override
            public String[] getErrorArgs(String apiTag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String apiTag, VolleyError error) {
                closeProgressDialog();
                Controller.showNetworkError(mContext, error);
            }

            @Override
            public void onSuccess(String apiTag, JSONObject response) {
                closeProgressDialog();
                // If isSuccess is false, nothing is shown beyond closing the dialog; only a status
                // of 0 counts as success, and any other status shows "修改失败".
                if (JsonResponses.isSuccess(response)) {
                    int rCode = JsonResponses.getStatus(response);
                    if (rCode == 0) {
                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        // Updates the cached account user in place and stores it back so other
                        // screens see that a password now exists; this is skipped when no user is
                        // cached.
                        if(mApplication.getAccountUser() != null){
                            AccountUser accountUser = mApplication.getAccountUser();
                            accountUser.setSetPassword(true);
                            mApplication.setAccountUser(accountUser);
                        }
                        setResult(RESULT_OK);
                        SetPasswordActivity.this.finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
