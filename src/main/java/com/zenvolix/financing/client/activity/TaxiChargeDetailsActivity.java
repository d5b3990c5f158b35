/*
 * Shows an itemised taxi fare breakdown and its total, taken either from a TaxiOrder or from an
 * EstimatedPrice passed as Intent extras, with a link to the pricing-rules page. initView picks
 * the source, and addFeeItems appends one row per fee built by createFeeView. Amounts are divided
 * by 100 and shown with two decimals and a 元 suffix.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.Taxi.DetailFeeVos;
import com.zenvolix.financing.client.bean.Taxi.EstimatedPrice;
import com.zenvolix.financing.client.bean.Taxi.TaxiOrder;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.client.utils.ToastUtil;

import java.util.List;

public class TaxiChargeDetailsActivity extends BaseFragmentActivity {

    @Bind(R.id.fee_layout)
    LinearLayout mFeeLayout;

    @Bind(R.id.pay_fee)
    TextView mPayFee;

    @Bind(R.id.pricing_rules)
    TextView mPricingRules;

    @Bind(R.id.commonbar)
    CommonTitleBar mTitleBar;

    private TaxiOrder taxiOrder;
    private EstimatedPrice estimatedPrice;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_taxi_charge_details);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        taxiOrder = (TaxiOrder) getIntent().getSerializableExtra("TaxiOrder");
        estimatedPrice = (EstimatedPrice)getIntent().getSerializableExtra("EstimatedPrice");

        // With neither extra present, the screen closes and a failure toast is shown.
        if(taxiOrder == null && estimatedPrice == null){
            finish();
            ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_SHORT);
        }else{
            // The order takes priority; the estimate is used only when there is no order.
            if(taxiOrder != null){
                addFeeItems(taxiOrder.getDetailFeeVoses());
                // For example, a pay fee of 1250 is divided by 100.0 and formatted with pattern
                // 0.00 as 12.50.
                mPayFee.setText(StringUtils.toDoubleFormat1(taxiOrder.getPayFee() / 100.0, "0.00"));
            }else if(estimatedPrice != null){
                addFeeItems(estimatedPrice.getDetailFeeVoses());
                // The estimate shows price minus bonus: a price of 3000 and a bonus of 500 give
                // 25.00.
                mPayFee.setText(StringUtils.toDoubleFormat1(estimatedPrice.getPrice() / 100.0 - estimatedPrice.getmBonus() / 100.0, "0.00"));
            }

            mPricingRules.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CampaignActivity.class);
                    // Opens the rules page through CampaignActivity, passing needAppendix false
                    // along with the URL.
                    intent.putExtra("url", FinancingUrl.taxiPriceRulePageUrl);
                    intent.putExtra("needAppendix", false);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    private void addFeeItems(List<DetailFeeVos> fees){
        // Rows are added in list order; a fee for which createFeeView returns null adds nothing.
        for(int i = 0; i < fees.size(); i++){
            View item = createFeeView(fees.get(i));
            if(item != null) {
                mFeeLayout.addView(item);
            }
        }
    }

    private View createFeeView(DetailFeeVos feeVos){
        View view = null;
        // A null fee, or a fee whose amount is zero or negative, produces no row.
        if(feeVos == null || feeVos.getAmount() <= 0){
            return view;
        }
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_taxi_charge, null, false);

        TextView startFee = (TextView)view.findViewById(R.id.start_fee);
        TextView feeMsg = (TextView)view.findViewById(R.id.fee_msg);
        TextView feeAmount = (TextView)view.findViewById(R.id.start_fee_amount);
        startFee.setText(feeVos.getChargeDesc());
        String priceSymbol = "";
        // The refund code and both discount codes are shown as deductions with a leading minus;
        // only mslc_discount_fee also shows the extra fee message.
        if("refund_fee".equals(feeVos.getChargeCode())
                || "discount_fee".equals(feeVos.getChargeCode())
                || "mslc_discount_fee".equals(feeVos.getChargeCode())){
            priceSymbol = "-";
        }

        if("mslc_discount_fee".equals(feeVos.getChargeCode())){
            feeMsg.setVisibility(View.VISIBLE);
        } else {
            feeMsg.setVisibility(View.GONE);
        }
        // For example, a discount_fee of 300 is shown as -3.00元.
        feeAmount.setText(priceSymbol + StringUtils.toDoubleFormat1(feeVos.getAmount() / 100.0, "0.00") + "元");
        return view;
    }
}
