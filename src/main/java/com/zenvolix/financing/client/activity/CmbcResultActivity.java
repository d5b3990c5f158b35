/*
 * Shows the outcome screen for account opening, recharge, withdrawal and redemption, choosing what
 * to display from an integer type extra. onCreate inflates the layout, binds the widgets, then
 * calls setupResultView. That method reads the intent extras into fields, runs one show method to
 * fill texts and icons, and installs a button handler whose target depends on the type and the
 * bank type. The show methods and the handler both read those fields, so the extras must be loaded
 * first. Back, the title's left button and several button cases end in finishWithResult.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.controller.ModuleController;
import com.zenvolix.financing.client.ui.CommonTitleBar;

import java.text.DecimalFormat;

import org.joda.time.DateTime;

/**
 * 开户、充值、提现及赎回结果页面
 */
public class CmbcResultActivity extends BaseFragmentActivity {

    /**
     * Filled by the generated binder during ButterKnife.bind in onCreate, so these fields are null
     * before that call.
     */
    @Bind(R.id.common_title)
    CommonTitleBar mTitleBar;
    @Bind(R.id.result_icon)
    ImageView mResultIcon;
    @Bind(R.id.result_msg)
    TextView mResultMsg;
    /**
     * Panel made visible for types 0, 4 and 5.
     */
    @Bind(R.id.cmbc_open_success)
    LinearLayout mCmbcOpenSucess;
    @Bind(R.id.account_name)
    TextView mAccountName;
    @Bind(R.id.account_web_account)
    TextView mAccountWebAccount;
    /**
     * Panel made visible only for type 1, where mResultErrorMsg receives the clickable phone text.
     */
    @Bind(R.id.cmbc_open_fail)
    LinearLayout mCmbcOpenFail;
    @Bind(R.id.result_errormsg)
    TextView mResultErrorMsg;
    /**
     * Shared panel for types 2, 3 and 11; type 2 sets no mTurnApply or mTurnToAccount text of its
     * own.
     */
    @Bind(R.id.cmbc_open_verify)
    LinearLayout mCmbcOpenVerify;
    @Bind(R.id.cmb_withdraw)
    TextView mCmbcWithdraw;
    @Bind(R.id.cmbc_recharge)
    TextView mCmbcRecharge;
    @Bind(R.id.ok_button)
    Button mButton;
    @Bind(R.id.text_msg)
    TextView mTextMsg;
    @Bind(R.id.accoun_id_audit_failure)
    TextView mAccounIdAuditFailure;
    @Bind(R.id.turn_apply)
    TextView mTurnApply;
    @Bind(R.id.turn_to_account)
    TextView mTurnToAccount;
    @Bind(R.id.accoun_bank)
    TextView mAccountBank;
    @Bind(R.id.bind_card_layout)
    RelativeLayout mBindCardLayout;
    @Bind(R.id.bing_card)
    TextView mBindCard;
    @Bind(R.id.audit_failure_layout)
    RelativeLayout mAuditFailureLayout;

    /**
     * Overwritten from the type extra, which defaults to 1 when absent. A value other than 0 to 7
     * or 11 runs no show method, and the button then just finishes.
     */
    private int resultType = 0;
    private String accountName = "";
    private String webAccount = "";
    private String cardNumber = "";
    /**
     * These amounts stay 0 when their string extra is missing or unparsable, because the parse
     * errors are caught and only printed.
     */
    private double rechargeAmount = 0;
    private double redeemAmount = 0;
    private String errorMessage = "";
    /**
     * Read from the bankType extra, defaulting to 8. The value 8 changes the failure text, the
     * success rows, the auditing button label, the recharge bank name and the type 2 button
     * target.
     */
    private int bankType;
    /**
     * Always two decimals with at least one integer digit: 0.5 becomes "0.50" and 1234.5 becomes
     * "1234.50".
     */
    DecimalFormat moneyFormat = new DecimalFormat("#0.00");

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cmbc_result);
        // Binding has to follow setContentView so the ids exist, and precede setupResultView,
        // which uses the bound fields.
        ButterKnife.bind(this);
        setupResultView();
    }

    private void setupResultView() {
        mTitleBar.hideRightButton();
        // The title's back arrow behaves like the hardware back key; both end in finishWithResult.
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        Intent intent = getIntent();
        resultType = intent.getIntExtra("type", 1);
        accountName = intent.getStringExtra("name");
        webAccount = intent.getStringExtra("weAccount");
        errorMessage = intent.getStringExtra("errMsg");
        cardNumber = intent.getStringExtra("cardNumber");
        bankType = intent.getIntExtra("bankType", 8);
        try {
            // A missing extra hands parseDouble a null, which throws. The catch leaves the amount
            // at 0, and the screen still opens.
            rechargeAmount = Double.parseDouble(intent.getStringExtra("rechargeCount"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            redeemAmount = Double.parseDouble(intent.getStringExtra("ransom_account"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each type picks at most one show method. Types 4 and 5 share showAccountDisabled, which
        // reads resultType itself to choose its texts.
        if (resultType == 0) {    //开户成功
            showOpenAccountSuccess();
        } else if (resultType == 1) {   //开户失败
            // For type 1, bank type 8 gets the fixed hotline text, while any other bank type
            // embeds errorMessage.
            if (bankType == 8) {
                showOpenAccountFailHotline();
            } else {
                showOpenAccountFailWithError();
            }
        } else if (resultType == 2) {    //开户审核中
            showAuditing();
        } else if (resultType == 7) {   //充值结果
            showRechargeSuccess();
        } else if (resultType == 6) {    //提现结果
            showWithdrawSuccess();
        } else if (resultType == 3) {   //用户身份证信息已经上传
            showIdentityPending();
        } else if (resultType == 4) {    //身份证审核失败
            showAccountDisabled();
        } else if (resultType == 5) {  //银行卡审核失败
            showAccountDisabled();
        } else if (resultType == 11) {  //赎回进度
            showRedeemProgress();
        }
        // The target is decided at click time from resultType and bankType, and it mirrors the
        // label each show method set.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 3, and type 2 with bank type 8, leave this screen open underneath, since
                // openFinancesProduct does not call finish.
                if (resultType == 3) {//去逛逛
                    openFinancesProduct();
                } else if (resultType == 2) {
                    if (bankType == 8) {
                        openFinancesProduct();
                    } else {
                        finishWithResult();
                    }
                } else if (resultType == 1 || resultType == 4) {
                    // Type 1 starts opening again with reUpload false; type 4 passes reUpload true
                    // to the next page.
                    if (resultType == 1) {
                        openOpenAccountPage(false);
                    } else {
                        openOpenAccountPage(true);
                    }
                } else if (resultType == 5) {
                    openUploadBankCard();
                } else {
                    finishWithResult();
                }
            }
        });
    }

    /**
     * Opens the main screen on the finances product module by passing its enum ordinal. The
     * receiver must map the ordinal back using the same enum order.
     */
    private void openFinancesProduct() {
        Intent intent = new Intent(mContext, BusinessMainActivity.class);
        intent.putExtra("init_module_oridnal", ModuleController.Module.financesProduct.ordinal());
        intent.putExtra("isCmbcSales",true);
        mContext.startActivity(intent);
    }

    /**
     * Always passes bank type 14, whatever this screen's bankType is, then finishes so that back
     * does not return here.
     */
    private void openOpenAccountPage(boolean reUpload) {
        Intent intent = new Intent(mContext, CmbcOpenAccountOneActivity.class);
        intent.putExtra("reUpload", reUpload);
        intent.putExtra("bankType",14);
        startActivity(intent);
        finish();
    }

    private void openUploadBankCard() {
        Intent intent = new Intent(mContext, UploadBankCardActivity.class);
        // bankId travels as the string "8", not as an int.
        intent.putExtra("bankId", "8");
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOk = false;
        // 重写back事件
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithResult();
            isOk = true;
        } else {
            isOk = super.onKeyDown(keyCode, event);
        }
        return isOk;
    }

    private void finishWithResult() {
        // RESULT_OK is reported for every outcome, failures included, so the caller cannot tell
        // outcomes apart from the result code alone.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void showOpenAccountSuccess() {
        mCmbcOpenSucess.setVisibility(View.VISIBLE);
        mResultIcon.setImageResource(R.drawable.icon_account_result);
        mResultMsg.setText("开户成功!");
        mAccountName.setText(accountName);
        mAccountWebAccount.setText(webAccount);
        mTitleBar.setTitleText("开户详情");
        // Bank type 8 shows the audit-failure row and hides the card row. Other bank types do the
        // reverse and show cardNumber.
        if (bankType == 8) {
            mAccountBank.setText("中国民生银行股份有限公司");
            mBindCardLayout.setVisibility(View.GONE);
            mAuditFailureLayout.setVisibility(View.VISIBLE);
        } else {
            mAccountBank.setText("广东发展银行");
            mBindCardLayout.setVisibility(View.VISIBLE);
            mAuditFailureLayout.setVisibility(View.GONE);
            mBindCard.setText(cardNumber);
        }
        mButton.setText("完成");
    }

    private void showOpenAccountFailWithError() {
        mButton.setText("重新开户");
        mTitleBar.setTitleText("开户详情");
        mCmbcOpenFail.setVisibility(View.VISIBLE);
        mResultIcon.setImageResource(R.drawable.icon_recharge_wrong);
        mResultMsg.setText("开户失败!!");
        String errorText = "", errorSub1 = "";
        StringBuffer buffer = new StringBuffer();
        // With a message, the text reads prefix, message, suffix. Without one, a single long
        // prefix is used and message and suffix add zero length. The offsets below sum the same
        // three lengths, so they hold in both cases.
        if (!errorMessage.isEmpty()) {
            errorText = "很抱歉，由于";
            errorSub1 = "，导致开户失败，请您重新核查相关信息后重新开户。如有疑问请咨询广发银行客服";
        } else {
            errorText = "很抱歉，开户失败，请您重新核查相关信息后重新开户。如有疑问请咨询广发银行客服";
        }
        buffer.append(errorText).append(errorMessage).append(errorSub1).append("400-830-8003").append("或马上理财客服").append("021-58303016");
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(buffer.toString());
        // Span offsets are sums of the appended pieces' lengths. With P as the combined length of
        // the first three pieces, the first phone number covers [P, P+12).
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                callPhone("400-830-8003");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Sets only the color without calling super, so the link keeps no underline.
                ds.setColor(mContext.getResources().getColor(R.color.common_text_color15));
            }
        }, errorText.length() + errorMessage.length() + errorSub1.length(), errorText.length() + errorMessage.length() + errorSub1.length() + "400-830-8003".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                callPhone("021-58303016");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(R.color.common_text_color15));
            }
        };
        // count skips the first number (12 chars) and the 7-char joining phrase. The second number
        // therefore covers [P+19, P+31), which ends exactly at the end of the text.
        int count = errorText.length() + errorMessage.length() + errorSub1.length() + "400-830-8003".length() + "或马上理财客服".length();
        spanBuilder.setSpan(clickSpan, count, errorSub1.length() + errorText.length() + errorMessage.length() + "400-830-8003".length() + "或马上理财客服".length() + "021-58303016".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the ClickableSpans receive taps; without it, the numbers would
        // only be colored.
        mResultErrorMsg.setMovementMethod(LinkMovementMethod.getInstance());
        mResultErrorMsg.setText(spanBuilder);
    }

    private void showOpenAccountFailHotline() {
        mButton.setText("重新上传");
        mTitleBar.setTitleText("开户详情");
        mCmbcOpenFail.setVisibility(View.VISIBLE);
        mResultIcon.setImageResource(R.drawable.icon_recharge_wrong);
        mResultMsg.setText("开户失败!!");
        String errorText = "很抱歉，开户失败，请您重新核查相关信息后重新开户。如有疑问请咨询民生银行客服";
        final String hotlineNumber = "95568";
        final String localNumber = "021-58303016";
        StringBuffer buffer = new StringBuffer(errorText);
        buffer.append(hotlineNumber);
        buffer.append("或马上理财客服");
        buffer.append(localNumber);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(buffer.toString());
        // Here the first span covers [L, L+5), with L as the length of errorText and 5 as the
        // length of the hotline number.
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                callPhone(hotlineNumber);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(R.color.common_text_color15));
            }
        }, errorText.length(), errorText.length() + hotlineNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second span starts after the hotline and the 7-char phrase, and it ends at the
        // buffer's length, so it always reaches the end of the text.
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                callPhone(localNumber);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(R.color.common_text_color15));
            }
        }, errorText.length() + hotlineNumber.length() + "或马上理财客服".length(), buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mResultErrorMsg.setMovementMethod(LinkMovementMethod.getInstance());
        mResultErrorMsg.setText(spanBuilder);
    }

    private void showAuditing() {
        mTitleBar.setTitleText("开户详情");
        mCmbcOpenVerify.setVisibility(View.VISIBLE);
        mResultIcon.setImageResource(R.drawable.icon_recharge_waiting);
        mResultMsg.setText("审核中");
        // The label matches the button handler: bank type 8 goes to the product page, and other
        // bank types finish.
        if(bankType == 8){
            mButton.setText("去银行旗舰店逛逛");
        }else{
            mButton.setText("完成");
        }
    }

    private void showRedeemProgress() {
        mTitleBar.setTitleText("赎回进度");
        mCmbcOpenVerify.setVisibility(View.VISIBLE);
        mResultIcon.setImageResource(R.drawable.icon_recharge_waiting);
        mResultMsg.setText("赎回申请已提交");
        // With redeemAmount 1234.5, the money string is "1234.50", so the red span covers
        // characters [4, 11), right after the 4-char lead-in.
        String moneyString = moneyFormat.format(redeemAmount);
        // DateTime reads the value from mApplication.getElapsedTime() as epoch milliseconds in the
        // default time zone. The same instant feeds both lines.
        DateTime dateTime = new DateTime(mApplication.getElapsedTime());
        StringBuffer buffer = new StringBuffer();
        buffer.append("赎回申请");
        buffer.append(moneyString);
        buffer.append("元\n");
        buffer.append(dateTime.toString("yyyy年MM月dd日 HH:mm"));
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(buffer.toString());
        spanBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_red)), "赎回申请".length(), "赎回申请".length() + moneyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTurnApply.setText(spanBuilder);
        // The buffer is cleared and reused; mTurnApply already holds its own text, built from the
        // String copy.
        buffer.delete(0, buffer.length());
        // Adds two calendar days with no weekend skipping, so a request on the 10th shows the
        // 12th.
        buffer.append("预期到账时间（T日赎回,T+2到账,请以实际到账时间为准）\n").append(dateTime.plusDays(2).toString("yyyy年MM月dd日"));
        mTurnToAccount.setText(buffer.toString());
        mButton.setText("完成");
    }

    private void showIdentityPending() {
        mTitleBar.setTitleText("开户详情");
        mCmbcOpenVerify.setVisibility(View.VISIBLE);
        mResultIcon.setImageResource(R.drawable.icon_recharge_waiting);
        mResultMsg.setText("审核中");
        mTurnApply.setText("身份证信息已上传，等待银行处理");
        mTurnToAccount.setText("开户成功");
        mButton.setText("去银行旗舰店逛逛");
    }

    private void showWithdrawSuccess() {
        mCmbcWithdraw.setVisibility(View.VISIBLE);
        mCmbcWithdraw.setText("提现操作已提交成功，资金预计在2-3分钟内到账,请已实际到账时间为准");
        mResultIcon.setImageResource(R.drawable.icon_account_result);
        mResultMsg.setText("提现成功!");
        mButton.setText("完成");
        mTitleBar.setTitleText("提现成功");
    }

    private void showAccountDisabled() {
        mCmbcOpenSucess.setVisibility(View.VISIBLE);
        mResultIcon.setImageResource(R.drawable.icon_open_error_idno);
        mResultMsg.setText("账户未启用!");
        mAccountName.setText(accountName);
        mAccountWebAccount.setText(webAccount);
        mTextMsg.setVisibility(View.VISIBLE);
        // Only types 4 and 5 reach this method, so exactly one branch sets the label and button
        // text.
        if (resultType == 4) {
            mAccounIdAuditFailure.setText("身份证照片审核失败");
            mButton.setText("重新上传身份证照片");
        } else if (resultType == 5) {
            mAccounIdAuditFailure.setText("银行卡照片审核失败");
            mButton.setText("重新上传银行卡照片");
        }
        mAccounIdAuditFailure.setTextColor(mContext.getResources().getColor(R.color.uni_rose));
        mTitleBar.setTitleText("开户详情");
    }

    private void showRechargeSuccess() {
        mTitleBar.setTitleText("充值成功");
        mCmbcRecharge.setVisibility(View.VISIBLE);
        StringBuffer buffer = new StringBuffer();
        // Keeps only the last four characters, so "6222001234" shows "1234". A null account, or
        // one with four or fewer characters, shows nothing.
        if (webAccount != null && webAccount.length() > 4) {
            buffer.append(webAccount.substring(webAccount.length() - 4, webAccount.length()));
        }
        String bankName = "";
        if(bankType == 8){
            bankName = "民生银行";
        }else{
            bankName = "广发银行";
        }
        // The string resource receives the amount, bank name and account tail in that order, so
        // its placeholders must follow the same order.
        mCmbcRecharge.setText(getString(R.string.cmbc_recharge_resukt,moneyFormat.format(rechargeAmount),bankName,buffer.toString()));
        mResultIcon.setImageResource(R.drawable.icon_account_result);
        mResultMsg.setText("充值成功!");
        mButton.setText("完成");
    }

    private void callPhone(String phoneNumber) {
        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather than
        // placing the call.
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("tel:" + phoneNumber));
        mContext.startActivity(intent);
    }
}
