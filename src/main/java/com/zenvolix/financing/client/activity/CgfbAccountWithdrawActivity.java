/*
 * Withdraw screen that moves money from an electronic account balance to the user's first bound
 * bank card. onCreate binds the views, then initAccount checks the account passed in the intent
 * and either closes the screen or fills the views and attaches watchers. Both input watchers call
 * updateSubmitState, which parses the amount, caches it in inputAmount and enables the button only
 * for a positive amount within the balance plus a non-empty password. The button sends that cached
 * amount with a signed password under one request tag, which onDestroy cancels; a zero status
 * opens a result screen whose OK result closes this one too.
 */
package com.zenvolix.financing.client.activity;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.bean.user.BindBankCard;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.SignatureHelper;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CgfbAccountWithdrawActivity extends BaseFragmentActivity {

  @Bind(R.id.account_bank_name) TextView mAccountBankName;
  @Bind(R.id.account_bank_no) TextView mAccountBankNo;
  @Bind(R.id.bank_withdraw_explain) TextView mBankWithdrawExplain;
  @Bind(R.id.bank_icon) ImageView mBankIcon;
  @Bind(R.id.account_bank_icon) ImageView mAccountBankIcon;
  @Bind(R.id.bank_name) TextView mBankName;
  @Bind(R.id.bank_no) TextView mBankNo;
  @Bind(R.id.recharge_amount) EditText mRechargeAmount;
  @Bind(R.id.single_lowest) TextView mSingleLowest;
  @Bind(R.id.ok_button) Button mOkBuuton;
  @Bind(R.id.common_title_bar) CommonTitleBar mCommonTitle;
  @Bind(R.id.account_pwd) EditText mAccountPwd;
  @Bind(R.id.account_recharge_prompt0) TextView mAccountRechargePrompt0;

  /**
   * Set by initAccount, with bindBankCard and bank taken from the first bound card; initViews
   * reads all three without null checks because initAccount has already rejected nulls.
   */
  private AccountInfo accountInfo;
  private BindBankCard bindBankCard;
  private Bank bank;

  /**
   * Always two decimals, so 7 prints as 7.00 and 0.126 as 0.13.
   */
  private DecimalFormat decimalFormat = new DecimalFormat("0.00");

  /**
   * Last amount parsed by updateSubmitState; submitWithdraw sends this cached value rather than
   * re-reading the field.
   */
  private double inputAmount = 0D;
  private double maxAmount;

  @Override protected boolean skipStatistic() {
    return false;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to run before setContentView, which Android enforces by throwing
    // otherwise; binding comes after setContentView because the views only exist once the layout
    // is inflated.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_cgfb_withdraw);

    ButterKnife.bind(this);

    initAccount();
  }

  private void initAccount() {
    accountInfo = getIntent().getParcelableExtra("account_info");
    // The checks short-circuit left to right, so get(0) runs only once the list is known to be
    // non-empty, and bindBankCard and bank are assigned inside the condition as each check passes.
    // Any failure finishes the screen and returns before initViews, so no view is filled from
    // missing data.
    if (accountInfo == null
        || accountInfo.getBank() == null
        || (accountInfo.getBindBankCards() == null || accountInfo.getBindBankCards().size() <= 0)
        || ((bindBankCard = accountInfo.getBindBankCards().get(0)) == null)
        || ((bank = bindBankCard.getBank()) == null)) {

      finish();
      return;
    }

    initViews();
  }

  private void initViews() {
    mCommonTitle.hideRightButton();
    mCommonTitle.getLeftButton().setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    Glide.with(mContext).load(bank.getBankIconUrl()).into(mBankIcon);
    mBankName.setText(bank.getBankName());
    String cardNo = bindBankCard.getCardNo();
    // A null or empty card number falls back to a masked placeholder after the prefix.
    if (cardNo == null || cardNo.isEmpty()) {
      cardNo = "****";
    }
    mBankNo.setText("尾号" + cardNo);

    mAccountBankName.setText("广发电子账户");
    StringBuffer cardNoBuffer = new StringBuffer("尾号");

    String webAccount = accountInfo.getWebAccount();
    // Only the last four characters are shown; a null account, or one of four characters or fewer,
    // leaves just the prefix.
    if (webAccount != null && webAccount.length() > 4) {
      cardNoBuffer.append(
          webAccount.substring(webAccount.length() - 4, webAccount.length()));
    }

    // Loaded into a SimpleTarget rather than the view, so the drawable is set by hand when Glide
    // delivers it.
    Glide.with(mContext).load(accountInfo.getBank().getBankIconUrl()).into(
        new SimpleTarget<GlideDrawable>() {
          @Override public void onResourceReady(GlideDrawable resource,
              GlideAnimation<? super GlideDrawable> glideAnimation) {
            mAccountBankIcon.setImageDrawable(resource);
          }
        });

    StringBuffer promptBuffer = new StringBuffer();
    promptBuffer.append("如有疑问，请咨询广发银行客服：");
    promptBuffer.append("400-830-8003");
    promptBuffer.append("；或示例平台客服：");
    promptBuffer.append("021-55550100");
    promptBuffer.append("。");
    // Span offsets come from the fixed text pieces: the first prefix is 15 characters and the
    // number 12, so the first link covers 15 to 27. The second starts after the 9-character
    // separator at 36 and ends at length minus 1, 48 of 49, leaving the final full stop out.
    SpannableStringBuilder promptBuilder = new SpannableStringBuilder(promptBuffer.toString());
    // the phone numbers become tappable dial links drawn in the accent color
    promptBuilder.setSpan(new ClickableSpan() {
      @Override public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("tel:400-830-8003"));
        mContext.startActivity(intent);
      }

      @Override public void updateDrawState(TextPaint ds) {
        // Only the color is set, so the link is drawn without the underline ClickableSpan adds by
        // default.
        ds.setColor(mContext.getResources().getColor(R.color.color_05adee));
      }
    }, "如有疑问，请咨询广发银行客服：".length(),
        "如有疑问，请咨询广发银行客服：".length() + "400-830-8003".length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    promptBuilder.setSpan(new ClickableSpan() {
      @Override public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("tel:021-55550100"));
        mContext.startActivity(intent);
      }

      @Override public void updateDrawState(TextPaint ds) {
        ds.setColor(mContext.getResources().getColor(R.color.color_05adee));
      }
    }, "如有疑问，请咨询广发银行客服：".length()
        + "400-830-8003".length()
        + "；或示例平台客服：".length(),
        promptBuffer.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    // make them also clickable
    mAccountRechargePrompt0.setMovementMethod(LinkMovementMethod.getInstance());
    mAccountRechargePrompt0.setText(promptBuilder);

    mAccountBankNo.setText(cardNoBuffer.toString());

    // The balance serves as the upper bound on the amount, and it is
    // also shown formatted with two decimals, such as 1234.5 shown as 1234.50.
    maxAmount = accountInfo.getBalance();
    mBankWithdrawExplain.setText(
        getString(R.string.account_withdraw_prompt, decimalFormat.format(maxAmount)));

    mRechargeAmount.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        String value = s.toString();
        int dotIndex = value.indexOf(".");
        // Keeps at most two digits after a dot that is not the first character. For "12.345"
        // dotIndex is 2 and three digits follow, so index 5 is removed, giving "12.34". Editing s
        // here fires this watcher again, so each rerun removes one more digit until two remain.
        if (dotIndex > 0 && value.length() - dotIndex - 1 > 2) {
          s.delete(dotIndex + 3, dotIndex + 4);
        }
        updateSubmitState();
      }
    });

    mAccountPwd.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        updateSubmitState();
      }
    });

    mOkBuuton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        submitWithdraw();
      }
    });
  }

  private void updateSubmitState() {
    // Empty text or a lone dot makes parseDouble throw, landing in the catch with the button
    // disabled. With a balance of 100, entering 50 plus a password enables the button, 150
    // disables it and shows the single_lowest notice, and 0 disables it with the notice hidden.
    try {
      inputAmount = Double.parseDouble(mRechargeAmount.getText().toString().trim());
      String pwd = mAccountPwd.getText().toString().trim();
      if (inputAmount > 0D) {
        if (inputAmount <= maxAmount) {
          mSingleLowest.setVisibility(View.GONE);
          if (pwd.length() > 0) {
            mOkBuuton.setEnabled(true);
          } else {
            mOkBuuton.setEnabled(false);
          }
        } else {
          mOkBuuton.setEnabled(false);
          mSingleLowest.setVisibility(View.VISIBLE);
        }
      } else {
        mOkBuuton.setEnabled(false);
        mSingleLowest.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
      mOkBuuton.setEnabled(false);
      mSingleLowest.setVisibility(View.GONE);
    }
  }

  private void submitWithdraw() {
    showProgressDialog();

    Map<String, String> params = new HashMap<>();
    // String.valueOf gives Java's double text, so 12.5 is sent as "12.5" and 12 as "12.0".
    params.put("amount", String.valueOf(inputAmount));
    // The trimmed password goes through SignatureHelper, and only its result is sent.
    String signString = SignatureHelper.getInstance(mContext).computeSign(mAccountPwd.getText().toString().trim());
    params.put("password", signString);

    // The tag lets onDestroy cancel this request if the screen closes first.
    mHttpService.withdrawGuangfaAccount(params, "cgfb_withdraw", new ApiClient.ApiCallback() {
      @Override public void onSuccess(String tag, JSONObject response) {
        if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
          JSONObject data = JsonResponses.getData(response);
          int status = data.optInt("status");
          // Status 0 opens the result screen with type 6; any other status shows statusMsg when
          // non-empty. Either way the dialog closes at the end of onSuccess.
          if (status == 0) {
            Intent intent = new Intent(mContext, CmbcResultActivity.class);
            intent.putExtra("type", 6);
            startActivityForResult(intent, 1001);
          } else {
            String message = data.optString("statusMsg");
            if (message != null && !message.isEmpty()) {
              ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
            }
          }
        } else {
          String message = JsonResponses.getMessage(response);
          if (message != null && !message.isEmpty()) {
            ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
          }
        }
        closeProgressDialog();
      }

      // Closes the dialog and returns no format arguments.
      @Override public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
        closeProgressDialog();
        return new String[0];
      }

      @Override public void onError(String tag, VolleyError error) {
        closeProgressDialog();
        Controller.showNetworkError(mContext, error);
      }
    });
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the result screen started with 1001 is handled: its OK result is passed back to this
    // screen's caller and this screen closes.
    if (resultCode == RESULT_OK && requestCode == 1001) {
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    mHttpService.cancelAll("cgfb_withdraw");
  }
}
