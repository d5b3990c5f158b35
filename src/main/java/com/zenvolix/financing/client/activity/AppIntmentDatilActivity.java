/*
 * Shows one investment order: a status banner, the amount, product and coupon rows, manager
 * contact, and a countdown with continue and cancel actions while a purchase is pending. onCreate
 * reads the intent, then either renders a passed Investment at once or fetches it by order number.
 * Each successful fetch stores the result in the investment field, calls refreshView to restyle
 * the screen and rewire click listeners, then calls startCountdown. Cancellation either goes
 * through a server call followed by a reload, or through another activity or a web page whose OK
 * result triggers a reload by id. The cancelled and buyProduct flags decide what leaving the
 * screen does, and share data is fetched once and cached for WeChat sharing.
 */
package com.zenvolix.financing.client.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.client.business.appointment.MyAppointmentActivity;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.client.controller.ShareHelper;
import com.zenvolix.financing.client.dialogs.CancelInvestmentDialog;
import com.zenvolix.financing.client.dialogs.InvestmentConfirmDialog;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.ui.SharePopupWindow;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.client.widget.EnvelopeDialog;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Relies on mContext, mApplication, mHttpService, mController and the progress-dialog helpers
 * inherited from BaseFragmentActivity.
 */
public class AppIntmentDatilActivity extends BaseFragmentActivity {

    /**
     * Fields marked with Bind are filled by ButterKnife.bind in onCreate and stay null until then,
     * so no code may touch them before that call.
     */
    @Bind(R.id.commonbar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.status_layout)
    RelativeLayout mInvestStatusLayout;
    @Bind(R.id.invest_status_icon)
    ImageView mInvestStatusIcon;
    @Bind(R.id.invest_status)
    TextView mInvestStatus;
    @Bind(R.id.invest_moeny)
    TextView mInvestMoeny;
    @Bind(R.id.invest_status_info)
    TextView mInvestStatusInfo;

    @Bind(R.id.product_name_layout)
    RelativeLayout mProduuctNameLayout;
    @Bind(R.id.intment_product_name)
    TextView mInvestProductName;
    @Bind(R.id.intment_order_id)
    TextView mInvestOrderId;
    @Bind(R.id.intment_coupon)
    TextView mInvest_coupon;
    @Bind(R.id.intment_trade_canal)
    TextView mInvestTradeCanal;
    @Bind(R.id.intment_trade_date)
    TextView mInvestTradeDate;
    @Bind(R.id.continue_purches_time)
    TextView mContinuePurchesTime;
    @Bind(R.id.continue_purches)
    TextView mContinuePurches;
    @Bind(R.id.continue_purches_layout)
    LinearLayout mContinuePurchesLayout;
    @Bind(R.id.canale_purches_line)
    View mCanalePurchesLine;
    @Bind(R.id.canale_purches)
    TextView mCanalePurches;

    @Bind(R.id.intment_coupon_layount)
    LinearLayout mInvestCouponLaypout;
    @Bind(R.id.send_envelope_layout)
    RelativeLayout mSendEnvelopeLayout;
    @Bind(R.id.intment_cash_coupon_layount)
    LinearLayout mInvestCashCouponLayout;
    @Bind(R.id.intment_cash_coupon)
    TextView mInvestCashCoupon;
    @Bind(R.id.content_layout)
    LinearLayout mContentLayout;

    @Bind(R.id.chat_manager_layout)
    RelativeLayout mChatManagerLayout;
    @Bind(R.id.profile_avatar)
    RoundImageView mProfileAvater;
    @Bind(R.id.chat_manager)
    TextView mChatManager;
    @Bind(R.id.manager_name)
    TextView mManagerName;
    @Bind(R.id.manager_bank)
    TextView mManagerBank;

    @Bind(R.id.send_envelope)
    TextView mSendEnvelope;
    @Bind(R.id.cancel_dhb)
    TextView mCancelDhb;
    @Bind(R.id.cancel_time_layout)
    LinearLayout mCancelTimeLayout;
    @Bind(R.id.intment_cancel_time)
    TextView mCancelTime;


    /**
     * The inflated content view is kept so the share popup can be anchored to the bottom of this
     * window.
     */
    private View rootView;
    /**
     * This is the timer currently running the continue-purchase countdown. onPause cancels and
     * clears it, and startCountdown builds a new one from the remaining time.
     */
    private PurchaseCountdownTimer countDownTimer;
    private SharePopupWindow sharePopup;
    /**
     * This field holds the order being displayed, and each successful reload replaces it.
     * Listeners read it when clicked, not when attached, so they always act on the latest loaded
     * order.
     */
    private Investment investment;
    private ShareHelper shareHelper;
    /**
     * Set once a cancellation succeeds. On exit it makes the activity return RESULT_OK so the
     * caller can refresh its list, unless buyProduct sends the user to the appointments list
     * instead.
     */
    private boolean cancelled = false;
    /**
     * Key used by reloadInvestment. It comes from the intent extra, or from the order id of a
     * passed or cancelled investment.
     */
    private String orderNo = "";
    /**
     * These fields cache the share data returned by the server. An empty shareUrl is the signal
     * that makes shareCashCoupon fetch them again.
     */
    private String shareIcon = "";
    private String shareTitle = "";
    private String shareDescription = "";
    private String shareCircleTitle = "";
    private String shareUrl = "";
    /**
     * Starts as true, so startCountdown does nothing until refreshView has worked out the real
     * purchase state.
     */
    private boolean purchaseEnded = true;
    private boolean isSpecialBank = false;
    /**
     * True when the activity is opened with the buy_product extra. In that case the Done button is
     * shown, the first fetch is delayed, the envelope dialog appears on resume, and leaving opens
     * the appointments list.
     */
    private boolean buyProduct;
    /**
     * Becomes non-null the first time the dialog is shown, which stops later resumes from opening
     * it again.
     */
    EnvelopeDialog envelopeDialog;
    RelativeLayout rightButtonLayout;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android rejects the request
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_intment_datil, null);
        // The share helper is obtained as a shared instance, so it is pointed at this activity
        // before any share can start.
        shareHelper = ShareHelper.getInstance(mContext);
        shareHelper.setActivity(this);
        setContentView(rootView);
        // Binding must follow setContentView so the annotated ids can be found. initView must come
        // after binding because it uses the bound title bar and layouts.
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Sets up the title bar, reads the launch extras and decides how to get the order. A passed
     * Investment is drawn at once. An order number alone starts a fetch. If both are missing, a
     * failure toast is shown and the screen closes.
     */
    private void initView() {

        mTitleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TEXTONLY);

        // The right title button is a RelativeLayout. It receives a centred text label reading
        // Done, sized from the action bar text dimension in pixels and coloured black.
        TextView mTextView = new TextView(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.actionbar_button_text_size));
        mTextView.setTextColor(getResources().getColor(R.color.uni_black));
        mTextView.setText("完成");
        rightButtonLayout =
                (RelativeLayout) mTitleBar.getRightButton();
        rightButtonLayout.addView(mTextView, lp);
        mTitleBar.showRightButton();

        mTitleBar.setTitleText("订单详情");
        // The left button behaves the same as the back key in onKeyDown. After a purchase it opens
        // the appointments list, after a cancellation it reports RESULT_OK, and in every case it
        // finishes.
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buyProduct) {
                    goToMyAppointments();
                } else if (cancelled){
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        investment = getIntent().getParcelableExtra("investment");
        orderNo = getIntent().getStringExtra("orderNo");
        buyProduct = getIntent().getBooleanExtra("buy_product", false);
        // The Done button only appears after a purchase, and it leads to the appointments list
        // without finishing this screen itself.
        if (buyProduct){
            rightButtonLayout.setVisibility(View.VISIBLE);
            rightButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToMyAppointments();
                }
            });
        } else {
            rightButtonLayout.setVisibility(View.GONE);
        }

        if (investment == null) {
            // With no Investment extra, the order number is the only way to load the order. Null
            // or empty means nothing can be fetched.
            if (orderNo == null || orderNo.isEmpty()) {
                ToastUtil.showToast(mContext, "获取订单详情失败", Toast.LENGTH_SHORT);
                finish();
            } else {
                showProgressDialog();
                // After a purchase, the first fetch is posted on the main thread to run 2000 ms
                // later instead of at once. The progress dialog opened above stays up until the
                // fetch callback closes it.
                if (buyProduct) {
                    new Handler().postDelayed(reloadRunnable, 2000);
                } else {
                    reloadInvestment();
                }
            }
        } else {
            // Taking orderNo from the investment means later reloads by order number target the
            // same order.
            orderNo = investment.getOrderId();
            refreshView();
        }
    }

    /**
     * Runs reloadInvestment when the delay posted from initView ends. It reads orderNo at that
     * moment.
     */
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            reloadInvestment();
        }
    };

    /**
     * Redraws the screen from the investment field and reattaches click listeners. It first hides
     * the send-envelope bar, and the bottom margin is reset to 30dp below, so only the current
     * status can show them again. A missing product closes the activity through the else branch at
     * the end.
     */
    private void refreshView() {

        mSendEnvelopeLayout.setVisibility(View.GONE);

        FinancesProduct product = investment.getProduct();
        if(product != null) {
            product.getBank();
            if (product.getBankId() != null && product.getBankId() == 7) {
                isSpecialBank = true;
            } else {
                isSpecialBank = false;
            }

            if (investment != null) {

                // The content's bottom margin grows with the bars shown beneath it: 30dp by
                // default, 50dp when the send-envelope bar is shown, and 70dp once startCountdown
                // runs a timer.
                LinearLayout.LayoutParams llp_content = (LinearLayout.LayoutParams)mContentLayout.getLayoutParams();
                llp_content.setMargins(0, 0, 0, SystemUtils.dipToPx(mContext, 30));

                int status = investment.getStatus();
                // Statuses 0, 1 and 4 share the success styling, 2 is failure, 3 is pending
                // subscription, and 5 and 6 share the revoked styling. Any other value leaves the
                // banner texts and colours as they were.
                switch (status) {
                    case 0:
                    case 1:
                    case 4: // 待起息
                        mInvestStatusLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_fff8e7));
                        mInvestStatus.setText("交易成功");
                        mInvestStatus.setTextColor(mContext.getResources().getColor(R.color.color_ffb842));
                        // Status 4 gets only the waiting-for-interest message. For 0 and 1 the
                        // message depends on the product category. In category 2, expire mode 0
                        // means redeem at maturity and any other mode means roll into the next
                        // period. Category 3 allows manual redemption, and other categories keep
                        // the default redeem message.
                        if (status == 4){
                            mInvestStatusInfo.setText("已支付成功，等待产品起息");
                        }
                        else {
                            mInvestStatusInfo.setText("产品开始起息，到期自动赎回");

                            if(investment.getProduct().getCategory() == 2) {
                                if(investment.getDhbChangeExpireMode() == 0) {
                                    mInvestStatusInfo.setText("产品开始起息，到期自动赎回");
                                }
                                else {
                                    mInvestStatusInfo.setText("产品开始起息，到期自动滚入下一期");
                                }
                            }
                            else if(investment.getProduct().getCategory() == 3) {
                                mInvestStatusInfo.setText("产品开始起息，到期可手动赎回");
                            }
                        }
                        mInvestStatusIcon.setImageResource(R.drawable.icon_intment_status3);

                        // Only these successful statuses offer sending a red envelope, so the send
                        // bar and the 50dp margin are turned on here.
                        mSendEnvelopeLayout.setVisibility(View.VISIBLE);
                        mSendEnvelope.setVisibility(View.VISIBLE);
                        llp_content.setMargins(0, 0, 0, SystemUtils.dipToPx(mContext, 50));

                        break;
                    case 2:
                        mInvestStatusLayout.setBackgroundColor(mContext.getResources().getColor(R.color.common_pink));
                        mInvestStatus.setText("交易失败");
                        mInvestStatus.setTextColor(mContext.getResources().getColor(R.color.common_red));
                        mInvestStatusInfo.setText("交易失败");
                        mInvestStatusIcon.setImageResource(R.drawable.icon_intment_status5);
                        break;
                    case 3: // 待申购
                        mInvestStatusLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_ebf9ff));
                        mInvestStatus.setText("待申购");
                        mInvestStatus.setTextColor(mContext.getResources().getColor(R.color.color_1e91eb));
                        mInvestStatusInfo.setText("以银行申购成功返回的实际申购金额为准");
                        mInvestStatusIcon.setImageResource(R.drawable.icon_intment_status1);
                        break;
                    case 5:
                    case 6:
                        mInvestStatusLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_f3f3f3));
                        mInvestStatus.setTextColor(mContext.getResources().getColor(R.color.color_95969d));
                        mInvestStatusIcon.setImageResource(R.drawable.icon_intment_status4);
                        mInvestStatus.setText("交易撤销");

                        // The revoke message names what is returned. With both cash coupon and
                        // coupon count above zero it mentions both. With only one above zero it
                        // mentions that one. With neither it stays as the bare sentence.
                        StringBuffer revocationBuffer = new StringBuffer("您已经撤销该笔交易");
                        if (investment.getCashCoupon() > 0 || investment.getCouponCount() > 0) {
                            if (investment.getCashCoupon() > 0 && investment.getCouponCount() > 0) {
                                revocationBuffer.append(",红包和增收劵已返回给您");
                            } else if (investment.getCashCoupon() > 0){
                                revocationBuffer.append(",红包已返回给您");
                            } else if (investment.getCouponCount() > 0) {
                                revocationBuffer.append(",增收劵已返回给您");
                            }
                        }
                        mInvestStatusInfo.setText(revocationBuffer.toString());
                        break;
                }
                // Status type 3 shows the cancel-time row, rendered by the cancel time's own
                // toString with a year-month-day hour:minute pattern. Other types hide the row.
                if (investment.getStatusType() == 3) {
                    mCancelTimeLayout.setVisibility(View.VISIBLE);
                    mCancelTime.setText(investment.getCancelTime().toString("yyyy年MM月dd日 HH:mm"));
                } else {
                    mCancelTimeLayout.setVisibility(View.GONE);
                }
                // An order id that is null or empty shows a placeholder meaning none yet, rather
                // than a blank cell.
                if (investment.getOrderId() == null || investment.getOrderId().isEmpty()) {
                    mInvestOrderId.setText("暂无");
                } else {
                    mInvestOrderId.setText(investment.getOrderId());
                }
                // The cash coupon row appears only for a positive amount, shown as the value's
                // default string form followed by the yuan sign.
                if (investment.getCashCoupon() > 0) {
                    mInvestCashCouponLayout.setVisibility(View.VISIBLE);
                    mInvestCashCoupon.setText(investment.getCashCoupon() + "元");
                } else {
                    mInvestCashCouponLayout.setVisibility(View.GONE);
                }

                // The calculator judges purchasability against the app's start time. Purchase
                // counts as open only when that status is 1 and the sold-out status is not 1. For
                // example, purchase status 1 with sold-out 0 gives purchaseEnded false, while
                // purchase status 1 with sold-out 1, or purchase status 2, gives true.
                ProductCalculator calculator = new ProductCalculator(mContext, product);
                int purchaseStatus = calculator.getPurchaseStatus(mApplication.getStartTime());

                int soldOutStatus = product.getSoldOutStatus();
                if (purchaseStatus != 1 || soldOutStatus == 1) {
                    purchaseEnded = true;
                } else {
                    purchaseEnded = false;
                }

                // Continue and cancel are offered only for a pending order (status 3) whose
                // purchase is still open. The cancel action and its divider also require the
                // product to have a bank id.
                if (status == 3 && !purchaseEnded) {
                    mContinuePurchesLayout.setVisibility(View.VISIBLE);
                    mContinuePurchesTime.setVisibility(View.VISIBLE);
                    if (product.getBankId() != null) {
                        mCanalePurchesLine.setVisibility(View.VISIBLE);
                        mCanalePurches.setVisibility(View.VISIBLE);
                    } else {
                        mCanalePurchesLine.setVisibility(View.GONE);
                        mCanalePurches.setVisibility(View.GONE);
                    }
                } else {
                    mContinuePurchesLayout.setVisibility(View.GONE);
                    mContinuePurchesTime.setVisibility(View.GONE);
                }
                // For categories 0, 2, 4 and 5, a non-zero cancel flag shows the cancel text. If
                // the status did not already open the send bar, it is opened here with a 50dp
                // margin. Flag 1 is an active cancel. Flag 2 is greyed out with a note that orders
                // of the same period must be cancelled in sequence, and its click does nothing.
                if ((product.getCategory() == 0 || product.getCategory() == 2 || product.getCategory() == 4 || product.getCategory() == 5)) {
                    if (investment.getCancelFlag() != 0) {
                        if (mSendEnvelopeLayout.getVisibility() == View.GONE) {
                            mSendEnvelopeLayout.setVisibility(View.VISIBLE);
                            llp_content.setMargins(0, 0, 0, SystemUtils.dipToPx(mContext, 50));
                        }
                        mCancelDhb.setVisibility(View.VISIBLE);
                        if (investment.getCancelFlag() == 1) {
                            mCancelDhb.setText("撤销");
                            mCancelDhb.setTextColor(getResources().getColor(R.color.common_text_color7));
                        } else if (investment.getCancelFlag() == 2) {
                            mCancelDhb.setText("撤销（同期订单需按序撤销）");
                            mCancelDhb.setTextColor(getResources().getColor(R.color.uni_gray_light));
                        }
                    }
                }

                if (investment.getProduct().getCategory() == 2) {
                    mInvestProductName.setText(calculator.getFullDisplayName());
                } else {
                    mInvestProductName.setText(calculator.getFullDisplayName());
                }
                // Listeners are attached again on each refresh. setOnClickListener replaces the
                // previous listener, so repeated reloads do not stack handlers.
                mProduuctNameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductController.openProduct(mContext, investment.getProduct());
                    }
                });

                mContinuePurches.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The continue dialog is built from the current investment each time, so
                        // it reflects the latest reload.
                        InvestmentConfirmDialog.InvestmentConfirmBuilder dialog =
                                new InvestmentConfirmDialog.InvestmentConfirmBuilder(mContext);
                        dialog.setInvestment(investment);
                        dialog.build().show();
                    }
                });

                mCanalePurches.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelInvestment();
                    }
                });



                // The amount is grouped by thousands with two decimals: 12345.6 becomes 12,345.60
                // and 0.5 becomes 0.50.
                double moeny = investment.getPurchasedAmount();
                DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");
                mInvestMoeny.setText(decimalFormat.format(moeny));

                double couponBase = 0d;
                if (product != null) {
                    couponBase = product.getRedeemBase();
                }
                // A product without a positive redeem base never shows the coupon row. Otherwise
                // the row appears only when the coupon earning is above zero. The string is filled
                // with the coupon count and the earning in the same two-decimal format.
                if (couponBase <= 0) {
                    mInvestCouponLaypout.setVisibility(View.GONE);
                } else {
                    if (investment.getCouponEarning() > 0) {
                        mInvest_coupon.setText(mContext.getString(R.string.investment_coupon, (String.valueOf(investment.getCouponCount())), decimalFormat.format(investment.getCouponEarning())));
                        mInvestCouponLaypout.setVisibility(View.VISIBLE);
                    } else {
                        mInvestCouponLaypout.setVisibility(View.GONE);
                    }
                }

                // The trade channel is a fixed label. The trade date goes through formatDate,
                // which shows the raw text if it cannot be parsed.
                mInvestTradeCanal.setText("示例金融");
                mInvestTradeDate.setText(formatDate(investment.getPurchasedTime()));

                // The manager block needs a manager object with a non-zero user id. The bank line
                // is written only when bank details exist, joining the bank name and sub name with
                // two spaces.
                if(investment.getManager() != null && investment.getManager().getUserId() != 0) {
                    mChatManagerLayout.setVisibility(View.VISIBLE);
                    Manager manager = investment.getManager();
                    mManagerName.setText(manager.getUserNickname());
                    Glide.with(mContext).load(manager.getAvatarUrl()).placeholder(R.drawable.default_avatar_shadow).into(mProfileAvater);
                    BankSub bankSub = manager.getmBankSerialize();
                    if (bankSub != null) {
                        StringBuffer bankBuffer = new StringBuffer();
                        bankBuffer.append(bankSub.getBankName()).append("  ").append(bankSub.getBankSubName());
                        mManagerBank.setText(bankBuffer.toString());
                    }
                } else {
                    mChatManagerLayout.setVisibility(View.GONE);
                }
                mChatManager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The manager is read at click time. Its user id is passed as a string,
                        // and the avatar URL extra is sent empty.
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        intent.putExtra("user_id", investment.getManager().getUserId() + "");
                        intent.putExtra("avatar_url", "");
                        intent.putExtra("backtrack", true);
                        mContext.startActivity(intent);
                    }
                });
                mSendEnvelope.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareCashCoupon();
                    }
                });
                mCancelDhb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only cancel flag 1 acts. Category 0 asks for confirmation and then
                        // cancels through a web page (request 1002). Other categories open
                        // CancelAppointmentActivity (request 1001). Both paths reload the order in
                        // onActivityResult.
                        if (investment.getCancelFlag() == 1) {
                            if (product.getCategory() == 0) {
                                showCancelDialog();
                            } else {
                                startCancelAppointment();
                            }
                        }
                    }
                });
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (buyProduct) {
                goToMyAppointments();
            } else if (cancelled){
                setResult(RESULT_OK);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for confirmation, then sends the investment id to the cancel endpoint. A result with
     * status 0 marks the order cancelled and reloads it by order number, leaving the progress
     * dialog open for the reload to close. Any other result shows a failure toast and closes the
     * dialog. Network errors and API errors also close it, showing the network error or the
     * server's message.
     */
    public void cancelInvestment() {
        CancelInvestmentDialog.CancelInvestmentDialogBuilder cancelAppointmentDialogBuilder =
                new CancelInvestmentDialog.CancelInvestmentDialogBuilder(mContext);
        cancelAppointmentDialogBuilder.setListener(new CancelInvestmentDialog.CancelInvestmentDialogBuilder.OnCancelAppointmentListener() {
            @Override
            public void onCancelAppointment() {
                if (investment != null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("investmentId", String.valueOf(investment.getInvestmentId()));

                    showProgressDialog();

                    mHttpService.cancelInvestment(params, "cancle_investment", new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(String requestTag, JSONObject result) {
                            if (result != null && result.optInt("status") == 0) {
                                cancelled = true;
                                ToastUtil.showToast(mContext, "取消申购成功", Toast.LENGTH_SHORT);
                                // Setting orderNo from the investment lets reloadInvestment work
                                // even when the screen was opened with only an Investment extra.
                                orderNo = investment.getOrderId();
                                reloadInvestment();
                            } else {
                                ToastUtil.showToast(mContext, "取消申购失败", Toast.LENGTH_SHORT);
                                closeProgressDialog();
                            }
                        }

                        @Override
                        public void onError(String requestTag, VolleyError error) {
                            closeProgressDialog();
                            mController.showNetworkError(mContext, error);
                        }

                        @Override
                        public String[] getErrorArgs(String requestTag, ApiErrorInfo apiErrorInfo) {
                            closeProgressDialog();
                            ToastUtil.showToast(mContext, apiErrorInfo.getMessage(), Toast.LENGTH_SHORT);
                            return new String[0];
                        }
                    });
                } else {
                    ToastUtil.showToast(mContext, "取消订单失败", Toast.LENGTH_SHORT);
                }
            }
        });
        cancelAppointmentDialogBuilder.build().show();
    }

    @Override
    public void onResume() {
        startCountdown();
        showEnvelopeDialog();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHttpService.cancelAll("statistics");
        mHttpService.cancelAll("cancel_dhb_investment");
        mHttpService.cancelAll("cancel_financel_investment");
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                showProgressDialog();
                cancelled = true;
                reloadInvestmentById(investment.getInvestmentId());
            } else if (requestCode == 1002) {
                showProgressDialog();
                reloadInvestmentById(investment.getInvestmentId());
            }
        }
    }

    /**
     * The No button only dismisses. The Yes button dismisses and then starts the web-page cancel.
     */
    private void showCancelDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
        builder.setCancelButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setConfirmButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelFinanceInvestment();
            }
        });
        builder.setCancelTextColor(R.color.common_text_color8);
        builder.setConfirmTextColor(R.color.color_0066cc);
        builder.setMessage("是否撤销订单?");
        builder.setTitle("系统提示");
        builder.create().show();
    }

    /**
     * Asks the server for a cancel page for this investment, passing a redirect URL for the page
     * to return to. On success with data, the returned cancelUrl is opened. Otherwise the server
     * message is toasted if there is one. Every callback path closes the progress dialog.
     */
    private void cancelFinanceInvestment() {
        showProgressDialog();

        Map<String, String> params = new HashMap<String, String>();
        params.put("investmentId", String.valueOf(investment.getInvestmentId()));
        params.put("redirectURL", "mslcaction://ActivityResultOk");

        mHttpService.pufaFinanceCancel(params, "cancel_financel_investment", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String requestTag, JSONObject result) {
                if (JsonResponses.isSuccess(result) && JsonResponses.hasData(result)) {
                    JSONObject jObj = JsonResponses.getData(result);
                    String cancelUrl = jObj.optString("cancelUrl");

                    openCancelWebView(cancelUrl);
                } else {
                    String errorMessage = JsonResponses.getMessage(result);
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        ToastUtil.showToast(mContext, errorMessage, Toast.LENGTH_SHORT);
                    }
                }
                closeProgressDialog();
            }

            @Override
            public void onError(String requestTag, VolleyError error) {
                closeProgressDialog();
                mController.showNetworkError(mContext, error);
            }

            @Override
            public String[] getErrorArgs(String requestTag, ApiErrorInfo apiErrorInfo) {
                closeProgressDialog();
                return new String[0];
            }
        });
    }

    private void openCancelWebView(String cancelUrl) {
        // optString yields an empty string for a missing key, so a response without cancelUrl also
        // ends in this failure toast.
        if (cancelUrl == null || cancelUrl.isEmpty()) {
            ToastUtil.showToast(mContext, "撤销失败", Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(mContext, PufaWebViewActivity.class);
            intent.putExtra("url", cancelUrl);
            intent.putExtra("needAppendix", false);
            // The page is opened for a result with code 1002 and no appendix. onActivityResult
            // reloads the order when it comes back with RESULT_OK.
            startActivityForResult(intent, 1002);
        }
    }

    private void startCancelAppointment() {
        // Hands the whole investment to the cancel screen. A RESULT_OK reply under 1001 marks the
        // order cancelled and reloads it.
        Intent intent = new Intent(mContext, CancelAppointmentActivity.class);
        intent.putExtra("investment", investment);
        startActivityForResult(intent, 1001);
    }

    private void showEnvelopeDialog() {
        // The dialog is created only once per activity and only after a purchase. Tapping it
        // starts the same share flow as the send button.
        if (buyProduct && envelopeDialog == null) {
            envelopeDialog = new EnvelopeDialog(mContext,
                    new EnvelopeDialog.EnvelopeClickListener() {
                        @Override
                        public void onClick() {
                            shareCashCoupon();
                        }
                    });
            envelopeDialog.show();
        }
    }

    private void showShareDialog() {
        // A new popup is built unless one is already showing, so repeated taps do not stack
        // popups. It sits at the bottom of rootView over a translucent black background. A choice
        // first reports statistics and then shares.
        if (sharePopup == null || !sharePopup.isShowing()) {
            sharePopup = new SharePopupWindow(mContext);
            sharePopup.setMode(1);
            sharePopup.setListener(new SharePopupWindow.OnShareListener() {
                @Override
                public void onShareSelected(int id) {
                    reportShareStatistics(id);
                    shareToPlatform(id);
                }
            });
            ColorDrawable dw = new ColorDrawable(0x4C000000);
            sharePopup.setBackgroundDrawable(dw);
            sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Fetches share data once per activity, sending the investment id under the orderId key, and
     * caches it in the share fields. Later calls with a non-empty shareUrl go straight to the
     * popup. If the server returns an empty url, the next call fetches again. Without an
     * investment nothing happens.
     */
    private void shareCashCoupon() {
        if (investment != null) {
            if (shareUrl == null || shareUrl.isEmpty()) {
                showProgressDialog();

                Map<String, String> params = new HashMap<String, String>();
                params.put("orderId", String.valueOf(investment.getInvestmentId()));

                mHttpService.getShareCashCoupon(params, "get_cash_coupon_share", new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String requestTag, JSONObject result) {
                        if (JsonResponses.isSuccess(result) && JsonResponses.hasData(result)) {
                            JSONObject dataObj = JsonResponses.getData(result);
                            if (dataObj != null) {
                                shareUrl = dataObj.optString("url");
                                shareIcon = dataObj.optString("icon");
                                shareTitle = dataObj.optString("title");
                                shareDescription = dataObj.optString("description");
                                shareCircleTitle = dataObj.optString("circleTitle");

                                showShareDialog();
                            } else {
                                ToastUtil.showToast(mContext, "数据错误", Toast.LENGTH_SHORT);
                            }
                        } else {
                            ToastUtil.showToast(mContext, "数据错误", Toast.LENGTH_SHORT);
                        }
                        closeProgressDialog();
                    }

                    @Override
                    public void onError(String requestTag, VolleyError error) {
                        closeProgressDialog();
                        ToastUtil.showToast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public String[] getErrorArgs(String requestTag, ApiErrorInfo apiErrorInfo) {
                        closeProgressDialog();
                        return new String[0];
                    }
                });
            } else {
                showShareDialog();
            }
        }
    }

    /**
     * Popup id 0 calls the WeChat share with first argument 1 and the circle title in both text
     * slots. Id 1 uses first argument 0 and the description. Other ids share nothing.
     * reportShareStatistics labels id 0 as wx_circle and every other id as wx_friend.
     */
    private void shareToPlatform(int platform) {
        switch (platform) {
            case 0:
                shareHelper.shareWebpageToWeChat(1,
                        shareUrl, shareIcon, shareTitle, shareCircleTitle, shareCircleTitle);
                break;
            case 1:
                shareHelper.shareWebpageToWeChat(0,
                        shareUrl, shareIcon, shareTitle, shareDescription, shareCircleTitle);
                break;
        }
    }

    /**
     * The statistics report ignores the outcome, since all three callbacks do nothing. It sends
     * the current account's user id, the chosen destination and the order id as content.
     */
    private void reportShareStatistics(int platform) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userType", "1");
        params.put("userId", mApplication.getAccountUser().getUserId());
        params.put("action", "share_cash_coupon");
        if (platform == 0) {
            params.put("destination", "wx_circle");
        } else {
            params.put("destination", "wx_friend");
        }
        params.put("content", investment.getOrderId());

        mHttpService.postStatistics(params, "statistics", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String requestTag, JSONObject result) {

            }

            @Override
            public void onError(String requestTag, VolleyError error) {

            }

            @Override
            public String[] getErrorArgs(String requestTag, ApiErrorInfo apiErrorInfo) {
                return new String[0];
            }
        });
    }

    /**
     * Opens the appointment list with buy_product set. Every caller finishes this activity right
     * after, except the Done button.
     */
    private void goToMyAppointments() {
        Intent intent = new Intent(mContext, MyAppointmentActivity.class);
        intent.putExtra("buy_product", true);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        // Stops the timer so it does not tick while the screen is hidden. onResume rebuilds it
        // from the pay time, so the remaining time stays correct.
        super.onPause();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Fetches the order by orderNo. Success replaces the investment, redraws the screen and
     * restarts the countdown. Failure shows a toast and closes the screen, because there may be
     * nothing to display.
     */
    public void reloadInvestment() {
        ProductController productController = new ProductController(mContext);
        productController.getInvestmentByOrderNo(orderNo, new ProductController.InvestmentCallback() {
            @Override
            public void onSuccess(Investment investment) {
                closeProgressDialog();

                AppIntmentDatilActivity.this.investment = investment;
                refreshView();
                startCountdown();
            }

            @Override
            public void onFailure() {
                closeProgressDialog();

                ToastUtil.showToast(mContext, "获取订单详情失败", Toast.LENGTH_SHORT);
                finish();
            }
        });
    }

    /**
     * Works like reloadInvestment but is keyed by investment id. On failure it keeps the screen
     * and the data already shown instead of finishing.
     */
    public void reloadInvestmentById(int investmentId) {
        ProductController productController = new ProductController(mContext);
        productController.getInvestmentById(investmentId, new ProductController.InvestmentCallback() {
            @Override
            public void onSuccess(Investment investment) {
                closeProgressDialog();

                AppIntmentDatilActivity.this.investment = investment;
                refreshView();
                startCountdown();
            }

            @Override
            public void onFailure() {
                closeProgressDialog();

                ToastUtil.showToast(mContext, "获取订单详情失败", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Runs only for a pending order (status 3) whose purchase is open. Elapsed seconds since the
     * pay time are compared with the allowed countdown. With a countdown of 900 and 300 seconds
     * elapsed, a 600000 ms timer ticking every 1000 ms starts and the margin becomes 70dp. With
     * 950 elapsed, or an unparseable pay time (-1), the continue section is hidden.
     */
    private void startCountdown() {
        if (investment != null) {
            if (investment.getStatus() == 3 && !purchaseEnded) {
                long seconds = secondsSince(investment.getPayTime());
                if (seconds == -1) {
                    mContinuePurchesLayout.setVisibility(View.GONE);
                } else {
                    if (seconds > investment.getCountdownTime()) {
                        mContinuePurchesLayout.setVisibility(View.GONE);
                    } else {
                        if (mContentLayout != null) {
                            LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams)mContentLayout.getLayoutParams();
                            contentLp.setMargins(0, 0, 0, SystemUtils.dipToPx(mContext, 70));
                        }
                        countDownTimer = null;
                        countDownTimer = new PurchaseCountdownTimer((investment.getCountdownTime() - seconds) * 1000, 1000);
                        countDownTimer.start();
                    }
                }
            }
        }
    }

    /**
     * Each tick writes the remaining time as minutes and seconds into the countdown text. When
     * time runs out the continue button is hidden.
     */
    class PurchaseCountdownTimer extends CountDownTimer {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

        public PurchaseCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The null check covers the views having been cleared before the timer ends. The
            // margin goes back to the 30dp default once the countdown area no longer needs room.
            if (mContinuePurches != null) {
                mContinuePurches.setVisibility(View.GONE);
                LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams)mContentLayout.getLayoutParams();
                contentLp.setMargins(0, 0, 0, SystemUtils.dipToPx(mContext, 30));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the button again if an earlier finish hid it, for example when a reload starts
            // a new countdown.
            if (mContinuePurches != null && mContinuePurches.getVisibility() == View.GONE) {
                mContinuePurches.setVisibility(View.VISIBLE);
            }

            try {
                // The remaining milliseconds are wrapped in a Date and printed with the
                // minutes-and-seconds pattern. Any formatting error is printed and that tick's
                // text is left unchanged.
                Date date = new Date(millisUntilFinished);
                if (mContinuePurchesTime != null) {
                    mContinuePurchesTime.setText(getString(R.string.investment_continue_purches, formatter.format(date)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts server text in yyyy-MM-dd HH:mm:ss form to a display pattern with year, month and
     * day markers and without seconds. Null input also lands in the catch and comes back as null.
     */
    private String formatDate(String dateStr) {
        SimpleDateFormat before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat after = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String result = dateStr; // 如果格式转换失败就不转换了
        try {
            result = after.format(before.parse(dateStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns whole seconds from the given yyyy-MM-dd HH:mm:ss time, read in the default time
     * zone, up to now. Integer division truncates, so 90.7 seconds gives 90. A parse failure
     * returns -1, which startCountdown treats as no countdown.
     */
    private long secondsSince(String timeString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long result = -1;
        try {
            Date date = formatter.parse(timeString);
            long currentTime = System.currentTimeMillis();
            long startTime = date.getTime();
            result = (currentTime - startTime) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
