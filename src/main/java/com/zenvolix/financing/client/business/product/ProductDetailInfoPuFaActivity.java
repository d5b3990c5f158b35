/*
 * Shows the read-only detail page for one financing product passed in through the launching
 * Intent, with a title bar whose left button closes the page. onCreate reads the product, builds a
 * ProductCalculator over it, fills every text view in bindViews, then wires the agreement line in
 * bindProtocolClick. The field values come from the product, from the calculator's text helpers
 * and from ProductAmountUtils, each formatted through string resources. Tapping the agreement line
 * opens a web page in PufaWebViewActivity.
 */
package com.zenvolix.financing.client.business.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.PufaWebViewActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ProductAmountUtils;

import org.joda.time.DateTime;

/**
 * 浦发理财产品详情页面
 */
public class ProductDetailInfoPuFaActivity extends BaseFragmentActivity {

    /**
     * Assigned in onCreate; the click handler below builds its Intent from the inherited mContext
     * instead.
     */
    private Context context;//上下文
    private Controller controller;

    private FinancesProduct product;
    private CommonTitleBar titleBar;
    /**
     * Built in onCreate before bindViews runs, because bindViews reads the term and date texts
     * from it.
     */
    private ProductCalculator formatter;

    private TextView productNameView, currencyView, rateView, descriptionView,
            startMoneyView, startEndView, startDateView, endDateView, repayLastDateView,
            amountTargetView, protocolView, objectMatchView, repayAgencyView, projectSourceView;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_product_detail_info_pufa);
        context = this;

        // 初始化控制器
        controller = Controller.getInstance();

        // May be null if the extra is missing; bindViews then leaves every product field unset but
        // still sets up the title bar.
        product = (FinancesProduct) getIntent().getSerializableExtra("product");
        formatter = new ProductCalculator(this, product);

        // bindViews must run first, because it assigns protocolView, which bindProtocolClick then
        // dereferences.
        bindViews();
        bindProtocolClick();
    }


    @SuppressLint("SimpleDateFormat")
    private void bindViews() {
        productNameView = (TextView) findViewById(R.id.product_name_tv);
        currencyView = (TextView) findViewById(R.id.product_currency);
        rateView = (TextView) findViewById(R.id.product_rate);
        descriptionView = (TextView) findViewById(R.id.product_description);
        startMoneyView = (TextView) findViewById(R.id.product_start_money);
        startEndView = (TextView) findViewById(R.id.product_start_end);
        startDateView = (TextView) findViewById(R.id.product_start_date);
        endDateView = (TextView) findViewById(R.id.product_end_date);
        repayLastDateView = (TextView) findViewById(R.id.product_reqpay_last_date);
        amountTargetView = (TextView) findViewById(R.id.product_amount_target);
        protocolView = (TextView) findViewById(R.id.product_probiect_no);
        objectMatchView = (TextView) findViewById(R.id.product_objetc_match);
        repayAgencyView = (TextView) findViewById(R.id.product_rerpay_agency);
        projectSourceView = (TextView) findViewById(R.id.product_probiect_socrce);

        product = (FinancesProduct) this.getIntent().getSerializableExtra("product");

        titleBar = (CommonTitleBar) findViewById(R.id.product_detail_info_commonbar);
        titleBar.setTitleText("产品详情");
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductDetailInfoPuFaActivity.this.finish();
            }
        });
        titleBar.hideRightButton();

        if (product != null) {
            productNameView.setText(product.getProductName());
            currencyView.setText(controller.getCurrencyNameRes(product.getMoneyType()));
            if (product.getProductExpectedRate() != null) {
                // Any of these values, or a rate equal to "0", shows as 0.0%.
                if (product.getProductExpectedRate().equals(null) || product.getProductExpectedRate().equals("null")
                        || product.getProductExpectedRate().equals("") || product.getProductExpectedRate().equals("0"))
                    rateView.setText(getString(R.string.product_pf_rate, "0.0%"));
                else
                    rateView.setText(getString(R.string.product_pf_rate, (float) product.getProductExpectedRate().intValue() / 100 + "%"));
            }
            descriptionView.setText(formatter.getInvestGapText() + formatter.getTermUnit());
            // The start amount goes through ProductAmountUtils for unit formatting, while the
            // increment is shown raw with 元 appended.
            startMoneyView.setText(getString(R.string.product_pf_start_money, ProductAmountUtils.getAmountUnitStrings(product.getStartMoney()), product.getIncreaseAmount() + "元"));
            DateTime purchaseStart = product.getPurchaseStartDate();
            DateTime purchaseEnd = product.getPurchaseEndDate();
            // Both purchase dates must be non-null here, since toString is called on them directly
            // and a null would throw.
            String startTime = purchaseStart.toString("yyyy-MM-dd HH:mm");
            String endTime = purchaseEnd.toString("yyyy-MM-dd HH:mm");
            startEndView.setText(getString(R.string.product_pf_start_end, startTime, endTime));
            startDateView.setText(getString(R.string.product_pf_start_date, formatter.getStartDateText(3)));
            endDateView.setText(getString(R.string.product_pf_end_date, formatter.getEndDateText(3)));
            repayLastDateView.setText(getString(R.string.product_pf_rerpay_last_date, product.getRepayLastDate()));
            // The target is divided by 10000.00 before unit formatting, so 500000 becomes "50.0",
            // and that string is what getAmountUnitStrings receives.
            String AmountTarget = ProductAmountUtils.getAmountUnitStrings((product.getAmountTarget()/10000.00) + "");
            amountTargetView.setText(getString(R.string.product_pf_probject_amount_target, AmountTarget));
            objectMatchView.setText(getString(R.string.product_pf_probject_source, product.getProjectSource()));
            //项目用途为空时显示借款人信息
            String projectInfo = product.getProjectUsage();
            // Falls back to a borrower-name line when the usage text is null or empty.
            if(projectInfo == null || projectInfo.isEmpty()){
                projectInfo = getString(R.string.product_pf_probject_info, product.getBorrowerName());
            }
            projectSourceView.setText(projectInfo);
            //加点颜色
            SpannableStringBuilder builder = new SpannableStringBuilder("受制于《投融资平台服务协议（投资人版本）》协议约定");
            ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_text_sky));
            // The string has 25 characters, so the span covers indices 3 up to 21 (end exclusive),
            // which colours only the 《…》 agreement title. The start is 3 to skip 受制于, and
            // length()-4 drops the trailing 协议约定. Changing the text means these offsets must be
            // rechecked.
            builder.setSpan(redSpan, 3, "受制于《投融资平台服务协议（投资人版本）》协议约定".length()-4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            protocolView.setText(builder);
        }
    }

    private void bindProtocolClick() {
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the agreement page full-screen without a title ("isNoTitle" set to true),
                // using the fixed URL passed as the "url" extra.
                Intent intent = new Intent(mContext, PufaWebViewActivity.class);
                intent.putExtra("isNoTitle", true);
                intent.putExtra("url", "https://ebank.spdb.com.cn/nbper/P2BInvestProtocol.do");
                startActivity(intent);
            }
        });
    }

    /**
     * Adds nothing beyond the base class's teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
