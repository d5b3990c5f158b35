/*
 * Fills one product card view from a FinancesProduct: name, expected yearly rate, optional extra
 * yield, duration, starting amount, risk level and a sale-status badge. The constructor looks up
 * all child views once, and bind writes every field on each call. bind uses ProductCalculator for
 * derived texts and the application's start time to work out the purchase status. Because the same
 * view is rebound for different products, bind first resets badges and text colours to their
 * defaults. Only then does it apply the grey sold-out or expired style.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.utils.ProductAmountUtils;

import java.text.DecimalFormat;

public class FinanceProductBinder {
    
    /**
     * Root view of the card. bind hides it for a null product and shows it otherwise.
     */
    public View itemView;
    TextView productName;
    TextView yearRate;
    TextView addLabel;  //赎回增益标签
    TextView percentLabel; //百分号
    TextView redeemRate; //赎回增益收益率
    TextView rateTitle;  //标题
    TextView startMoney;
    TextView riskInfo;
    TextView duration;
    TextView presaleTime;
    ImageView statusImage; //已售or过期
    ImageView presaleImage; //即将发售
    ImageView saleTimeBg; //即将发售阴影
    LinearLayout presaleLayout; //即将发售布局
    
    private Context context;
    private FinancingApplication app;
    private Controller controller;
    /**
     * Always two decimals, e.g. 4.5 is shown as 4.50.
     */
    private DecimalFormat percentFormat = new DecimalFormat("0.00");
    
    public FinanceProductBinder(View itemView) {
        // With a null view nothing is looked up, and all view fields stay null.
        if (itemView != null) {
            context = itemView.getContext();
            app = (FinancingApplication) context.getApplicationContext();
            controller = Controller.getInstance();
            
            // A failing cast inside this block is printed, and the lookups after it are skipped.
            try {
                this.itemView = itemView;
                productName = (TextView) itemView.findViewById(R.id.product_name);
                yearRate = (TextView) itemView.findViewById(R.id.product_yearrate);
                addLabel = (TextView) itemView.findViewById(R.id.product_add);
                percentLabel = (TextView) itemView.findViewById(R.id.product_percent);
                redeemRate = (TextView) itemView.findViewById(R.id.product_redeemrate);
                rateTitle = (TextView) itemView.findViewById(R.id.product_rate_tv); // 标题
                startMoney = (TextView) itemView.findViewById(R.id.product_start_money);
                riskInfo = (TextView) itemView.findViewById(R.id.product_risk_info);
                duration = (TextView) itemView.findViewById(R.id.product_duration);
                presaleTime = (TextView) itemView.findViewById(R.id.product_presale_time);
                statusImage = (ImageView) itemView.findViewById(R.id.product_status);
                
                presaleImage = (ImageView) itemView.findViewById(R.id.product_presale); //即将发售图标
                saleTimeBg = (ImageView) itemView.findViewById(R.id.icon_product_saletime_bg);
                presaleLayout = (LinearLayout) itemView.findViewById(R.id.product_presale_layout); //即将发售布局
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void bind(FinancesProduct product) {
        if (product == null) {
            this.itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            // Built on each bind from the current context and product. It supplies the name,
            // invest gap, risk text and purchase status used below.
            ProductCalculator calculator = new ProductCalculator(context, product);
            productName.setText(calculator.getFullDisplayName());
            try {
                // The rate is kept as an integer and divided by 100 for display, e.g. 450 becomes
                // "4.50". A null rate fails on unboxing and falls through to "0.00".
                Integer expectedRate = product.getProductExpectedRate();
                yearRate.setText(percentFormat.format(Double.valueOf(expectedRate) / 100D));
            } catch (Exception e) {
                yearRate.setText("0.00");
            }
            
            // A non-empty extra yield switches the rate title to the second string variant and
            // shows the extra-yield label and value; otherwise both are hidden. Categories 5 and 4
            // each have their own pair of title strings, and every other category uses the default
            // pair.
            if (product.getExtraYield() != null && !"".equals(product.getExtraYield())) {
                //有赎回增益
                if (product.getCategory() == 5) {
                    rateTitle.setText(R.string.gfy_product_rate_text2);
                } else if (product.getCategory() == 4) {
                    rateTitle.setText(R.string.chat_product_dhb_rate_text2);
                } else {
                    rateTitle.setText(R.string.chat_product_rate_text2);
                }
                addLabel.setVisibility(View.VISIBLE);
                redeemRate.setVisibility(View.VISIBLE);
                redeemRate.setText(product.getExtraYield());
            } else {
                if (product.getCategory() == 5) {
                    rateTitle.setText(R.string.gfy_product_rate_text);
                } else if (product.getCategory() == 4) {
                    rateTitle.setText(R.string.chat_product_dhb_rate_text);
                } else {
                    rateTitle.setText(R.string.chat_product_rate_text);
                }
                addLabel.setVisibility(View.GONE);
                redeemRate.setVisibility(View.GONE);
            }
            
            // Category 4 always shows one month ("一个月"). For other categories, an empty invest gap
            // shows "不固定" (not fixed), and otherwise the gap is followed by days, e.g. a gap of
            // "90" gives "90天".
            if (product.getCategory() == 4) {
                duration.setText("一个月");
            } else if (StringUtils.isEmpty(calculator.getInvestGapText())) {
                duration.setText("不固定");
            } else {
                duration.setText(calculator.getInvestGapText() + "天");
            }
            
            startMoney.setText(ProductAmountUtils.getAmountUnitStrings(product.getStartMoney()));
            riskInfo.setText(calculator.getRiskLevelText());
            
            // The purchase status is computed against the application's start time. Values 2 and 3
            // are handled below, and any other value leaves the default style.
            int purchaseStatus = calculator.getPurchaseStatus(((FinancingApplication) context.getApplicationContext()).getStartTime());
            int soldOutStatus = product.getSoldOutStatus();
            
            // These resets run before the status checks because a recycled view may still show a
            // badge or grey text from the product it showed before.
            presaleImage.setVisibility(View.GONE);
            statusImage.setVisibility(View.GONE);
            saleTimeBg.setVisibility(View.GONE);
            presaleLayout.setVisibility(View.GONE);
            
            yearRate.setTextColor(context.getResources().getColor(R.color.common_text_red));
            redeemRate.setTextColor(context.getResources().getColor(R.color.common_text_red));
            addLabel.setTextColor(context.getResources().getColor(R.color.common_text_red));
            percentLabel.setTextColor(context.getResources().getColor(R.color.common_text_red));
            productName.setTextColor(context.getResources().getColor(R.color.common_text_color5));
            
            // The order sets the priority: an upcoming sale (status 2) wins over sold out, and
            // sold out wins over expired (status 3). Example: a product with purchaseStatus 3 and
            // soldOutStatus 1 shows the sold-out badge.
            if (purchaseStatus == 2) {
                //即将销售图标
                presaleImage.setVisibility(View.VISIBLE);
                saleTimeBg.setVisibility(View.VISIBLE);
                presaleLayout.setVisibility(View.VISIBLE);
                // The start date is shown to the minute inside the presale layout.
                presaleTime.setText(product.getPurchaseStartDate().toString("yyyy-MM-dd HH:mm"));
            } else if (soldOutStatus == 1) {
                statusImage.setImageResource(R.drawable.icon_product_soldout);
                statusImage.setVisibility(View.VISIBLE);
                yearRate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                redeemRate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                addLabel.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                percentLabel.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                productName.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            } else if (purchaseStatus == 3) {
                statusImage.setImageResource(R.drawable.icon_product_expired);
                statusImage.setVisibility(View.VISIBLE);
                yearRate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                redeemRate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                addLabel.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                percentLabel.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            }
        }
    }
}
