/*
 * Fills a product view that shows how much of the target amount is sold, from a FinancesProduct.
 * The constructor looks up the child widgets once, and bind rewrites them for each product. A
 * ProductCalculator supplies the name, the invest gap text and the term flags, plus a purchase
 * status measured against the application's start time. ProductAmountUtils formats the amounts.
 * After resetting icons and colors to defaults, bind applies at most one overlay, checking
 * purchase status 2 first, then the sold-out flag, then purchase status 3.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.utils.ProductAmountUtils;

import java.text.DecimalFormat;

public class ProductProgressViewHolder {

    private Context context;
    private FinancingApplication app;

    public View itemView;

    private ImageView presaleIcon;//预售
    private ImageView statusIcon;//状态
    private ImageView bankIcon;//银行图标
    private TextView nameText;//产品名称
    private TextView bankLevelText;
    private TextView bankRollText;
    private TextView rateLabelText;//收益说明文字
    private TextView yearRateText;//预期年化收益率
    private TextView redeemRateText;//额外收益
    private TextView addText;//加
    private TextView percentText;//百分号
    private TextView balanceText;//剩余额度
    private TextView balanceUnitText;//剩余额度单位
    private TextView durationText;//投资周期
    private TextView startMoneyText;//起投金额
    private ProgressBar progressBar;
    private ImageView saleTimeBgIcon;//秒杀时间背景图
    private LinearLayout presaleLayout;//预售或秒杀时间
    private TextView presaleTimeText;//预售或秒杀时间
    private TextView specialText;//特色活动
    private RelativeLayout rateLayout;
    private DecimalFormat rateFormat = new DecimalFormat("0.00");
    private DecimalFormat wholeFormat = new DecimalFormat("#######");

    public ProductProgressViewHolder(View itemView) {

        if (itemView == null) return;

        context = itemView.getContext();
        // This cast runs outside the try, so the application object must be a FinancingApplication
        // or the constructor throws.
        app = (FinancingApplication) context.getApplicationContext();
        // A failed cast is caught and printed, leaving every field after it null.
        try {
            this.itemView = itemView;
            presaleIcon = (ImageView) this.itemView.findViewById(R.id.product_presale);
            statusIcon = (ImageView) this.itemView.findViewById(R.id.product_status);
            bankIcon = (ImageView) this.itemView.findViewById(R.id.bank_icon);
            nameText = (TextView) this.itemView.findViewById(R.id.product_name);
            bankLevelText = (TextView) this.itemView.findViewById(R.id.bank_level);
            bankRollText = (TextView) this.itemView.findViewById(R.id.bank_roll);
            rateLabelText=(TextView)this.itemView.findViewById(R.id.product_rate_tv);
            yearRateText = (TextView) this.itemView.findViewById(R.id.product_yearrate);
            redeemRateText = (TextView) this.itemView.findViewById(R.id.product_redeemrate);
            addText = (TextView) this.itemView.findViewById(R.id.product_add);
            percentText = (TextView) this.itemView.findViewById(R.id.product_percent);
            balanceText = (TextView) this.itemView.findViewById(R.id.product_amount_bal);
            balanceUnitText = (TextView) this.itemView.findViewById(R.id.product_amount_bal_unit);
            durationText = (TextView) this.itemView.findViewById(R.id.product_duration);
            startMoneyText = (TextView) this.itemView.findViewById(R.id.product_start_money);
            progressBar = (ProgressBar) this.itemView.findViewById(R.id.pb_progressbar);
            saleTimeBgIcon = (ImageView) this.itemView.findViewById(R.id.icon_product_saletime_bg);
            presaleLayout = (LinearLayout) this.itemView.findViewById(R.id.product_presale_layout);
            presaleTimeText = (TextView) this.itemView.findViewById(R.id.product_presale_time);
            specialText=(TextView)this.itemView.findViewById(R.id.product_special);
            rateLayout=(RelativeLayout)this.itemView.findViewById(R.id.rate_rel);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void bind(FinancesProduct product) {

        ProductCalculator calculator = new ProductCalculator(context, product);

        nameText.setText(calculator.getFullDisplayName());

        try {
            // The expected rate is cut to an int and divided by 100, so 650 shows as "6.50". The
            // (double) cast keeps the fraction; integer division would give 6. A null rate throws
            // and leaves "0.00".
            yearRateText.setText(rateFormat.format((double) product.getProductExpectedRate().intValue() / 100));
        } catch (Exception en) {
            yearRateText.setText("0.00");
        }

        //显示，存在额外收益
        if (product.getExtraYield() !=null && !"".equals(product.getExtraYield())) {
            // Both branches set the label, the plus sign and the extra-yield view, because a
            // reused view may still show the previous product's extra yield.
            rateLabelText.setText(R.string.chat_product_rate_text2);
            addText.setVisibility(View.VISIBLE);
            redeemRateText.setVisibility(View.VISIBLE);
            redeemRateText.setText(product.getExtraYield());
        }else{
            rateLabelText.setText(R.string.chat_product_rate_text);
            addText.setVisibility(View.GONE);
            redeemRateText.setVisibility(View.GONE);
        }

        // Duration is a single text: the calculator's gap text followed by "天期限", or "不固定" when
        // that text is empty.
        if (StringUtils.isEmpty(calculator.getInvestGapText())) {
            durationText.setText("不固定");
        } else {
            durationText.setText(calculator.getInvestGapText()+"天期限");
        }
        // Amount, unit and the "起购" suffix share one text view here rather than separate number
        // and unit views.
        startMoneyText.setText(ProductAmountUtils.getAmountUnitStrings(product.getStartMoney()) + "起购");

        // The status is computed against the application's start time. Only the values 2 and 3
        // change the view, in the overlay chain at the end.
        int purchaseStatus = calculator.getPurchaseStatus(((FinancingApplication)context.getApplicationContext()).getStartTime());
        int soldOutStatus=product.getSoldOutStatus();

        if (calculator.isFixedTerm()) {
            bankRollText.setVisibility(View.VISIBLE);
        } else {
            bankRollText.setVisibility(View.GONE);
        }
        if (calculator.isVariableTerm()) {
            bankLevelText.setVisibility(View.VISIBLE);
        } else {
            bankLevelText.setVisibility(View.GONE);
        }

        if (product.getmSubjectName()!=null && !product.getmSubjectName().isEmpty()){
            specialText.setText(product.getmSubjectName());
            specialText.setVisibility(View.VISIBLE);
        }else{
            specialText.setVisibility(View.GONE);
        }

        /****剩余额度进度*****/
        progressBar.setVisibility(View.VISIBLE);
        // Both amounts are scaled down by 10000 before the ratio below, which uses the scaled
        // values.
        double amountTarget = product.getAmountTarget() / 10000d;//产品总额




        double amountBal = product.getAmountBal() / 10000d;//产品剩余额度

        // Progress runs from 0 to 100 in whole percent and starts full. A zero target or zero
        // balance, or a formatting failure, leaves the bar full.
        int progress = 100;
        progressBar.setMax(100);
        if (product.getAmountTarget() != 0 && product.getAmountBal() != 0) {
            try {
                // Example: target 1000000 and balance 250000 give 100.0 and 25.0, and (100 − 25) /
                // 100 × 100 = 75. The pattern has no fraction digits, so the share is rounded, and
                // small sales are not raised as in ProductCardViewHolder.
                String  progressText=wholeFormat.format(((amountTarget - amountBal) / amountTarget)*100);
                progress=Integer.parseInt(progressText);
            } catch (Exception en) {
                en.printStackTrace();
            }
        }

        // A zero balance shows "0" in common_text_color8. Otherwise the text comes from the string
        // form, such as "25.0", in common_red, and the unit always uses that same string.
        if (amountBal == 0) {
            balanceText.setText(String.valueOf(0));
            balanceText.setTextColor(context.getResources().getColor(R.color.common_text_color8));
        } else {
            balanceText.setText(ProductAmountUtils.getAmountStrings(""+amountBal));
            balanceText.setTextColor(context.getResources().getColor(R.color.common_red));
        }
        balanceUnitText.setText(ProductAmountUtils.getAmountUnits(""+amountBal));
        progressBar.setProgress(progress);

        // Defaults are reset on every bind because the overlays below only switch views on and
        // colors to color_afb5c3. Duration and start-money colors are never set in this holder.
        presaleIcon.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
        saleTimeBgIcon.setVisibility(View.GONE);
        presaleLayout.setVisibility(View.GONE);
        yearRateText.setTextColor(context.getResources().getColor(R.color.common_text_red));
        redeemRateText.setTextColor(context.getResources().getColor(R.color.common_text_red));
        addText.setTextColor(context.getResources().getColor(R.color.common_text_red));
        percentText.setTextColor(context.getResources().getColor(R.color.common_text_red));
        nameText.setTextColor(context.getResources().getColor(R.color.common_text_color5));

        // The else-if order gives status 2 priority: it shows the presale icon, the sale-time
        // background and the start time as "yyyy-MM-dd HH:mm", even when the sold-out flag is 1.
        if (purchaseStatus == 2) {//未开售
            presaleIcon.setVisibility(View.VISIBLE);
            saleTimeBgIcon.setVisibility(View.VISIBLE);
            presaleLayout.setVisibility(View.VISIBLE);
            presaleTimeText.setText(product.getPurchaseStartDate().toString("yyyy-MM-dd HH:mm"));
        } else if (soldOutStatus==1){//已售完标志
            statusIcon.setImageResource(R.drawable.icon_product_soldout);
            statusIcon.setVisibility(View.VISIBLE);

            yearRateText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            redeemRateText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            addText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            percentText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            nameText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
        }else if (purchaseStatus == 3) {//已到期标志
            statusIcon.setImageResource(R.drawable.icon_product_expired);
            statusIcon.setVisibility(View.VISIBLE);
            yearRateText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            redeemRateText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            addText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            percentText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            nameText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            balanceText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
        }
    }
}
