/*
 * Shows a recharge screen that moves money from the user's first bound bank card into an
 * electronic account, checks the typed amount, and then either submits it or opens a password
 * dialog, depending on accountType. onCreate inflates and binds the views, then loadAccount picks
 * the account from the intent or the application and fills the screen once through populateViews.
 * onResume may afterwards show a one-time notice dialog built from the card bank found there. A
 * text watcher keeps the OK button enabled only for amounts from 500 up to the bank's daily limit.
 * onClick sends the button to submitRecharge for type 0 and to showAmountConfirm otherwise.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.bean.user.BindBankCard;
import com.zenvolix.financing.client.dialogs.AccountRechargeDialog;
import com.zenvolix.financing.client.dialogs.CmbcPwdDialog;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also serves as the click listener for the OK button and the copy-account text, both registered
 * at the end of populateViews; onClick tells them apart by view id.
 */
public class AccountRechargeActivity extends BaseFragmentActivity implements View.OnClickListener{
    @Bind(R.id.common_title_bar)
    CommonTitleBar mCommonTitle;     //头部布局
    @Bind(R.id.bank_icon)
    ImageView mBankIcon;             //银行卡图标
    @Bind(R.id.bank_name)
    TextView mBankName;             //银行卡名字
    @Bind(R.id.bank_no)
    TextView mBankNo;                 //银行卡号
    @Bind(R.id.bank_recharge_explain)
    TextView mBankRechargeExplain;             //银行卡充值说明
    @Bind(R.id.account_bank_name)
    TextView mAccountBankName;        //电子账户银行
    @Bind(R.id.account_bank_no)
    TextView mAccountBankNo;                 //电子账户尾号
    @Bind(R.id.recharge_amount)
    EditText mRechargeAmount;       //充值金额
    @Bind(R.id.single_lowest)
    TextView mSingleLowest;          //金额限制提示
    @Bind(R.id.ok_button)
    Button mOkButton;                 //OK按钮
    @Bind(R.id.bank_explain_layout)
    LinearLayout mBankExplain_layout;    //银行卡说明布局
    @Bind(R.id.account_recharge_prompt1)
    TextView mAccountRechargePrompt1;   //充值提示1
    @Bind(R.id.account_recharge_prompt2)
    TextView mAccountRechargePrompt2;   //充值提示2
    @Bind(R.id.account_recharge_prompt0)
    TextView mAccountRechargePrompt0;   //客服咨询提示
    @Bind(R.id.account_recharge_prompt4)
    TextView mAccountRechargePrompt4;   //充值提示4
    @Bind(R.id.account_recharge_one_layout)
    LinearLayout mAccountRechargeOneLayout;   //充值提示一布局
    @Bind(R.id.receipt_name)
    TextView mReceiptName;             //收款人名字
    @Bind(R.id.receipt_account)
    TextView mReceiptAccount;          //收款账户信息
    @Bind(R.id.account_copy)
    TextView mAccountCopy;           //复制账户信息按钮
    @Bind(R.id.open_bank)
    TextView mOpenBank;                    //开户银行
    @Bind(R.id.account_bank_icon)
    ImageView mAccountBankIcon;              //银行logo

    /**
     * Read from the "type" intent extra in loadAccount; besides choosing the bank labels and
     * hotline, any value other than 0 suppresses the notice dialog and replaces the submit request
     * with the password dialog.
     */
    int accountType = 0; //0 是浦发银行  ， 1 是民生银行

    /**
     * 充值提示对象
     */
    AccountRechargeDialog rechargeDialog;

    /**
     * 当前账户
     */
    private AccountInfo accountInfo;
    /**
     * Yuan parsed from the amount box, with at most two decimal places; empty text fails to parse
     * and takes the error path.
     */
    private double amountValue = 0;
    Bank bank;
    /**
     * First entry of the account's bound-card list, or null when that list is null or empty; a
     * null here sends populateViews to its fallback branch.
     */
    BindBankCard bankCard;
    /**
     * Bank of the bound card; stays null when there is no card or the card has no bank, which also
     * keeps showRechargeDialog from showing anything.
     */
    Bank currentBank;
    /**
     * Upper bound compared against the typed amount; 0 is the default and means no upper check,
     * which is also the result when the limit text is missing or unparsable.
     */
    private double dayLimit = 0;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature can no longer be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_recharge);
        // Binding has to happen after inflation and before loadAccount, because populateViews
        // writes to the bound fields straight away.
        ButterKnife.bind(this);
        loadAccount();
    }

    private void loadAccount(){
        accountInfo = getIntent().getParcelableExtra("account_info");
        accountType = getIntent().getIntExtra("type",0);
        if(accountInfo == null){
            accountInfo = mApplication.getAccountInfo();
        }
        // Without an account and its bank the screen cannot be filled, so it closes; the toast
        // still appears because finish only schedules the end of the activity and does not stop
        // this method.
        if (accountInfo == null || accountInfo.getBank() == null) {
            finish();
            ToastUtil.showToast(mContext, "获取电子账户失败", Toast.LENGTH_SHORT);
            return;
        }
        populateViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate on every resume, so populateViews has already set currentBank by
        // then; the check inside keeps the dialog to one instance.
        showRechargeDialog();
    }

    /**
     * 显示充值提示对话框
     */
    private void showRechargeDialog() {
        // Shown at most once per activity instance, because rechargeDialog stays non-null after
        // the first show. The null test on getBankId must stay before the != 7 test, since
        // comparing a null boxed id unboxes it and throws. Bank id 7 and non-zero account types
        // get no dialog.
        if (accountInfo != null && currentBank != null && rechargeDialog == null && currentBank.getBankId() !=null &&currentBank.getBankId () !=7 && accountType == 0) {
            rechargeDialog = new AccountRechargeDialog(mContext, currentBank.getBankName(),
                    mApplication.getAccountUser().getName(), accountInfo.getWebAccount(), currentBank.getSingleLimit());
            rechargeDialog.show();
        }
    }

    private void populateViews() {
        mCommonTitle.hideRightButton();
        mCommonTitle.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bank = accountInfo.getBank();
        if(accountInfo.getBindBankCards ()!=null &&accountInfo.getBindBankCards().size()>0 ){
            bankCard = accountInfo.getBindBankCards().get(0);
        }

        // Everything up to the receipt fields needs a card that has a bank; otherwise the else
        // branch shows a generic placeholder and dayLimit stays 0.
        if(bankCard !=null && bankCard.getBank ()!=null){
            currentBank = bankCard.getBank ();
            Glide.with(mContext)
                    .load(currentBank.getBankIconUrl())
                    .into(mBankIcon);
            mBankName.setText(currentBank.getBankName());

            String bankNo = bankCard.getCardNo ();
            if(bankNo == null || bankNo.isEmpty()){
                bankNo="****";
            }

            mBankNo.setText("尾号" + bankNo);
            mBankNo.setVisibility(View.VISIBLE);
            mAccountRechargeOneLayout.setVisibility(View.VISIBLE);
            // Bank id 7 hides the card explanation block; the null check comes first so a missing
            // id is never unboxed.
            if(currentBank.getBankId () !=null &&currentBank.getBankId () ==7){
                mBankExplain_layout.setVisibility(View.GONE);

            }else{
                mBankExplain_layout.setVisibility(View.VISIBLE);
            }

            // Thousands separators are stripped before parsing, so "50,000" becomes 50000.0. A
            // null limit or any other text makes this throw; the exception is swallowed and
            // dayLimit keeps 0.
            try {
                this.dayLimit = Double.parseDouble(currentBank.getDayLimit ().replace (",",""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            StringBuffer accountCodeEnd = new StringBuffer("尾号");
            String webAccount = accountInfo.getWebAccount();
            //设置充值账户号码末四位
            if (webAccount != null) {
                // Only accounts longer than four characters get a suffix. For a ten-character
                // account, start is 6 and end is 10, so its last four characters are appended; an
                // account of four or fewer leaves the label as just "尾号".
                if (webAccount.length() > 4) {
                    int start = webAccount.length() - 4;
                    int end = start + 4;
                    accountCodeEnd.append(webAccount.substring(start, end));
                }
            }
            mAccountBankNo.setText(accountCodeEnd.toString());

            // Type 0 gets the 浦发 labels and, for banks other than id 7, the card's info text and
            // the limit prompt; any other type gets only the 民生 labels and icon.
            if(accountType == 0){
                mOpenBank.setText("浦发银行");
                mAccountBankName.setText("浦发电子账户");
                mAccountBankIcon.setImageResource(R.drawable.icon_mine_account_bank);
                if (currentBank.getBankId() != null && currentBank.getBankId() == 7) {
                    mBankRechargeExplain.setText("该卡无限额,实时到账");
                    mAccountRechargeOneLayout.setVisibility(View.VISIBLE);
                } else {
                    // With no bank info text the whole first prompt layout is hidden, overriding
                    // the VISIBLE set earlier in this branch.
                    if(currentBank.getBankInfo()== null || currentBank.getBankInfo().isEmpty()){
                        mAccountRechargeOneLayout.setVisibility(View.GONE);
                    } else {
                        mBankRechargeExplain.setText(currentBank.getBankInfo());
                        mAccountRechargeOneLayout.setVisibility(View.VISIBLE);
                    }

                    String single = currentBank.getSingleLimit ();
                    String day = currentBank.getDayLimit ();
                    String month = currentBank.getMonthLimit ();
                    String str = "";

                    // The limit prompt needs a single-transaction limit plus a day or month limit,
                    // and the day limit wins when both exist. With single "5,000" and day
                    // "50,000", the string resource receives bank name, "5,000", "日", "50,000",
                    // bank name and card number, in that order.
                    if(single ==null || single.isEmpty() ){
                        mAccountRechargePrompt4.setVisibility(View.GONE);
                    }else {
                        if(day ==null || day.isEmpty() ){
                            if (month == null || month.isEmpty()) {
                                mAccountRechargePrompt4.setVisibility(View.GONE);
                            }else {
                                mAccountRechargePrompt4.setVisibility(View.VISIBLE);
                                str = "月";
                                mAccountRechargePrompt4.setText(getString(R.string.account_recharge_prompt4,
                                        currentBank.getBankName(), single, str, month, currentBank.getBankName(), bankCard.getCardNo()));
                            }
                        }else{
                            mAccountRechargePrompt4.setVisibility(View.VISIBLE);
                            str = "日";
                            mAccountRechargePrompt4.setText(getString(R.string.account_recharge_prompt4,
                                    currentBank.getBankName(), single, str, day, currentBank.getBankName(), bankCard.getCardNo()));
                        }
                    }
                }
            }else{
                mOpenBank.setText("民生银行");
                mAccountBankName.setText("民生电子账户");

                mAccountBankIcon.setImageResource(R.drawable.icon_account_cmbc_logo);
            }

            // The clickable range starts at the first "充值说明" in the resource text and stops one
            // character before the end, leaving the last character unlinked; the text must contain
            // that phrase, since indexOf would otherwise give -1, which setSpan rejects.
            String prompt0 = getString(R.string.account_recharge_prompt1);
            SpannableStringBuilder ssb = new SpannableStringBuilder(prompt0);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openAgreement();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.color_05adee));
                }
            }, prompt0.indexOf("充值说明"), prompt0.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what lets the ClickableSpan respond to taps; without it the
            // text would only be coloured.
            mAccountRechargePrompt1.setMovementMethod(LinkMovementMethod.getInstance());
            mAccountRechargePrompt1.setText(ssb);

            // Both bank prefixes have the same length and both hotlines have five digits, so the
            // span offsets below, computed from the 浦发 wording, fit the 民生 text too.
            StringBuffer sb = new StringBuffer();
            if (accountType == 0 ){
                sb.append("如有疑问，请咨询浦发银行客服：");
                sb.append("95528");
            }else{
                sb.append("如有疑问，请咨询民生银行客服：");
                sb.append("95568");
            }

            sb.append("；或示例平台客服：");
            sb.append("021-00000000");
            sb.append("。");
            SpannableStringBuilder ssb2 = new SpannableStringBuilder(sb.toString());
            // Covers exactly the bank hotline digits, from the end of the prefix for five
            // characters; the number dialled follows accountType the same way the displayed text
            // does.
            ssb2.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "tel:" + (accountType == 0 ? "95528" : "95568")));
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.color_05adee));
                }
            }, "如有疑问，请咨询浦发银行客服：".length(),
                    "如有疑问，请咨询浦发银行客服：".length() + "95528".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Runs from the start of the platform number to sb.length() - 1, leaving out only the
            // closing "。".
            ssb2.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "tel:" + "021-00000000"));
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.color_05adee));
                }
            }, "如有疑问，请咨询浦发银行客服：".length() + "95528".length() + "；或示例平台客服：".length(), sb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAccountRechargePrompt0.setMovementMethod(LinkMovementMethod.getInstance());
            mAccountRechargePrompt0.setText(ssb2);

            if (mApplication.getAccountUser() != null) {
                mReceiptName.setText(mApplication.getAccountUser().getName());
            }
            mReceiptAccount.setText(accountInfo.getWebAccount());
        }else{
            // Fallback when there is no usable card: generic bank icon, no card number, and the
            // explanation and first prompt hidden; the hotline and receipt texts are not filled in
            // this branch.
            mBankIcon.setImageResource(R.drawable.icon_account_bank);
            mBankNo.setVisibility(View.GONE);
            mAccountRechargeOneLayout.setVisibility(View.GONE);
            mBankExplain_layout.setVisibility(View.GONE);
            mBankName.setText("已绑定的银行卡");
        }

        // Listeners are attached in both branches, so the copy and OK buttons respond even without
        // a bound card.
        mAccountCopy.setOnClickListener(this);
        mOkButton.setOnClickListener(this);

        mRechargeAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Read before the decimal trimming below, so a single pass can parse the text
                // while it still has its extra digit.
                String amount = mRechargeAmount.getText().toString().trim();
                try {
                    String editable = s.toString();
                    // A third decimal digit is removed: "12.345" has pos 2 and length 6, 6 - 2 - 1
                    // = 3 > 2, so delete(5, 6) leaves "12.34". Only one character goes per call,
                    // and a leading "." (pos 0) is never trimmed.
                    int pos = editable.indexOf(".");
                    // 小数最多保留两位
                    if (pos > 0 && editable.length() - pos - 1 > 2) {
                        s.delete(pos + 3, pos + 4);
                    }
                    // Empty input makes parseDouble throw and is reported with the too-high
                    // message, so the button is disabled for it as well.
                    amountValue = Double.parseDouble(amount);
                    // Below 500, the minimum message shows and OK is disabled; with dayLimit 0,
                    // any amount from 500 up is accepted; otherwise amounts above dayLimit are
                    // blocked. With dayLimit 50000, typing 60000 disables OK and 20000 enables it.
                    if (amountValue < 500) {
                        mSingleLowest.setText(getString(R.string.account_recharge_sinle_lowest));
                        mOkButton.setEnabled(false);
                        mSingleLowest.setVisibility(View.VISIBLE);
                    }
                    else if (dayLimit == 0) {
                        mOkButton.setEnabled(true);
                        mSingleLowest.setVisibility(View.GONE);
                    }
                    else {
                        if (amountValue > dayLimit) {
                            mSingleLowest.setText(getString(R.string.account_recharge_sinle_highest));
                            mOkButton.setEnabled(false);
                            mSingleLowest.setVisibility(View.VISIBLE);
                        }
                        else {
                            mOkButton.setEnabled(true);
                            mSingleLowest.setVisibility(View.GONE);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Text that is not a number, such as "." alone, also lands here and gets the
                    // same message.
                    mSingleLowest.setText(getString(R.string.account_recharge_sinle_highest));
                    mOkButton.setEnabled(false);
                    mSingleLowest.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests under "recharge_account", the same tag submitRecharge passes
        // with its request.
        mHttpService.cancelAll("recharge_account");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                // Type 0 submits straight to the server; other types first confirm the amount in
                // the password dialog.
                if(accountType == 0){
                    submitRecharge();
                }else{
                    showAmountConfirm();
                }
                break;
            case R.id.account_copy:
                // 复制账户信息到剪贴板
                copyToClipboard(accountInfo.getWebAccount());
                break;
            default:
                break;
        }
    }

    private void copyToClipboard(String copyStr) {
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("newPlainTextLabel", copyStr);
        cm.setPrimaryClip(clipData);
        ToastUtil.showToast(mContext, "复制成功", Toast.LENGTH_SHORT);
    }

    /**
     * Parses the amount again from the field instead of using amountValue; if parsing fails, the
     * dialog gets 0.
     */
    private void showAmountConfirm() {
        double pwd = 0;
        try {
            pwd = Double.parseDouble(mRechargeAmount.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        CmbcPwdDialog pwdDialog = new CmbcPwdDialog(mContext,pwd);
        pwdDialog.setListener(new CmbcPwdDialog.PasswordListener() {
            @Override
            public void onClick(String pwd) {
                Log.i("Text", "onClick");
            }
        });

        pwdDialog.show();
    }

    /**
     * 打开充值说明网页
     */
    private void openAgreement() {
        Intent intent = new Intent(mContext, PufaWebViewActivity.class);
        intent.putExtra("url", FinancingUrl.rechargeTipsUrl);
        mContext.startActivity(intent);
    }

    /**
     * Sends the trimmed field text as the "amount" parameter, not the parsed amountValue; each
     * callback closes the progress dialog opened here.
     */
    private void submitRecharge() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("amount", mRechargeAmount.getText().toString().trim());
        mHttpService.rechargeAccount(params, "recharge_account", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject jsonObject) {
                closeProgressDialog();
                // Error code 0 means success: the screen reports RESULT_OK to its caller and
                // closes. Any other code shows the server's "msg" text.
                if (jsonObject == null || JsonResponses.getErrorCode(jsonObject) != 0) {
                    ToastUtil.showToast(mContext,jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mContext, "充值成功", Toast.LENGTH_SHORT);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                // The progress dialog is closed on this path as well, so an API-level error does
                // not leave it on screen.
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                ToastUtil.showToast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
            }
        });
    }


}
