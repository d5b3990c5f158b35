/*
 * Edits one text value, a nickname, remark or address chosen by the type extra, and returns it to
 * the caller as an activity result. onCreate reads the type and starting text from the intent.
 * bindViews then looks up the views, and setupViews sets the title, hint and maximum length for
 * the type and wires the listeners. Tapping the save text validates the trimmed input and, if it
 * fits, returns it under an extra named after the type and closes.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;

public class UpDateUserNameActivity extends BaseFragmentActivity {
    private CommonTitleBar titleBar;
    private TextView holdNameText;
    private EditText nameEdit;
    /**
     * Null when the intent has no type extra. Every comparison puts the constant first, so a null
     * type compares without error.
     */
    private String editType = "";
    private String initialContent = "";

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_username);

        Intent intent = getIntent();
        editType = intent.getStringExtra("type");
        initialContent = intent.getStringExtra("content");

        // bindViews must run first because setupViews uses the three fields it fills.
        bindViews();
        setupViews();
    }


    //绑定控件
    private void bindViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.myprofile_commonbar);
        holdNameText = (TextView) findViewById(R.id.hold_name_tv);
        nameEdit = (EditText) findViewById(R.id.update_name_et);
    }

    private void setupViews() {
        nameEdit.setText(initialContent);
        titleBar.hideRightButton();
        if ("nickName".equals(editType)) {
            titleBar.setTitleText("昵称");
            nameEdit.setHint("昵称长度为2-10个字");
            // The filter caps typing at 10 characters, the same upper bound checked on save.
            // Remark and address use 8 and 15 the same way.
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        } else if ("remark".equals(editType)) {
            titleBar.setTitleText("备注");
            nameEdit.setHint("请输入备注");
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        } else {
            titleBar.setTitleText("地址");
            nameEdit.setHint("请输入您的地址");
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        }
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("nickName".equals(editType)) {
                    // For a nickname, the save text takes the highlighted color from 2 characters,
                    // the minimum accepted on save.
                    if (s.length() >= 2) {
                        holdNameText.setTextColor(getResources().getColor(R.color.common_text_color7));
                    } else {
                        holdNameText.setTextColor(getResources().getColor(R.color.uni_gray_light));
                    }
                } else {
                    if (s.length() >= 0) {
                        holdNameText.setTextColor(getResources().getColor(R.color.common_text_color7));
                    } else {
                        holdNameText.setTextColor(getResources().getColor(R.color.uni_gray_light));
                    }
                }
            }
        });
        holdNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the three known types save. For any other type, a tap does nothing.
                if ("nickName".equals(editType)) {
                    String editName = nameEdit.getText().toString().trim();
                    // Length is checked after trimming, so "  ab  " counts as 2 and is accepted,
                    // while one character padded with spaces is rejected.
                    if (editName.length() >= 2 && editName.length() <= 10) {
                        // The result extra key matches the type name, so the caller reads
                        // nickName, address or remark.
                        Intent intent = new Intent();
                        intent.putExtra("nickName", editName);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, "长度为2-10个字符", Toast.LENGTH_SHORT);
                    }

                } else if ("address".equals(editType)) {
                    String address = nameEdit.getText().toString().trim();
                    // An address needs 1 to 15 characters after trimming. Input made only of
                    // spaces trims to empty and is rejected.
                    if (address.length() <= 15 && address.length() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("address", address);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, "长度为最大为1-15个字符", Toast.LENGTH_SHORT);
                    }

                } else if ("remark".equals(editType)) {
                    String appRemark = nameEdit.getText().toString().trim();
                    // A remark needs 1 to 8 characters after trimming, matching the length filter
                    // set for this type.
                    if (appRemark.length() <= 8 && appRemark.length() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("remark", appRemark);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, "备注内容为1~8个字", Toast.LENGTH_SHORT);
                    }

                }
            }
        });
    }
}
