/*
 * Shows three accounts, in sections named Pufa, CMBC and CGFB, on one screen and routes taps to
 * the screens that open, fund, withdraw from or configure them. onCreate binds the views, and
 * initViews starts the loads. Each HTTP callback stores an AccountInfo field and then calls the
 * matching refresh method, which sets visibility, colours and masked text from that field and from
 * the application-wide hidden-balance flag. The CMBC section is also driven by cmbcStatus and
 * closeStatusCode through showCmbcStatus, and its load may chain a close-status query. A shared
 * pendingRequests counter decides when the progress dialog closes, and onActivityResult reloads
 * whichever account a finished child screen changed.
 */
package com.zenvolix.financing.client.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.bean.user.BindBankCard;
import com.zenvolix.financing.client.dialogs.CmbcNoSupportDialog;
import com.zenvolix.financing.client.controller.BankShowLoader;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.ConfirmDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener: every clickable view registered in initViews or
 * showCmbcStatus goes to onClick, which switches on the view id. The title's back button is the
 * one exception.
 */
public class MyAccountActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Filled by the generated ViewBinder when ButterKnife.bind runs in onCreate. These fields are
     * null before that and cannot be private, because the binder assigns them directly.
     */
    @Bind(R.id.common_title)
    CommonTitleBar mCommonTitle;
    @Bind(R.id.account_name)
    TextView mAccountName;
    @Bind(R.id.account_bind_card)
    TextView mAccountBindCard;
    @Bind(R.id.account_balance_tv)
    TextView mAccountBalanceTv;
    @Bind(R.id.account_balance)
    TextView mAccountBalance;
    @Bind(R.id.account_rechatge)
    TextView mAccountRecharge;
    @Bind(R.id.account_withdraw)
    TextView mAccountWithdraw;
    @Bind(R.id.open_account)
    TextView mOpenAccount;
    @Bind(R.id.pufa_card_no)
    TextView mPufaCardNo;
    @Bind(R.id.account_means)
    ImageView account_means;
    @Bind(R.id.cmbc_account_bind_card)
    TextView mCmbcAccountBindCard;
    @Bind(R.id.cmbc_account_means)
    ImageView mCmbcAccountMeans;
    @Bind(R.id.cmbc_card_no)
    TextView mCmbcCardNo;
    @Bind(R.id.cmbc_open_account)
    TextView mCmbcOpenAccount;
    @Bind(R.id.cmbc_account_balance)
    TextView mCmbcAccountBalance;
    @Bind(R.id.cmbc_account_rechatge)
    TextView mCmbcAccountRechatge;
    @Bind(R.id.cmbc_account_withdraw)
    TextView mCmbcAccountWithdeaw;

    /**
     * Status rows of the CMBC section. showCmbcStatus toggles them for each status, and
     * mAccountUpload only gets a click listener once status 4, 5 or 6 has been shown.
     */
    @Bind(R.id.account_sucess_layout)
    RelativeLayout mAccountSucessLayout;
    @Bind(R.id.account_error_lauout)
    RelativeLayout mAccountErrorLayout;
    @Bind(R.id.account_upload)
    RelativeLayout mAccountUpload;
    @Bind(R.id.cmbc_account_status)
    TextView mCmbcAccountStatus;
    @Bind(R.id.account_error_msg)
    TextView mAccountErrorMsg;
    @Bind(R.id.account_error_right)
    ImageView mAccountErrorRight;
    @Bind(R.id.cmbc_account_setings)
    ImageView mCmbcAccountSeting;
    @Bind(R.id.cmbc_account_close)
    ImageView mCmbcAccountClose;
    @Bind(R.id.cmbc_account_layout)
    LinearLayout mCmbcAccountLayout;

    @Bind(R.id.cgfb_account_layout)
    LinearLayout mCgfbAccountLayout;
    @Bind(R.id.cgfb_account_icon)
    ImageView mCgfbAccountIcon;
    @Bind(R.id.cgfb_account_bind_card)
    TextView mCgfbAccountBindCard;
    @Bind(R.id.cgfb_account_name)
    TextView mCgfbAccountName;
    @Bind(R.id.cgfb_account_means)
    ImageView mCgfbAccountMeans;
    @Bind(R.id.cgfb_account_setings)
    ImageView mCgfbAccountSettings;
    @Bind(R.id.cgfb_card_no)
    TextView mCgfbCardNo;
    @Bind(R.id.cgfb_open_account)
    TextView mCgfbOpenAccount;
    @Bind(R.id.cgbf_account_balance)
    TextView mCgfbAccountBalance;
    @Bind(R.id.cgbf_account_rechatge)
    TextView mCgfbAccountRechatge;
    @Bind(R.id.cgbf_account_withdraw)
    TextView mCgfbAccountWithdraw;

    private View accountMoneyLayout;
    private TextView bindingCardText;
    /**
     * Null until the matching load succeeds: for Pufa and CGFB that needs a data status of 0, and
     * for CMBC a response carrying accountInfo. showCmbcStatus also sets cmbcAccount back to null
     * for statuses 1 and 2. Each refresh method draws null as the no-account state.
     */
    private AccountInfo pufaAccount;
    private AccountInfo cmbcAccount;
    private AccountInfo cgfbAccount;

    /**
     * Request codes for startActivityForResult. In onActivityResult, 1001 to 1003 reload Pufa,
     * 1004 to 1007 reload CMBC (1004 covers both opening and uploads) and 1008 reloads CGFB.
     * startBindingCard also uses 1001.
     */
    public final int requestCodeOpenAccount = 1001;
    public final int requestCodeRecharge = 1002;
    public final int requestCodeWithdraw = 1003;
    public final int requestCodeUpload = 1004;
    public final int requestCodeCmbcRecharge = 1005;
    public final int requestCodeCmbcWithdraw = 1006;
    public final int requestCodeCmbcSetting = 1007;
    public final int requestCodeCgfbAccount = 1008;
    /**
     * Always two decimals: a balance of 1234.5 shows as 1234.50, and 0 shows as 0.00.
     */
    private DecimalFormat balanceFormat = new DecimalFormat("0.00");
    /**
     * Last CMBC status from the server. It defaults to 1 here, and also when a response omits
     * status. Status 1 is the one where onClick lets the open-account link start opening.
     * showCmbcStatus, refreshCmbcAccount and onClick all branch on this field.
     */
    private int cmbcStatus = 1;
    /**
     * Close-status code set by loadCloseStatus and read only while cmbcStatus is 6. It stays empty
     * until that query succeeds. showCmbcStatus and onClick act on "00", "91", "92" and "93".
     */
    private String closeStatusCode = "";
    /**
     * Counter read by finishRequest. Each finishRequest adds 1 until the count exceeds 2, and from
     * then on each call closes the dialog. A loader that starts a follow-up request subtracts 1
     * first, so the dialog stays up until the follow-up finishes.
     */
    int pendingRequests = 1;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView; Android rejects window features that are requested
        // after the content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_account);
        // Binding happens before initViews, which dereferences the bound fields straight away;
        // reversing the order would hit null fields.
        ButterKnife.bind(this);
        // All view setup and the first requests happen here, once per creation.
        initViews();
    }

    private void initViews() {
        accountMoneyLayout = findViewById(R.id.ll_account_money);
        bindingCardText = (TextView) findViewById(R.id.tv_binding_card);
        mCommonTitle.hideRightButton();
        // The back button finishes the screen directly without setting a result.
        mCommonTitle.getLeftButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyAccountActivity.this.finish();
                    }
                });
        // Each of these views goes to onClick. The upload row is missing from this list because
        // showCmbcStatus registers it only for the statuses that use it.
        mOpenAccount.setOnClickListener(this);
        mAccountRecharge.setOnClickListener(this);
        mAccountWithdraw.setOnClickListener(this);
        mCmbcAccountRechatge.setOnClickListener(this);
        mCmbcAccountWithdeaw.setOnClickListener(this);
        account_means.setOnClickListener(this);
        mCmbcAccountMeans.setOnClickListener(this);
        mCmbcAccountSeting.setOnClickListener(this);
        mCmbcOpenAccount.setOnClickListener(this);
        mCgfbOpenAccount.setOnClickListener(this);
        mCgfbAccountMeans.setOnClickListener(this);
        mCgfbAccountSettings.setOnClickListener(this);
        mCgfbAccountRechatge.setOnClickListener(this);
        mCgfbAccountWithdraw.setOnClickListener(this);
        bindingCardText.setOnClickListener(this);

        // Starts three requests, and each opens the progress dialog: the Pufa account, the CGFB
        // account and the bank-show flag, which may in turn start the CMBC load.
        // refreshCgfbAccount runs at once to draw the CGFB section in its empty state while its
        // response is pending. The Pufa and CMBC sections keep their layout defaults until their
        // own callbacks draw them.
        loadPufaAccount();
        loadCgfbAccount();
        checkMinshengEnabled();
        refreshCgfbAccount();
    }

    /**
     * Redraws the Pufa section purely from pufaAccount and the hidden-balance flag. It sends no
     * request, so toggleBalanceVisibility and the load callback can both call it as often as
     * needed.
     */
    private void refreshPufaAccount() {
        // With no account, the open-account link is shown, the card number and eye icon are
        // hidden, the bound-card line is hidden but keeps its space, the balance becomes ----, and
        // both action buttons get the dimmed background and 40% white text.
        if (pufaAccount == null) {
            mOpenAccount.setVisibility(View.VISIBLE);
            mPufaCardNo.setVisibility(View.GONE);
            account_means.setVisibility(View.GONE);
            mAccountBindCard.setVisibility(View.INVISIBLE);
            mAccountBalance.setText("----");

            mAccountRecharge
                    .setBackgroundResource(R.drawable.bg_account_item_text_normal);
            mAccountRecharge.setTextColor(mContext.getResources().getColor(
                    R.color.common_white40));
            mAccountWithdraw.setTextColor(mContext.getResources().getColor(
                    R.color.common_white40));
            mAccountWithdraw
                    .setBackgroundResource(R.drawable.bg_account_item_text_normal);
        } else {
            mOpenAccount.setVisibility(View.GONE);
            mPufaCardNo.setVisibility(View.VISIBLE);
            account_means.setVisibility(View.VISIBLE);
            mAccountRecharge
                    .setBackgroundResource(R.drawable.bg_account_item_text_pressed);
            mAccountRecharge.setTextColor(mContext.getResources().getColor(
                    R.color.common_white69));
            // Withdraw is styled as active only when the balance is above 0. At 0 or below it
            // keeps whatever style it already had. This matches startPufaWithdraw, which answers a
            // zero balance with a toast.
            if (pufaAccount.getBalance() > 0) {
                mAccountWithdraw.setTextColor(mContext.getResources()
                        .getColor(R.color.common_white69));
                mAccountWithdraw
                        .setBackgroundResource(R.drawable.bg_account_item_text_pressed);
            }
            String cardnumber = pufaAccount.getWebAccount();
            // The second argument is the inverse of the hidden flag: visible balances print every
            // digit, and hidden balances mask the middle groups, e.g. 1234 **** **** 3456.
            mPufaCardNo.setText(formatCardNumber(cardnumber, !mApplication.isAccountHidden()));
            mAccountName.setText(getString(R.string.account_my_name, ""));
            // Hidden mode replaces the amount with **** and swaps the eye icon. The flag lives on
            // mApplication, so the choice carries over to other screens that read it.
            if (!mApplication.isAccountHidden()) {
                mAccountBalance.setText(this.balanceFormat.format(pufaAccount
                        .getBalance()));
                account_means.setImageResource(R.drawable.icon_mine_means1);
            } else {
                mAccountBalance.setText("****");
                account_means.setImageResource(R.drawable.icon_mine_means2);
            }

            // Bound-card type 0 shows the money row, and type 1 shows the bind-card prompt
            // instead. Any other value leaves both views as they were.
            if (pufaAccount.getBindedCardType() == 0) {
                bindingCardText.setVisibility(View.GONE);
                accountMoneyLayout.setVisibility(View.VISIBLE);
            } else if (pufaAccount.getBindedCardType() == 1) {
                accountMoneyLayout.setVisibility(View.GONE);
                bindingCardText.setVisibility(View.VISIBLE);
            }

            // Only the first bound card is shown, and only when the card type is 0 and the card
            // has a bank. An empty or null card number prints as ****, so the format string always
            // gets two arguments.
            if (pufaAccount.getBindBankCards() != null
                    && pufaAccount.getBindBankCards().size() > 0) {
                BindBankCard card = pufaAccount.getBindBankCards().get(0);
                if (card == null || card.getBank() == null
                        || pufaAccount.getBindedCardType() != 0) {
                    mAccountBindCard.setVisibility(View.INVISIBLE);
                } else {
                    mAccountBindCard.setVisibility(View.VISIBLE);
                    String acountNo = card.getCardNo();
                    if (acountNo == null || acountNo.isEmpty()) {
                        acountNo = "****";
                    }
                    mAccountBindCard.setText(getString(
                            R.string.account_my_bind_card, card.getBank()
                                    .getBankName(), acountNo));
                }

            } else {
                mAccountBindCard.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Follows the Pufa rules with three differences: the settings icon is also hidden with no
     * account, the name is a fixed string, and there is no switch on bound-card type.
     */
    private void refreshCgfbAccount() {
        if (cgfbAccount == null) {
            mCgfbOpenAccount.setVisibility(View.VISIBLE);
            mCgfbCardNo.setVisibility(View.GONE);
            mCgfbAccountMeans.setVisibility(View.GONE);
            mCgfbAccountSettings.setVisibility(View.GONE);
            mCgfbAccountBindCard.setVisibility(View.INVISIBLE);
            mCgfbAccountBalance.setText("----");

            mCgfbAccountRechatge
                    .setBackgroundResource(R.drawable.bg_account_item_text_normal);
            mCgfbAccountRechatge.setTextColor(mContext.getResources().getColor(
                    R.color.common_white40));
            mCgfbAccountWithdraw.setTextColor(mContext.getResources().getColor(
                    R.color.common_white40));
            mCgfbAccountWithdraw
                    .setBackgroundResource(R.drawable.bg_account_item_text_normal);
        } else {
            mCgfbOpenAccount.setVisibility(View.GONE);
            mCgfbCardNo.setVisibility(View.VISIBLE);
            mCgfbAccountMeans.setVisibility(View.VISIBLE);
            mCgfbAccountSettings.setVisibility(View.VISIBLE);
            mCgfbAccountRechatge
                    .setBackgroundResource(R.drawable.bg_account_item_text_pressed);
            mCgfbAccountRechatge.setTextColor(mContext.getResources().getColor(
                    R.color.common_white69));
            // As in the Pufa section, a balance of 0 or below leaves the withdraw button in
            // whatever style it had before.
            if (cgfbAccount.getBalance() > 0) {
                mCgfbAccountWithdraw.setTextColor(mContext.getResources()
                        .getColor(R.color.common_white69));
                mCgfbAccountWithdraw
                        .setBackgroundResource(R.drawable.bg_account_item_text_pressed);
            }
            String cardnumber = cgfbAccount.getWebAccount();
            mCgfbCardNo.setText(formatCardNumber(cardnumber, !mApplication.isAccountHidden()));
            mCgfbAccountName.setText("广发银行电子账户");
            if (!mApplication.isAccountHidden()) {
                mCgfbAccountBalance.setText(this.balanceFormat
                        .format(cgfbAccount.getBalance()));
                mCgfbAccountMeans.setImageResource(R.drawable.icon_mine_means1);
            } else {
                mCgfbAccountBalance.setText("****");
                mCgfbAccountMeans.setImageResource(R.drawable.icon_mine_means2);
            }

            // Here the bound-card line depends only on the first card having a bank; no card type
            // is consulted.
            if (cgfbAccount.getBindBankCards() != null
                    && cgfbAccount.getBindBankCards().size() > 0) {
                BindBankCard card = cgfbAccount.getBindBankCards().get(0);
                if (card == null || card.getBank() == null) {
                    mCgfbAccountBindCard.setVisibility(View.INVISIBLE);
                } else {
                    mCgfbAccountBindCard.setVisibility(View.VISIBLE);
                    String acountNo = card.getCardNo();
                    if (acountNo == null || acountNo.isEmpty()) {
                        acountNo = "****";
                    }
                    mCgfbAccountBindCard.setText(getString(
                            R.string.account_my_bind_card, card.getBank()
                                    .getBankName(), acountNo));
                }
            } else {
                mCgfbAccountBindCard.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reads the cmbcStatus field, not an argument, so callers must update that field first. Every
     * showCmbcStatus call in this class passes the same field, so the two always agree.
     */
    private void refreshCmbcAccount() {
        // The no-account branch hides only the card number, eye icon and bound-card line. The
        // settings icon and status rows are left to showCmbcStatus.
        if (cmbcAccount == null) {
            mCmbcOpenAccount.setVisibility(View.VISIBLE);
            mCmbcCardNo.setVisibility(View.GONE);
            mCmbcAccountMeans.setVisibility(View.GONE);
            mCmbcAccountBindCard.setVisibility(View.INVISIBLE);
            mCmbcAccountBalance.setText("----");

            mCmbcAccountRechatge
                    .setBackgroundResource(R.drawable.bg_account_item_text_normal);
            mCmbcAccountRechatge.setTextColor(mContext.getResources().getColor(
                    R.color.common_white40));
            mCmbcAccountWithdeaw.setTextColor(mContext.getResources().getColor(
                    R.color.common_white40));
            mCmbcAccountWithdeaw
                    .setBackgroundResource(R.drawable.bg_account_item_text_normal);
        } else {
            mCmbcOpenAccount.setVisibility(View.GONE);
            mCmbcCardNo.setVisibility(View.VISIBLE);
            mCmbcAccountRechatge
                    .setBackgroundResource(R.drawable.bg_account_item_text_pressed);
            mCmbcAccountRechatge.setTextColor(mContext.getResources().getColor(
                    R.color.common_white69));
            if (cmbcAccount.getBalance() > 0) {
                mCmbcAccountWithdeaw.setTextColor(mContext.getResources()
                        .getColor(R.color.common_white69));
                mCmbcAccountWithdeaw
                        .setBackgroundResource(R.drawable.bg_account_item_text_pressed);
            }
            String cardnumber = cmbcAccount.getWebAccount();
            mCmbcCardNo.setText(formatCardNumber(cardnumber, !mApplication.isAccountHidden()));
            // Balance and eye icon are written only for statuses 0 and 7, and in other statuses
            // they keep their previous content. For 7, the balance written here is replaced by
            // ---- further down, so only the icon choice survives.
            if (cmbcStatus == 0 || cmbcStatus == 7) {
                mCmbcAccountMeans.setVisibility(View.VISIBLE);
                if (!mApplication.isAccountHidden()) {
                    mCmbcAccountBalance.setText(this.balanceFormat
                            .format(cmbcAccount.getBalance()));
                    mCmbcAccountMeans
                            .setImageResource(R.drawable.icon_mine_means1);
                } else {
                    mCmbcAccountBalance.setText("****");
                    mCmbcAccountMeans
                            .setImageResource(R.drawable.icon_mine_means2);
                }
            }

            // 7: 已销户
            if (cmbcStatus != 7) {
                // Same first-card rule as the other sections. A null or empty bank name prints as
                // an empty string, so the text never shows a missing name.
                if (cmbcAccount.getBindBankCards() != null
                        && cmbcAccount.getBindBankCards().size() > 0) {
                    BindBankCard card = cmbcAccount.getBindBankCards().get(0);
                    if (card == null || card.getBank() == null) {
                        mCmbcAccountBindCard.setVisibility(View.INVISIBLE);
                    } else {
                        mCmbcAccountBindCard.setVisibility(View.VISIBLE);
                        String acountNo = card.getCardNo();
                        if (acountNo == null || acountNo.isEmpty()) {
                            acountNo = "****";
                        }
                        String bankName = card.getBank().getBankName();
                        if (bankName == null || bankName.isEmpty()) {
                            bankName = "";
                        }
                        mCmbcAccountBindCard.setText(getString(
                                R.string.account_my_bind_card, bankName,
                                acountNo));
                    }
                } else {
                    mCmbcAccountBindCard.setVisibility(View.INVISIBLE);
                }
            } else {
                mCmbcAccountBalance.setText("----");
            }

        }
    }

    /**
     * Each call first resets the CMBC views to a neutral state, so the result depends only on
     * status (and closeStatusCode for 6), not on an earlier call. Each case then reveals its own
     * views and calls refreshCmbcAccount last. Anything that refresh sets, such as showing the
     * card number whenever an account exists, overrides what the case chose.
     */
    private void showCmbcStatus(int status) {
        // 重置所有对应元素
        mAccountErrorLayout.setVisibility(View.GONE);
        mCmbcAccountStatus.setVisibility(View.GONE);
        mCmbcOpenAccount.setVisibility(View.GONE);
        mCmbcCardNo.setVisibility(View.GONE);
        mAccountSucessLayout.setVisibility(View.GONE);
        mCmbcAccountMeans.setVisibility(View.GONE);
        mCmbcAccountSeting.setVisibility(View.INVISIBLE);
        mCmbcAccountClose.setVisibility(View.GONE);
        mAccountErrorRight.setVisibility(View.INVISIBLE);
        // showCmbcClosed hides these three, so making them visible here undoes that when the
        // status later moves away from 7.
        mCmbcAccountRechatge.setVisibility(View.VISIBLE);
        mCmbcAccountWithdeaw.setVisibility(View.VISIBLE);
        mCmbcAccountBindCard.setVisibility(View.VISIBLE);

        switch (status) {
            case 0:
                mCmbcCardNo.setVisibility(View.VISIBLE);
                mAccountSucessLayout.setVisibility(View.VISIBLE);
                mCmbcAccountMeans.setVisibility(View.VISIBLE);
                mCmbcAccountSeting.setVisibility(View.VISIBLE);
                refreshCmbcAccount();
                break;
            // Statuses 1 and 2 both clear cmbcAccount, so the refresh draws the no-account state.
            // Only the link text differs, and onClick starts opening only for status 1.
            case 1:
                mCmbcOpenAccount.setVisibility(View.VISIBLE);
                mAccountSucessLayout.setVisibility(View.VISIBLE);
                mCmbcOpenAccount.setText("还未开户？立即开户");
                cmbcAccount = null;
                refreshCmbcAccount();
                break;
            case 2:
                mCmbcOpenAccount.setVisibility(View.VISIBLE);
                mAccountSucessLayout.setVisibility(View.VISIBLE);
                mCmbcOpenAccount.setText("审核中，请耐心等待");
                cmbcAccount = null;
                refreshCmbcAccount();
                break;
            // Statuses 3 to 5 show the error row with a message. Only 4 and 5 show the arrow and
            // make the row clickable.
            case 3:
                mAccountErrorLayout.setVisibility(View.VISIBLE);
                mCmbcAccountStatus.setVisibility(View.VISIBLE);
                mAccountErrorMsg.setText("身份证照片审核中, 请耐心等待");
                refreshCmbcAccount();
                break;
            case 4:
                mAccountErrorLayout.setVisibility(View.VISIBLE);
                mCmbcAccountStatus.setVisibility(View.VISIBLE);
                mCmbcCardNo.setVisibility(View.VISIBLE);
                mAccountErrorMsg.setText("身份证照片审核失败，请重新上传");
                mAccountErrorRight.setVisibility(View.VISIBLE);
                // The listener is attached here instead of in initViews, so the row does nothing
                // until a status of 4, 5 or 6 has been shown. It is never removed, which is why
                // onClick checks the status again.
                mAccountUpload.setOnClickListener(this);
                refreshCmbcAccount();
                break;
            case 5:
                mAccountErrorLayout.setVisibility(View.VISIBLE);
                mCmbcAccountStatus.setVisibility(View.VISIBLE);
                mCmbcCardNo.setVisibility(View.VISIBLE);
                mAccountErrorMsg.setText("银行卡照片审核失败，请重新上传");
                mAccountErrorRight.setVisibility(View.VISIBLE);
                mAccountUpload.setOnClickListener(this);
                refreshCmbcAccount();
                break;
            case 6:
                mAccountErrorLayout.setVisibility(View.VISIBLE);
                mCmbcCardNo.setVisibility(View.VISIBLE);
                mCmbcAccountMeans.setVisibility(View.VISIBLE);
                mCmbcAccountSeting.setVisibility(View.VISIBLE);
                mAccountUpload.setOnClickListener(this);

                // Branches on closeStatusCode, which is empty the first time the CMBC load draws
                // status 6; the close-status query then draws again. "00" draws the closed layout,
                // "92" and "93" add the arrow for the row action, and "91" shows its message
                // without an arrow. Any other code keeps whatever message text the row already
                // had.
                switch (closeStatusCode) {
                    case "00":
                        showCmbcClosed();
                        break;
                    case "91":
                        mAccountErrorMsg.setText("预销户处理中，等待银行解约");
                        break;
                    case "92":
                        mAccountErrorMsg.setText("预销户完成，现在去转出余额");
                        mAccountErrorRight.setVisibility(View.VISIBLE);
                        break;
                    case "93":
                        mAccountErrorMsg.setText("预销户完成，现在去销户");
                        mAccountErrorRight.setVisibility(View.VISIBLE);
                        break;
                }
                refreshCmbcAccount();
                break;
            // The closed state is drawn entirely by showCmbcClosed, which runs its own refresh, so
            // this case has no refresh call.
            case 7:
                showCmbcClosed();
                break;
        }
    }

    /**
     * Shows the card number and eye icon with a ---- balance. It hides recharge, withdraw, the
     * bound card and settings, and shows the closed marker. refreshCmbcAccount runs last, and with
     * status 7 it keeps the ---- balance.
     */
    private void showCmbcClosed() {
        mCmbcCardNo.setVisibility(View.VISIBLE);
        mAccountSucessLayout.setVisibility(View.VISIBLE);

        mCmbcAccountBalance.setText("----");
        mCmbcAccountRechatge.setVisibility(View.GONE);
        mCmbcAccountWithdeaw.setVisibility(View.GONE);
        mCmbcAccountBindCard.setVisibility(View.GONE);
        mCmbcAccountSeting.setVisibility(View.INVISIBLE);
        mCmbcAccountClose.setVisibility(View.VISIBLE);
        mCmbcAccountMeans.setVisibility(View.VISIBLE);
        refreshCmbcAccount();
    }

    /**
     * Splits the number into groups of four separated by spaces. isHigh true keeps every digit.
     * isHigh false replaces the second and third groups with ****, but never the final group,
     * which is copied whole once at most four characters remain. For 1234567890123456, true gives
     * 1234 5678 9012 3456 and false gives 1234 **** **** 3456; for 12345678, both give 1234 5678.
     * Null or empty input returns an empty string.
     */
    private String formatCardNumber(String cardnumber, boolean isHigh) {
        if (cardnumber == null) {
            return "";
        } else if (cardnumber.isEmpty()) {
            return "";
        }
        StringBuffer sbn = new StringBuffer();
        for (int i = 0; i < cardnumber.length(); i += 4) {
            // This check also stops a trailing space after the last group: with 16 characters, i
            // reaches 12, 12 + 4 >= 16, so 3456 is appended and the loop ends.
            if (i + 4 >= cardnumber.length()) {
                sbn.append(cardnumber.substring(i, cardnumber.length()));
                break;
            }
            if (!isHigh) {
                if (i == 4) {
                    sbn.append("****");
                } else if (i == 8) {
                    sbn.append("****");
                } else {
                    sbn.append(cardnumber.substring(i, i + 4));
                }
            } else {
                sbn.append(cardnumber.substring(i, i + 4));
            }
            sbn.append(" ");
        }
        return sbn.toString();
    }

    /**
     * The three eye icons share one toggle, which hides or shows balances in all sections at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_means:
            case R.id.cmbc_account_means:
            case R.id.cgfb_account_means:
                toggleBalanceVisibility();
                break;
            case R.id.tv_binding_card:
                startBindingCard();
                break;
            case R.id.open_account:
                startOpenAccount();
                break;
            case R.id.account_rechatge:
                startPufaRecharge();
                break;
            case R.id.account_withdraw:
                startPufaWithdraw();
                break;
            case R.id.cmbc_account_rechatge:
                startCmbcRecharge();
                break;
            case R.id.cmbc_account_withdraw:
                startCmbcWithdraw();
                break;
            // Status 2 shows the same link with a different text, so taps do nothing unless the
            // status is 1.
            case R.id.cmbc_open_account:
                if (cmbcStatus == 1) {
                    startCmbcOpenAccount(false);
                }
                break;
            // The row action depends on the current status: 4 reopens the opening flow in
            // re-upload mode, 5 goes to bank-card upload, and 6 goes to withdraw with code 92 or
            // to the close confirmation with 93. Every other combination does nothing.
            case R.id.account_upload:
                if (cmbcStatus == 4) {
                    startCmbcOpenAccount(true);
                } else if (cmbcStatus == 5) {
                    startUploadBankCard();
                } else if (cmbcStatus == 6) {
                    if ("92".equals(closeStatusCode)) {
                        startCmbcWithdraw();
                    } else if ("93".equals(closeStatusCode)) {
                        showCloseConfirmDialog();
                    }
                }
                break;
            case R.id.cmbc_account_setings:
                startCmbcSetting();
                break;
            case R.id.cgfb_account_setings:
                startCgfbPaySetting();
                break;
            case R.id.cgfb_open_account:
                startCgfbOpenAccount();
                break;
            case R.id.cgbf_account_rechatge:
                startCgfbRecharge();
                break;
            case R.id.cgbf_account_withdraw:
                startCgfbWithdraw();
                break;
        }
    }

    /**
     * Shares requestCodeOpenAccount, so a successful result reloads the Pufa account.
     */
    private void startBindingCard() {
        Intent intent = new Intent(MyAccountActivity.this,
                CmbcOpenAccountTwoActivity.class);
        intent.putExtra("isBindingSaveCard", true);
        intent.putExtra("isMyAccount", true);
        startActivityForResult(intent, requestCodeOpenAccount);
    }

    /***
     * 跳转到设置界面
     */
    private void startCmbcSetting() {
        if (cmbcStatus != 6 || !closeStatusCode.equals("")
                || !closeStatusCode.equals("00")) {
            Intent intent = new Intent(mContext, CmbcAccountSetingActivity.class);
            // Passes the current account, close code and status to the settings screen. An OK
            // result comes back as requestCodeCmbcSetting and reloads the CMBC account.
            intent.putExtra("account_info", cmbcAccount);
            intent.putExtra("close_status", closeStatusCode);
            intent.putExtra("account_status", cmbcStatus);
            startActivityForResult(intent, requestCodeCmbcSetting);
        }
    }

    /**
     * Flips the application-wide flag and redraws the three sections from their cached accounts,
     * with no request. The CMBC status rows are not redrawn, because only refreshCmbcAccount runs.
     */
    private void toggleBalanceVisibility() {
        if (!mApplication.isAccountHidden()) {
            mApplication.setAccountHidden(true);
        } else {
            mApplication.setAccountHidden(false);
        }

        refreshPufaAccount();
        refreshCmbcAccount();
        refreshCgfbAccount();
    }

    /***
     * 开通广发账户
     */
    private void startCgfbOpenAccount() {
        // Both branches pass bankType 14 and the same request code, so whichever screen finishes
        // with OK triggers loadCgfbAccount.
        if (mApplication.getAccountUser().getPayPassword()) {
            // 已经设置交易密码
            Intent intent = new Intent(mContext, CmbcOpenAccountOneActivity.class);
            intent.putExtra("bankType", 14);
            startActivityForResult(intent, requestCodeCgfbAccount);
        } else {
            // 设置交易密码
            Intent intent = new Intent(mContext, SetPayPasswordActivity.class);
            intent.putExtra("bankType", 14);
            startActivityForResult(intent, requestCodeCgfbAccount);
        }
    }

    /***
     * 交易密码设置
     */
    private void startCgfbPaySetting() {
        // Started without a result code, so returning from either screen reloads nothing here.
        // bankType -1 is passed only on the set-password path.
        if (mApplication.getAccountUser().getPayPassword()) {
            // 如果设置过交易密码，就调到交易密码设置界面进行设置
            Intent cgbcSetting = new Intent(mContext,
                    PayPasswordSettingActivity.class);
            startActivity(cgbcSetting);
        } else {
            Intent setPaypass = new Intent(mContext,
                    SetPayPasswordActivity.class);
            setPaypass.putExtra("bankType", -1);
            startActivity(setPaypass);
        }
    }

    /***
     * 充值
     */
    private void startCgfbRecharge() {
        // Does nothing while cgfbAccount is null; the button still receives taps in that state, it
        // is only drawn dimmed.
        if (cgfbAccount != null) {
            Intent intent = new Intent(mContext,
                    CgfbAccountRecargeActivity.class);
            intent.putExtra("account_info", cgfbAccount);
            startActivityForResult(intent, requestCodeCgfbAccount);
        }
    }

    /***
     * 提现
     */
    private void startCgfbWithdraw() {
        if (cgfbAccount != null) {
            // A balance of 0 or below shows a toast instead of opening withdrawal, matching the
            // dimmed style that refreshCgfbAccount leaves in that case.
            if (cgfbAccount.getBalance() > 0) {
                Intent intent = new Intent(mContext,
                        CgfbAccountWithdrawActivity.class);
                intent.putExtra("account_info", cgfbAccount);
                startActivityForResult(intent, requestCodeCgfbAccount);
            } else {
                ToastUtil.showToast(mContext, "当前余额为0元", Toast.LENGTH_SHORT);
            }
        }
    }

    /***
     * 处理返回请求的值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads. A cancelled child screen leaves the cached account and its
        // drawing unchanged. Each reload opens the progress dialog again and closes it through
        // finishRequest.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodeOpenAccount) {
                loadPufaAccount();
            } else if (requestCode == requestCodeRecharge) {
                loadPufaAccount();
            } else if (requestCode == requestCodeWithdraw) {
                loadPufaAccount();
            } else if (requestCode == requestCodeUpload) {
                loadCmbcAccount();
            } else if (requestCode == requestCodeCmbcWithdraw) {
                loadCmbcAccount();
            } else if (requestCode == requestCodeCmbcRecharge) {
                loadCmbcAccount();
            } else if (requestCode == requestCodeCmbcSetting) {
                loadCmbcAccount();
            } else if (requestCode == requestCodeCgfbAccount) {
                loadCgfbAccount();
            }
        }
    }

    /***
     * 跳转到民生开户界面
     */
    private void startCmbcOpenAccount(boolean isUpload) {
        // Used both for first opening (reUpload false, from status 1) and for re-uploading after
        // status 4 (true). Both use requestCodeUpload, which reloads the CMBC account on OK.
        Intent intent = new Intent(mContext, CmbcOpenAccountOneActivity.class);
        intent.putExtra("reUpload", isUpload);
        startActivityForResult(intent, requestCodeUpload);
    }

    /***
     * 跳转到民生上传银行卡界面
     */
    private void startUploadBankCard() {
        Intent intent = new Intent(mContext, UploadBankCardActivity.class);

        // bankId is sent as a string only when the account, its bank and the bank id are all
        // present; otherwise the upload screen starts without that extra.
        if (cmbcAccount != null && cmbcAccount.getBank() != null
                && cmbcAccount.getBank().getBankId() != null) {
            intent.putExtra("bankId", cmbcAccount.getBank().getBankId()
                    .toString());
        }
        startActivityForResult(intent, requestCodeUpload);
    }

    /**
     * An OK result under 1001 reloads the Pufa account.
     */
    private void startOpenAccount() {
        Intent intent = new Intent(mContext,
                CmbcOpenAccountOneActivity.class);
        intent.putExtra("IsMyAccount", true);
        startActivityForResult(intent, requestCodeOpenAccount);
    }

    /***
     * 充值
     */
    private void startPufaRecharge() {
        if (pufaAccount != null) {
            Intent intent = new Intent(mContext, AccountRechargeActivity.class);
            intent.putExtra("account_info", pufaAccount);
            startActivityForResult(intent, requestCodeRecharge);
        }
    }

    /**
     * Checks only the first bound card: if its bank id is 6, 12, 39 or 40, a CmbcNoSupportDialog
     * replaces the recharge screen. A missing card list, card, bank or id leaves recharge enabled.
     */
    private void startCmbcRecharge() {
        if (cmbcAccount != null) {
            boolean isEnabled = true;
            // 处理不支持充值的银行
            if (cmbcAccount.getBindBankCards() != null
                    && cmbcAccount.getBindBankCards().size() > 0) {
                BindBankCard card = cmbcAccount.getBindBankCards().get(0);
                if (card != null && card.getBank() != null
                        && card.getBank().getBankId() != null) {
                    Bank bank = card.getBank();
                    if (bank.getBankId() == 6 || bank.getBankId() == 12
                            || bank.getBankId() == 39 || bank.getBankId() == 40) {
                        showCmbcRechargeDialog();
                        isEnabled = false;
                    }
                }
            }
            // Reached with isEnabled still true only when no dialog was shown, so a tap never
            // opens both.
            if (isEnabled) {
                Intent intent = new Intent(mContext,
                        CmbcAccountRechargeActivity.class);
                intent.putExtra("account_info", cmbcAccount);
                startActivityForResult(intent, requestCodeCmbcRecharge);
            }
        }
    }

    private void showCmbcRechargeDialog() {
        CmbcNoSupportDialog dialog = new CmbcNoSupportDialog(mContext,
                cmbcAccount);
        dialog.show();
    }

    /**
     * Also used by the status-6, code-92 row, so withdrawal during closing gets the same
     * zero-balance check.
     */
    private void startCmbcWithdraw() {
        if (cmbcAccount != null) {
            if (cmbcAccount.getBalance() > 0) {
                Intent intent = new Intent(mContext,
                        CmbcAccountWithdrawActivity.class);
                intent.putExtra("account_info", cmbcAccount);
                startActivityForResult(intent, requestCodeCmbcWithdraw);
            } else {
                ToastUtil.showToast(mContext, "当前余额为0元", Toast.LENGTH_SHORT);
            }
        }
    }

    private void startPufaWithdraw() {
        if (pufaAccount != null) {
            // The same rule as the other withdraw methods: only a positive balance opens
            // withdrawal, and 0 shows a toast.
            if (pufaAccount.getBalance() > 0) {
                Intent intent = new Intent(mContext,
                        AccountWithdrawActivity.class);
                intent.putExtra("account_info", pufaAccount);
                startActivityForResult(intent, requestCodeWithdraw);
            } else {
                ToastUtil.showToast(mContext, "当前余额为0元", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Requests the account with bankId 7 under tag get_account. On success with data status 0, it
     * parses accountInfo and stores it both in pufaAccount and as the application's account info,
     * then redraws. Any other status keeps the previous pufaAccount, which is null on the first
     * load.
     */
    private void loadPufaAccount() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("bankId", String.valueOf(7));
        mHttpService.getAccount(params, "get_account",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        Log.i("Test", "onRequestSuccess: " + response);
                        if (JsonResponses.isSuccess(response)) {
                            if (JsonResponses.getData(response) != null
                                    && !JsonResponses.getData(response).equals("")) {
                                if (JsonResponses.getData(response).optInt(
                                        "status") == 0) {
                                    AccountInfo accountInfo = new AccountInfo();
                                    accountInfo.initByJson(JsonResponses.getData(
                                            response).optJSONObject(
                                            "accountInfo"));
                                    mApplication.setAccountInfo(accountInfo);
                                    pufaAccount = accountInfo;
                                }
                            }
                        }
                        // finishRequest runs before the redraw. Both run even when the response
                        // was not a success, so the section still leaves its layout defaults.
                        finishRequest();
                        refreshPufaAccount();
                    }

                    @Override
                    public String[] getErrorArgs(String tag,
                                                 ApiErrorInfo errorInfo) {
                        // The error paths only count the request as finished; they do not redraw,
                        // so the section keeps what it showed before.
                        finishRequest();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        finishRequest();
                    }
                });
    }

    /**
     * Same flow as loadPufaAccount with bankId 14, except that the result stays in cgfbAccount and
     * is not written to mApplication. Both loads use the tag get_account, so one cancelAll in
     * onDestroy covers them.
     */
    private void loadCgfbAccount() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("bankId", String.valueOf(14));
        mHttpService.getAccount(params, "get_account",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        Log.i("Test", "onRequestSuccess: " + response);
                        if (JsonResponses.isSuccess(response)) {
                            if (JsonResponses.getData(response) != null
                                    && !JsonResponses.getData(response).equals("")) {
                                if (JsonResponses.getData(response).optInt(
                                        "status") == 0) {
                                    AccountInfo accountInfo = new AccountInfo();
                                    accountInfo.initByJson(JsonResponses.getData(
                                            response).optJSONObject(
                                            "accountInfo"));
                                    cgfbAccount = accountInfo;
                                }
                            }
                        }
                        finishRequest();
                        refreshCgfbAccount();
                    }

                    @Override
                    public String[] getErrorArgs(String tag,
                                                 ApiErrorInfo errorInfo) {
                        finishRequest();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        finishRequest();
                    }
                });
    }

    /**
     * Calls no showProgressDialog of its own. It is started only from the CMBC load, which has
     * already subtracted 1 from pendingRequests, so this callback's finishRequest is the one that
     * closes the dialog. The code is taken only when data status is 1. Any other status, including
     * a missing one read as 0, leaves closeStatusCode and the screen unchanged.
     */
    private void loadCloseStatus() {
        HashMap<String, String> map = new HashMap<>();
        mHttpService.queryMinshengCloseStatus(map, "get_close_status",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        finishRequest();
                        if (JsonResponses.isSuccess(response)
                                && JsonResponses.isSuccess(response)) {
                            JSONObject data = JsonResponses.getData(response);
                            int status = data.optInt("status", 0);
                            if (status == 1) {
                                closeStatusCode = data
                                        .optString(
                                                "closeStatus", "");
                                // Draws the current status again now that closeStatusCode is set;
                                // the earlier draw from the CMBC load used the previous value.
                                showCmbcStatus(cmbcStatus);
                            }
                        } else {
                            // A failed response shows the server's message when it has one, and
                            // otherwise fails silently.
                            String msg = JsonResponses.getMessage(response);
                            if (msg != null && !msg.isEmpty()) {
                                ToastUtil.showToast(mContext, msg,
                                        Toast.LENGTH_SHORT);
                            }
                        }

                    }

                    @Override
                    public String[] getErrorArgs(String tag,
                                                 ApiErrorInfo errorInfo) {
                        finishRequest();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        finishRequest();
                        // Network errors are shown through mController, while the error-args path
                        // only counts the request as finished.
                        mController.showNetworkError(mContext, error);
                    }
                });
    }

    /**
     * Both buttons dismiss the dialog, and only the confirm button goes on to close the account.
     */
    private void showCloseConfirmDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);

        DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setCancelButton("否", negativeClick);

        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                closeCmbcAccount();
            }
        };
        builder.setConfirmButton("是", positiveClick);

        builder.setCancelTextColor(R.color.common_text_color5);
        builder.setConfirmTextColor(R.color.uni_rose);

        builder.setMessage("现在就去销户?");
        builder.setTitle("系统提示");

        builder.create().show();
    }

    /***
     * 销户
     */
    private void closeCmbcAccount() {
        // Opens and closes the progress dialog directly instead of going through finishRequest, so
        // pendingRequests is not touched. On data status 0, or no status at all, it sets
        // cmbcStatus to 7 and draws the closed layout without reloading. Any other status shows a
        // toast.
        showProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        mHttpService.minshengClose(map, "close_cmbc_account", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                    if (JsonResponses.getData(response).optInt("status",
                            0) == 0) {
                        cmbcStatus = 7;
                        showCmbcStatus(cmbcStatus);
                    } else {
                        ToastUtil.showToast(mContext, "销户失败", Toast.LENGTH_SHORT);
                    }
                } else {
                    String msg = JsonResponses.getMessage(response);
                    if (msg != null && !msg.isEmpty()) {
                        ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                    }
                }
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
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

    private void checkMinshengEnabled() {
        // 检查是否启用了民生银行
        BankShowLoader loader = new BankShowLoader(mContext);
        showProgressDialog();
        loader.loadBankShow(new BankShowLoader.BankShowCallback() {
            @Override
            public void onLoaded(JSONObject bankShowJson) {
                // A flag of 1 shows the CMBC section and starts its load; any other value,
                // including a missing one read as 0, hides it.
                int minsheng = bankShowJson.optInt("minsheng", 0);
                if (minsheng == 1) {
                    // Subtracting before the load keeps the extra request counted: if the count
                    // was 3 it drops to 2, this callback's finishRequest brings it back to 3
                    // without closing, and the CMBC load's finish closes the dialog.
                    pendingRequests--;
                    loadCmbcAccount();
                    mCmbcAccountLayout.setVisibility(View.VISIBLE);
                } else {
                    mCmbcAccountLayout.setVisibility(View.GONE);
                }
                finishRequest();
            }

            @Override
            public void onEmpty() {
                // onEmpty only counts the request as finished and leaves the section's visibility
                // as the layout set it.
                finishRequest();
            }
        });
    }

    /**
     * Requests bankId 8 under tag get_account_cmbc. A missing status reads as 1. accountInfo
     * replaces cmbcAccount only when it is present; otherwise the previous account is kept.
     * showCmbcStatus runs after finishRequest on every success callback, even for a failed
     * response, using whatever status is current.
     */
    private void loadCmbcAccount() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("bankId", String.valueOf(8));
        mHttpService.getAccount(params, "get_account_cmbc",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        Log.i("Test", "onRequestSuccess: " + response);
                        if (JsonResponses.isSuccess(response)) {
                            if (JsonResponses.getData(response) != null
                                    && !JsonResponses.getData(response).equals("")) {
                                JSONObject data = JsonResponses.getData(response);
                                cmbcStatus = data.optInt(
                                        "status", 1);
                                if (data.has("accountInfo")) {
                                    AccountInfo accountInfo = new AccountInfo();
                                    accountInfo.initByJson(JsonResponses.getData(
                                            response).optJSONObject(
                                            "accountInfo"));
                                    cmbcAccount = accountInfo;
                                }

                                // Status 6 needs the close code, so the follow-up query starts
                                // here, and pendingRequests drops by 1 first so that the dialog
                                // stays up until that query finishes.
                                if (cmbcStatus == 6) {
                                    pendingRequests--;
                                    loadCloseStatus();
                                }
                            }
                        }
                        finishRequest();
                        showCmbcStatus(cmbcStatus);

                    }

                    @Override
                    public String[] getErrorArgs(String tag,
                                                 ApiErrorInfo errorInfo) {
                        finishRequest();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        finishRequest();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests under every tag this screen's loads use, including
        // get_bank_show, so that responses for a destroyed screen are dropped.
        mHttpService.cancelAll("get_account_cmbc");
        mHttpService.cancelAll("close_cmbc_account");
        mHttpService.cancelAll("get_close_status");
        mHttpService.cancelAll("get_account");
        mHttpService.cancelAll("get_bank_show");
    }

    /**
     * Worked startup trace with the CMBC flag on: the count starts at 1, the Pufa and CGFB
     * finishes make it 2 and then 3, the flag callback drops it to 2 and its finish makes it 3
     * again, and CMBC's finish sees 3 and closes. With the flag off, the third finish closes.
     * Other arrival orders close on the last finish too. Afterwards the count stays above 2, so a
     * later single reload closes on its first finish.
     */
    private synchronized void finishRequest() {
        if (pendingRequests > 2) {
            closeProgressDialog();
        } else {
            pendingRequests++;
        }
    }
}
