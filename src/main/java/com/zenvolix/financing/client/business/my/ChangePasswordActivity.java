/*
 * Lets a logged-in user change the login password. Three masked fields share one watcher that
 * enables the confirm button only when all three hold non-blank text. Pressing the button runs
 * local checks in a fixed order and, if they pass, sends salted MD5 hashes of the old and new
 * passwords through the inherited HTTP service. The activity is its own ApiCallback, so the reply
 * arrives in onSuccess or onError. Both close the progress dialog shown at send time and report
 * the result.
 */
package com.zenvolix.financing.client.business.my;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.MD5;
import com.zenvolix.financing.client.widget.CustomEditTextWithClearButton;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 */

public class ChangePasswordActivity extends BaseFragmentActivity implements
        ApiClient.ApiCallback {
    private CustomEditTextWithClearButton oldPasswordEdit;
    private CustomEditTextWithClearButton newPasswordEdit;
    private CustomEditTextWithClearButton confirmPasswordEdit;
    private Button confirmButton;

    /**
     * Returning false means the base activity's statistics step is not skipped for this screen.
     */
    @Override
    protected boolean skipStatistic() {
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_change_password);
        initViews();
    }

    private void initViews() {
        CommonTitleBar commonbar = (CommonTitleBar) findViewById(R.id.change_pwd_commonbar);
        commonbar.setTitleText("修改密码");
        commonbar.switchStyle(CommonTitleBar.CommonStyle.STYLE_NORMAL);
        commonbar.getLeftButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        oldPasswordEdit = (CustomEditTextWithClearButton) findViewById(R.id.et_origin_password);
        newPasswordEdit = (CustomEditTextWithClearButton) findViewById(R.id.et_new_password);
        confirmPasswordEdit = (CustomEditTextWithClearButton) findViewById(R.id.et_new_password_again);
        // setBackground exists only from API 16, so older devices need the deprecated
        // setBackgroundDrawable; null removes the default field background.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            oldPasswordEdit.setBackground(null);
            newPasswordEdit.setBackground(null);
            confirmPasswordEdit.setBackground(null);
        } else {
            oldPasswordEdit.setBackgroundDrawable(null);
            newPasswordEdit.setBackgroundDrawable(null);
            confirmPasswordEdit.setBackgroundDrawable(null);
        }
        // The new and confirmation fields are capped at 15 characters, matching the 6–15 range in
        // the hints; the old-password field has no cap.
        newPasswordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                15) });
        confirmPasswordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                15) });
        // 旧密码
        oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension returning pixels, so
        // the size is not scaled a second time.
        oldPasswordEdit.setTextSize(0,
                getResources().getDimension(R.dimen.table_input_text_size));
        oldPasswordEdit.setHintTextColor(getResources().getColor(
                R.color.common_text_gray));
        oldPasswordEdit.setTextColor(getResources().getColor(
                R.color.common_text_black));
        oldPasswordEdit.setHint("请输入您当前的6到15位登录密码");

        // 新密码
        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordEdit.setTextSize(0,
                getResources().getDimension(R.dimen.table_input_text_size));
        newPasswordEdit.setHintTextColor(getResources().getColor(
                R.color.common_text_gray));
        newPasswordEdit.setTextColor(getResources().getColor(
                R.color.common_text_black));
        newPasswordEdit.setHint("请输入您新的6到15位登录密码");

        // 确认新密码
        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordEdit.setTextSize(0,
                getResources().getDimension(R.dimen.table_input_text_size));
        confirmPasswordEdit.setHintTextColor(getResources().getColor(
                R.color.common_text_gray));
        confirmPasswordEdit.setTextColor(getResources().getColor(
                R.color.common_text_black));
        confirmPasswordEdit.setHint("请再次输入您新的6到15位登录密码");

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed text is checked, so a field holding only spaces counts as empty; for
                // example "   " keeps the button disabled.
                if (oldPasswordEdit != null && newPasswordEdit != null
                        && confirmPasswordEdit != null) {
                    if (!TextUtils.isEmpty(oldPasswordEdit.getText().toString()
                            .trim())
                            && !TextUtils.isEmpty(newPasswordEdit.getText()
                                    .toString().trim())
                            && !TextUtils.isEmpty(confirmPasswordEdit.getText()
                                    .toString().trim())) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            }
        };

        oldPasswordEdit.addTextChangedListener(textWatcher);
        newPasswordEdit.addTextChangedListener(textWatcher);
        confirmPasswordEdit.addTextChangedListener(textWatcher);

        confirmButton = (Button) findViewById(R.id.change_login_password_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure: same as the old password
                // (compared untrimmed), shorter than 6 after trimming, then different from the
                // confirmation. For example, old "abc123" and new "abc12" are not equal, but the
                // trimmed length 5 is below 6, so the length toast shows and nothing is sent.
                if (newPasswordEdit.getText().toString()
                        .equals(oldPasswordEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "您的新密码和原有密码相同，请修改",
                            Toast.LENGTH_SHORT).show();
                } else if (newPasswordEdit.getText().toString().trim()
                        .length() < 6) {
                    Toast.makeText(getApplicationContext(), "密码必须不少于6位",
                            Toast.LENGTH_SHORT).show();
                } else if (!newPasswordEdit
                        .getText()
                        .toString()
                        .equals(confirmPasswordEdit.getText().toString()
                                .toString())) {
                    Toast.makeText(getApplicationContext(), "两次输入的新密码不一致，请确认",
                            Toast.LENGTH_SHORT).show();
                } else {
                    changePassword(oldPasswordEdit.getText().toString(),
                            newPasswordEdit.getText().toString());
                }
            }
        });
        // Starts disabled because the fields begin empty and the watcher only re-evaluates on text
        // changes.
        confirmButton.setEnabled(false);
    }

    private void changePassword(String oldPassword, String newPassword) {
        // The progress dialog shown here is closed in onSuccess or onError.
        showProgressDialog();

        Map<String, String> maps = new HashMap<String, String>();
        // Both passwords get the same fixed suffix appended before MD5, so only the hashes are put
        // in the request map.
        maps.put("newPassword", MD5.toMD5(newPassword + "120141101"));
        maps.put("oldPassword", MD5.toMD5(oldPassword + "120141101"));
        // Passing this activity routes the reply to onSuccess and onError below.
        mHttpService.changePassword(maps, ChangePasswordActivity.this);
    }

    @Override
    public void onSuccess(String url, JSONObject response) {
        closeProgressDialog();
        // Replies are matched by their request tag; any other tag is ignored once the progress
        // dialog is closed.
        if (url.equals("change_pwd")) {
            if (JsonResponses.isSuccess(response)) {
                // Status 0 shows success and closes the screen. Status 120 reports a wrong old
                // password and leaves the fields for another try. Any other status shows a generic
                // failure. When isSuccess is false, no message is shown at all.
                int errorModel = JsonResponses.getStatus(response);
                switch (errorModel) {
                case 0:
                    Toast.makeText(getApplicationContext(), "修改成功",
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 120:
                    Toast.makeText(getApplicationContext(), "旧密码输入错误",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), "修改失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }

    @Override
    public String[] getErrorArgs(String url, ApiErrorInfo error) {
        // No extra arguments are supplied for error messages.
        return null;
    }

    @Override
    public void onError(String url, VolleyError error) {
        closeProgressDialog();
        // Network failures are reported through the shared controller instead of a local toast.
        Controller.showNetworkError(this, error);
    }

}
