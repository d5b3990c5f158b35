/*
 * Screen where the user moves money out of a holding to the linked bank electronic account,
 * choosing a fast or an ordinary mode. The balances, account and fund id arrive as intent extras,
 * and the entered amount is checked on every edit against a cap that depends on the chosen mode.
 * isFastOut and maxTurnOutAmount are switched together by the click handler and read by the text
 * watcher, the request and the result launch. A successful sale with status 0 or 2 opens the
 * result screen for request 1002. When that screen returns RESULT_OK, this one passes RESULT_OK
 * back to its own caller and closes.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.soldalix.android.androidcommon.util.DateParseUtil;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 活期转出页面
 */
public class CurrentTurnOutActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Bind(R.id.commonbar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.account_bank_no)
    TextView mAccountBankNo;
    @Bind(R.id.recharge_amount)
    EditText mRechargeAmount;
    @Bind(R.id.bank_withdraw_explain)
    TextView mBankExplain;
    @Bind(R.id.fast_out_layout)
    RelativeLayout mFastOutLayout;
    @Bind(R.id.ordinary_out_layout)
    RelativeLayout mOrdinaryOutLayout;
    @Bind(R.id.fast_out_icon)
    ImageView mFastOutIcon;
    @Bind(R.id.ordinary_out_icon)
    ImageView mOrdinaryOutIcon;
    @Bind(R.id.fast_out_description)
    TextView mFastOutDescripTion;
    @Bind(R.id.ordinary_out_description)
    TextView mOrdinaryOutDescripTion;
    @Bind(R.id.single_lowest)
    TextView mSingleLowest;
    @Bind(R.id.ok_button)
    Button mOkButton;
    @Bind(R.id.prompt_layout)
    LinearLayout mPromptLayout;
    @Bind(R.id.account_bank_icon)
    ImageView mAccountBankIcon;
    @Bind(R.id.account_bank_name)
    TextView mAccountBankName;
    @Bind(R.id.turn_out_all)
    TextView mTurnInAll;

    /**
     * Last amount parsed by the text watcher. submitTurnOut sends it and the result screen shows
     * it.
     */
    private double turnOutAmount = 0.00;
    private double holdAmount = 0.00;
    /**
     * Upper bound the text watcher compares against: currentSaleBalance in fast mode, holdAmount
     * in ordinary mode.
     */
    private double maxTurnOutAmount;
    private double currentSaleBalance;
    private String cashFundId = "";
    private AccountInfo accountInfo;

    /**
     * Two fixed decimals, so 12.3 becomes "12.30". Used for the request amount and the balance
     * explanation.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("0.00");
    private boolean isFastOut = true;
    /**
     * Fallback used when the "bankId" extra is absent. It is only forwarded to the result screen.
     */
    private int bankId = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, and views must be inflated
        // before ButterKnife binds them, which initData needs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_current_turn_out);
        ButterKnife.bind(this);
        initData();
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    /**
     * Reads the intent extras, fills the account header and explanation text, and wires the amount
     * watcher, the click listeners and the two styled descriptions.
     */
    private void initData() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both balances default to 0.0 when the extra is missing, which would make any positive
        // amount exceed the cap.
        holdAmount = getIntent().getDoubleExtra("hold", 0.0);//持有份额
        currentSaleBalance = getIntent().getDoubleExtra("currentSaleBalance", 0.0);//可赎回金额
        accountInfo = getIntent().getParcelableExtra("account_info");
        // Without account info the screen closes and all remaining setup is skipped.
        if (accountInfo == null) {
            finish();
            ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_SHORT);
        } else {
            cashFundId = getIntent().getStringExtra("id");//现金宝可赎回ID
            bankId = getIntent().getIntExtra("bankId", 7);
            // Fast mode is selected initially, so the cap starts at the fast-mode limit.
            maxTurnOutAmount = currentSaleBalance;
            if (accountInfo != null) {
                // Builds "尾号" plus the last four characters, so "6222001234" shows "尾号1234". A
                // number of four characters or fewer leaves only the prefix.
                StringBuffer sb = new StringBuffer("尾号");
                String bank_card_number = accountInfo.getWebAccount();
                if (bank_card_number != null && bank_card_number.length() > 4) {
                    sb.append(bank_card_number.substring(bank_card_number.length() - 4, bank_card_number.length()));
                }
                mAccountBankNo.setText(sb);
                if (accountInfo.getBank() != null) {
                    // The icon loads asynchronously and is applied only when Glide delivers the
                    // drawable.
                    Glide.with(mContext).load(accountInfo.getBank().getBankIconUrl())
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                                    mAccountBankIcon.setImageDrawable(resource);
                                }
                            });

                    mAccountBankName.setText(accountInfo.getBank().getBankName() + "电子账户");
                }
            }
            // Fills the format string with both balances, each shown with two decimals.
            mBankExplain.setText(getString(R.string.out_turn_description,
                    moneyFormat.format(currentSaleBalance), moneyFormat.format(holdAmount)));
            updateTypeIcons();
            mRechargeAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Trims the input to two decimals, parses it, and enables the button only for an
                // amount above zero and within the current cap.
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String str = s.toString();
                        int index = str.indexOf(".");
                        // For "12.345" the index is 2 and three digits follow, so delete(5, 6)
                        // leaves "12.34". Changing the Editable calls this method again, which
                        // repeats the trim while more than two decimals remain. A leading "." at
                        // index 0 is left alone.
                        if (index > 0 && str.length() - index - 1 > 2)
                            s.delete(index + 3, index + 4);
                        turnOutAmount = Double.parseDouble(mRechargeAmount.getText().toString().trim());

                        // With a cap of 500, input 600 disables the button and shows the limit
                        // hint. Input 0 disables the button and leaves the hint as it was.
                        if (turnOutAmount > 0.00D) {
                            if (turnOutAmount <= maxTurnOutAmount) {
                                mOkButton.setEnabled(true);
                                mSingleLowest.setVisibility(View.GONE);
                            } else {
                                mOkButton.setEnabled(false);
                                mSingleLowest.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mOkButton.setEnabled(false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        mOkButton.setEnabled(false);
                        mSingleLowest.setVisibility(View.VISIBLE);
                    }
                }
            });

            mOkButton.setOnClickListener(this);
            mFastOutLayout.setOnClickListener(this);
            mOrdinaryOutLayout.setOnClickListener(this);
            mTurnInAll.setOnClickListener(this);

            String content = getString(R.string.fast_out_description);
            String keyStr = "3-5分钟";
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            // Only colours the "3-5分钟" part of the fast-mode description. Its click does nothing.
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.common_text_color12));
                }
            }, content.indexOf(keyStr), content.indexOf(keyStr) + keyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // ClickableSpan clicks only reach their handlers when the TextView uses a
            // LinkMovementMethod.
            mFastOutDescripTion.setMovementMethod(LinkMovementMethod.getInstance());
            mFastOutDescripTion.setText(style);

            String dEscripTon = getString(R.string.ordinary_out_description);
            SpannableStringBuilder builder = new SpannableStringBuilder(dEscripTon);

            // The span runs from "到账日期说明" to the end of the text and opens the withdrawal-tips
            // page in a web view.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(mContext, PufaWebViewActivity.class);
                    intent.putExtra("url", FinancingUrl.xjbWithdrawTipsUrl);
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.common_text_color15));
                }
            }, dEscripTon.indexOf("到账日期说明"), dEscripTon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mOrdinaryOutDescripTion.setMovementMethod(LinkMovementMethod.getInstance());
            mOrdinaryOutDescripTion.setText(builder);
        }
    }

    /**
     * Marks the selected mode's icon as pressed and the other as normal.
     */
    private void updateTypeIcons() {
        if (isFastOut) {
            mFastOutIcon.setImageResource(R.drawable.icon_turn_out_pressed);
            mOrdinaryOutIcon.setImageResource(R.drawable.icon_turn_out_normal);
        } else {
            mOrdinaryOutIcon.setImageResource(R.drawable.icon_turn_out_pressed);
            mFastOutIcon.setImageResource(R.drawable.icon_turn_out_normal);
        }
    }

    /**
     * Sends the sale request and does nothing without a fund id. The amount comes from the
     * watcher's last parse, not from the text field directly.
     */
    public void submitTurnOut() {
        if (cashFundId == null || cashFundId.isEmpty()) {
            return;
        }
        showProgressDialog();
        Map<String, String> arg = new HashMap<>();
        arg.put("amount", moneyFormat.format(turnOutAmount));
        arg.put("cashFundId", cashFundId);
        // saleType "3" requests fast mode and "2" ordinary mode.
        if (isFastOut) {
            arg.put("saleType", "3");
        } else {
            arg.put("saleType", "2");
        }
        mHttpService.saleCashFundAccount(arg, "cash_fund_sale", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) &&
                        (JsonResponses.getData(response) != null) &&
                        !(JsonResponses.getData(response).equals(""))) {
                    JSONObject resultObject = JsonResponses.getData(response);
                    if (resultObject == null) {
                        ToastUtil.showToast(mContext, "转出失败", Toast.LENGTH_SHORT);
                        return;
                    }
                    int status = resultObject.optInt("status", -1);
                    // Statuses 0 and 2 open the result screen, with the parsed actionTime passed
                    // as both the order time and the base for the arrival time. Other statuses
                    // only show statusMsg.
                    if (status == 0 || status == 2) {
                        startResultActivity(status, DateParseUtil.parse(resultObject.optString("actionTime"),
                                "yyyy-MM-dd HH:mm:ss").getTime(), DateParseUtil.parse(resultObject.optString("actionTime"),
                                "yyyy-MM-dd HH:mm:ss").getTime());
                    }
                    // Shown whenever the server sends one, including alongside the result screen.
                    String statusMsg = resultObject.optString("statusMsg");
                    if (statusMsg != null && !statusMsg.isEmpty())
                        ToastUtil.showToast(mContext, statusMsg, Toast.LENGTH_SHORT);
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
                // Closes the dialog before the controller shows the network error.
                closeProgressDialog();
                mController.showNetworkError(mContext, error);
            }
        });
    }

    /**
     * Passes turn_type 0, the amount, status, mode, times and bankId to the result screen. In fast
     * mode the result time equals the apply time; in ordinary mode it is the calculated arrival
     * time.
     */
    private void startResultActivity(int status, long orderTime, long productTime) {
        Intent intent = new Intent(mContext, CurrentTurnResultActivity.class);
        intent.putExtra("turn_type", 0);
        intent.putExtra("turn_amount", turnOutAmount);
        intent.putExtra("status", status);
        // The holding name is forwarded only when the caller supplied a non-empty one.
        String name = getIntent().getStringExtra("name");
        if (name != null && !name.isEmpty()) {
            intent.putExtra("current_name", name);
        }
        intent.putExtra("is_fast_out", isFastOut);
        intent.putExtra("turn_apply_time", orderTime);
        if (isFastOut) {
            intent.putExtra("turn_result_time", orderTime);
        } else {
            intent.putExtra("turn_result_time", calculateArrivalTime(productTime));
        }
        intent.putExtra("bankId", bankId);
        startActivityForResult(intent, 1002);
    }

    /**
     * Reads the hour in the device's default time zone. An order at 16:00 arrives two days later,
     * and one at 10:00 arrives one day later.
     */
    private long calculateArrivalTime(long orderTime) {
        Date date = new Date(orderTime);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        //下午3点之后，算T+2
        if (hour >= 15) {
            return orderTime + DateUtils.DAY_IN_MILLIS * 2;
        }
        return orderTime + DateUtils.DAY_IN_MILLIS;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the result screen launched with 1002 closes this screen
        // and reports RESULT_OK upward.
        if (resultCode == RESULT_OK && requestCode == 1002) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_button:
                submitTurnOut();
                break;
            case R.id.turn_out_all:
                //全部转出
                if (isFastOut) {
                    // Fast mode fills in the sale balance capped at 10000, so 25000 gives "10000"
                    // and 800.5 gives "800.5". Ordinary mode fills in holdAmount. setText triggers
                    // the watcher, which validates the value.
                    mRechargeAmount.setText(currentSaleBalance > 10000 ? "10000" : String.valueOf(currentSaleBalance));
                } else {
                    mRechargeAmount.setText(String.valueOf(holdAmount));
                }
                break;
            case R.id.fast_out_layout:
                // Tapping the mode already selected does nothing. Switching changes the cap and
                // icons, but the entered amount is only checked again on its next edit.
                if (!isFastOut) {
                    isFastOut = true;
                    maxTurnOutAmount = currentSaleBalance;
                    updateTypeIcons();
                }
                break;
            case R.id.ordinary_out_layout:
                if (isFastOut) {
                    isFastOut = false;
                    maxTurnOutAmount = holdAmount;
                    updateTypeIcons();
                }
                break;
            default:
                break;
        }
    }

}
