/*
 * Runs a redemption screen for one product. onCreate binds views, wires listeners and reads the
 * product from the launching intent; fetchHoldings then loads the held and redeemable amounts, and
 * refreshAmounts renders them. The amount field keeps at most two decimals, and the submit button
 * is enabled only while the field is non-empty. submitRansom checks the entry against
 * availableAmount before requestRansom asks the server for a redeem page URL, which openRedeemPage
 * opens with request code 1001. A RESULT_OK for that code is passed back to this screen's caller
 * and closes the screen.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class ProductRansomActivity extends BaseFragmentActivity implements View.OnClickListener{
    @Bind(R.id.common_title_bar)
    CommonTitleBar mTitleBar;

    @Bind(R.id.ransom_money)
    EditText mRansomMoney;

    @Bind(R.id.buy_button)
    Button mRansomBUtton;

    @Bind(R.id.product_name)
    TextView mProductName;

    @Bind(R.id.arrival_time)
    TextView mArrivalTime;

    @Bind(R.id.all_ransom)
    TextView mAllRansom;

    @Bind(R.id.hold_ammount)
    TextView mHoldeAmmount;

    @Bind(R.id.ransom_ammount)
    TextView mRansomAmmount;


    private FinancesProduct product;

    /**
     * Stays 0 if the holdings request fails or the response lacks the key, so the label then shows
     * 0.00.
     */
    private double holdingAmount = 0;

    /**
     * Upper bound for a redemption; while it is still 0 before the fetch completes, submitRansom
     * rejects every positive entry.
     */
    private double availableAmount = 0;

    /**
     * Always renders two decimals, e.g. 1234.5 becomes "1234.50" and 3 becomes "3.00".
     */
    private DecimalFormat formatter = new DecimalFormat("0.00");

    @Override
    protected boolean skipStatistic(){
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to precede setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_product_ransom);
        // Views must be bound before bindListeners and loadProduct, since both dereference the
        // bound fields.
        ButterKnife.bind(this);

        bindListeners();
        loadProduct();
    }

    private void loadProduct(){
        product = (FinancesProduct)getIntent().getSerializableExtra("product");
        // A missing extra closes the screen without any request being made.
        if(product == null){
            finish();
            ToastUtil.showToast(mContext, "获取产品失败", Toast.LENGTH_SHORT);
        }else {
            this.mProductName.setText(product.getProductName());

            StringBuffer sb = new StringBuffer("预计").append("4个工作日内")
                    .append("到账，节假日顺延，如有延迟，以产品发行方（基金公司）公告为准");
            SpannableStringBuilder style=new SpannableStringBuilder(sb.toString());
            // The highlight starts at index 2 because the prefix before the period text is two
            // characters, and it covers exactly the period text; refreshAmounts later replaces
            // this whole text.
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_red)),2, 2 + "4个工作日内".length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.mArrivalTime.setText(style);

            fetchHoldings();
        }
    }

    private void bindListeners(){
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRansomMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text decides both the decimal check and the button state.
                String moneyString = mRansomMoney.getText().toString().trim();
                int dIndex = moneyString.indexOf(".");
                // keep at most two decimal places
                if(dIndex > 0){
                    // Example: "12.345" has dIndex 2 and length 6, so 6-2-1 = 3 > 2 and the
                    // character at index 5 is deleted, leaving "12.34"; the edit fires this
                    // watcher again, and 5-2-1 = 2 then passes.
                    if(moneyString.length() - dIndex -1 > 2){
                        s.delete(dIndex + 3, dIndex + 4);
                    }
                }
                if(moneyString.length() > 0){
                    mRansomBUtton.setEnabled(true);
                }else{
                    mRansomBUtton.setEnabled(false);
                }
            }
        });
        // Both click targets route to onClick, which tells them apart by view id.
        mRansomBUtton.setOnClickListener(this);
        mAllRansom.setOnClickListener(this);
    }

    private void refreshAmounts(){
        // The expected arrival is the application's time value plus two days, and the highlight
        // spans the formatted date that follows the two-character prefix.
        DateTime arrivalDate = new DateTime(mApplication.getElapsedTime()).plusDays(2);
        StringBuffer sb = new StringBuffer("预计");
        sb.append(arrivalDate.toString("yyyy年MM月dd"));
        sb.append("号到账，请以实际到账时间为准");
        SpannableStringBuilder style=new SpannableStringBuilder(sb.toString());
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_red)),2, 2 + arrivalDate.toString("yyyy年MM月dd").length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mArrivalTime.setText(style);

        // The same buffer is cleared and reused for each of the three labels.
        sb.delete(0, sb.length());
        String holdingStr = formatter.format(this.holdingAmount);
        sb.append("当前总持有金额：").append(holdingStr).append("元");
        SpannableStringBuilder holdingBuilder = new SpannableStringBuilder(sb.toString());
        // Only the amount is coloured: the span starts after the label and covers holdingStr, e.g.
        // "1234.50".
        holdingBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_1e91eb)), "当前总持有金额：".length(), "当前总持有金额：".length() + holdingStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mHoldeAmmount.setText(holdingBuilder);

        sb.delete(0, sb.length());
        String availLabel = "可赎回金额：";
        String availStr = formatter.format(this.availableAmount);
        sb.append(availLabel).append(availStr).append("元");
        SpannableStringBuilder availBuilder = new SpannableStringBuilder(sb.toString());
        availBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_1e91eb)), availLabel.length(), availLabel.length() + availStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mRansomAmmount.setText(availBuilder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged ransom_product, the tag requestRansom uses.
        mHttpService.cancelAll("ransom_product");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code openRedeemPage uses for the redeem page.
        if(resultCode == Activity.RESULT_OK && requestCode == 1001){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buy_button:
                submitRansom();
                break;
            case R.id.all_ransom:
                // Filling the field runs the text watcher, which enables the submit button.
                mRansomMoney.setText(formatter.format(this.availableAmount));
                break;
            default:
                break;
        }
    }

    private void submitRansom(){
        double redeemAmount = 0;
        try{
            // Empty or unparsable input such as "." leaves redeemAmount at 0, which the next check
            // reports as a non-positive amount.
            redeemAmount = Double.parseDouble(mRansomMoney.getText().toString().trim());
        }catch (Exception e){
            e.printStackTrace();
        }

        if(redeemAmount <= 0){
            ToastUtil.showToast(mContext, "请输入大于0的金额", Toast.LENGTH_SHORT);
        }else if(redeemAmount > this.availableAmount){
            String availableStr = formatter.format(this.availableAmount);
            ToastUtil.showToast(mContext, "可赎回的金额为" + availableStr + "元", Toast.LENGTH_SHORT);
        }else{
            requestRansom(redeemAmount);
        }
    }

    private void fetchHoldings(){
        showProgressDialog();

        Map<String, String> parameters = new HashMap<String, String>();
        // When the product has no id, the request goes out without a productId parameter.
        if(product.getProductId() != null){
            parameters.put("productId", product.getProductId().toString());
        }
        mHttpService.getPufaHolding(parameters, "get_holdings", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                    JSONObject jsonData = JsonResponses.getData(response);
                    if(jsonData != null){
                        // optDouble falls back to 0 when a key is missing or not numeric.
                        holdingAmount = jsonData.optDouble("holding", 0);
                        availableAmount = jsonData.optDouble("available", 0);
                    }
                } else {
                    String errorMessage = JsonResponses.getMessage(response);
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        ToastUtil.showToast(mContext, errorMessage, Toast.LENGTH_SHORT);
                    }
                }

                // refreshAmounts runs whether or not the response succeeded, so the labels always
                // show values, with 0.00 for anything not loaded.
                refreshAmounts();
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                // This error path also closes the dialog and renders the labels, then supplies no
                // error arguments.
                closeProgressDialog();
                refreshAmounts();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                ToastUtil.showToast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
                closeProgressDialog();
                refreshAmounts();
            }
        });
    }

    private void requestRansom(double redeemAmount){
        showProgressDialog();

        Map<String, String> params = new HashMap<String, String>();
        // The amount is sent via String.valueOf, so an entry of 50 goes out as "50.0"; the
        // redirect URL carries the same value.
        params.put("productId", product.getProductId().toString());
        params.put("amount", String.valueOf(redeemAmount));
        params.put("redirectURL", "mslcaction://ransomResult?ransom_account=" + redeemAmount);

        mHttpService.pufaTiantianRedeem(params, "ransom_product", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if(JsonResponses.isSuccess(response) && JsonResponses.hasData(response)){
                    JSONObject jsonData = JsonResponses.getData(response);
                    if(jsonData != null){
                        // A missing key yields an empty string, which openRedeemPage treats as
                        // failure.
                        String redeemUrl = jsonData.optString("redeemUrl", "");
                        openRedeemPage(redeemUrl);
                    }else{
                        ToastUtil.showToast(mContext, "赎回操作失败", Toast.LENGTH_LONG);
                    }
                }else{
                    String errorMessage = JsonResponses.getMessage(response);
                    if(errorMessage != null && !errorMessage.isEmpty()){
                        ToastUtil.showToast(mContext, errorMessage, Toast.LENGTH_SHORT);
                    }
                }

                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                // Network failures close the dialog and hand the error to Controller for display.
                Controller.showNetworkError(mContext, error);
            }
        });

    }

    private void openRedeemPage(String url){
        // A null or empty URL shows the failure toast instead of opening the page.
        if(url == null || url.isEmpty()) {
            ToastUtil.showToast(mContext, "赎回操作失败", Toast.LENGTH_LONG);
        }else{
            Intent intent=new Intent(mContext,
                    PufaWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("needAppendix", false);
            intent.putExtra("is_result", true);
            // The result for this launch comes back in onActivityResult under code 1001.
            startActivityForResult(intent, 1001);
        }
    }
}
