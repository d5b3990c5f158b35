/*
 * Moves an amount from the electronic account balance into a cash fund. Account info, fund id and
 * bankId come from the intent, and the account is also fetched from the server and drawn as card
 * tail, balance, bank icon and bank name. The amount field is cut to two decimals and enables
 * confirm only when 0 < amount <= balance. Confirm posts the purchase, and status 0 or 2 opens a
 * result screen whose RESULT_OK finishes this one too. A recharge screen started from here reloads
 * account info on return.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.soldalix.android.androidcommon.util.DateParseUtil;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 转入
 */
public class CurrentTurnInActivity extends BaseFragmentActivity {

  @Bind(R.id.commonbar) CommonTitleBar mTitleBar;
  //  到账银行的卡号
  @Bind(R.id.account_bank_no) TextView mAccountBankNo;
  //  银行提现说明
  @Bind(R.id.bank_withdraw_explain) TextView mBankWithdeawExplain;
  //  极速到账
  @Bind(R.id.immediate_recharge) TextView mImmendiate_recharge;

  /**
   * Shown when the amount exceeds the balance or cannot be parsed.
   */
  @Bind(R.id.single_lowest) TextView mSingleLowest;
  //  充值金额
  @Bind(R.id.recharge_amount) EditText mRechargeAmount;
  //  确定
  @Bind(R.id.ok_button) Button mOkButton;
  //  到账银行图标
  @Bind(R.id.account_bank_icon) ImageView mAccountBankIcon;
  //  到账银行名称
  @Bind(R.id.account_bank_name) TextView mAccountBankName;
  //  全部转入
  @Bind(R.id.turn_in_all) TextView mTurnInAll;

  @Bind(R.id.prompt_layout) LinearLayout mPromptLayout;

  /**
   * Formats to two decimals, e.g. 1234.5 gives "1234.50", both for display and for the amount sent
   * to the server.
   */
  private DecimalFormat amountFormat = new DecimalFormat("0.00");
  /**
   * Upper bound for a valid amount; refreshed each time showAccountInfo runs with account info.
   */
  private double balance = 0d;
  /**
   * Last amount parsed by the watcher; buyFund and openResult read it.
   */
  private double amount = 0d;
  /**
   * buyFund sends nothing while this is null or empty.
   */
  private String fundId = "";

  AccountInfo accountInfo;
  /**
   * 7 is the default. It selects AccountRechargeActivity and caching in mApplication; any other
   * value uses CgfbAccountRecargeActivity.
   */
  private int  bankId = 7;

  @Override
  protected boolean skipStatistic() {
    return false;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_current_turn_in);
    ButterKnife.bind(this);
    initViews();
    // Fetches from the server even when the intent supplied account info. showAccountInfo draws
    // what is held now, and the network result redraws later.
    loadAccountInfo();
    showAccountInfo();
  }

  private void showAccountInfo() {
    if (accountInfo != null) {
      // Prefix plus the last four characters, e.g. "123456789" gives "尾号6789". Numbers of four
      // characters or fewer show the prefix alone.
      StringBuffer format_no = new StringBuffer("尾号");
      String accountNo = accountInfo.getWebAccount();
      if (accountNo != null && accountNo.length() > 4) {
        format_no.append(
            accountNo.substring(accountNo.length() - 4, accountNo.length()));
      }
      mAccountBankNo.setText(format_no);
      balance = accountInfo.getBalance();
      mBankWithdeawExplain.setText(getString(R.string.account_withdraw_prompt,amountFormat.format(balance)));

      if (accountInfo.getBank() != null) {
        // Glide loads the icon asynchronously, and the drawable is set only when the SimpleTarget
        // reports it ready.
        Glide.with(mContext).load(accountInfo.getBank().getBankIconUrl()).into(
            new SimpleTarget<GlideDrawable>() {
              @Override
              public void onResourceReady(GlideDrawable resource,
                  GlideAnimation<? super GlideDrawable> glideAnimation) {
                mAccountBankIcon.setImageDrawable(resource);
              }
            });
        mAccountBankName.setText(
            accountInfo.getBank().getBankName() + "电子账户");
      }
    }
  }

  private void initViews() {
    mTitleBar.hideRightButton();
    mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    accountInfo = getIntent().getParcelableExtra("account_info");
    fundId = getIntent().getStringExtra("id");

    bankId = getIntent().getIntExtra("bankId",7);

    if (accountInfo == null) {
      loadAccountInfo();
    }

    mRechargeAmount.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        // 判断截取
        try {
          String content = s.toString();
          int po = content.indexOf(".");
          // Trims a third decimal: for "12.345", po is 2 and 6-2-1 = 3 > 2, so index 5 is removed,
          // giving "12.34". A leading "." (po 0) is not trimmed.
          if (po > 0 && content.length() - po - 1 > 2) {
            s.delete(po + 3, po + 4);
          }
          // An empty or non-numeric entry throws here and lands in the catch, which disables
          // confirm and shows the prompt.
          amount = Double.parseDouble(mRechargeAmount.getText()
              .toString().trim());
          // With balance 100: 50 enables confirm and hides the prompt, 150 disables it and shows
          // the prompt, and 0 disables it while leaving the prompt as it was.
          if (amount > 0) {
            if (amount <= balance) {
              mOkButton.setEnabled(true);
              mSingleLowest.setVisibility(View.GONE);
            } else {
              mOkButton.setEnabled(false);
              mSingleLowest.setVisibility(View.VISIBLE);
            }
          } else {
            mOkButton.setEnabled(false);
          }
        } catch (Exception e) {
          e.printStackTrace();
          mOkButton.setEnabled(false);
          mSingleLowest.setVisibility(View.VISIBLE);
        }
      }
    });

    mImmendiate_recharge.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        openRecharge();
      }
    });

    mOkButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        //转入
        buyFund();
      }
    });

    mTurnInAll.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Setting the text runs the watcher above, which trims and validates the full balance like
        // typed input.
        mRechargeAmount.setText(String.valueOf(balance));
      }
    });
  }

  /**
   * Posts the formatted amount and fund id under "cash_fund_buy", with a progress dialog that
   * every callback closes.
   */
  private void buyFund() {
    //理财id
    if (fundId == null || fundId.isEmpty()) {
      return;
    }
    Map<String, String> params = new HashMap<>();
    params.put("amount", amountFormat.format(amount));
    params.put("cashFundId",fundId);

    showProgressDialog();

    mHttpService.buyCashFundAccount(
        params, "cash_fund_buy", new ApiClient.ApiCallback() {
          @Override public void onSuccess(String tag, JSONObject json) {
            closeProgressDialog();
            if (JsonResponses.isSuccess(json)) {
              if (JsonResponses.getData(json) != null && !JsonResponses.getData(json).equals("")) {
                JSONObject data = JsonResponses.getData(json);
                if (data == null) {
                  ToastUtil.showToast(mContext, "转入失败", Toast.LENGTH_SHORT);
                } else {
                  // A missing status reads as -1, so only statusMsg is shown.
                  int status = data.optInt("status", -1);
                  // For status 0 or 2, actionTime is parsed with an explicit pattern and
                  // interestDate with DateParseUtil's one-argument form. Both go on as epoch
                  // milliseconds.
                  if (status == 0 || status == 2) {
                    long applyTime = DateParseUtil.parseDate(data.optString("actionTime"),
                        "yyyy-MM-dd HH:mm:ss").getTime();
                    long resultTime = DateParseUtil.parseDate(data.optString("interestDate")).getTime();
                    openResult(status,applyTime,resultTime);
                  }
                  // Shown for any status whenever the server sent a non-empty message.
                  String message = data.optString("statusMsg");
                  if (message != null && !message.isEmpty()) {
                    ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
                  }
                }
              }
            }
          }

          @Override public void onError(String tag, VolleyError error) {
            closeProgressDialog();
            Controller.showNetworkError(mContext, error);
          }

          @Override public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
            closeProgressDialog();
            return new String[0];
          }
        });
  }

  /**
   * 1001 (recharge) reloads account info so balance and limits update. 1002 (result) passes
   * RESULT_OK up and closes this screen. Any other result is ignored.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (requestCode == 1001) {
        loadAccountInfo();
      } else if (requestCode == 1002) {
        setResult(RESULT_OK);
        finish();
      }
    }
  }

  /**
   * turn_type 1 marks a turn-in. The result screen also gets the amount, status, both times,
   * bankId and, when present, the product name from this screen's intent.
   */
  private void openResult(int status,long applyTime,long resultTime) {
    Intent intent = new Intent(mContext, CurrentTurnResultActivity.class);
    intent.putExtra("turn_type", 1);
    intent.putExtra("turn_amount", amount);
    intent.putExtra("status",status);
    String name = getIntent().getStringExtra("name");
    if (name != null && !name.isEmpty()) {
      intent.putExtra("current_name",name);
    }
    intent.putExtra("turn_apply_time", applyTime);
    intent.putExtra("turn_result_time",resultTime);
    intent.putExtra("bankId", bankId);
    startActivityForResult(intent, 1002);
  }

  /**
   * Does nothing until account info is loaded. Only the non-7 branch passes the account info
   * along.
   */
  private void openRecharge() {
    if (accountInfo != null) {
      Intent intent = new Intent();
      if(bankId == 7){
        intent.setClass(mContext,AccountRechargeActivity.class);
      }else{
        intent.setClass(mContext,CgfbAccountRecargeActivity.class);
        intent.putExtra("account_info", accountInfo);
      }
      startActivityForResult(intent, 1001);
    }
  }

  /**
   * Requests the account for bankId. On status 0 it builds an AccountInfo from the "accountInfo"
   * object, caches it in mApplication only for bankId 7, and redraws.
   */
  private void loadAccountInfo() {
    Map<String, String> params = new HashMap<>();
    params.put("bankId",String.valueOf(bankId));
    mHttpService.getAccount(params,
        "get_account", new ApiClient.ApiCallback() {
          @Override public void onSuccess(String tag, JSONObject json) {
            Log.i("Test", "onRequestSuccess");
            if (JsonResponses.isSuccess(json)) {
              if (JsonResponses.getData(json) != null
                  && !JsonResponses.getData(json).equals("")) {
                JSONObject data = JsonResponses.getData(json);
                // optInt yields 0 when status is missing, so a missing status is handled like 0.
                if (data.optInt("status") == 0) {
                  AccountInfo accountInfo = new AccountInfo();
                  accountInfo.initByJson(
                      JsonResponses.getData(json).optJSONObject("accountInfo"));
                  //再次获取缓存到mApplication里面
                  if(bankId == 7){
                    mApplication.setAccountInfo(accountInfo);
                  }
                  // Qualified because the local accountInfo shadows the field.
                  CurrentTurnInActivity.this.accountInfo = accountInfo;
                  showAccountInfo();
                }
              }
            }
          }

          @Override public void onError(String tag, VolleyError error) {
            // Only closes the progress dialog and keeps the current account info on screen.
            closeProgressDialog();
          }

          @Override public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
            closeProgressDialog();
            return new String[0];
          }
        });
  }
}
