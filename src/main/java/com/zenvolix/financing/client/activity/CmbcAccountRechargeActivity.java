/*
 * Shows a recharge form that uses the account's first bound bank card as the source and submits an
 * amount with a keyboard-encrypted password. onCreate reads the account from the launching intent,
 * and initViews runs only when that account carries a bank; it fills the card and account details,
 * the limit prompt and the clickable help links. Amount edits and password entry both run
 * refreshRechargeState, which enables OK only for a parsable amount within the parsed daily limit
 * once a password exists. The password keyboard needs a server random value first:
 * requestPasswordInput gets one through fetchRandomKey before opening the keyboard, and
 * submitRecharge sends amount, password and the random pair, then clears the random. A successful
 * submission opens the result screen, and when that screen returns OK this activity also returns
 * OK and finishes.
 */
package com.zenvolix.financing.client.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.keyboard.PasswordKeyboard;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.bean.user.BindBankCard;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 民生电子账户充值
 */
public class CmbcAccountRechargeActivity extends BaseFragmentActivity implements OnClickListener {

    @Bind(R.id.common_title_bar)
    CommonTitleBar mCommonTitle;  // 顶部title
    @Bind(R.id.bank_icon)
    ImageView mBankIcon;
    @Bind(R.id.bank_name)
    TextView mBankName;  // 银行名称
    @Bind(R.id.bank_no)
    TextView mBankNo;  // 银行卡尾号
    @Bind(R.id.bank_recharge_explain)
    TextView mBankRechargeExplain;  // 银行充值说明
    @Bind(R.id.account_bank_name)
    TextView mAccountBankName;  // 电子账户银行名称
    @Bind(R.id.account_bank_no)
    TextView mAccountBankNo;  // 电子账户银行卡尾号
    @Bind(R.id.recharge_amount)
    EditText mRechargeAmount;  // 充值金额
    @Bind(R.id.single_lowest)
    TextView mSingleLowest;  // 充值金额超出限额的提示
    @Bind(R.id.ok_button)
    Button mOkButton;
    @Bind(R.id.bank_explain_layout)
    LinearLayout mBankExplain_layout;  // 银行说明布局
    @Bind(R.id.account_recharge_prompt1)
    TextView mAccountRechargePrompt1;  // 充值说明1
    @Bind(R.id.account_recharge_prompt2)
    TextView mAccountRechargePrompt2;  // 充值说明2
    @Bind(R.id.account_recharge_prompt0)
    TextView mAccountRechargePrompt0;  // 客服电话
    @Bind(R.id.account_recharge_prompt4)
    TextView mAccountRechargePrompt4;  // 限额说明
    @Bind(R.id.account_recharge_one_layout)
    LinearLayout mAccountRechargeOneLayout;
    @Bind(R.id.receipt_name)
    TextView mReceiptName;  // 收款户名
    @Bind(R.id.receipt_account)
    TextView mReceiptAccount;  // 收款账号
    @Bind(R.id.account_copy)
    TextView mAccountCopy;  // 复制账号
    @Bind(R.id.open_bank)
    TextView mOpenBank;  // 开户行
    @Bind(R.id.account_bank_icon)
    ImageView mAccountBankIcon;  // 电子账户银行图标
    @Bind(R.id.account_pwd)
    TextView mAccountPwd;  // 交易密码

    /**
     * Last amount parsed from the input, with at most two decimal places.
     */
    private double amountValue = 0;
    /**
     * Daily limit of the card's bank, parsed in initViews. A value of 0 means nothing was parsed,
     * and refreshRechargeState then skips the limit check.
     */
    private double dayLimit = 0;

    /**
     * Kept so the password keyboard can be shown over this content.
     */
    private View rootView;
    private AccountInfo accountInfo;

    /**
     * First entry of the account's bound cards, or null when there are none. The no-card branch in
     * initViews depends on this.
     */
    BindBankCard bindBankCard;
    /**
     * bank is the account's own bank; rechargeBank is the bound card's bank and supplies the icon,
     * name and limits.
     */
    Bank bank, rechargeBank;
    /**
     * Random value from the server that the keyboard needs. An empty value means a new one must be
     * fetched before the keyboard can open, and submitRecharge empties it after each use.
     */
    private String pwRandom = "";
    /**
     * Identifier returned together with pwRandom and sent with it on submission.
     */
    private String pwRandomNo = "";

    /**
     * Output of the keyboard callback. While it is empty the OK button stays disabled.
     */
    private String password = "";

    private PasswordKeyboard securePwdKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(mContext).inflate(
            R.layout.activity_account_cmbc_recharge, null, false);
        setContentView(rootView);
        // Runs after setContentView so that all required views exist.
        ButterKnife.bind(this);
        loadAccountInfo();
    }

    private void loadAccountInfo() {
        // If the account is missing or has no bank, the activity closes at once. initViews never
        // runs in that case, so no listeners are attached.
        accountInfo = getIntent().getParcelableExtra("account_info");
        if (accountInfo == null || accountInfo.getBank() == null) {
            finish();
        } else {
            initViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {

        mCommonTitle.hideRightButton();
        mCommonTitle.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        securePwdKeyboard = new PasswordKeyboard(this);

        bank = accountInfo.getBank();
        // Only the first bound card is used.
        if (accountInfo.getBindBankCards() != null && accountInfo.getBindBankCards().size() > 0) {
            bindBankCard = accountInfo.getBindBankCards().get(0);
        }
        // Without a usable card, the screen shows a generic icon and label and hides the tail
        // number and explanation blocks. No limits are parsed, so dayLimit stays 0.
        if (bindBankCard == null || bindBankCard.getBank() == null) {
            mBankIcon.setImageResource(R.drawable.icon_account_bank);
            mBankNo.setVisibility(View.GONE);
            mAccountRechargeOneLayout.setVisibility(View.GONE);
            mBankExplain_layout.setVisibility(View.GONE);
            mBankName.setText("已绑定的银行卡");
        } else {
            rechargeBank = bindBankCard.getBank();
            Glide.with(mContext).load(rechargeBank.getBankIconUrl())
                .into(mBankIcon);
            mBankName.setText(rechargeBank.getBankName());
            String cardNo = bindBankCard.getCardNo();
            if (cardNo == null || cardNo.isEmpty()) {
                // A missing card number falls back to a masked placeholder after the prefix.
                cardNo = "****";
            }
            mBankNo.setText("尾号" + cardNo);
            mBankNo.setVisibility(View.VISIBLE);

            mAccountRechargeOneLayout.setVisibility(View.VISIBLE);
            // The ID is compared only after the null check, so a null ID shows the explanation
            // layout; ID 7 hides it.
            if (rechargeBank.getBankId() != null && rechargeBank.getBankId() == 7) {
                mBankExplain_layout.setVisibility(View.GONE);
            } else {
                mBankExplain_layout.setVisibility(View.VISIBLE);
            }

            // Limits arrive as text with thousands separators; for example "50,000" becomes
            // 50000.0. A null or unparsable value lands in the catch and leaves dayLimit at 0.
            try {
                String limit = rechargeBank.getDayLimit().replace(",", "");
                dayLimit = Double.parseDouble(limit);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuffer bankNo = new StringBuffer("尾号");
            String account = accountInfo.getWebAccount();
            // Keeps the last four characters, so an account ending in 7890 shows the prefix
            // followed by 7890. Accounts of four characters or fewer show the prefix alone.
            if (account != null && account.length() > 4) {
                bankNo.append(account.substring(account.length() - 4, account.length()));
            }
            mAccountBankNo.setText(bankNo.toString());

            mOpenBank.setText("民生银行");
            mAccountBankName.setText("民生电子账户");
            mAccountBankIcon.setImageResource(R.drawable.icon_account_cmbc_logo);
            // This decision overrides the VISIBLE set a few lines above, so the layout shows only
            // when the bank has explanation text.
            String bankInfo = rechargeBank.getBankInfo();
            if (bankInfo != null && !bankInfo.isEmpty()) {
                mBankRechargeExplain.setText(rechargeBank.getBankInfo());
                mAccountRechargeOneLayout.setVisibility(View.VISIBLE);
            } else {
                mAccountRechargeOneLayout.setVisibility(View.GONE);
            }


            String singleLimit = rechargeBank.getSingleLimit();
            String dayLimitText = rechargeBank.getDayLimit();
            String monthLimit = rechargeBank.getMonthLimit();
            // The limit prompt needs a single limit. The daily limit is preferred and the monthly
            // one is used only when no daily value exists; the period word passed to the format
            // string changes to match.
            if (singleLimit != null && !singleLimit.isEmpty()) {
                if (dayLimitText != null && !dayLimitText.isEmpty()) {
                    mAccountRechargePrompt4.setVisibility(View.VISIBLE);
                    mAccountRechargePrompt4.setText(getString(R.string.account_recharge_prompt4, rechargeBank
                        .getBankName(), singleLimit, "日",
                        dayLimitText, rechargeBank.getBankName(), bindBankCard.getCardNo()));
                } else {
                    if (monthLimit != null && !monthLimit.isEmpty()) {
                        mAccountRechargePrompt4.setVisibility(View.VISIBLE);
                        mAccountRechargePrompt4.setText(getString(R.string.account_recharge_prompt4, rechargeBank
                            .getBankName(), singleLimit, "月",
                            monthLimit, rechargeBank.getBankName(), bindBankCard.getCardNo()));
                    } else {
                        mAccountRechargePrompt4.setVisibility(View.GONE);
                    }
                }
            } else {
                mAccountRechargePrompt4.setVisibility(View.GONE);
            }

            String labelStr = getString(R.string.account_recharge_prompt1);
            SpannableStringBuilder style = new SpannableStringBuilder(labelStr);
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openRechargeExplain();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.color_05adee));
                }
            };
            // The link starts at the explanation phrase and ends one character before the string's
            // end, leaving the last character unlinked. The LinkMovementMethod set on the next
            // line is what lets the span receive taps.
            style.setSpan(span, labelStr.indexOf("充值说明"), labelStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAccountRechargePrompt1.setMovementMethod(LinkMovementMethod.getInstance());
            mAccountRechargePrompt1.setText(style);

            StringBuffer labelStr2 = new StringBuffer();
            labelStr2.append("如有疑问，请咨询民生银行客服：");
            labelStr2.append("95568");
            labelStr2.append("；或示例平台客服：");
            labelStr2.append("021-55550000");
            labelStr2.append("。");
            SpannableStringBuilder style2 = new SpannableStringBuilder(labelStr2.toString());
            // The span offsets below are computed from the same literals appended above, so any
            // change to the appended text needs matching offset changes.
            ClickableSpan clickPhoneSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String phone = "95568";
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("tel:" + phone));
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.color_05adee));
                }
            };
            // Covers exactly the first phone number: from the end of the opening sentence to that
            // number's length past it.
            style2.setSpan(clickPhoneSpan, "如有疑问，请咨询民生银行客服：".length(), "如有疑问，请咨询民生银行客服：".length() + "95568"
                .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickFinanceSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String phone = "021-55550000";
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("tel:" + phone));
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.color_05adee));
                }
            };
            // Starts after the first number and the separator text, and ends before the closing
            // full stop, so only the second number dials.
            style2.setSpan(clickFinanceSpan, "如有疑问，请咨询民生银行客服：".length() + "95568".length() +
                "；或示例平台客服：".length(), labelStr2.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAccountRechargePrompt0.setMovementMethod(LinkMovementMethod.getInstance());
            mAccountRechargePrompt0.setText(style2);


            mReceiptName.setText(accountInfo.getAccountName());
            mReceiptAccount.setText(accountInfo.getWebAccount());

        }

        // Both views route to this activity's onClick, which switches on the view ID.
        mAccountCopy.setOnClickListener(this);
        mOkButton.setOnClickListener(this);

        // Stays hidden until the first amount edit, because refreshRechargeState runs only from
        // the watcher and the keyboard callback.
        mSingleLowest.setVisibility(View.GONE);
        mRechargeAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                int posDot = content.indexOf(".");
                // Trimming needs the dot past the first character and more than two digits after
                // it; a leading dot is left as typed.
                if (posDot > 0) {
                    if (content.length() - posDot - 1 > 2) {
                        // Removes the third decimal digit. For "12.345" the dot is at 2 with three
                        // digits after it, so characters 5 to 6 are deleted, giving "12.34".
                        // Editing s re-enters this watcher, which trims again if extra digits
                        // remain.
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
                refreshRechargeState();
            }
        });

        mAccountPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // false lets requestPasswordInput fetch a random value first when none is cached.
                requestPasswordInput(false);
            }
        });
    }

    /**
     * The OK button is enabled only for an amount within dayLimit (or with no limit) once a
     * password has been entered. Empty text falls into the catch branch and disables it.
     */
    private void refreshRechargeState() {
        String amountStr = mRechargeAmount.getText().toString().trim();
        try {
            amountValue = Double.parseDouble(amountStr);

            // With no parsed limit, any parsable amount passes and only the password decides.
            if (dayLimit == 0) {
                if (password.isEmpty()) {
                    mOkButton.setEnabled(false);
                } else {
                    mOkButton.setEnabled(true);
                }
                mSingleLowest.setVisibility(View.GONE);
            } else if (amountValue > dayLimit) {
                mSingleLowest.setText(getString(R.string.account_recharge_sinle_highest));
                mOkButton.setEnabled(false);
                mSingleLowest.setVisibility(View.VISIBLE);
            } else {
                if (password.isEmpty()) {
                    mOkButton.setEnabled(false);
                } else {
                    mOkButton.setEnabled(true);
                }
                mSingleLowest.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The same over-limit text is also shown for empty or unparsable input.
            mSingleLowest.setText(getString(R.string.account_recharge_sinle_highest));
            mOkButton.setEnabled(false);
            mSingleLowest.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 1001 is the request code submitRecharge uses for the result screen. Its OK result is
            // passed on to this activity's caller before closing.
            if (requestCode == 1001) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending submission and random-fetch requests by their tags, so their callbacks
        // do not update this destroyed screen.
        mHttpService.cancelAll(RECHARGE_TAG);
        mHttpService.cancelAll("get_random");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                submitRecharge();
                break;
            case R.id.account_copy:
                // Copies the full account number, the same value shown in mReceiptAccount.
                String webAccount = accountInfo.getWebAccount();
                copyToClipboard(webAccount);
                break;
            default:
                break;
        }
    }

    private void copyToClipboard(String answer) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context
            .CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("newPlainTextLabel", answer);
        clipboard.setPrimaryClip(clip);
        ToastUtil.showToast(mContext, "复制成功", Toast.LENGTH_SHORT);
    }


    /**
     * Shared by submitRecharge and onDestroy to tag and cancel the recharge request.
     */
    private final static String RECHARGE_TAG = "cmbc_recharge";

    /**
     * Used after a rejected submission. It restores the placeholder and grey text, clears the
     * password and disables OK, so the password must be entered again before resubmitting.
     */
    private void resetPasswordField() {
        mAccountPwd.setText("请输入电子银行交易密码");
        mAccountPwd.setTextColor(getResources().getColor(R.color.common_text_color8));
        password = "";
        mOkButton.setEnabled(false);
    }

    private void submitRecharge() {

        showProgressDialog();

        Map<String, String> params = new HashMap<>();
        // The trimmed text is sent, not amountValue, so the server receives the amount as typed.
        final String amount = mRechargeAmount.getText().toString().trim();
        params.put("amount", amount);
        params.put("password", password);
        params.put("pwRandom", pwRandom);
        params.put("pwRandomNo", pwRandomNo);

        // Each random value serves one submission. The next tap on the password field finds it
        // empty and fetches a fresh one.
        pwRandom = "";

        mHttpService.rechargeMinshengAccount(params, RECHARGE_TAG, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject obj) {
                // Only a success response opens the result screen, passing type 7, the amount and
                // the account. Any other response resets the password and shows the server message
                // if there is one.
                if (JsonResponses.isSuccess(obj)) {
                    Intent resultIntent = new Intent(mContext, CmbcResultActivity.class);
                    resultIntent.putExtra("type", 7);
                    resultIntent.putExtra("rechargeCount", amount);
                    resultIntent.putExtra("weAccount", accountInfo.getWebAccount());
                    startActivityForResult(resultIntent, 1001);
                } else {
                    resetPasswordField();
                    String msg = JsonResponses.getMessage(obj);
                    if (msg != null && !msg.isEmpty()) {
                        ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                    }
                }
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                // Closes the progress dialog for error responses and supplies no message
                // arguments.
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
            }
        });

    }


    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the system keyboard so it does not cover the password keyboard.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
                .HIDE_NOT_ALWAYS);
        }
    }

    /**
     * exists marks a call made after a fetch. With it set, a missing random shows an error instead
     * of fetching again, which keeps fetch and input from looping.
     */
    private void requestPasswordInput(boolean exists) {
        hideSoftKeyboard();
        if (pwRandom.isEmpty()) {
            if (exists) {
                ToastUtil.showToast(mContext, "初始化键盘失败", Toast.LENGTH_SHORT);
            } else {
                fetchRandomKey(true);
            }
        } else {
            //密码键盘
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", "pwd");
                obj.put("randomNumber", pwRandom);
                obj.put("max", "6");
                // Equal min and max require exactly six characters.
                obj.put("min", "6");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            securePwdKeyboard.show(obj.toString(), 1, rootView, new PasswordKeyboard.KeyboardCallback() {
                @Override
                public void onSuccess(String password) {
                    // Stores the keyboard's output and re-evaluates the button, which enables now
                    // if the amount is already valid.
                    CmbcAccountRechargeActivity.this.password = password;
                    // 密码加密成功
                    mAccountPwd.setText("******");
                    mAccountPwd.setTextColor(getResources().getColor(R.color.common_text_color5));
                    refreshRechargeState();
                }

                @Override
                public void onFailure(String s) {
                    ToastUtil.showToast(mContext, "密码加密失败" + s, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * requestPasswordInput passes true, so a successful fetch reopens it with the flag that stops
     * further fetches.
     */
    private void fetchRandomKey(final boolean exists) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        mHttpService.getRandomMinshengCodes(params, "get_random", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject obj) {
                closeProgressDialog();
                // The response must succeed and carry data. Both values are read with optString,
                // which yields empty strings for missing keys.
                if (JsonResponses.isSuccess(obj) && JsonResponses.getData(obj) !=
                    null && !JsonResponses.getData(obj).equals("")) {
                    JSONObject res = JsonResponses.getData(obj);
                    pwRandom = res.optString("random");
                    pwRandomNo = res.optString("randomNo");
                    // Only random is checked; an empty randomNo is still stored.
                    if (!pwRandom.isEmpty()) {
                        if (exists) {
                            requestPasswordInput(true);
                        }
                    } else {
                        ToastUtil.showToast(mContext, "键盘初始化失败", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToast(mContext, "获取键盘失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                // Network failures show the controller's error message before the dialog closes.
                mController.showNetworkError(mContext, error);
                closeProgressDialog();
            }
        });
    }

    private void openRechargeExplain() {
        // Opens the recharge explanation page in a web view screen; it is reached from the link
        // span in the first prompt.
        Intent intent = new Intent(mContext, PufaWebViewActivity.class);
        intent.putExtra("url", FinancingUrl.rechargeTipsMsUrl);
        mContext.startActivity(intent);
    }
}
