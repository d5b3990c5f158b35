/*
 * Fills one product card from a FinancesProduct for the layout used by category 3 rows. It shows
 * the name, expected yearly rate, optional extra yield, duration, starting amount, open date and a
 * status badge. Child views are looked up once in the constructor, and bind rewrites them on every
 * call. Texts are derived through ProductCalculator, and the purchase status comes from the
 * application's start time. Text colours and badges are reset before the status checks, so a
 * recycled view does not keep the style of an earlier product.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.utils.ProductAmountUtils;

import java.text.DecimalFormat;

public class TiantianProductBinder {
    
    public View itemView;
    public Context context;
    private TextView productName;
    private TextView yearRate;
    private TextView addLabel;//赎回增益标签
    private TextView percentLabel;//百分号
    private TextView redeemRate;//赎回增益收益率
    private TextView rateTitle; //标题
    private TextView startMoney;
    private TextView duration;
    private TextView openDay;
    private ImageView statusImage;
    private ImageView soldImage;
    
    /**
     * Two fixed decimals for the rate, e.g. 3.2 is shown as 3.20.
     */
    private DecimalFormat rateFormat = new DecimalFormat("0.00");
    private DecimalFormat integerFormat = new DecimalFormat("#######");
    
    public TiantianProductBinder(View itemView) {
        // A null view leaves every field unset.
        if (itemView != null) {
            this.itemView = itemView;
            context = itemView.getContext();
            productName = (TextView) itemView.findViewById(R.id.product_name);
            yearRate = (TextView) itemView.findViewById(R.id.product_yearrate);
            addLabel = (TextView) itemView.findViewById(R.id.product_add);
            percentLabel = (TextView) itemView.findViewById(R.id.product_percent);
            redeemRate = (TextView) itemView.findViewById(R.id.product_redeemrate);
            rateTitle = (TextView) itemView.findViewById(R.id.product_rate_tv);
            startMoney = (TextView) itemView.findViewById(R.id.product_start_money);
            duration = (TextView) itemView.findViewById(R.id.product_duration);
            openDay = (TextView) itemView.findViewById(R.id.product_open_day);
            statusImage = (ImageView) itemView.findViewById(R.id.product_status);
            soldImage = (ImageView) itemView.findViewById(R.id.product_sold);
        }
    }
    
    /**
     * set financial product data into item view.
     *
     * @param product the product to show, or null to hide the item
     */
    public void bind(FinancesProduct product) {
        // Returns early for null, so none of the fields below are written.
        if (product == null) {
            itemView.setVisibility(View.GONE);
            return;
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
        ProductCalculator calculator = new ProductCalculator(context, product);
        productName.setText(calculator.getFullDisplayName());
        try {
            Integer expectedRate = product.getProductExpectedRate();
            // The stored integer rate is divided by 100, e.g. 385 shows as "3.85". A null rate
            // fails on unboxing and shows "0.00".
            yearRate.setText(rateFormat.format(Double.valueOf(expectedRate) / 100D));
        } catch (Exception e) {
            yearRate.setText("0.00");
        }
        // Unlike FinanceProductBinder, the rate title does not vary by category here. Only a
        // non-empty extra yield chooses the second string and shows its label and value.
        if (product.getExtraYield() != null && !"".equals(product.getExtraYield())) {
            //有赎回增益
            rateTitle.setText(R.string.chat_product_rate_text2);
            addLabel.setVisibility(View.VISIBLE);
            redeemRate.setVisibility(View.VISIBLE);
            redeemRate.setText(product.getExtraYield());
        } else {
            rateTitle.setText(R.string.chat_product_rate_text);
            addLabel.setVisibility(View.GONE);
            redeemRate.setVisibility(View.GONE);
        }
        // The invest gap is always followed by days ("天"), with no fallback text for an empty gap.
        duration.setText(calculator.getInvestGapText() + "天");
        startMoney.setText(ProductAmountUtils.getAmountUnitStrings(product.getStartMoney()));
        // The open date is shown as month and day in Chinese form, e.g. March 5 becomes 03月05日.
        openDay.setText(product.getPurchaseStartDate().toString("MM月dd日"));
        
        // Computed against the application's start time. Only values 2 and 3 change the badge
        // below.
        int purchaseStatus = calculator.getPurchaseStatus(((FinancingApplication) context.getApplicationContext()).getStartTime());
        int soldOutStatus = product.getSoldOutStatus();
        
        //恢复字体颜色
        yearRate.setTextColor(context.getResources().getColor(R.color.common_text_red));
        redeemRate.setTextColor(context.getResources().getColor(R.color.common_text_red));
        addLabel.setTextColor(context.getResources().getColor(R.color.common_text_red));
        percentLabel.setTextColor(context.getResources().getColor(R.color.common_text_red));
        //对状态图标做处理
        soldImage.setVisibility(View.GONE);
        // Both badges start hidden, so a reused view drops the badge of its previous product.
        statusImage.setVisibility(View.GONE);
        //判断售卖状态
        if (purchaseStatus == 2) {
            // An upcoming sale (status 2) shows the status badge with its layout image and keeps
            // the red text. It takes priority over sold out and expired.
            statusImage.setVisibility(View.VISIBLE);
        } else if (soldOutStatus == 1) {
            // Sold out is checked before expired, so a product that is both shows the sold-out
            // image. Both states use the grey text colour.
            soldImage.setVisibility(View.VISIBLE);
            soldImage.setImageResource(R.drawable.icon_product_soldout);
            yearRate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            redeemRate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            addLabel.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            percentLabel.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
        } else if (purchaseStatus == 3) {
            soldImage.setVisibility(View.VISIBLE);
            soldImage.setImageResource(R.drawable.icon_product_expired);
            yearRate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            redeemRate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            addLabel.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            percentLabel.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
        }
    }
}
