/*
 * Fills a product row view from a FinancesProduct, with no progress bar or balance. The
 * constructor looks up the child widgets once, and bind rewrites them for each product. Glide
 * loads the icon, and a ProductCalculator supplies the name, the gap text, the term flags and a
 * purchase status measured against the application's start time. ProductAmountUtils splits the
 * starting amount into number and unit. After resetting icons and colors to defaults, bind applies
 * at most one overlay, checking purchase status 2, then the sold-out flag, then purchase status 3.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.utils.ProductAmountUtils;

import java.text.DecimalFormat;

public class ProductRowViewHolder {

    private Context context;

    public View itemView;

    private ImageView presaleIcon;//预售
    private ImageView statusIcon;//状态
    private TextView nameText;//产品名称
    private ImageView bankIcon;//银行图标
    private TextView bankLevelText;
    private TextView bankRollText;
    private TextView rateLabelText;  //收益说明文字
    private TextView yearRateText;//预期年化收益率
    private TextView redeemRateText;//额外收益
    private TextView addText;
    private TextView percentText;
    private TextView durationTitleText;//期限标题
    private TextView durationText;//期限
    private TextView durationUnitText;//期限单位
    private TextView moneyText;//起投金额
    private TextView moneyUnitText;//投资起点单位
    private ImageView saleTimeBgIcon;//秒杀时间背景图
    private LinearLayout presaleLayout;//预售或秒杀时间
    private TextView presaleTimeText;//预售或秒杀时间
    private TextView specialText;//特色活动

    private DecimalFormat rateFormat = new DecimalFormat("0.00");
    private DecimalFormat percentFormat = new DecimalFormat("#0");


    public ProductRowViewHolder(View itemView) {

        // With a null view the holder returns here and context, itemView and every widget field
        // stay null, so bind needs a holder built from a real view.
        if (itemView == null) return;

        context = itemView.getContext();

        // A failed cast is caught and printed. Fields assigned before it keep their views and
        // later ones stay null.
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
            percentText = (TextView)this.itemView.findViewById(R.id.product_percent);
            durationTitleText = (TextView) this.itemView.findViewById(R.id.product_duration_title);
            durationText = (TextView) this.itemView.findViewById(R.id.duration_value);
            durationUnitText = (TextView) this.itemView.findViewById(R.id.duration_value_unit);
            moneyText = (TextView) this.itemView.findViewById(R.id.money_value);
            moneyUnitText = (TextView) this.itemView.findViewById(R.id.money_value_unit);
            saleTimeBgIcon = (ImageView) this.itemView.findViewById(R.id.icon_product_saletime_bg);
            presaleLayout = (LinearLayout) this.itemView.findViewById(R.id.product_presale_layout);
            presaleTimeText = (TextView) this.itemView.findViewById(R.id.product_presale_time);
            specialText=(TextView)this.itemView.findViewById(R.id.product_special);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void bind(FinancesProduct product) {

        ProductCalculator calculator = new ProductCalculator(context, product);

        // Glide loads the icon URL into bankIcon asynchronously. On a recycled row, the new
        // request replaces the one the ImageView had before.
        Glide.with(context).load(product.getIconUrl()).into(bankIcon);
        durationTitleText.setText(context.getString(R.string.duration_title));
        nameText.setText(calculator.getFullDisplayName());

        try {
            // The expected rate is cut to an int and divided by 100 as a double, so 650 shows as
            // "6.50". A null rate throws and leaves "0.00".
            yearRateText.setText(rateFormat.format((double) product.getProductExpectedRate().intValue() / 100));
        } catch (Exception en) {
            yearRateText.setText("0.00");
        }

        //显示，存在额外收益
        if (product.getExtraYield() !=null && !"".equals(product.getExtraYield())) {
            rateLabelText.setText(R.string.product_rate_text2);
            addText.setVisibility(View.VISIBLE);
            redeemRateText.setVisibility(View.VISIBLE);
            redeemRateText.setText(product.getExtraYield());
        }else{
            rateLabelText.setText(R.string.product_rate_text);
            addText.setVisibility(View.GONE);
            redeemRateText.setVisibility(View.GONE);
        }

        // An empty gap text shows "不固定" and hides the unit. The other branch must make the unit
        // visible again, because a recycled row may have hidden it.
        if (StringUtils.isEmpty(calculator.getInvestGapText())){
            durationText.setText("不固定");
            durationUnitText.setVisibility(View.GONE);
        }else{
            durationText.setText(calculator.getInvestGapText());
            durationUnitText.setVisibility(View.VISIBLE);
            durationUnitText.setText("天");
        }

        // Number and unit both come from the same starting amount, so the two views always agree.
        moneyText.setText(ProductAmountUtils.getAmountStrings(product.getStartMoney()));
        moneyUnitText.setText(ProductAmountUtils.getAmountUnits(product.getStartMoney()));

        // Only the values 2 and 3 of this status change the view, in the overlay chain at the end
        // of bind.
        int purchaseStatus = calculator.getPurchaseStatus(((FinancingApplication)context.getApplicationContext()).getStartTime());
        int soldOutStatus=product.getSoldOutStatus();

        // Each bank label is shown only when its own calculator flag is true; the two flags are
        // checked separately.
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

        // Defaults are reset before the overlays because the overlays never switch views off or
        // restore colors. The name color is never set in this holder.
        presaleIcon.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
        saleTimeBgIcon.setVisibility(View.GONE);
        presaleLayout.setVisibility(View.GONE);
        yearRateText.setTextColor(context.getResources().getColor(R.color.common_text_red));
        redeemRateText.setTextColor(context.getResources().getColor(R.color.common_text_red));
        addText.setTextColor(context.getResources().getColor(R.color.common_text_red));
        percentText.setTextColor(context.getResources().getColor(R.color.common_text_red));
        durationText.setTextColor(context.getResources().getColor(R.color.common_text_color5));
        durationUnitText.setTextColor(context.getResources().getColor(R.color.common_text_color5));
        moneyText.setTextColor(context.getResources().getColor(R.color.common_text_color5));
        moneyUnitText.setTextColor(context.getResources().getColor(R.color.common_text_color5));

        // The else-if order gives status 2 priority: it shows the presale views and the start time
        // as "yyyy-MM-dd HH:mm", even when the sold-out flag is 1.
        if (purchaseStatus == 2) {//未开售
            presaleIcon.setVisibility(View.VISIBLE);
            saleTimeBgIcon.setVisibility(View.VISIBLE);
            presaleLayout.setVisibility(View.VISIBLE);
            presaleTimeText.setText(product.getPurchaseStartDate().toString("yyyy-MM-dd HH:mm"));
        } else  if (soldOutStatus==1){//已售完标志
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
        }else if (purchaseStatus == 3) {//已到期标志
            statusIcon.setImageResource(R.drawable.icon_product_expired);
            statusIcon.setVisibility(View.VISIBLE);
            yearRateText.setTextColor(context.getResources().getColor(R.color.common_text_color8));
            redeemRateText.setTextColor(context.getResources().getColor(R.color.common_text_color8));
            addText.setTextColor(context.getResources().getColor(R.color.common_text_color8));
            percentText.setTextColor(context.getResources().getColor(R.color.common_text_color8));
            durationText.setTextColor(context.getResources().getColor(R.color.common_text_color8));
            durationUnitText.setTextColor(context.getResources().getColor(R.color.common_text_color8));
            moneyText.setTextColor(context.getResources().getColor(R.color.common_text_color8));
            moneyUnitText.setTextColor(context.getResources().getColor(R.color.common_text_color8));
        }
    }
}
