/*
 * Shows one recommended financial product as a card: expected rate, minimum purchase, term, name,
 * bank icon, and a sale status with a live countdown. onCreateView reads the product and type from
 * its arguments and binds the views. findViews and initViews then fill the card, and initViews
 * ends with refreshStatus, which either shows a status label or starts a countdown. The countdown
 * runs on a Handler owned by the fragment: startCountDown draws once and posts a
 * CountDownRunnable, which redraws every second and re-posts itself until stopCountDown clears the
 * handler. Tapping the card, the coupon image or the manager block opens product detail, a
 * campaign page, or chat or login.
 */
package com.zenvolix.financing.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.business.product.ShowProductActivity;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.utils.ProductAmountUtils;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.json.JSONObject;

public class RecommendProductItemFragment extends BaseFragment {

    @Override
    protected boolean skipStatistic() {
        return true;
    }

    private Controller controller;
    private Context context;
    private View rootView;

    private ImageView statusImageView;
    private TextView rateTextView;
    private TextView minPurchaseView;
    private TextView minPurchaseUnitView;
    private TextView durationView;
    private TextView durationUnitView;
    private TextView durationStrView;

    private ImageView bankIconView;
    private TextView productNameView;

    private FinancesProduct product;
    private ProductCalculator productHelper;
    private FinancingHttpClient httpClient;
    /**
     * Overwritten from the "type" argument in onCreateView; it is -1 only before that.
     */
    private int productType = -1;
    private FinancingApplication application;
    /**
     * Starts null. updateManagerView treats null, or a user id of 0, as having no manager.
     */
    private Manager manager = null;

    @Bind(R.id.status_des_tv)
    TextView mStatusDesTextView;

    @Bind(R.id.status_des_layout)
    LinearLayout mStatusDesLayout;

    @Bind(R.id.count_down_des_tv)
    TextView mCountDownDesTextView;

    @Bind(R.id.recommend_product_count_down_layout)
    LinearLayout mRecommendProductCountDownLayout;

    @Bind(R.id.recommend_product_day_num_textview)
    TextView mRecommendProductDayNumTextView;

    @Bind(R.id.recommend_product_hour_num_textview)
    TextView mRecommendProductHourNumTextView;

    @Bind(R.id.recommend_product_minute_num_textview)
    TextView mRecommendProductMinuteNumTextView;

    @Bind(R.id.recommend_product_second_num_textview)
    TextView mRecommendProductSecondNumTextView;

    @Bind(R.id.talk_to_manager_layout)
    LinearLayout mTalkToManagerLayout;

    @Bind(R.id.divider_0)
    View mBottomDivider;

    @Bind(R.id.product_redeem_base_tv)
    TextView product_redeem_base_tv;

    @Bind(R.id.rate_iamge)
    ImageView rate_iamge;
    @Bind(R.id.rate_text)
    TextView rate_text;
    @Bind(R.id.rate_rel)
    RelativeLayout rate_rel;
    private Runnable countDownRunnable;
    /**
     * Created in onCreateView on the UI thread, so every tick posted to it runs there and may
     * touch views directly.
     */
    private Handler countDownHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        application = (FinancingApplication)context.getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_item_recommend_product, null);
        // Binding must happen before findViews and initViews, which read the bound fields.
        ButterKnife.bind(this, rootView);

        countDownHandler = new Handler();
        rootView.setClickable(true);
        // A product already set is kept, so the "product" argument is read only the first time.
        // The arguments bundle must exist, or this line and the "type" read below fail.
        if (product == null) {
            product = (FinancesProduct) getArguments().getSerializable("product");
        }
        if (httpClient == null) {
            httpClient = FinancingHttpClient.getInstance();
        }

        controller = Controller.getInstance();
        productType = getArguments().getInt("type");

        // Order matters here: initViews uses the views looked up by findViews, and refreshStatus
        // needs the productHelper that initViews creates.
        findViews();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pending ticks are cleared so the loop does not outlive the view. A new view restarts it
        // through refreshStatus.
        stopCountDown();
        super.onDestroyView();
    }

    /**
     * 获取控件
     */
    private void findViews() {
        statusImageView = (ImageView) rootView.findViewById(R.id.product_status_iv);
        rateTextView = (TextView) rootView.findViewById(R.id.rate_textview);
        minPurchaseView = (TextView) rootView.findViewById(R.id.item_min_purchase_mount_textview);
        minPurchaseUnitView = (TextView) rootView.findViewById(R.id.item_min_purchase_mount_textview_tv);
        durationView = (TextView) rootView.findViewById(R.id.item_duration);
        durationUnitView = (TextView) rootView.findViewById(R.id.duration_unit);
        durationStrView = (TextView) rootView.findViewById(R.id.duration_str_textview);
        bankIconView = (ImageView) rootView.findViewById(R.id.productListItem_productName_bankIcon_iv);
        productNameView = (TextView) rootView.findViewById(R.id.productListItem_productName_tv);
        // Points at the same id that ButterKnife already bound to this field.
        product_redeem_base_tv = (TextView) rootView.findViewById(R.id.product_redeem_base_tv);
    }

    /**
     * 初始化
     */
    private void initViews() {
        productHelper = new ProductCalculator(context, product);

        // A redeem base above 0 is shown as an amount with its unit plus a coupon suffix. A value
        // of 0 or less hides the label entirely.
        if (product.getRedeemBase() > 0) {
            String amountUnitStrings = ProductAmountUtils.getAmountUnitStrings("" + product.getRedeemBase()) + "/增收劵";
            product_redeem_base_tv.setText(amountUnitStrings);
        } else {
            product_redeem_base_tv.setVisibility(View.GONE);
        }

        String extraYield = "";
        // With an extra yield of "1.5", the rate text gets "+1.5" appended. The rate block's
        // weight also rises from 50 to 75, and the rate text is set to 30sp. In the LayoutParams,
        // -1 is MATCH_PARENT for the height.
        if(product.getExtraYield()!=null&&!"".equals(product.getExtraYield())){
            rate_text.setText(R.string.product_rate_text2);
            rate_iamge.setVisibility(View.VISIBLE);
            extraYield = "+"+product.getExtraYield();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1, 75);
            rate_rel.setLayoutParams(layoutParams);
            rateTextView.setTextSize(30);
        }else{
            rate_text.setText(R.string.product_rate_text);
            rate_iamge.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1, 50);
            rate_rel.setLayoutParams(layoutParams);
        }
        if (product.getProductExpectedRate() != null
                && !product.getProductExpectedRate().equals(0)) {
            // The stored rate is divided by 100: a value of 650 becomes 6.5. That number is then
            // formatted, followed by any extra-yield suffix.
            float expectYield = Float.valueOf(product.getProductExpectedRate()) / 100;
            rateTextView.setText(StringUtils.toDecimalFormat(expectYield)+extraYield);
        } else {
            rateTextView.setText(R.string.str_no_fixed_income);
        }

        // An empty start money clears only the amount. The unit view keeps whatever text the
        // layout gave it.
        if (!StringUtils.isEmpty(product.getStartMoney())) {
            minPurchaseView.setText(ProductAmountUtils.getAmountStrings(product.getStartMoney()));
            minPurchaseUnitView.setText(ProductAmountUtils.getAmountUnits(product.getStartMoney()));
        } else {
            minPurchaseView.setText("");
        }

        // The icon is loaded only when a URL is present. Otherwise bankIconView keeps its layout
        // default.
        if (!StringUtils.isEmpty(product.getIconUrl())) {
            Glide.with(context).load(product.getIconUrl())
                    .into(bankIconView);
        }
        if ((!StringUtils.isEmpty(product.getProductName()))) {
            productNameView.setText(product.getProductName());
        }

        // Term figures, unit and label all come from ProductCalculator, built above from the same
        // product.
        durationView.setText(productHelper.getInvestGapText());
        durationUnitView.setText(productHelper.getTermUnit());
        durationStrView.setText(productHelper.getDefaultPeriodLabel());
        updateManagerView();
        // The whole card is the click target, and it passes the full product to the detail screen.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "productDetailFromRecommend");
                Intent intent = new Intent(context,
                        ShowProductActivity.class);
                intent.putExtra("product", product);
                context.startActivity(intent);
            }
        });

        rate_iamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CampaignActivity.class);
                // The campaign page URL combines the product with the ticket-usage page address.
                String url =  Controller.getInstance().buildProductUrl(product, FinancingUrl.ticketUsagePageUrl);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        });
        refreshStatus();
    }

    /**
     * Lays out the card for the case with or without a manager. With a manager, the chat block
     * appears on the right, the countdown moves to the left, and the divider's right margin grows
     * to 125dp to clear the block. Without one, the block is hidden, the countdown is centred, and
     * the margin is 18dp.
     */
    private void updateManagerView() {
        RelativeLayout.LayoutParams dividerParams =
                (RelativeLayout.LayoutParams) mBottomDivider.getLayoutParams();

        if (manager == null || manager.getUserId() == 0) {
            mTalkToManagerLayout.setVisibility(View.GONE);
            mRecommendProductCountDownLayout.setGravity(Gravity.CENTER);
            dividerParams.rightMargin = SystemUtils.dipToPx(context, 18);
        } else {
            mTalkToManagerLayout.setVisibility(View.VISIBLE);
            mRecommendProductCountDownLayout.setGravity(Gravity.LEFT);
            dividerParams.rightMargin = SystemUtils.dipToPx(context,125);

            mTalkToManagerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When logged in, the consult click is reported and chat opens at once. The
                    // request's callbacks do nothing, so its outcome has no effect on opening the
                    // chat. When logged out, the login screen opens with request code 1003
                    // instead.
                    if (application.isLoggedIn()) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("position", "产品详情");
                        MobclickAgent.onEvent(context, "clickConsult", map);
                        httpClient.sendClickConsult(new ApiClient.ApiCallback() {
                            @Override
                            public void onSuccess(String url, JSONObject response) {
                            }

                            @Override
                            public String[] getErrorArgs(String url, ApiErrorInfo errorInfo) {
                                return null;
                            }

                            @Override
                            public void onError(String url, VolleyError error) {

                            }
                        });
                        Intent intent = new Intent(getActivity(),
                                ChatActivity.class);
                        intent.putExtra("user_id", String.valueOf(manager.getUserId()));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context,HomeLoginActivity.class);
                        startActivityForResult(intent, 1003);
                    }
                }
            });
        }
        rootView.invalidate();
    }

    /**
     * Public, so it can be called again to recompute the status. The purchase status comes from
     * the application's start time, while the countdowns use its elapsed time. A sale-end text
     * equal to the always-on-sale string wins over any purchase status.
     */
    public void refreshStatus() {
        int purchaseStatus = productHelper.getPurchaseStatus(application.getStartTime());
        int soldOutStatus = product.getSoldOutStatus();
        if (productHelper.getSaleEndText().equals(context.getString(R.string.str_always_sale))) {
            mStatusDesTextView.setText(R.string.str_always_sale);
            mStatusDesLayout.setVisibility(View.VISIBLE);
            mRecommendProductCountDownLayout.setVisibility(View.GONE);
        } else {
            // Status 1 with a sold-out status of 0 counts down to the purchase end date. Any other
            // sold-out value shows the sold-out label and icon.
            if (purchaseStatus == 1) {
                // 停售倒计时；已售罄
                if (soldOutStatus == 0) {
                    mCountDownDesTextView.setText("停售倒计时:");
                    mRecommendProductCountDownLayout.setVisibility(View.VISIBLE);
                    mStatusDesLayout.setVisibility(View.GONE);
                    // Clearing first keeps repeated refreshStatus calls from stacking several tick
                    // chains on one handler.
                    stopCountDown();
                    startCountDown(new DateTime(application.getElapsedTime()), new DateTime(product.getPurchaseEndDate()));
                    statusImageView.setVisibility(View.GONE);
                } else {
                    mStatusDesTextView.setText("已售罄");
                    mStatusDesLayout.setVisibility(View.VISIBLE);
                    mRecommendProductCountDownLayout.setVisibility(View.GONE);
                    statusImageView.setImageResource(R.drawable.sell_out_icon);
                    statusImageView.setVisibility(View.VISIBLE);
                }

            } else if (purchaseStatus == 2) {// 待开售
                // 开售倒计时
                mCountDownDesTextView.setText("开售倒计时:");
                mRecommendProductCountDownLayout.setVisibility(View.VISIBLE);
                mStatusDesLayout.setVisibility(View.GONE);
                statusImageView.setVisibility(View.GONE);
                // As above, old ticks are cleared before a new countdown, here to the purchase
                // start date.
                stopCountDown();
                startCountDown(new DateTime(application.getElapsedTime()), new DateTime(product.getPurchaseStartDate()));
            } else {
                // Any purchase status other than 1 or 2 lands here and shows the expired label and
                // icon.
                mStatusDesTextView.setText("已过期");
                mStatusDesLayout.setVisibility(View.VISIBLE);
                mRecommendProductCountDownLayout.setVisibility(View.GONE);
                statusImageView.setImageResource(R.drawable.overdue_icon);
                statusImageView.setVisibility(View.VISIBLE);
            }
        }
        rootView.invalidate();
    }

    /**
     * PeriodType.dayTime keeps whole days, without folding them into weeks or months. An end 1
     * day, 2 h, 3 min and 4 s away shows 01, 02, 03 and 04. The "#00" pattern pads to two digits,
     * and 123 days still prints as 123. If the end is not after the base time, the digits are
     * skipped and the layout is hidden.
     */
    private void startCountDown(DateTime baseTime, DateTime endTime) {
        Period period = new Period(baseTime, endTime, PeriodType.dayTime());
        if (baseTime.isBefore(endTime)) {
            mRecommendProductCountDownLayout.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("#00");

            mRecommendProductDayNumTextView.setText(df.format(period.getDays()));
            mRecommendProductHourNumTextView.setText(df
                    .format(period.getHours()));
            mRecommendProductMinuteNumTextView.setText(df.format(period
                    .getMinutes()));
            mRecommendProductSecondNumTextView.setText(df.format(period.getSeconds()));
        } else {
            mRecommendProductCountDownLayout.setVisibility(View.GONE);
        }

        // The first tick is posted one second later in both branches; from then on each tick
        // schedules the next.
        countDownRunnable = new CountDownRunnable(endTime);
        countDownHandler.postDelayed(countDownRunnable,1000);

    }

    private void stopCountDown() {
        // A null token removes every callback and message queued on this handler, which only this
        // fragment's countdown posts to.
        countDownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * An inner class, so it reads the fragment's application, digit views and handler directly.
     */
    class CountDownRunnable implements Runnable {
        Period period;
        DateTime endTime;

        CountDownRunnable(DateTime endTime) {
            this.endTime = endTime;
        }

        @Override
        public void run() {
            // 更新 period
            DateTime baseTime = new DateTime(application.getElapsedTime());

            period = new Period(baseTime, endTime, PeriodType.dayTime());
            DecimalFormat df = new DecimalFormat("#00");
            // 刷新日期显示

            mRecommendProductDayNumTextView.setText(df
                    .format(period.getDays()));
            mRecommendProductHourNumTextView.setText(df
                    .format(period.getHours()));
            mRecommendProductMinuteNumTextView.setText(df
                    .format(period.getMinutes()));
            mRecommendProductSecondNumTextView.setText(df
                    .format(period.getSeconds()));

            // Re-posting itself keeps the loop going until stopCountDown clears the handler,
            // either from refreshStatus or from onDestroyView.
            countDownHandler.postDelayed(this,1000);
        }
    }
}
