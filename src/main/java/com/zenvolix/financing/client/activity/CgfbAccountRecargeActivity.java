/*
 * Shows a screen for topping up an electronic account from a bound bank card. onCreate inflates
 * and binds the layout, then reads the account from the launching intent and closes at once if it
 * or its bank is missing. initViews fills the card, account and limit texts. It also wires an
 * amount field whose watcher trims input to two decimals and calls checkAmount, which enables the
 * button only within the card's daily limit. The button runs submitRecharge, where a zero status
 * opens a result screen under request 1001 whose OK result also closes this screen.
 */
package com.zenvolix.financing.client.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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

import org.json.JSONObject;

public class CgfbAccountRecargeActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Bind(R.id.common_title_bar)
    CommonTitleBar mCommonTitle;
    @Bind(R.id.bank_icon)
    ImageView mBankIcon;
    @Bind(R.id.bank_name)
    TextView mBankName;
    @Bind(R.id.bank_no)
    TextView mBankNo;
    @Bind(R.id.bank_recharge_explain)
    TextView mBankRechargeExplain;
    @Bind(R.id.account_bank_name)
    TextView mAccountBankName;
    @Bind(R.id.account_bank_no)
    TextView mAccountBankNo;
    @Bind(R.id.recharge_amount)
    EditText mRechargeAmount;
    @Bind(R.id.single_lowest)
    TextView mSingleLowest;
    @Bind(R.id.ok_button)
    Button mOkButton;
    @Bind(R.id.account_bank_icon)
    ImageView mAccountBankIcon;
    @Bind(R.id.bank_explain_layout)
    LinearLayout mBankExplain_layout;
    @Bind(R.id.account_recharge_prompt1)
    TextView mAccountRechargePrompt1;
    @Bind(R.id.account_recharge_prompt2)
    TextView mAccountRechargePrompt2;
    @Bind(R.id.account_recharge_prompt0)
    TextView mAccountRechargePrompt0;
    @Bind(R.id.account_recharge_prompt4)
    TextView mAccountRechargePrompt4;
    @Bind(R.id.account_recharge_one_layout)
    LinearLayout mAccountRechargeOneLayout;

    @Bind(R.id.receipt_name)
    TextView mReceiptName;
    @Bind(R.id.receipt_account)
    TextView mReceiptAccount;
    @Bind(R.id.account_copy)
    TextView mAccountCopy;

    /**
     * Amount last parsed from the input, with at most two decimal places. It is sent as is by
     * submitRecharge, so it must be refreshed by checkAmount before the button is enabled.
     */
    private double amount = 0;

    /**
     * Read once from the intent extra in loadAccountInfo. After initViews has run it is non-null,
     * and the copy action and submitRecharge both read it.
     */
    private AccountInfo accountInfo;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cgfb_recarge);
        ButterKnife.bind(this);
        loadAccountInfo();
    }

    private void loadAccountInfo() {
        accountInfo = getIntent().getParcelableExtra("account_info");
        // Either a missing extra or an account without a bank ends the screen before initViews
        // runs, so the later code can rely on accountInfo and its bank being present.
        if (accountInfo == null || (accountInfo != null && accountInfo.getBank() == null)) {
            finish();
        } else {
            initViews();
        }
    }

    private void initViews() {

        mCommonTitle.hideRightButton();
        mCommonTitle.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bank = accountInfo.getBank();

        // Only the first bound card is shown. With no cards, bankCard stays null and the fallback
        // branch below runs.
        if (accountInfo.getBindBankCards() != null && accountInfo.getBindBankCards().size() > 0) {
            bankCard = accountInfo.getBindBankCards().get(0);
        }
        // The card branch needs both the card and its bank, since every limit and text inside is
        // read from cardBank.
        if (null != bankCard && null != bankCard.getBank()) {
            cardBank = bankCard.getBank();
            Glide.with(mContext).load(cardBank.getBankIconUrl()).into(mBankIcon);
            mBankName.setText(cardBank.getBankName());
            String cardNum = bankCard.getCardNo();
            if (null == cardNum || cardNum.isEmpty()) {
                cardNum = "****";
            }
            mBankNo.setText("尾号" + cardNum);
            mBankNo.setVisibility(View.VISIBLE);
            try {
                // Thousands separators are stripped before parsing, so "50,000" gives 50000.0. A
                // null or unparseable limit is caught here and leaves dayLimit at 0.
                dayLimit = Double.parseDouble(cardBank.getDayLimit().replace(",", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            //公共的账号信息
            StringBuffer buffer = new StringBuffer("尾号");
            String webAccout = accountInfo.getWebAccount();
            //取最后4位
            if (null != webAccout && webAccout.length() > 4) {
                webAccout = webAccout.substring(webAccout.length() - 4, webAccout.length());
                buffer.append(webAccout);
            }
            mAccountBankNo.setText(buffer.toString());
            mAccountBankName.setText("广发电子账户");
            if (null != cardBank.getBankInfo() && !cardBank.getBankInfo().isEmpty()) {
                mBankRechargeExplain.setText(cardBank.getBankInfo());
            }
            // The account icon goes through a custom target that sets the drawable itself, while
            // the card icon above is loaded straight into its view.
            Glide.with(mContext).load(accountInfo.getBank().getBankIconUrl()).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    mAccountBankIcon.setImageDrawable(drawable);
                }
            });
            String singleLimit = cardBank.getSingleLimit();
            String dayLimitText = cardBank.getDayLimit();
            String monthLimit = cardBank.getMonthLimit();

            // The limit line needs a single limit plus either a day or a month limit. The day
            // limit wins when both exist, and the unit character passed as the third format
            // argument follows that choice.
            if (null == singleLimit || singleLimit.isEmpty()) {
                mAccountRechargePrompt4.setVisibility(View.GONE);
            } else {
                if (dayLimitText != null && !dayLimitText.isEmpty()) {
                    mAccountRechargePrompt4.setVisibility(View.VISIBLE);
                    mAccountRechargePrompt4.setText(getString(R.string.account_recharge_prompt5, cardBank.getBankName(), singleLimit, "日", dayLimitText,cardBank.getBankName(),bankCard.getCardNo()));
                } else if (monthLimit != null && !monthLimit.isEmpty()) {
                    mAccountRechargePrompt4.setVisibility(View.VISIBLE);
                    mAccountRechargePrompt4.setText(getString(R.string.account_recharge_prompt5, cardBank.getBankName(), singleLimit, "月", monthLimit,cardBank.getBankName(),bankCard.getCardNo()));
                } else {
                    mAccountRechargePrompt4.setVisibility(View.GONE);
                }
            }

            // The span starts at the instructions phrase and stops one character before the end.
            // The resource text must therefore contain that phrase, and its final character stays
            // unlinked.
            String TxtPromt = getString(R.string.account_recharge_prompt1);
            SpannableStringBuilder builder = new SpannableStringBuilder(TxtPromt);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openRechargeInstructions();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.color_05adee));
                }
            };
            int off_start = TxtPromt.indexOf("充值说明");
            int off_end = TxtPromt.length() - 1;
            builder.setSpan(clickableSpan, off_start, off_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAccountRechargePrompt1.setMovementMethod(LinkMovementMethod.getInstance());
            mAccountRechargePrompt1.setText(builder);

            // The help text is built from fixed pieces so the span offsets below can be computed
            // from the same literals.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("如有疑问，请咨询广发银行客服：");
            stringBuffer.append("400-830-8003");
            stringBuffer.append("；或云帆平台客服：");
            stringBuffer.append("021-12345678");
            stringBuffer.append("。");

            ClickableSpan callBankSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:400-830-8003"));
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.color_05adee));
                }

            };
            ClickableSpan callServiceSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:021-12345678"));
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.color_05adee));
                }
            };
            SpannableStringBuilder callBuilder = new SpannableStringBuilder(stringBuffer.toString());

            // The first span starts right after the first label and is exactly as long as the bank
            // number, so it covers only that number.
            callBuilder.setSpan(callBankSpan, "如有疑问，请咨询广发银行客服：".length(), "如有疑问，请咨询广发银行客服：".length() + "400-830-8003".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span starts after the first label, the number and the second label. It
            // ends at length minus one, leaving the closing full stop outside the link.
            callBuilder.setSpan(callServiceSpan, "如有疑问，请咨询广发银行客服：".length() + "400-830-8003".length()
                    + "；或云帆平台客服：".length(), stringBuffer.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what routes taps on these spans to their onClick handlers.
            mAccountRechargePrompt0.setMovementMethod(LinkMovementMethod.getInstance());
            mAccountRechargePrompt0.setText(callBuilder);

            mReceiptName.setText(accountInfo.getAccountName());
            mReceiptAccount.setText(accountInfo.getWebAccount());

        } else {
            // Without a usable card only a generic icon and label are shown. dayLimit stays 0, and
            // the receipt and prompt texts keep whatever the layout holds.
            mBankIcon.setImageResource(R.drawable.icon_account_bank);
            mBankNo.setVisibility(View.GONE);
            mBankName.setText("已绑定的银行卡");
        }

        mOkButton.setOnClickListener(this);
        mAccountCopy.setOnClickListener(this);

        // The warning line starts hidden, and only checkAmount shows it again.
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
                String str = s.toString();
                int index = str.indexOf(".");
                // 小数点后最多保留两位
                if (index > 0) {
                    if (str.length() - index - 1 > 2) {
                        s.delete(index + 3, index + 4);
                    }
                }
                checkAmount();
            }
        });
    }

    /**
     * Accepts whole amounts and amounts like "12.5". Empty text throws and leaves the button
     * disabled, while amount keeps its previous value.
     */
    private void checkAmount() {
        // Surrounding spaces are trimmed first, so " 100 " parses as 100.0.
        String newAmount = mRechargeAmount.getText().toString().trim();
        try {
            this.amount = Double.parseDouble(newAmount);
            // A dayLimit of 0 means no limit was parsed, so any amount is accepted.
            if (dayLimit == 0) {
                mOkButton.setEnabled(true);
                mSingleLowest.setVisibility(View.GONE);
            } else {
                // The comparison is strict. With dayLimit 50000.0, an amount of 50000 enables the
                // button, while 50000.01 disables it and shows the limit warning.
                if (amount > dayLimit) {
                    mSingleLowest.setText(getString(R.string.account_recharge_sinle_highest));
                    mOkButton.setEnabled(false);
                    mSingleLowest.setVisibility(View.VISIBLE);
                } else {
                    mOkButton.setEnabled(true);
                    mSingleLowest.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            mSingleLowest.setText(getString(R.string.account_recharge_sinle_highest));
            mOkButton.setEnabled(false);
            mSingleLowest.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opens the in-app web screen on the recharge tips page. Only the instructions span reaches
     * it.
     */
    private void openRechargeInstructions() {
        Intent intent = new Intent(mContext, PufaWebViewActivity.class);
        intent.putExtra("url", FinancingUrl.rechargeTipsGfUrl);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // initViews registers this activity as the listener for both the confirm button and the
        // copy label, whatever branch ran, so the view id picks the action here.
        switch (v.getId()) {
            case R.id.ok_button:
                // 充值
                submitRecharge();
                break;
            case R.id.account_copy:
                //复制公共账户
                copyToClipboard(accountInfo.getWebAccount());
                break;
            default:
                break;
        }
    }

    /**
     * Puts the text on the system clipboard under a fixed label and confirms with a short toast.
     * The copy action passes the full web account, not the four-digit tail shown in the account
     * line.
     */
    private void copyToClipboard(String text) {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cmb.setPrimaryClip(ClipData.newPlainText("newPlainTextLabel", text));
        ToastUtil.showToast(mContext, "复制成功", Toast.LENGTH_SHORT);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1001, the one submitRecharge starts after a zero status,
        // is passed on to this screen's caller and closes the screen. Other results leave it open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same tag that submitRecharge passes, so the cancel covers a recharge request
        // still pending when the screen is destroyed.
        mHttpService.cancelAll("account_recharge");
    }

    /**
     * Set in initViews: bank from the account, bankCard as the first bound card and cardBank as
     * that card's bank. cardBank stays null when the card branch did not run.
     */
    Bank bank;
    BindBankCard bankCard;
    Bank cardBank;

    /**
     * Daily cap parsed in initViews, 0 until a value is parsed.
     */
    private double dayLimit = 0;

    /**
     * Posts the last amount parsed by checkAmount under the tag used for cancellation in
     * onDestroy.
     */
    private void submitRecharge() {
        // The dialog opened here is closed on every callback path: after handling a success
        // response, on error, and in getErrorArgs.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        // String.valueOf on a double gives text such as "100.0" or "12.5", and switches to "1.0E7"
        // for ten million or more.
        params.put("amount", String.valueOf(amount));
        mHttpService.rechargeGuangfaAccount(params, "account_recharge", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                // A response counts only when the envelope reports success and carries non-empty
                // data. The inner status then decides, with -1 standing in when the status is
                // absent.
                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null
                        && !JsonResponses.getData(response).equals("")) {
                    JSONObject data = JsonResponses.getData(response);
                    int statusCode = data.optInt("status", -1);
                    if (statusCode == 0) {
                        // The result screen gets the same amount text and the full account, and
                        // its OK result returns through onActivityResult under request 1001.
                        Intent intent = new Intent(mContext, CmbcResultActivity.class);
                        intent.putExtra("type", 7);
                        intent.putExtra("bankType", 14);
                        intent.putExtra("rechargeCount", String.valueOf(amount));
                        intent.putExtra("weAccount", accountInfo.getWebAccount());
                        startActivityForResult(intent, 1001);
                    } else {
                        // A non-zero status shows the server's status message if there is one;
                        // otherwise the user sees nothing.
                        String statusMsg = data.optString("statusMsg");
                        if (null != statusMsg && !statusMsg.isEmpty()) {
                            ToastUtil.showToast(mContext, statusMsg, Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    String message = JsonResponses.getMessage(response);
                    if (null != message && !message.isEmpty()) {
                        ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
                    }
                }
                closeProgressDialog();
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                mController.showNetworkError(mContext, error);
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }
        });
    }
}
