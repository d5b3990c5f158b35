/*
 * Fills one product card from a FinancesProduct. The constructor looks up the card's child views
 * once from the given item view, and bind can then be called again and again, for example each
 * time a list row is reused. bind hands the product to a ProductCalculator for derived text and
 * flags, then sets the name, investment subject, add-on coupon line, yield, starting amount, term,
 * tags and a sale-status badge. The badge combines the calculator's purchase status, judged
 * against the application's start time, with the product's sold-out flag. Tapping the rate image
 * opens CampaignActivity with a product URL built by Controller.
 */
package com.zenvolix.financing.client.business.product;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.utils.ProductAmountUtils;

public class ProductCardView {
    /**
     * Taken from the item view in the constructor; bind uses it for Glide, resources, strings and
     * starting activities.
     */
    private Context context;
    private FinancingApplication app;
    /**
     * The inflated card root, public so callers can reach it; stays null when the constructor is
     * given null.
     */
    public View itemView;

    //产品头像
    ImageView bankIcon;
    // 产品名
    TextView bankName;

    //标签
    TextView bankLevel, bankRoll;

    //产品收益率
    TextView rateValue;
    //起购金额
    TextView moneyValue;
    //起购金额后的说明,可能为元或者万元
    TextView moneyValueText;

    //存续期
    TextView durationValue;
    //开抢状态
    RelativeLayout statusLayout;
    ImageView statusIcon;
    TextView statusText;
    TextView statusComment;

    //存续期
    TextView durationTitle;

    //未使用
    ImageView selectedFlag;

    /**
     * Public, like rateImage, so code outside this class can reach the rate label and image; bind
     * also rewrites both on every call.
     */
    public TextView rateText;
    public ImageView rateImage;
    /**
     * bind replaces its layout params to change its weight in the row.
     */
    private RelativeLayout rateLayout;
    private TextView redeemBaseText;
    private TextView subjectName;

    /**
     * With a null itemView nothing is looked up and every view field stays null, so bind needs a
     * card built from a non-null view. If a cast throws, the catch ends the lookups and the fields
     * not yet assigned stay null.
     */
    public ProductCardView(View itemView) {
        if (itemView != null) {
            context = itemView.getContext();
            app = (FinancingApplication) context.getApplicationContext();
            try {
                this.itemView = itemView;
                bankIcon = (ImageView) this.itemView.findViewById(R.id.bank_icon);
                bankName = (TextView) this.itemView.findViewById(R.id.bank_name);
                bankLevel = (TextView) this.itemView.findViewById(R.id.bank_level);
                bankRoll = (TextView) this.itemView.findViewById(R.id.bank_roll);
                rateValue = (TextView) this.itemView.findViewById(R.id.rate_value);
                moneyValue = (TextView) this.itemView.findViewById(R.id.money_value);
                moneyValueText = (TextView) this.itemView.findViewById(R.id.money_value_tv);
                durationValue = (TextView) this.itemView.findViewById(R.id.duration_value);
                statusLayout = (RelativeLayout) this.itemView.findViewById(R.id.layout_status);
                statusIcon = (ImageView) this.itemView.findViewById(R.id.status_icon);
                statusText = (TextView) this.itemView.findViewById(R.id.status_text);
                statusComment = (TextView) this.itemView.findViewById(R.id.status_comment);
                durationTitle = (TextView) this.itemView.findViewById(R.id.duration_title);
                selectedFlag = (ImageView) this.itemView.findViewById(R.id.selected_flag_iv);
                rateText = (TextView) itemView.findViewById(R.id.rate_text);
                rateImage = (ImageView) itemView.findViewById(R.id.rate_iamge);
                rateLayout = (RelativeLayout) itemView.findViewById(R.id.rate_rel);
                redeemBaseText = (TextView) itemView.findViewById(R.id.product_redeem_base_tv);
                subjectName = (TextView) itemView.findViewById(R.id.product_subject_name);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Rewrites each part of the card it touches on every call, so a reused card does not keep the
     * previous product's state; moneyValueText is the one exception, when the starting amount is
     * missing. The ProductCalculator is built per call and supplies the display name, term text,
     * term flags, period label, sale-end text and purchase status.
     */
    public void bind(final FinancesProduct product) {
        ProductCalculator parser = new ProductCalculator(context, product);
        // Glide loads the icon URL asynchronously into bankIcon.
        Glide.with(context).load(product.getIconUrl()).into(bankIcon);
        bankName.setText(parser.getFullDisplayName());
        // 是否有投资主体
        if(null == product.getmSubjectName() || product.getmSubjectName().isEmpty()){
            subjectName.setVisibility(View.GONE);
        }else{
            subjectName.setText(product.getmSubjectName());
            subjectName.setVisibility(View.VISIBLE);
        }

        //增收劵
        if (product.getRedeemBase() > 0) {
            redeemBaseText.setVisibility(View.VISIBLE);
            // The redeem base is turned into a string, ProductAmountUtils formats it as an amount
            // with its unit, and '/增收劵' is appended.
            redeemBaseText.setText(ProductAmountUtils.getAmountUnitStrings(product.getRedeemBase() + "") + "/增收劵");
        } else {
            redeemBaseText.setVisibility(View.GONE);
        }


        if (product.getExtraYield() != null && !"".equals(product.getExtraYield())) {
            // With an extra yield the rate block gets weight 6 instead of 4, which widens it for
            // the longer 'base+extra' text. A width of 0 lets the weight decide the width, and
            // these LinearLayout params assume the block sits in a LinearLayout.
            rateLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 6.0f));
            rateText.setText(R.string.product_rate_text2);
            // A null or zero expected rate shows the no-fixed-income string.
            if (product.getProductExpectedRate() != null) {
                // The rate is truncated to an int and divided by 100 as a float, so 455 becomes
                // 4.55 before StringUtils formats it. The extra yield is then appended after '+',
                // so an extra yield of '1.0' shows the formatted 4.55 followed by '+1.0'.
                if (product.getProductExpectedRate() == null || product.getProductExpectedRate().intValue() == 0)
                    rateValue.setText(R.string.str_no_fixed_income);
                else
                    rateValue.setText(StringUtils.toDecimalFormat(Float.valueOf(product.getProductExpectedRate().intValue()) / 100) + "+" + product.getExtraYield());
            } else {
                rateValue.setText(R.string.str_no_fixed_income);
            }
            rateImage.setVisibility(View.VISIBLE);
        } else {
            // Without an extra yield the block goes back to weight 4 and the rate image is hidden,
            // so a reused card does not keep the wider layout.
            rateLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f));
            rateText.setText(R.string.product_rate_text);
            rateImage.setVisibility(View.GONE);
            if (product.getProductExpectedRate() != null) {
                // Same conversion as above without the extra part: 455 shows as the formatted
                // 4.55, and a rate whose int value is 0 shows the no-fixed-income text.
                if (product.getProductExpectedRate() == null || product.getProductExpectedRate().intValue() == 0)
                    rateValue.setText(R.string.str_no_fixed_income);
                else
                    rateValue.setText(StringUtils.toDecimalFormat(Float.valueOf(product.getProductExpectedRate().intValue()) / 100));
            } else {
                rateValue.setText(R.string.str_no_fixed_income);
            }
        }

        // The listener is set on every bind, even while the image is hidden, and it captures this
        // call's product, so a reused card opens the page for the product it now shows.
        rateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CampaignActivity.class);
                intent.putExtra("url", Controller.getInstance().buildProductUrl(product, FinancingUrl.ticketUsagePageUrl));
                context.startActivity(intent);
            }
        });

        // A missing start amount can arrive as null or as the text 'null'. Both blank the amount,
        // and moneyValueText keeps whatever it last showed.
        if (product.getStartMoney() == null || product.getStartMoney().equals("null")) {
            moneyValue.setText("");
        } else {
            moneyValue.setText(ProductAmountUtils.getAmountStrings(product.getStartMoney()));
            // The number and its unit are split: the number goes to moneyValue and the unit is
            // formatted into product_start_money_text.
            moneyValueText.setText(context.getString(R.string.product_start_money_text, ProductAmountUtils.getAmountUnits(product.getStartMoney())));
        }

        // When the calculator gives empty term text, the card shows '不固定'.
        if (StringUtils.isEmpty(parser.getInvestGapText()))
            durationValue.setText("不固定");
        else
            durationValue.setText(parser.getInvestGapText());

        // The two tags are set independently from the fixed-term and variable-term flags, so both,
        // one or neither may show.
        if (parser.isFixedTerm()) {
            bankRoll.setVisibility(View.VISIBLE);
        } else {
            bankRoll.setVisibility(View.GONE);
        }

        if (parser.isVariableTerm()) {
            bankLevel.setVisibility(View.VISIBLE);
        } else {
            bankLevel.setVisibility(View.GONE);
        }

        // The calculator's period label gets the suffix '(天)'.
        durationTitle.setText(parser.getDefaultPeriodLabel() + "(天)");

        // Purchase status is computed against the start time stored on the application object.
        int type = parser.getPurchaseStatus(((FinancingApplication) (context.getApplicationContext())).getStartTime());

        int soldStatus = product.getSoldOutStatus();

        // 1: 开抢中, 2: 即将开售, 其余: 已过期
        if (type == 1) {
            // The sold-out flag is checked only for products on sale. Any other purchase status
            // sets the badge from that status alone, even when soldStatus is 1.
            if (soldStatus == 1) {
                statusLayout.setBackgroundResource(R.drawable.bg_layout_product_sold);
                statusIcon.setImageResource(R.drawable.icon_status_sold);
                statusText.setText("已售罄");
                statusText.setTextColor(context.getResources().getColor(R.color.common_red));
                statusComment.setText("抢光了");
                statusComment.setTextColor(context.getResources().getColor(R.color.common_red));
            } else {
                statusLayout.setBackgroundResource(R.drawable.bg_layout_product_selling);
                statusIcon.setImageResource(R.drawable.icon_status_selling);
                statusText.setText("开抢中");
                statusText.setTextColor(context.getResources().getColor(R.color.common_text_malt));
                // While the product is on sale, the comment shows the calculator's sale-end text
                // in gray.
                statusComment.setText(parser.getSaleEndText());
                statusComment.setTextColor(context.getResources().getColor(R.color.uni_gray_dark));
            }
        } else if (type == 2) {
            statusLayout.setBackgroundResource(R.drawable.bg_layout_product_sell);
            statusIcon.setImageResource(R.drawable.icon_status_sell);
            statusText.setText("即将开售");
            statusText.setTextColor(context.getResources().getColor(R.color.common_aqua));
            // Upcoming products show the purchase start date formatted as yy/MM/dd HH:mm, followed
            // by '起售'.
            statusComment.setText(product.getPurchaseStartDate().toString("yy/MM/dd HH:mm") + "起售");
            statusComment.setTextColor(context.getResources().getColor(R.color.uni_gray_dark));
        } else {
            // Any status other than 1 or 2 reuses the sold-out background and icon but labels both
            // texts '已过期'.
            statusLayout.setBackgroundResource(R.drawable.bg_layout_product_sold);
            statusIcon.setImageResource(R.drawable.icon_status_sold);
            statusText.setText("已过期");
            statusText.setTextColor(context.getResources().getColor(R.color.common_red));
            statusComment.setText("已过期");
            statusComment.setTextColor(context.getResources().getColor(R.color.common_red));
        }
    }

}
