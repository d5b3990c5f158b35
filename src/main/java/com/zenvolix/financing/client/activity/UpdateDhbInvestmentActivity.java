/*
 * Screen that changes what happens to an investment at maturity: roll into the next period (type
 * 1) or withdraw to a bank electronic account (type 0). onCreate reads the "investment" extra and
 * its product and finishes early if either is missing; setupViews then fills the labels, builds
 * coloured texts and marks the stored mode. The field redemptionType holds the current choice,
 * which the two option rows write and the buy button reads. onClick sends the change to one of two
 * endpoints depending on whether the product category is 2, and a success returns redemptionType
 * and expireDate through setResult. Requests carry the tag "update_dhb_redemption" so that
 * onDestroy can cancel them.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.bean.Investment;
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

public class UpdateDhbInvestmentActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Bind(R.id.common_title)
    CommonTitleBar mTitle;
    @Bind(R.id.product_name)
    TextView mProductName;
    @Bind(R.id.investment_amount)
    TextView mInvestmentAmount;
    @Bind(R.id.investment_start_end)
    TextView mInvestmentStartEnd;
    @Bind(R.id.automatic_next_layout)
    LinearLayout mAutomaticNextLayout;
    @Bind(R.id.automatic_next_icon)
    ImageView mAutomaticNextIcon;
    @Bind(R.id.automatic_next)
    TextView mAutomaticNext;
    @Bind(R.id.maturity_ransom_layout)
    LinearLayout mMaturityRansomLayout;
    @Bind(R.id.maturity_ransom_icon)
    ImageView mMaturityRansomIcon;
    @Bind(R.id.maturity_ransom)
    TextView mMaturityRansom;
    @Bind(R.id.buy_button)
    Button mButton;

    /**
     * Formats with digit grouping and exactly two decimals, so 12345.6 becomes "12,345.60" in a
     * locale that uses comma grouping and a dot.
     */
    DecimalFormat amountFormat = new DecimalFormat("#,##0.00");

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    private Investment investment;
    private FinancesProduct product;
    private ProductCalculator productInfo;

    /**
     * -1 means no option is drawn yet. It matches neither 0 nor 1, so the first
     * updateRedemptionSelection call with either value redraws the icons instead of returning
     * early.
     */
    private int redemptionType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; calling it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upload_dhb_invesmtent);

        // Runs the generated binder. It must follow setContentView so that every bound id exists
        // in the inflated layout.
        ButterKnife.bind(this);

        // A missing extra finishes the activity and returns before any view setup, so setupViews
        // and the click handlers can assume investment and product are non-null.
        investment = getIntent().getParcelableExtra("investment");
        if (investment == null) {
            finish();
            return;
        }

        product = investment.getProduct();
        if (product == null) {
            finish();
            return;
        }

        productInfo = new ProductCalculator(mContext, product);

        setupViews();
    }

    /**
     * Fills the fixed labels, builds the two option texts with colour spans, registers the click
     * handlers and finally draws the stored maturity mode.
     */
    private void setupViews() {
        mTitle.hideRightButton();
        mTitle.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mProductName.setText(product.getProductName());
        //产品名称
        mInvestmentAmount.setText(amountFormat.format(investment.getPurchasedAmount()));
        //投资金额
        StringBuffer buffer = new StringBuffer();
        // The start and expiry dates are joined by "到" in the pattern "yyyy年MM月dd日". The buffer is
        // reused below for the roll-over text.
        buffer.append(investment.getEstabDate().toString("yyyy年MM月dd日"));
        buffer.append("到");
        buffer.append(investment.getExpireDate().toString("yyyy年MM月dd日"));
        mInvestmentStartEnd.setText(buffer.toString());
        //投资时间 - 到期日

        //自动购入下一期
        if (product.getCategory() == 2) {
            // The gap text embeds the product's investGap value as a number of days.
            String gap = "（到期后本金及收益继续封闭" + product.getInvestGap().toString() + "天，收益不间断）";
            // Clears the date range so the roll-over text does not start with it.
            buffer.delete(0, buffer.length());
            buffer.append("到期后自动买入下一期");
            buffer.append(gap);
            //到期后自动买入下一期（到期后本金及收益继续封闭ZZZ天，收益不间断）
            SpannableStringBuilder builder = new SpannableStringBuilder(buffer.toString());
            int color = mContext.getResources().getColor(R.color.common_text_color8);
            String subString = "到期后自动买入下一期";
            // The fixed prefix is 10 characters long, so the span covers offsets 10 to the end.
            // Only the parenthetical gap gets common_text_color8, and the prefix keeps the view's
            // default colour.
            builder.setSpan(new ForegroundColorSpan(color), subString.length(), buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAutomaticNext.setText(builder);

            //到期取回
            String timeString = investment.getExpireDate().toString("yyyy年MM月dd日") + "24:00";
            builder = new SpannableStringBuilder("到期后取出至民生银行电子账户（预期" + timeString + "到账）");
            color = mContext.getResources().getColor(R.color.common_text_color8);
            String color8String = "到期后取出至民生银行电子账户";
            String roseString = "（预期";
            // Spans are laid end to end after the 14-character prefix, which stays in the default
            // colour. Offsets 14–17 cover "（预期" in color8, 17–33 cover the 16-character timeString
            // in uni_rose, and 33–36 cover "到账）" in color8.
            builder.setSpan(new ForegroundColorSpan(color), color8String.length(), color8String.length() + roseString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            color = mContext.getResources().getColor(R.color.uni_rose);
            builder.setSpan(new ForegroundColorSpan(color), color8String.length() + roseString.length(), color8String.length() + roseString.length() + timeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            color = mContext.getResources().getColor(R.color.common_text_color8);
            builder.setSpan(new ForegroundColorSpan(color), color8String.length() + roseString.length() + timeString.length(), color8String.length() + roseString.length() + timeString.length() + "到账）".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mMaturityRansom.setText(builder);
        } else {
            String timeString = investment.getExpireDate().toString("yyyy年MM月dd日") + "24:00";
            SpannableStringBuilder builder = new SpannableStringBuilder("到期后取出至广发银行电子账户（预期" + timeString + "到账）");
            int color = mContext.getResources().getColor(R.color.common_text_color8);
            String color8String = "到期后取出至广发银行电子账户";
            String roseString = "（预期";
            builder.setSpan(new ForegroundColorSpan(color), color8String.length(), color8String.length() + roseString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            color = mContext.getResources().getColor(R.color.uni_rose);
            builder.setSpan(new ForegroundColorSpan(color), color8String.length() + roseString.length(), color8String.length() + roseString.length() + timeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            color = mContext.getResources().getColor(R.color.common_text_color8);
            builder.setSpan(new ForegroundColorSpan(color), color8String.length() + roseString.length() + timeString.length(), color8String.length() + roseString.length() + timeString.length() + "到账）".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mMaturityRansom.setText(builder);

            String gap = "（到期后本金及收益继续封闭" + product.getInvestGap().toString() + "天，收益不间断）";
            String texts = "到期后自动买入下一期" + gap;
            builder = new SpannableStringBuilder(texts);
            color = mContext.getResources().getColor(R.color.common_text_color8);
            color8String = "到期后自动买入下一期";
            // Same span as in the category-2 branch: offsets 10 to the end of the text.
            builder.setSpan(new ForegroundColorSpan(color), color8String.length(), texts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAutomaticNext.setText(builder);
        }


        // All three clickable views share this activity's onClick, which routes by view id.
        mAutomaticNextLayout.setOnClickListener(this);
        mMaturityRansomLayout.setOnClickListener(this);
        mButton.setOnClickListener(this);

        // Draws the investment's stored mode as the initial choice. Because redemptionType starts
        // at -1, the icons are always set unless the stored mode is itself -1.
        updateRedemptionSelection(investment.getDhbChangeExpireMode());
    }

    @Override
    public void onClick(View v) {
        // The rows only change the local choice: automatic_next_layout selects 1 and
        // maturity_ransom_layout selects 0. Nothing is sent until the buy button is pressed, and
        // the endpoint follows the same category test as setupViews.
        switch (v.getId()) {
            case R.id.automatic_next_layout: {
                updateRedemptionSelection(1);
            }
            break;
            case R.id.maturity_ransom_layout: {
                updateRedemptionSelection(0);
            }
            break;
            case R.id.buy_button: {
                if (product.getCategory() == 2) {
                    submitRedemptionAlt();
                } else {
                    submitRedemption();
                }
            }
            break;
            default: {
                //ignore
            }
            break;
        }
    }

    /**
     * Returns early when the choice is unchanged. Otherwise both icons are reset to the normal
     * image before one is pressed, so exactly one shows as selected. Type 0 presses the withdraw
     * icon; any other value, including 1, presses the roll-over icon.
     */
    private void updateRedemptionSelection(int type) {
        if (type == redemptionType) return;
        mAutomaticNextIcon.setImageResource(R.drawable.icon_cmbc_dhb_expire_normal);
        mMaturityRansomIcon.setImageResource(R.drawable.icon_cmbc_dhb_expire_normal);
        if (type == 0) {
            mMaturityRansomIcon.setImageResource(R.drawable.icon_cmbc_dhb_expire_pressed);
        } else {
            mAutomaticNextIcon.setImageResource(R.drawable.icon_cmbc_dhb_expire_pressed);
        }
        redemptionType = type;
    }

    /**
     * Cancels the pending requests tagged for this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the same tag both submit methods pass to their requests.
        mHttpService.cancelAll("update_dhb_redemption");
    }

    /**
     * Submits the chosen mode for category-other products. If the choice equals the stored mode,
     * it finishes without calling setResult, so the caller receives RESULT_CANCELED and no request
     * is sent.
     */
    private void submitRedemption() {
        if (redemptionType == investment.getDhbChangeExpireMode()) {
            finish();
            return;
        }

        showProgressDialog();
        Map<String, String> parameter = new HashMap<>();
        parameter.put("propertyId", investment.getPropertyId());
        // The choice is sent as a decimal string, so type 1 becomes "1".
        parameter.put("redemptionType", String.valueOf(redemptionType));
        mHttpService.guangfaYyyRedemption(parameter, "update_dhb_redemption", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                // The dialog is closed first in every callback path, so it never stays open after
                // a response.
                closeProgressDialog();
                if (JsonResponses.isSuccess(response)
                        && JsonResponses.hasData(response)) {
                    JSONObject jo = JsonResponses.getData(response);
                    // status defaults to 1 when absent, so only an explicit 0 counts as a
                    // completed change.
                    if (jo.optInt("status", 1) == 0) {
                        ToastUtil.showToast(mContext, "更改成功", Toast.LENGTH_SHORT);
                        // Reuses the launching intent as result data and adds the new mode and the
                        // server's expireDate, which is "" if the response omits it.
                        Intent intent = getIntent();
                        intent.putExtra("redemptionType", redemptionType);
                        intent.putExtra("expireDate", jo.optString("expireDate", ""));
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                    // On a non-zero status the screen stays open so the user can try again, and
                    // the server's statusMsg is shown only when non-empty.
                    String statusMsg = jo.optString("statusMsg");
                    if (statusMsg != null && !statusMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, statusMsg, Toast.LENGTH_SHORT);
                    }
                } else {
                    // Covers both a failed envelope and a successful envelope without data.
                    String msg = JsonResponses.getMessage(response);
                    if (msg != null && !msg.isEmpty()) {
                        ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                Controller.showNetworkError(mContext, error);
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo response) {
                // Closes the dialog on this error path as well.
                closeProgressDialog();
                return new String[0];
            }
        });
    }

    /**
     * Same flow as submitRedemption for category-2 products, with the same unchanged-choice check,
     * parameters, tag and result extras. It posts through minshengDhbRedemption instead.
     */
    private void submitRedemptionAlt() {
        if (redemptionType == investment.getDhbChangeExpireMode()) {
            finish();
            return;
        }

        showProgressDialog();
        Map<String, String> parameter = new HashMap<>();
        parameter.put("propertyId", investment.getPropertyId());
        parameter.put("redemptionType", String.valueOf(redemptionType));
        mHttpService.minshengDhbRedemption(parameter, "update_dhb_redemption", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();
                if (JsonResponses.isSuccess(response)
                        && JsonResponses.hasData(response)) {
                    JSONObject jo = JsonResponses.getData(response);
                    if (jo.optInt("status", 1) == 0) {
                        ToastUtil.showToast(mContext, "更改成功", Toast.LENGTH_SHORT);
                        Intent intent = getIntent();
                        intent.putExtra("redemptionType", redemptionType);
                        intent.putExtra("expireDate", jo.optString("expireDate", ""));
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                    String statusMsg = jo.optString("statusMsg");
                    if (statusMsg != null && !statusMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, statusMsg, Toast.LENGTH_SHORT);
                    }
                } else {
                    String msg = JsonResponses.getMessage(response);
                    if (msg != null && !msg.isEmpty()) {
                        ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                Controller.showNetworkError(mContext, error);
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo response) {
                closeProgressDialog();
                return new String[0];
            }
        });
    }
}
