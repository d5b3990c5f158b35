/*
 * Fills one product card view from a FinancesProduct. The constructor looks up every child widget
 * once, and bind rewrites them for each product, so one holder can be reused for many products.
 * bind gets the display name and term flags from a ProductCalculator and splits amounts into
 * number and unit with ProductAmountUtils. It draws the sold share of the target amount on a
 * 0–10000 progress bar. Visibilities and colors are set to defaults on every call before the
 * sold-out overrides, so no state carries over from a previous product.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.utils.ProductAmountUtils;

import java.text.DecimalFormat;

public class ProductCardViewHolder {

    private Context context;

    public View itemView;

    private ImageView presaleIcon;//预售
    private ImageView statusIcon;//状态
    private TextView nameText;//产品名称
    private TextView bankLevelText;
    private TextView bankRollText;
    private TextView rateLabelText;//收益说明文字
    private TextView yearRateText;//预期年化收益率
    private TextView redeemRateText;//额外收益
    private TextView addText;//加
    private TextView percentText;//百分号
    private TextView durationText;//期限
    private TextView durationUnitText;//期限单位
    private TextView moneyText;//起购金额
    private TextView moneyUnitText;//投资起点单位
    private ImageView saleTimeBgIcon;//秒杀时间背景图
    private LinearLayout presaleLayout;//预售或秒杀时间
    private TextView presaleTimeText;//预售或秒杀时间
    private TextView specialText;//特色活动
    private TextView balanceText;//剩余额度
    private TextView balanceUnitText;//剩余额度单位
    private ProgressBar progressBar;
    /**
     * Always prints two decimals, so 3.5 shows as "3.50".
     */
    private DecimalFormat rateFormat = new DecimalFormat("0.00");
    /**
     * Rounds to a whole number with no grouping separator, so its output can be handed straight to
     * Integer.parseInt when computing progress.
     */
    private DecimalFormat percentFormat = new DecimalFormat("#0");

    public ProductCardViewHolder(View itemView) {
        // With a null view the holder returns here and context, itemView and every widget field
        // stay null, so bind needs a holder built from a real view.
        if (itemView == null) return;
        context = itemView.getContext();

        // A failed cast, such as an id whose view is of another widget type, is caught and
        // printed. Fields assigned before it keep their views and the rest stay null.
        try {
            this.itemView = itemView;
            presaleIcon = (ImageView) this.itemView.findViewById(R.id.product_presale);
            statusIcon = (ImageView) this.itemView.findViewById(R.id.product_status);
            nameText = (TextView) this.itemView.findViewById(R.id.product_name);
            bankLevelText = (TextView) this.itemView.findViewById(R.id.bank_level);
            bankRollText = (TextView) this.itemView.findViewById(R.id.bank_roll);
            rateLabelText = (TextView) this.itemView.findViewById(R.id.product_rate_tv);
            yearRateText = (TextView) this.itemView.findViewById(R.id.product_yearrate);
            redeemRateText = (TextView) this.itemView.findViewById(R.id.product_redeemrate);
            addText = (TextView) this.itemView.findViewById(R.id.product_add);
            percentText = (TextView) this.itemView.findViewById(R.id.product_percent);
            durationText = (TextView) this.itemView.findViewById(R.id.duration_value);
            durationUnitText = (TextView) this.itemView.findViewById(R.id.duration_value_unit);
            moneyText = (TextView) this.itemView.findViewById(R.id.money_value);
            moneyUnitText = (TextView) this.itemView.findViewById(R.id.money_value_unit);
            saleTimeBgIcon = (ImageView) this.itemView.findViewById(R.id.icon_product_saletime_bg);
            presaleLayout = (LinearLayout) this.itemView.findViewById(R.id.product_presale_layout);
            presaleTimeText = (TextView) this.itemView.findViewById(R.id.product_presale_time);
            specialText = (TextView) this.itemView.findViewById(R.id.product_special);
            balanceText = (TextView) this.itemView.findViewById(R.id.product_amount_bal);
            balanceUnitText = (TextView) this.itemView.findViewById(R.id.product_amount_bal_unit);
            progressBar = (ProgressBar) this.itemView.findViewById(R.id.pb_progressbar);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void bind(FinancesProduct product) {
        // A new calculator is built on each call from this holder's context and the product. It
        // supplies the full name and the fixed-term and variable-term flags used below.
        ProductCalculator calculator = new ProductCalculator(context, product);

        nameText.setText(calculator.getFullDisplayName());

        // The seven-day rate is multiplied by 100 before formatting, so 0.0325 shows as "3.25".
        // Any exception while converting or formatting, such as a null rate, leaves "0.00".
        try {
            yearRateText.setText(rateFormat.format(Double.valueOf(product.getSevenDayRate()) * 100));
        } catch (Exception en) {
            yearRateText.setText("0.00");
        }

        //显示，存在额外收益
        if (product.getExtraYield() != null && !"".equals(product.getExtraYield())) {
            rateLabelText.setText(R.string.chat_product_dhb_rate_text2);
            addText.setVisibility(View.VISIBLE);
            redeemRateText.setVisibility(View.VISIBLE);
            redeemRateText.setText(product.getExtraYield());
        } else {
            rateLabelText.setText(R.string.chat_product_dhb_rate_text);
            addText.setVisibility(View.GONE);
            redeemRateText.setVisibility(View.GONE);
        }

        // The null test must come first: || short-circuits, so a null gap never reaches the
        // comparison with 0. Null and 0 both show "不固定" with the day unit hidden.
        if (product.getInvestGap() == null
                || product.getInvestGap() == 0) {
            durationText.setText("不固定");
            durationUnitText.setVisibility(View.GONE);
        } else {
            durationText.setText(product.getInvestGap().toString());
            durationUnitText.setVisibility(View.VISIBLE);
            durationUnitText.setText("天");
        }

        // Number and unit are both derived from the same starting amount, so the two views always
        // agree.
        moneyText.setText(ProductAmountUtils.getAmountStrings(product.getStartMoney()));
        moneyUnitText.setText(ProductAmountUtils.getAmountUnits(product.getStartMoney()));

        int soldOutStatus = product.getSoldOutStatus();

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
        if (product.getmSubjectName() != null && !product.getmSubjectName().isEmpty()) {
            specialText.setText(product.getmSubjectName());
            specialText.setVisibility(View.VISIBLE);
        } else {
            specialText.setVisibility(View.GONE);
        }

        /****剩余额度*****/
        progressBar.setVisibility(View.VISIBLE);
        // Amounts are divided by 10000 for display, so a balance of 250000 becomes 25.0.
        double amountTarget = product.getAmountTarget() / 10000d;//产品总额
        double amountBal = product.getAmountBal() / 10000d;//产品剩余额度

        // Progress counts hundredths of a percent sold out of 10000 and starts full. A zero target
        // or zero balance skips the calculation and leaves the bar full.
        int progress = 10000;
        progressBar.setMax(10000);
        if (product.getAmountTarget() != 0 && product.getAmountBal() != 0) {
            try {
                // Example: target 1000000 and balance 250000 give 750000 × 10000 / 1000000 = 7500,
                // three quarters of the bar. Any sale below 100 is raised to 100, so a balance of
                // 999990 (per 0.1, formatted "0") still shows one percent.
                double per = ((product.getAmountTarget() - product.getAmountBal()) * 10000d) / product.getAmountTarget();
                String progressText = percentFormat.format(per);
                progress = Integer.parseInt(progressText);
                if (per > 0 && progress < 100) {
                    progress = 100;
                }
            } catch (Exception en) {
                en.printStackTrace();
                // A formatting or parsing failure falls back to a full bar.
                progress = 10000;
            }
        }

        // A zero balance shows a literal "0" in common_text_color8. Any other balance is formatted
        // from its string form, such as "25.0", and colored common_red.
        if (amountBal == 0) {
            balanceText.setText(String.valueOf(0));
            balanceText.setTextColor(context.getResources().getColor(R.color.common_text_color8));
        } else {
            balanceText.setText(ProductAmountUtils.getAmountStrings("" + amountBal));
            balanceText.setTextColor(context.getResources().getColor(R.color.common_red));
        }
        // The unit comes from the same string in both cases, so a zero balance passes "0.0".
        balanceUnitText.setText(ProductAmountUtils.getAmountUnits("" + amountBal));
        progressBar.setProgress(progress);
        // The presale icon, sale-time background and presale layout stay hidden for every product
        // in this holder. The status icon is hidden here and shown again only for sold-out
        // products.
        presaleIcon.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
        saleTimeBgIcon.setVisibility(View.GONE);
        presaleLayout.setVisibility(View.GONE);

        // Defaults are written on every bind because the sold-out branch only switches colors to
        // color_afb5c3 and never back.
        yearRateText.setTextColor(context.getResources().getColor(R.color.common_text_red));
        redeemRateText.setTextColor(context.getResources().getColor(R.color.common_text_red));
        addText.setTextColor(context.getResources().getColor(R.color.common_text_red));
        percentText.setTextColor(context.getResources().getColor(R.color.common_text_red));
        durationText.setTextColor(context.getResources().getColor(R.color.common_text_color5));
        durationUnitText.setTextColor(context.getResources().getColor(R.color.common_text_color5));
        moneyText.setTextColor(context.getResources().getColor(R.color.common_text_color5));
        moneyUnitText.setTextColor(context.getResources().getColor(R.color.common_text_color5));
        nameText.setTextColor(context.getResources().getColor(R.color.common_text_color5));

        // The sold-out branch recolors the rate, duration, amount and name texts. The balance text
        // keeps the color chosen above.
        if (soldOutStatus == 1) {//已售完标志
            statusIcon.setImageResource(R.drawable.icon_product_soldout);
            statusIcon.setVisibility(View.VISIBLE);

            yearRateText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            redeemRateText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            addText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            percentText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            durationText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            durationUnitText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            moneyText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            moneyUnitText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
            nameText.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
        }
    }
}
