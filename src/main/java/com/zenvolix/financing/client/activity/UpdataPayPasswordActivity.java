package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.controller.SignatureHelper;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改交易密码: the current pay password and the new one twice. A forgotten password is reset
 * on ResetPayPasswordActivity.
 */
public class UpdataPayPasswordActivity extends BaseFragmentActivity {

    private CommonTitleBar mTitleBar;
    private EditText mOldPwd;
    private EditText mNewPwd;
    private EditText mNewConfirmPwd;
    private Button mButton;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_updata_pay_password);
        mTitleBar = (CommonTitleBar) findViewById(R.id.common_title);
        mOldPwd = (EditText) findViewById(R.id.old_pwd);
        mNewPwd = (EditText) findViewById(R.id.new_pwd);
        mNewConfirmPwd = (EditText) findViewById(R.id.new_confirm_pwd);
        mButton = (Button) findViewById(R.id.button);

        mTitleBar.showLeftButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Enables the button only when all three fields hold text after trimming. Input of spaces
        // alone counts as empty.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mButton.setEnabled(mOldPwd.getText().toString().trim().length() > 0
                        && mNewPwd.getText().toString().trim().length() > 0
                        && mNewConfirmPwd.getText().toString().trim().length() > 0);
            }
        };
        mOldPwd.addTextChangedListener(watcher);
        mNewPwd.addTextChangedListener(watcher);
        mNewConfirmPwd.addTextChangedListener(watcher);
        // Starts disabled because the fields begin empty and the watcher only runs on edits.
        mButton.setEnabled(false);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPassword();
            }
        });

        ((TextView) findViewById(R.id.forget_pwd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, ResetPayPasswordActivity.class));
            }
        });
    }

    /**
     * Runs the local checks first and sends nothing if they fail. Both passwords leave only as
     * SignatureHelper.computeSign output, never as typed.
     */
    private void submitPassword() {
        String oldPwd = mOldPwd.getText().toString().trim();
        String newPwd = mNewPwd.getText().toString().trim();
        // Only the new password's trimmed length is checked here. The old password gets no local
        // check.
        if (newPwd.length() < 6) {
            ToastUtil.showToast(mContext, "密码为6位", Toast.LENGTH_SHORT);
            return;
        }
        // The confirmation is trimmed the same way, so surrounding spaces alone do not cause a
        // mismatch.
        if (!newPwd.equals(mNewConfirmPwd.getText().toString().trim())) {
            ToastUtil.showToast(mContext, "两次密码不一致", Toast.LENGTH_SHORT);
            return;
        }

        // Every callback path below closes this dialog, the API error path included.
        showProgressDialog();
        SignatureHelper signatureHelper = SignatureHelper.getInstance(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("oldPassword", signatureHelper.computeSign(oldPwd));
        params.put("password", signatureHelper.computeSign(newPwd));
        mHttpService.updatePaymentCode(params, "update_payment_code", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject result) {
                closeProgressDialog();
                // Success needs an ok envelope with data, and then a status of 0 inside the data.
                // A missing status defaults to 1, so it counts as failure and the screen stays
                // open.
                if (JsonResponses.isSuccess(result) && JsonResponses.hasData(result)) {
                    JSONObject response = JsonResponses.getData(result);
                    if (response.optInt("status", 1) == 0) {
                        ToastUtil.showToast(mContext, "修改交易密码成功", Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        String error = response.optString("statusMsg");
                        // An empty statusMsg shows no toast; the screen stays open without
                        // feedback.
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
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo tip) {
                // Closes the dialog on an API error too, so it does not outlive the request.
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                // Network failures are reported by the controller, not by a toast here.
                mController.showNetworkError(mContext, error);
            }
        });
    }
}
