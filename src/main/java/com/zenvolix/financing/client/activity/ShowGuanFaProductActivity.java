/*
 * Shows one financing product passed in as a serialized intent extra, and drives the steps from
 * viewing it to buying or sharing it. onCreate binds the views and fills them from the product
 * through initViews and applyCategoryLayout. It then reverse-geocodes the user's stored location
 * and shows either the manager passed in or one fetched from the server. Category 4 products also
 * fetch an earnings history that feeds a line chart, whose period and rate-or-income mode live in
 * chartDateIndex, chartDays and rateType. Buying runs login, account lookup, an optional risk
 * check and then the purchase screen, with request codes routing results back through
 * onActivityResult, while share sheet rows arrive in onClick(int) and end in sendShare.
 */
package com.zenvolix.financing.client.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.charts.CurrentLineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.soldalix.android.androidcommon.widget.ActionSheetDialog;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.Protocols;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.bean.Taxi.TaxiAddress;
import com.zenvolix.financing.client.bean.current.CurrentEarnings;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.business.product.ShowDhbProductActivity;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.chat.SelectFriendActivity;
import com.zenvolix.financing.client.controller.BankNavigator;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.MapGeocoder;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.BitmapUtils;
import com.zenvolix.financing.client.utils.ProductAmountUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.client.widget.MyMarkerView;
import com.zenvolix.financing.client.widget.ShareProductDialog2;
import com.zenvolix.financing.client.widget.SuffixValueFormatter;
import com.zenvolix.financing.client.widget.image.LruBitmapCache;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.myzxing.AvatarImageMaker;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for views, chart selection listener and action-sheet row
 * listener. The two onClick overloads are told apart by parameter type: View for taps, int for
 * share sheet rows. The fields product, manager, bankSub and accountInfo are shared state, set by
 * onCreate or by network callbacks and read by later clicks.
 */
public class ShowGuanFaProductActivity extends BaseFragmentActivity implements View.OnClickListener, OnChartValueSelectedListener, ActionSheetDialog.OnSheetItemClickListener {

    /**
     * ButterKnife.bind in onCreate fills the fields below, so they stay null until setContentView
     * and the bind call have run. Several pairs, such as the collapsed and expanded manager
     * panels, show the same data twice and are updated together.
     */
    @Bind(R.id.commonbar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.product_bank_name)
    TextView mProductBankName;

    @Bind(R.id.buy_button)
    RelativeLayout mBuyButton;
    @Bind(R.id.buy_button_text)
    TextView mBuyButtonText;
    @Bind(R.id.producet_risk_level)
    TextView producet_risk_level;
    @Bind(R.id.producet_risk_type)
    TextView producet_risk_type;

    @Bind(R.id.chart_text)
    TextView mChartText;
    @Bind(R.id.one_month)
    TextView mOneMonth;
    @Bind(R.id.three_month)
    TextView mThreeMonth;
    @Bind(R.id.six_month)
    TextView mSixMonth;
    @Bind(R.id.one_year)
    TextView mOneYear;
    @Bind(R.id.income_lins)
    View mIncomeLins;
    @Bind(R.id.income_text)
    TextView mIncomeText;
    @Bind(R.id.income_number)
    TextView mIncomeNuber;
    @Bind(R.id.rate_lins)
    View mRateLins;
    @Bind(R.id.rate_text)
    TextView mRateText;
    @Bind(R.id.rate_number)
    TextView mRateNuber;

    @Bind(R.id.show_product_name)
    TextView show_product_name;

    @Bind(R.id.gfy_speed_layout)
    LinearLayout gfy_speed_layout;

    @Bind(R.id.income_layout)
    RelativeLayout income_layout;
    @Bind(R.id.rate_layout)
    RelativeLayout rate_layout;

    @Bind(R.id.lin_chat_layout)
    LinearLayout lin_chat_layout;

    @Bind(R.id.risk_type_lins)
    View risk_type_lins;

    @Bind(R.id.risk_type_layout)
    RelativeLayout risk_type_layout;

    @Bind(R.id.product_gfy_purchase_start)
    TextView product_gfy_purchase_start;
    @Bind(R.id.product_gfy_purchase_end)
    TextView product_gfy_purchase_end;
    @Bind(R.id.product_gfy_rate_start)
    TextView product_gfy_rate_start;
    @Bind(R.id.product_gfy_rate_end)
    TextView product_gfy_rate_end;
    @Bind(R.id.product_duration)
    TextView product_duration;
    @Bind(R.id.product_start_money)
    TextView product_start_money;
    @Bind(R.id.producet_start_money)
    TextView producet_start_money;
    @Bind(R.id.producet_open_rule)
    TextView producet_open_rule;
    @Bind(R.id.producet_start_rate_rule)
    TextView producet_start_rate_rule;
    @Bind(R.id.producet_cancel_rule)
    TextView producet_cancel_rule;
    @Bind(R.id.producet_ransom_rule)
    TextView producet_ransom_rule;
    @Bind(R.id.cnacel_rule_layout)
    RelativeLayout cnacel_rule_layout;

    @Bind(R.id.chart)
    CurrentLineChart mChart;

    @Bind(R.id.interest_rate)
    TextView mProductInterestRate;
    @Bind(R.id.product_rate_start)
    TextView mProductPurchaseEnd;
    @Bind(R.id.product_purchase_start)
    TextView mProductPurchaseStart;
    @Bind(R.id.product_rate_end)
    TextView mProductRateEnd;
    @Bind(R.id.expected_rate)
    TextView mProductRate;
    @Bind(R.id.expected_rate_text)
    TextView mProductRateText;
    @Bind(R.id.product_redeem_base_tv)
    TextView mProductRedeemBaseTv;
    @Bind(R.id.product_name)
    TextView mProductName;

    @Bind(R.id.subbank_name)
    TextView mSubbankName;
    @Bind(R.id.green_channel)
    TextView mGrrenChannel;

    @Bind(R.id.chat_manager_layout)
    LinearLayout mChatManagerLayout;
    @Bind(R.id.manager_avatar)
    RoundImageView mManagerAvatar;
    @Bind(R.id.manager_online_info)
    TextView mManagerOnlineInfo;
    @Bind(R.id.manager_cellname)
    TextView mManagerCellName;
    @Bind(R.id.manager_distance)
    TextView mManagerDistance;
    @Bind(R.id.chat_manager)
    ImageView mChatManager;

    @Bind(R.id.collapse_manager_layout)
    RelativeLayout mCollapseManagerLayout;
    @Bind(R.id.open_manager_avatar)
    RoundImageView mOpenManagerAcatar;
    @Bind(R.id.opne_manager_distance)
    TextView mOpneManagerDistance;

    @Bind(R.id.open_chat_manager_layout)
    LinearLayout mOpenChatManagerLayout;
    @Bind(R.id.close_layout)
    ImageView mCloseLayout;

    @Bind(R.id.more_subbank)
    ImageView mMoreSubbank;

    @Bind(R.id.protocols_layout)
    LinearLayout mProtocolsLayout;
    @Bind(R.id.xiyi_laypout)
    LinearLayout mXiyiLayout;

    @Bind(R.id.taxi_bank)
    ImageView mTaxiBank;

    @Bind(R.id.yyy_speed_layout)
    LinearLayout yyy_speed_layout;

    @Bind(R.id.subbank_info_layout)
    LinearLayout mSubBankInfoLayout;

    @Bind(R.id.cancel_lins)
    View cancel_lins;

    /**
     * Product shown by this screen, read from the "product" extra. onCreate finishes the activity
     * when the extra is absent, so every other method may assume this is non-null.
     */
    private FinancesProduct product;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The share flow
     * separately uses the literal 1004 for picking a friend, so new codes must not reuse any of
     * these four values.
     */
    private final int requestLogin = 1001;
    private final int requestOpenAccount = 1002;
    private final int requestRiskTest = 1003;

    /**
     * Maximum number of chart points. selectChartDate sets it to 30, 90, 180 or 3600, and
     * fillChartData stops collecting once this many non-negative points are gathered.
     */
    private int chartDays = 30;
    /**
     * User's risk level from loadRiskResult; it stays -1 until a response arrives, and also when
     * the response has no level.
     */
    private int riskLevel = -1;
    /**
     * Chart mode as an enum ordinal: rate_type plots annualized profit and income_type plots fund
     * income. Chart code compares it with ShowDhbProductActivity.RateType, while onClick compares
     * it with this class's RateType, so both enums must keep their constants in the same order.
     */
    private int rateType = ShowDhbProductActivity.RateType.rate_type.ordinal();
    /**
     * Ordinal of the selected ChartDate tab. The value -1 means no tab is selected, so the first
     * selectChartDate call has no previous tab to reset and always proceeds.
     */
    private int chartDateIndex = -1;
    /**
     * Earnings history for the chart. loadProfitHistory appends to it, and fillChartData reads it
     * from the end backwards.
     */
    List<CurrentEarnings> profitHistory = new ArrayList<>();
    /**
     * Number patterns: rateFormat gives two decimals, integerFormat none and profitFormat four.
     * For example, 3.8 becomes "3.80" with rateFormat and "3.8000" with profitFormat.
     */
    private DecimalFormat rateFormat = new DecimalFormat("0.00");
    private DecimalFormat integerFormat = new DecimalFormat("0");
    private DecimalFormat profitFormat = new DecimalFormat("0.0000");

    /**
     * Last dialog built by showRiskDialog. It is kept so that a second call does nothing while
     * this one is still showing.
     */
    ConfirmDialog dialog;
    /**
     * Geocoder created in onCreate. It reverse-geocodes the user's location and converts bank GPS
     * coordinates in updateManagerView.
     */
    private MapGeocoder locationHelper;

    /**
     * Share SDK handles created in onCreate and used only by sendShare.
     */
    private IWXAPI wxApi;
    private com.tencent.tauth.Tencent qqApi;
    /**
     * Helper built from the product in onCreate. initViews reads the purchase status and risk
     * texts from it, so it must exist before initViews runs.
     */
    private ProductCalculator productHelper;
    /**
     * The manager comes from the intent or from loadManager. bankSub is set only from
     * loadManager's subBank data, and accountInfo stays null until loadAccount receives status 0.
     */
    private Manager manager;
    private BankSub bankSub;
    private AccountInfo accountInfo;

    /**
     * Chart period tabs. Their ordinals 0 to 3 are the case values in selectChartDate and must
     * keep this order.
     */
    public enum ChartDate {
        one_month,
        three_month,
        six_month,
        one_year
    }

    /**
     * Rate or income chart mode, stored in rateType as an ordinal.
     */
    public enum RateType {
        rate_type,
        income_type
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    /**
     * Logs the tapped entry's value, x index and data set index; no state changes here.
     */
    @Override
    public void onValueSelected(Entry entry, int i, com.github.mikephil.charting.highlight.Highlight highlight) {
        Log.i("VAL SELECTED", "Value: " + entry.getVal() + ", xIndex: " + entry.getXIndex() + ", DataSet index: " + i);
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_guanfa_product);
        ButterKnife.bind(this);

        // Without a product there is nothing to show. The return stops before productHelper or any
        // view is touched.
        Intent data = getIntent();
        product = (FinancesProduct) data.getSerializableExtra("product");
        if (product == null) {
            finish();
            return;
        }
        // Built before initViews, which reads the purchase status and risk texts from it.
        productHelper = new ProductCalculator(mContext, product);

        // initViews fills the fixed product text and wires clicks. applyCategoryLayout then picks
        // which sections show and, for category 4, starts the history request.
        initViews();
        applyCategoryLayout();
        // The same app id string is used both to create and to register the WeChat API.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        qqApi = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // A manager passed by the caller skips the network lookup below.
        manager = (Manager) getIntent().getSerializableExtra("manager");
        // Only the reverse-geocode callback is used. A 1000 result code with a non-null result
        // stores the city code on the account user and reveals the taxi button, whose visibility
        // openSubBankList later reads as the taxi flag.
        locationHelper = new MapGeocoder(mContext, new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if (rCode == 1000 && regeocodeResult != null) {
                    String cityCode = regeocodeResult.getRegeocodeAddress().getCityCode();
                    mApplication.getAccountUser().setCityCode(cityCode);
                    mTaxiBank.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        // Location X is passed as latitude and Y as longitude. Both are stored as strings, so each
        // must parse as a number or Double.parseDouble throws.
        locationHelper.reverseGeocode(new LatLonPoint(
                Double.parseDouble(mApplication.getAccountUser().getLocationX()),
                Double.parseDouble(mApplication.getAccountUser().getLocationY())));
        // A manager from the intent is drawn at once. Otherwise loadManager fetches one, which
        // only happens when the user is logged in.
        if (manager != null) {
            updateManagerView();
        } else {
            loadManager();
        }

        // Taxi and sub-bank taps go to onClick(View), the same as the listeners set in initViews.
        mTaxiBank.setOnClickListener(this);
        mSubBankInfoLayout.setOnClickListener(this);
    }


    /**
     * Asks the server for a recommended manager near the user for this product's bank, then
     * redraws the manager panel. It does nothing when the user is logged out; onActivityResult
     * calls it again after a successful login. Errors are ignored, leaving the panel as it was.
     */
    public void loadManager() {

        if (mApplication.isLoggedIn()) {
            Map<String, String> parameters = new HashMap<>();
            // Coordinates are sent as "X,Y" from the stored location, and coordinateType is the
            // literal 2.
            parameters.put("cityId", mApplication.getCityId().toString());
            parameters.put("coordinate", mApplication.getAccountUser().getLocationX() + "," + mApplication.getAccountUser().getLocationY());
            parameters.put("bankId", String.valueOf(product.getBankId()));
            parameters.put("coordinateType", String.valueOf(2));

            mHttpService.getRecommendManagerV2(parameters, "get_manager",
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(String tag, JSONObject response) {

                            if (JsonResponses.isSuccess(response)) {
                                if (JsonResponses.isSuccess(response)) {
                                    JSONObject managerJsonObj = JsonResponses.getData(response);
                                    // A new Manager replaces any earlier one, even when userInfo
                                    // is missing. updateManagerView then picks its branch by that
                                    // object's user id, so a reply without userInfo can fall
                                    // through to the bankSub branch or hide the panel.
                                    manager = new Manager();
                                    if (managerJsonObj.has("userInfo")) {
                                        manager.InitValueByJson(managerJsonObj.optJSONObject("userInfo"));
                                        mController.saveUser(manager);
                                        mController.saveManager(manager);
                                    }
                                    // subBank data sets bankSub. onClick and openTaxi prefer it
                                    // over the manager's own sub-bank.
                                    if (managerJsonObj.has("subBank")) {
                                        bankSub = new BankSub();
                                        bankSub.InitByJson(managerJsonObj.optJSONObject("subBank"));
                                    }
                                    updateManagerView();
                                }
                            }

                        }

                        @Override
                        public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                            return new String[0];
                        }

                        @Override
                        public void onError(String tag, VolleyError error) {

                        }
                    });
        }
    }

    /**
     * Draws the manager panel in one of three states. A manager with a non-zero user id gets an
     * avatar, name, branch, distance and a live chat button. Otherwise, a bankSub with a bank id
     * gets the default bank icon and a no-manager message; with neither, the panel is hidden. The
     * panel toggle and more-branches listeners are set in every case, and each call replaces the
     * earlier ones.
     */
    private void updateManagerView() {

        if (null != manager && manager.getUserId() != 0) {
            mChatManagerLayout.setVisibility(View.VISIBLE);
            mCollapseManagerLayout.setVisibility(View.VISIBLE);

            // A null or empty avatar URL skips Glide and draws a text avatar from the display name
            // straight away.
            if (manager.getAvatarUrl() != null && !manager.getAvatarUrl().isEmpty()) {
                Glide.with(mContext).load(manager.getAvatarUrl())
                        .placeholder(R.drawable.default_avatar_shadow)
                        .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable response, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> bitmapAnimation) {
                                // The collapsed and expanded avatars get the same image. A null
                                // drawable falls back to an 88dp text avatar, as in the branch
                                // without a URL.
                                if (response != null) {
                                    mManagerAvatar.setImageDrawable(response);
                                    mOpenManagerAcatar.setImageDrawable(response);
                                } else {
                                    AvatarImageMaker maker = new AvatarImageMaker(mContext);
                                    Bitmap avatar = maker.createTextAvatar(manager.getDisplayName(), SystemUtils.dipToPx(mContext, 88), SystemUtils.dipToPx(mContext, 88));
                                    mManagerAvatar.setImageBitmap(avatar);
                                    mOpenManagerAcatar.setImageBitmap(avatar);
                                }
                            }
                        });
            } else {
                AvatarImageMaker maker = new AvatarImageMaker(mContext);
                Bitmap avatar = maker.createTextAvatar(manager.getDisplayName(), SystemUtils.dipToPx(mContext, 88), SystemUtils.dipToPx(mContext, 88));
                mManagerAvatar.setImageBitmap(avatar);
                mOpenManagerAcatar.setImageBitmap(avatar);

            }
            mManagerOnlineInfo.setText("广发" + manager.getManagerCalledName() + "在线");
            mManagerCellName.setText("广发" + manager.getManagerCalledName() + "在线");

            if (manager.getmBankSerialize() != null) {
                BankSub subBank = manager.getmBankSerialize();
                mSubbankName.setText(subBank.getBankSubName());

                if (subBank.getVipService() == 1) {
                    mGrrenChannel.setVisibility(View.VISIBLE);
                } else {
                    mGrrenChannel.setVisibility(View.GONE);
                }

                // Converts the branch's GPS latitude and longitude to map coordinates before
                // measuring, while the user's location is used as stored. The result is a
                // straight-line distance in metres, and both branch coordinate strings must parse
                // as numbers.
                double dis = AMapUtils.calculateLineDistance(locationHelper.convertCoordinate(
                        new LatLng(Double.parseDouble(subBank.getBankLocationGpsLatitude()),
                                Double.parseDouble(subBank.getBankLocationGpsLongitude())),
                        CoordinateConverter.CoordType.GPS),
                        new LatLng(Double.parseDouble(mApplication.getAccountUser().getLocationX()), Double.parseDouble(mApplication.getAccountUser().getLocationY())));

                String distanceStr = "";
                // Worked cases: 2345 m is divided to 2.345 and formatted with "0.00 " before the
                // km suffix; 650 m is formatted as whole metres; 150000 m shows ">100km".
                if (dis > 1000 && dis < 1000 * 100) {
                    distanceStr = StringUtils.toDoubleFormat1(dis / 1000, "0.00 ") + "km";
                } else if (dis < 1000) {
                    distanceStr = StringUtils.toDoubleFormat1(dis, "0") + "m";
                } else {
                    distanceStr = ">100km";
                }
                mManagerDistance.setText(distanceStr);
                mOpneManagerDistance.setText(distanceStr);
            }
            // The pressed icon goes with an active chat listener. The bankSub branch below sets
            // the normal icon and adds no chat listener.
            mChatManager.setImageResource(R.drawable.icon_zixun_pressed);

            mChatManager.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mController.saveProduct(product);
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("user_id", manager.getUserId() + "");
                    intent.putExtra("productId", product.getProductId().intValue());
                    intent.putExtra("type", 1);
                    intent.putExtra("avatar_url", "");

                    startActivity(intent);
                }
            });
        } else if (bankSub != null && bankSub.getBankId() != null) {
            mChatManagerLayout.setVisibility(View.VISIBLE);
            mCollapseManagerLayout.setVisibility(View.VISIBLE);
            mManagerAvatar.setImageResource(R.drawable.icon_bank_default);
            mOpenManagerAcatar.setImageResource(R.drawable.icon_bank_default);
            mManagerOnlineInfo.setText("暂无银行经理在线");
            mManagerCellName.setText("暂无银行经理在线");
            mSubbankName.setText(bankSub.getBankSubName());
            if (bankSub.getVipService() == 1) {
                mGrrenChannel.setVisibility(View.VISIBLE);
            } else {
                mGrrenChannel.setVisibility(View.GONE);
            }
            mChatManager.setImageResource(R.drawable.icon_zixun_normal);

            // In this branch the server supplies the distance as a metre string, and it is turned
            // into km first. A parse failure leaves 0, which shows as "0m". Examples: "1500" gives
            // 1.5 and is formatted with "0.0" as km; "800" gives 0.8 and is shown as 800 m.
            double dis = 0;
            try {
                dis = Double.parseDouble(bankSub.getBanksubDistance()) / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String distanceStr = "";
            if (dis > 1 && dis < 100) {
                distanceStr = StringUtils.toDoubleFormat1(dis, "0.0") + "km";
            } else if (dis < 1) {
                distanceStr = StringUtils.toDoubleFormat1(dis * 1000, "0") + "m";
            } else {
                distanceStr = ">100km";
            }
            mManagerDistance.setText(distanceStr);
            mOpneManagerDistance.setText(distanceStr);

        } else {
            mChatManagerLayout.setVisibility(View.GONE);
        }


        // The collapsed and expanded layouts toggle each other, so only one is visible after each
        // tap.
        mCollapseManagerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mCollapseManagerLayout.setVisibility(View.GONE);
                mOpenChatManagerLayout.setVisibility(View.VISIBLE);

            }
        });

        mOpenChatManagerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCollapseManagerLayout.setVisibility(View.VISIBLE);
                mOpenChatManagerLayout.setVisibility(View.GONE);

            }
        });

        //更多广发银行子行
        mMoreSubbank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubBankList();
            }
        });

    }


    /**
     * Opens the full branch list for the product's bank and does nothing without a bank or bank
     * id. The taxi flag is added only while the taxi button is visible, which happens after a
     * successful reverse geocode in onCreate.
     */
    private void openSubBankList() {
        if (product == null || product.getBank() == null) {
            return;
        }
        Bank bank = product.getBank();
        if (bank.getBankId() != null) {
            Intent in = new Intent(mContext, AllSubBankListActivity.class);
            if (mTaxiBank.getVisibility() == View.VISIBLE) {
                in.putExtra("isTaxi", true);
            }
            in.putExtra("bank_id", bank.getBankId() + "");
            mContext.startActivity(in);
        }
    }


    //类型
    private void applyCategoryLayout() {
        // Category 4 loads the earnings history and shows the chart and its sections. Any other
        // category shows the other speed layout and hides the chart. Both paths show the cancel
        // rules and hide the risk type rows. loadProfitHistory shows or hides the chart layout
        // again once data arrives.
        if (product.getCategory() == 4) {
            loadProfitHistory();
            yyy_speed_layout.setVisibility(View.VISIBLE);
            lin_chat_layout.setVisibility(View.VISIBLE);
            cnacel_rule_layout.setVisibility(View.VISIBLE);
            gfy_speed_layout.setVisibility(View.GONE);
            risk_type_lins.setVisibility(View.GONE);
            risk_type_layout.setVisibility(View.GONE);

        } else {

            yyy_speed_layout.setVisibility(View.GONE);
            lin_chat_layout.setVisibility(View.GONE);
            cnacel_rule_layout.setVisibility(View.VISIBLE);
            gfy_speed_layout.setVisibility(View.VISIBLE);
            risk_type_lins.setVisibility(View.GONE);
            risk_type_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills every fixed text from the product and wires click listeners. It runs once from
     * onCreate; protocol rows are added, not replaced, so a second call would duplicate them.
     */
    private void initViews() {
        mTitleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TWOBUTTON);
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the second title bar button is used. It opens the share action sheet, whose row
        // taps come back to onClick(int).
        mTitleBar.getButtonLayout(0).setVisibility(View.GONE);
        mTitleBar.getButtonLayout(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog.createActionSheet(mContext, ShowGuanFaProductActivity.this, null);
            }
        });
        mTitleBar.setButtonBackground(1, R.drawable.share_product_sdk_btn);

        // Status checks run in order: status 2 first, then sold out, then status 3, and otherwise
        // on sale. Example: a product with status 3 and soldOut 1 shows the sold-out text, because
        // that test comes first.
        int status = productHelper.getPurchaseStatus(mApplication.getStartTime());
        int statusSoldOut = product.getSoldOutStatus();

        if (status == 2) {
            mBuyButton.setEnabled(false);
            updateBuyButtonStyle(false);
            mBuyButtonText.setText(getResources().getString(R.string.str_ready_to_sell));
            mTitleBar.setTitleText("预售产品");
        } else if (statusSoldOut == 1) {
            mBuyButtonText.setText("已售罄");
            mTitleBar.setTitleText("售罄产品");
            mBuyButton.setEnabled(false);
            updateBuyButtonStyle(false);
        } else if (status == 3) {
            mBuyButton.setEnabled(false);
            updateBuyButtonStyle(false);
            mTitleBar.setTitleText("停售产品");
            mBuyButtonText.setText("已停售");
        } else {
            mBuyButton.setEnabled(true);
            updateBuyButtonStyle(true);
            mBuyButtonText.setText("马上购买");
            mTitleBar.setTitleText("在售产品");
        }
        if (!StringUtils.isEmpty(product.getStartMoney())) {
            product_start_money.setText(ProductAmountUtils.getAmountStrings(product.getStartMoney()));
        }
        mProductName.setText(product.getProductName());

        mProductPurchaseStart.setText("今日");
        // Zero millis is treated as no date and clears the text.
        if (product.getEstabDate().getMillis() != 0) {
            mProductPurchaseEnd.setText(product.getEstabDate().toString("MM/dd") + "(节假日顺延)");
        } else {
            mProductPurchaseEnd.setText("");
        }
        if (product.getExpireDate().getMillis() != 0) {
            mProductRateEnd.setText(product.getExpireDate().toString("yyyy/MM/dd"));
        } else {
            mProductRateEnd.setText("");
        }

        // These four dates are formatted without a zero check, so each must be non-null.
        product_gfy_purchase_start.setText(product.getPurchaseStartDate().toString("MM/dd"));
        product_gfy_purchase_end.setText(product.getPurchaseEndDate().toString("MM/dd"));
        product_gfy_rate_start.setText(product.getEarningStartDate().toString("MM/dd"));
        product_gfy_rate_end.setText(product.getEarningEndDate().toString("yyyy/MM/dd"));

        //风险等级
        producet_risk_level.setText(productHelper.getRiskLevelText());
        //风险类型
        producet_risk_type.setText(productHelper.getRiskTypeText());

        mProductBankName.setText(product.getBankName());
        // Category 4 uses its own rate, income and rule texts; every other category uses the else
        // block.
        if (product.getCategory() == 4) {
            // Income per unit is shown with four decimals, so 1.2345 becomes "1.2345元". Zero or
            // less hides the layout with INVISIBLE, so it keeps its space.
            if (product.getProfitPer() > 0) {
                mIncomeNuber.setText(profitFormat.format(product.getProfitPer()) + "元");
                income_layout.setVisibility(View.VISIBLE);
            } else {
                income_layout.setVisibility(View.INVISIBLE);
            }
            // The expected rate is divided by 100 for both views, so 385 gives "3.85" and
            // "3.8500%". Any parse failure falls back to the zero texts.
            try {
                String rateText = rateFormat.format(Double.valueOf(product.getProductExpectedRate()) / 100);
                mProductRate.setText(rateText);
                mRateNuber.setText(profitFormat.format(Double.valueOf(product.getProductExpectedRate()) / 100) + "%");
            } catch (Exception e) {
                mProductRate.setText("0.00");
                mRateNuber.setText("0.00%");
            }
            // A non-empty extra yield switches to the second rate label and shows the bonus and
            // the redeem base. Tapping the redeem base opens the ticket usage page through the
            // listener set further down.
            if (product.getExtraYield() != null && !"".equals(product.getExtraYield())) {
                mProductRateText.setText(R.string.cmbc_product_rate_text2);
                mProductInterestRate.setVisibility(View.VISIBLE);
                mProductRedeemBaseTv.setVisibility(View.VISIBLE);
                mProductInterestRate.setText("+" + product.getExtraYield());
                mProductRedeemBaseTv.setText(ProductAmountUtils.getAmountUnitStrings(product.getRedeemBase() + "") + "/增收劵");
            } else {
                mProductRateText.setText(R.string.cmbc_product_rate_text);
                mProductInterestRate.setVisibility(View.GONE);
                mProductRedeemBaseTv.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(product.getStartMoney())) {
                StringBuffer buffer = new StringBuffer(ProductAmountUtils.getAmountStrings(product.getStartMoney()) + "元起购");
                //判断单笔日购买限额
                if (product.getBuyLimitDay() > 0) {
                    // The daily limit is divided by 10000 before formatting. For example, 50000
                    // becomes 5.0, passed on as the string "5.0".
                    double dailyLimitInWan = product.getBuyLimitDay() / 10000.0;
                    buffer.append("，单笔买入不超过");
                    buffer.append(ProductAmountUtils.getAmountStrings(dailyLimitInWan + ""));
                    buffer.append("元");
                }
                producet_start_money.setText(buffer.toString());
            }
            product_duration.setText("一个月");

            producet_open_rule.setText("每日可购买");
            producet_start_rate_rule.setText("T+1工作日开始计息，如遇节假日则顺延至节假日第一个工作日");
            producet_cancel_rule.setText("当日交易时间结束之前撤销（15:00前）");
            producet_ransom_rule.setText("到期后可选择赎回至电子账户，或继续买入下一期");
        } else {
            // A null or zero investment gap leaves the duration text unchanged.
            if (product.getInvestGap() != null && product.getInvestGap() != 0) {
                product_duration.setText(product.getInvestGap().toString());
            }

            // Same divide-by-100 scaling as category 4, but with float math and no parse guard.
            String rateText = rateFormat.format(product.getProductExpectedRate() / 100f);
            mProductRate.setText(rateText);
            if (product.getExtraYield() != null && !"".equals(product.getExtraYield())) {
                // Category 5 picks its own label strings, both with and without extra yield.
                if (product.getCategory() == 5) {
                    mProductRateText.setText(R.string.product_gfy_rate_text2);
                } else {
                    mProductRateText.setText(R.string.product_rate_text2);
                }

                mProductInterestRate.setText("+" + product.getExtraYield());
                mProductRedeemBaseTv.setText(ProductAmountUtils.getAmountUnitStrings(product.getRedeemBase() + "") + "/增收劵");
                mProductInterestRate.setVisibility(View.VISIBLE);
                mProductRedeemBaseTv.setVisibility(View.VISIBLE);
            } else {
                if (product.getCategory() == 5) {
                    mProductRateText.setText(R.string.product_gfy_rate_text);
                } else {
                    mProductRateText.setText(R.string.product_rate_text);
                }

                mProductInterestRate.setVisibility(View.GONE);
                mProductRedeemBaseTv.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(product.getStartMoney()) &&
                    !StringUtils.isEmpty(product.getIncreaseAmount())) {
                String amountIncrease = product.getIncreaseAmount();
                // Keeps only the integer part of the increment, so "1000.00" becomes "1000". A
                // zero step shows only the start amount; any other step adds the multiple-of-step
                // text.
                if (product.getIncreaseAmount().indexOf(".") > 0) {
                    amountIncrease = product.getIncreaseAmount().substring(0, product.getIncreaseAmount().indexOf("."));
                }
                String startMoney;
                if (amountIncrease.equals("0")) {
                    startMoney = ProductAmountUtils.getAmountStrings(product.getStartMoney()) + "元起购";
                } else {
                    startMoney = ProductAmountUtils.getAmountStrings(product.getStartMoney())
                            + "元起购，" + amountIncrease + "元整数倍递增";
                }
                producet_start_money.setText(startMoney);
            }


            producet_open_rule.setText("募集期内开放购买");
            producet_start_rate_rule.setText("募集期结束后当日开始计息");
            producet_cancel_rule.setText("当日交易时间结束之前撤销（15:00前）");
            producet_ransom_rule.setText("到期后本息自动赎回，赎回资金T+2工作日到账");
        }
        // This listener is set for every category, even though the view is hidden when there is no
        // extra yield.
        mProductRedeemBaseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CampaignActivity.class);
                intent.putExtra("url", mController.buildProductUrl(product, FinancingUrl.ticketUsagePageUrl));
                intent.putExtra("isNoTitle", true);
                mContext.startActivity(intent);
            }
        });
        // Visibility follows the list size, which counts entries that the loop below skips.
        List<Protocols> protocolsList = product.getProtocolsList();
        if (protocolsList.size() > 0) {
            mXiyiLayout.setVisibility(View.VISIBLE);
        } else {
            mXiyiLayout.setVisibility(View.GONE);
        }
        for (int i = 0; i < protocolsList.size(); i++) {
            Protocols protocols = protocolsList.get(i);
            // An entry needs a non-null item with a non-empty name and doc. Each accepted entry
            // adds a row followed by a 0.5dp divider.
            if (protocols != null && !protocols.getName().isEmpty() && !protocols.getDoc().isEmpty()) {
                mProtocolsLayout.addView(createProtocolView(protocols.getName(), protocols.getDoc()));
                mProtocolsLayout.addView(createSpacerView(0.5f));
            }
        }

        // Every tap wired here is handled in onClick(View).
        mBuyButton.setOnClickListener(this);
        rate_layout.setOnClickListener(this);
        income_layout.setOnClickListener(this);
        mOneMonth.setOnClickListener(this);
        mThreeMonth.setOnClickListener(this);
        mSixMonth.setOnClickListener(this);
        mOneYear.setOnClickListener(this);
    }

    /**
     * Only the label colour changes: common_white when enabled, common_white50 when disabled.
     * Callers set the button's enabled state separately.
     */
    private void updateBuyButtonStyle(boolean isEnable) {
        if (isEnable) {
            mBuyButtonText.setTextColor(mContext.getResources().getColor(R.color.common_white));
        } else {
            mBuyButtonText.setTextColor(mContext.getResources().getColor(R.color.common_white50));
        }
    }

    /**
     * Builds one protocol row 56dp tall with blue text on white. On tap, the captured name and doc
     * go to ProductController.openProductUrl.
     */
    private TextView createProtocolView(final String name, final String doc) {
        TextView tv = new TextView(mContext);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = SystemUtils.dipToPx(mContext, 56);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(name);
        tv.setTextSize(14);
        int blueColor = mContext.getResources().getColor(R.color.color_1e91eb);
        tv.setTextColor(blueColor);
        int bgColor = mContext.getResources().getColor(R.color.common_white);
        tv.setBackgroundColor(bgColor);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductController.openProductUrl(mContext, name, doc);
            }
        });
        return tv;
    }

    /**
     * Builds a full-width divider whose height is the given dp converted to pixels. The
     * MATCH_PARENT height from the constructor is overwritten at once, so only the width still
     * matches the parent.
     */
    private View createSpacerView(float dp) {
        View spacer = new View(mContext);
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.height = SystemUtils.dipToPx(mContext, dp);
        spacer.setLayoutParams(lp2);
        int barColor = mContext.getResources().getColor(R.color.uni_line_gray_dark);
        spacer.setBackgroundColor(barColor);
        return spacer;
    }

    /**
     * Acts only on RESULT_OK. Login reloads the manager and account opening reloads the account. A
     * risk test result triggers nothing, so the next buy tap queries the result again. Code 1004
     * shares to the picked user.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == requestLogin) {
                loadManager();
            } else if (requestCode == requestOpenAccount) {
                loadAccount();
            } else if (requestCode == requestRiskTest) {
            } else if (requestCode == 1004) {
                // 1004 is the code used when the share sheet opens SelectFriendActivity.
                User user = (User) data.getSerializableExtra("user");
                if (user != null) {
                    shareProduct(user);
                }
            }
        }
    }

    /**
     * Rate and income taps switch only when the mode actually changes, then redraw the tabs and
     * the chart. Period taps go through selectChartDate, which ignores a repeat tap on the current
     * period.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_button:
                onBuyClick();
                break;
            case R.id.rate_layout:
                if (rateType == RateType.income_type.ordinal()) {
                    rateType = RateType.rate_type.ordinal();
                    updateRateIncomeTabs();
                    refreshChart();
                }
                break;
            case R.id.income_layout:
                if (rateType == RateType.rate_type.ordinal()) {
                    rateType = RateType.income_type.ordinal();
                    updateRateIncomeTabs();
                    refreshChart();
                }
                break;
            case R.id.one_month:
                selectChartDate(ChartDate.one_month.ordinal());
                break;
            case R.id.three_month:
                selectChartDate(ChartDate.three_month.ordinal());
                break;
            case R.id.taxi_bank:
                if (mApplication.isLoggedIn()) {
                    openTaxi();
                } else {
                    goToLogin();
                }
                break;
            case R.id.subbank_info_layout:
                // Navigation prefers the bankSub from loadManager and falls back to the manager's
                // own branch. With neither, the tap does nothing.
                BankSub showSubBank = null;
                if (bankSub != null) {
                    showSubBank = bankSub;
                } else if (manager != null) {
                    showSubBank = manager.getmBankSerialize();
                }
                if (showSubBank != null) {
                    BankNavigator.showNavigationChooser(showSubBank, mContext, getSupportFragmentManager());
                }
                break;
            case R.id.six_month:
                selectChartDate(ChartDate.six_month.ordinal());
                break;

            case R.id.one_year:
                selectChartDate(ChartDate.one_year.ordinal());
                break;
            default:
                break;
        }
    }

    /**
     * Opens the taxi screen with a branch as the destination when one is known, preferring bankSub
     * over the manager's branch. The product's bank id is always passed. The branch's GPS
     * coordinates are converted by a listener-less MapGeocoder used only for conversion, and both
     * strings must parse as numbers.
     */
    public void openTaxi() {
        Intent intent = new Intent(mContext, FinanceTaxiActivity.class);
        if (bankSub != null) {
            TaxiAddress address = new TaxiAddress();
            address.setAddress(bankSub.getBankSubAddress());
            address.setName(bankSub.getBankSubName());
            MapGeocoder helper = new MapGeocoder(mContext, null);
            LatLng latlng = helper.convertCoordinate(
                    new LatLng(Double.parseDouble(bankSub.getBankLocationGpsLatitude()),
                            Double.parseDouble(bankSub.getBankLocationGpsLongitude())),
                    CoordinateConverter.CoordType.GPS);
            address.setLatitude(latlng.latitude);
            address.setLongitude(latlng.longitude);
            intent.putExtra("EndTaxiAddress", address);
        } else if (manager != null && manager.getmBankSerialize() != null) {
            BankSub subBank = manager.getmBankSerialize();
            TaxiAddress address = new TaxiAddress();
            address.setAddress(subBank.getBankSubAddress());
            address.setName(subBank.getBankSubName());
            MapGeocoder helper = new MapGeocoder(mContext, null);
            LatLng latlng = helper.convertCoordinate(
                    new LatLng(Double.parseDouble(subBank.getBankLocationGpsLatitude()),
                            Double.parseDouble(subBank.getBankLocationGpsLongitude())),
                    CoordinateConverter.CoordType.GPS);
            address.setLatitude(latlng.latitude);
            address.setLongitude(latlng.longitude);
            intent.putExtra("EndTaxiAddress", address);
        }
        intent.putExtra("bankId", String.valueOf(product.getBankId()));
        startActivity(intent);
    }

    /**
     * Entry to the buy flow. Logged-out users go to login first. A missing account triggers
     * loadAccount, which continues the flow itself, and a known account goes straight to the risk
     * check.
     */
    private void onBuyClick() {
        if (mApplication.isLoggedIn()) {
            if (accountInfo == null) {
                loadAccount();
            } else {
                checkRiskAndBuy();
            }
        } else {
            goToLogin();
        }
    }

    /**
     * Only risk flag 1 requires the server risk result before buying; any other value opens the
     * purchase screen directly.
     */
    private void checkRiskAndBuy() {

        if (product.getRiskFlag() == 1) {
            loadRiskResult();
        } else {
            goToBuy();
        }
    }

    /**
     * Started for result so that a successful login reloads the manager. It does not resume the
     * buy or share action that asked for it.
     */
    public void goToLogin() {
        Intent intent = new Intent(mContext, HomeLoginActivity.class);
        startActivityForResult(intent, requestLogin);
    }

    /**
     * Highlights the new period tab, sets chartDays, resets the old tab's style, then refreshes
     * the hint and the chart. A repeat of the current index returns at once. Example: going from
     * -1 to 0, only the first switch matches, chartDays becomes 30 and the second switch has no
     * case for -1.
     */
    private void selectChartDate(int which) {
        if (which == chartDateIndex) {
            return;
        }
        switch (which) {
            case 0:
                mOneMonth.setTextColor(getResources().getColor(R.color.common_text_color5));
                mOneMonth.setBackgroundResource(R.drawable.bg_performmance_ranking_left_is);
                chartDays = 30;
                break;
            case 1:
                mThreeMonth.setTextColor(getResources().getColor(R.color.common_text_color5));
                mThreeMonth.setBackgroundResource(R.drawable.bg_performmance_ranking_content);
                chartDays = 90;
                break;
            case 2:
                mSixMonth.setTextColor(getResources().getColor(R.color.common_text_color5));
                mSixMonth.setBackgroundResource(R.drawable.bg_performmance_ranking_reight_is);
                chartDays = 180;
                break;
            case 3:
                mOneYear.setTextColor(getResources().getColor(R.color.common_text_color5));
                mOneYear.setBackgroundResource(R.drawable.bg_performmance_ranking_reight_is);
                // The last tab allows 3600 points, so any history up to that length is drawn in
                // full.
                chartDays = 360 * 10;
                break;
            default:
                break;
        }

        switch (chartDateIndex) {
            case 0:
                mOneMonth.setBackgroundResource(R.drawable.bg_performmance_ranking_left);
                mOneMonth.setTextColor(getResources().getColor(R.color.common_text_color13));
                break;
            case 1:
                mThreeMonth.setTextColor(getResources().getColor(R.color.common_text_color13));
                mThreeMonth.setBackgroundResource(R.drawable.bg_performmance_ranking);
                break;
            case 2:
                mSixMonth.setTextColor(getResources().getColor(R.color.common_text_color13));
                mSixMonth.setBackgroundResource(R.drawable.bg_performmance_ranking_reight);
                break;
            case 3:
                mOneYear.setTextColor(getResources().getColor(R.color.common_text_color13));
                mOneYear.setBackgroundResource(R.drawable.bg_performmance_ranking_reight);
                break;
            default:
                break;
        }
        // Stored before updateChartText, which reads the new index.
        chartDateIndex = which;

        updateChartText();

        refreshChart();
    }

    /**
     * Reapplies the full chart setup, marker and axis formatting for the current mode on every
     * call, then loads data and animates. The marker view must be set before fillChartData, which
     * casts it back to MyMarkerView to hand it the dates.
     */
    private void refreshChart() {

        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setHighlightEnabled(true);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setBorderColor(Color.TRANSPARENT);
        mChart.setBorderWidth(0);

        MyMarkerView mv;
        SuffixValueFormatter custom = null;

        // Both modes use four-decimal markers and a two-decimal axis formatter with no suffix.
        // Only the marker unit differs: % for rate and 元 for income.
        if (rateType == ShowDhbProductActivity.RateType.rate_type.ordinal()) {
            mv = new MyMarkerView(mContext, R.layout.custom_marker_view);
            mv.setFormat_str("##0.0000");
            mv.setUnit("%");
            custom = new SuffixValueFormatter(2, "");
        } else {
            mv = new MyMarkerView(mContext, R.layout.custom_marker_view);
            mv.setUnit("元");
            mv.setFormat_str("##0.0000");
            custom = new SuffixValueFormatter(2, "");
        }
        mChart.setMarkerView(mv);

        mChart.setHighlightEnabled(true);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(custom);
        leftAxis.setAxisLineColor(0);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        mChart.getAxisRight().setEnabled(false);
        mChart.setDrawBorders(false);
        fillChartData();

        // The animation runs after setData, so the new points are the ones animated, over 3000 ms.
        mChart.animateX(3000);
        mChart.getLegend().setEnabled(false);
        mChart.invalidate();
    }

    /**
     * Builds one line data set from profitHistory for the current mode and gives the point dates
     * to the marker. Example with 40 records, all non-negative, and chartDays 30: records 39 down
     * to 10 are taken, then reversed, so x index 0 is record 10 and index 29 is record 39. Null
     * records and negative values are skipped and do not count toward the limit.
     */
    private void fillChartData() {

        if (profitHistory == null) {
            return;
        }
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> vals1 = new ArrayList<Entry>();
        ArrayList timeData = new ArrayList();

        ArrayList<String> xV = new ArrayList<String>();
        ArrayList<Float> vV = new ArrayList<Float>();
        ArrayList tV = new ArrayList();

        // 从列表末尾向前取最多 chartDays 个非负数据点，再倒序排成时间顺序
        int i = profitHistory.size() - 1;
        for (; i >= 0; i--) {
            CurrentEarnings earning = profitHistory.get(i);

            if (earning == null)
                continue;

            float value;
            if (rateType == ShowDhbProductActivity.RateType.rate_type.ordinal()) {
                // Rate mode reads the annualized profit and income mode reads the fund income.
                // Both are narrowed to float for the chart entries.
                value = (float) earning.getAnnualizedProfit();
            } else {
                value = (float) earning.getFundIncome();
            }

            if (value >= 0) {
                xV.add(earning.getDate().toString("MM-dd"));
                vV.add(value);
                tV.add(earning.getDate());
            }

            // Stops as soon as the limit is reached, so older records beyond chartDays valid
            // points are never read.
            if (xV.size() == chartDays) {
                break;
            }
        }

        // xV, vV and tV are parallel lists, so one index reverses label, value and date together.
        // timeData ends up aligned with the x indices the marker receives.
        i = xV.size() - 1;
        int j = 0;
        for (; i >= 0; i--) {
            xVals.add(xV.get(i));
            vals1.add(new Entry(vV.get(i), j++));
            timeData.add(tV.get(i));
        }
        xV.clear();
        vV.clear();
        tV.clear();

        LineDataSet set1 = new LineDataSet(vals1, "");
        set1.setLineWidth(1.5f);
        set1.setCircleSize(4.0f);
        set1.setHighLightColor(Color.rgb(52, 63, 75));
        set1.setHighlightEnabled(true);
        set1.setColor(getResources().getColor(R.color.color_0077f0));
        set1.setDrawFilled(true);
        set1.setFillColor(getResources().getColor(R.color.color_e9f3fe));
        set1.setDrawValues(false);
        set1.setDrawHorizontalHighlightIndicator(true);
        set1.setDrawVerticalHighlightIndicator(true);

        // create a data object with the datasets
        LineData data = new LineData(xVals, set1);

        mChart.setData(data);
        MyMarkerView mv = (MyMarkerView) mChart.getMarkerView();
        mv.setTimeData(timeData);

        // With no points, the axis labels are hidden; this happens, for example, when every value
        // is negative.
        if (vals1.size() == 0) {
            mChart.getAxisLeft().setDrawLabels(false);
            mChart.getXAxis().setDrawLabels(false);
        } else {
            mChart.getAxisLeft().setDrawLabels(true);
            mChart.getXAxis().setDrawLabels(true);
        }
    }

    /**
     * Picks the hint from the mode and the selected period. With chartDateIndex at -1 no branch
     * matches, and the text stays as it was.
     */
    private void updateChartText() {
        if (rateType == ShowDhbProductActivity.RateType.rate_type.ordinal()) {
            if (chartDateIndex == ShowDhbProductActivity.ChartDate.one_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看一个月年化(%)");
            } else if (chartDateIndex == ShowDhbProductActivity.ChartDate.three_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看三个月年化(%)");
            } else if (chartDateIndex == ShowDhbProductActivity.ChartDate.six_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看六个月年化(%)");
            } else if (chartDateIndex == ShowDhbProductActivity.ChartDate.one_year.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看一年年化(%)");
            }
        } else {
            if (chartDateIndex == ShowDhbProductActivity.ChartDate.one_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看一个月万份收益(元)");
            } else if (chartDateIndex == ShowDhbProductActivity.ChartDate.three_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看三个月万份收益(元)");
            } else if (chartDateIndex == ShowDhbProductActivity.ChartDate.six_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看六个月万份收益(元)");
            } else if (chartDateIndex == ShowDhbProductActivity.ChartDate.one_year.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看一年万份收益(元)");
            }
        }
    }

    /**
     * Highlights the active mode's underline and texts, dims the other mode and refreshes the
     * hint. The chart itself is redrawn by the caller.
     */
    private void updateRateIncomeTabs() {
        if (rateType == ShowDhbProductActivity.RateType.rate_type.ordinal()) {
            mRateLins.setVisibility(View.VISIBLE);
            mRateText.setTextColor(mContext.getResources().getColor(R.color.color_1e91eb));
            mRateNuber.setTextColor(mContext.getResources().getColor(R.color.color_1e91eb));
            mIncomeLins.setVisibility(View.INVISIBLE);
            mIncomeText.setTextColor(mContext.getResources().getColor(R.color.common_text_color13));
            mIncomeNuber.setTextColor(mContext.getResources().getColor(R.color.common_text_color13));
        } else {
            mRateLins.setVisibility(View.INVISIBLE);
            mRateText.setTextColor(mContext.getResources().getColor(R.color.common_text_color13));
            mRateNuber.setTextColor(mContext.getResources().getColor(R.color.common_text_color13));
            mIncomeLins.setVisibility(View.VISIBLE);
            mIncomeText.setTextColor(mContext.getResources().getColor(R.color.color_1e91eb));
            mIncomeNuber.setTextColor(mContext.getResources().getColor(R.color.color_1e91eb));
        }
        updateChartText();
    }

    /**
     * Last step of the buy flow. The manager is passed only when known.
     */
    private void goToBuy() {
        Intent intent = new Intent(mContext, BuyCgfbProductActivity.class);
        intent.putExtra("product", product);
        if (manager != null) {
            intent.putExtra("manager", manager);
        }
        startActivity(intent);
    }

    /**
     * Users without a pay password go to set one first. Both paths use bank type 14, the same id
     * loadAccount queries. Both return with requestOpenAccount, after which onActivityResult
     * reloads the account.
     */
    private void openAccountOpening() {
        if (mApplication.getAccountUser().getPayPassword()) {
            Intent intent = new Intent(mContext, CmbcOpenAccountOneActivity.class);
            intent.putExtra("bankType", 14);
            startActivityForResult(intent, requestOpenAccount);
        } else {
            Intent intent = new Intent(mContext, SetPayPasswordActivity.class);
            intent.putExtra("bankType", 14);
            startActivityForResult(intent, requestOpenAccount);
        }
    }

    /**
     * Appends the product id and the product's required level as query parameters to the risk test
     * page URL. The first added separator is &, so that URL must already hold a query string.
     */
    private void openRiskTest() {
        Intent intent = new Intent(mContext, PufaWebViewActivity.class);
        StringBuffer buffer = new StringBuffer(FinancingUrl.guangfaRiskTestPageUrl);
        buffer.append("&productId=").append(product.getProductId().toString())
                .append("&requiredLevel=").append(product.getRiskDetail());
        intent.putExtra("url", buffer.toString());
        intent.putExtra("needAppendix", true);
        startActivityForResult(intent, requestRiskTest);
    }

    /**
     * Shows one of three confirm dialogs: 0 offers account opening, 1 offers the risk test, and 2
     * warns that the product's level exceeds the user's, offering a new test or buying anyway.
     * Nothing happens while an earlier dialog is still showing. Any other type value gives a
     * dialog with empty texts whose buttons only dismiss it.
     */
    public void showRiskDialog(final int riskType) {
        if (dialog == null || !dialog.isShowing()) {
            String cancelStr = "";
            String confirmStr = "";
            String contentStr = "";
            if (riskType == 0) {
                cancelStr = "取消";
                confirmStr = "立即开户";
                contentStr = "首次在线购买广发银行销售的理财产品需开立广发银行电子账户!";
            } else if (riskType == 1) {
                cancelStr = "取消";
                confirmStr = "立即测评";
                contentStr = "首次购买广发银行理财产品，需进行风险测评";
            } else if (riskType == 2) {
                cancelStr = "重新测评";
                confirmStr = "继续购买";
                contentStr = "尊敬的客户，该产品风险等级超过您的风险承受能力，请问您是否坚持购买？";
            }
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
            builder.setCancelButton(cancelStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Only type 2 gives the cancel button an action, which reopens the risk test.
                    if (riskType == 2) {
                        openRiskTest();
                    }
                }
            });
            builder.setConfirmButton(confirmStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (riskType == 0) {
                        openAccountOpening();
                    } else if (riskType == 1) {

                        openRiskTest();
                    } else if (riskType == 2) {
                        goToBuy();
                    }
                }
            });
            builder.setConfirmTextColor(R.color.common_text_color8);
            builder.setCancelTextColor(R.color.color_0066cc);
            builder.setMessage(contentStr);
            builder.setTitle("系统提示");

            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Fetches the product's earnings history, appends it to profitHistory and selects the
     * one-month tab. Because chartDateIndex is still -1, that selection draws the first chart. It
     * is called only from applyCategoryLayout for category 4.
     */
    private void loadProfitHistory() {
        showProgressDialog();

        Map<String, String> parameters = new HashMap<>();
        parameters.put("productId", product.getProductId().toString());

        mHttpService.getGuangfaYyyHistoryProfit(parameters, "get_history_profit",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                            JSONObject sub = JsonResponses.getData(response);
                            profitHistory.size();

                            JSONArray details = sub.optJSONArray("details");
                            List<CurrentEarnings> latest = CurrentEarnings.parseList(details);
                            profitHistory.addAll(latest);

                            // An empty history hides the chart layout that applyCategoryLayout
                            // showed. A failed response shows the server message, if there is one,
                            // and leaves the layout as it was.
                            if (profitHistory.size() > 0) {
                                selectChartDate(ShowDhbProductActivity.ChartDate.one_month.ordinal());
                                lin_chat_layout.setVisibility(View.VISIBLE);
                            } else {
                                lin_chat_layout.setVisibility(View.GONE);
                            }
                        } else {
                            String errorMsg = JsonResponses.getMessage(response);
                            if (errorMsg != null && !errorMsg.isEmpty()) {
                                ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_LONG);
                            }
                        }

                        closeProgressDialog();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                        closeProgressDialog();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        closeProgressDialog();
                        Controller.showNetworkError(mContext, error);
                    }
                });
    }


    /**
     * Fetches the account for bank id 14; a status of 0 stores it in the accountInfo field.
     * Network errors only close the progress dialog and do not continue the flow.
     */
    private void loadAccount() {

        showProgressDialog();

        Map<String, String> parameter = new HashMap<>();
        parameter.put("bankId", String.valueOf(14));

        mHttpService.getAccount(parameter, "get_account",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        Log.i("Test", "onRequestSuccess: " + response);

                        if (JsonResponses.isSuccess(response)) {
                            if (JsonResponses.getData(response) != null) {
                                if (!"".equals(JsonResponses.getData(response))) {
                                    if (JsonResponses.getData(response).optInt("status") == 0) {
                                        AccountInfo accountInfo = new AccountInfo();
                                        accountInfo.initByJson(JsonResponses.getData(response).optJSONObject("accountInfo"));
                                        ShowGuanFaProductActivity.this.accountInfo = accountInfo;
                                    }
                                }
                            }
                        }

                        // This check reads the field, because the local variable is scoped to the
                        // inner block. Whenever the field is still null, even after a non-success
                        // reply, the account opening dialog appears; otherwise the flow continues
                        // to the risk check.
                        if (accountInfo == null) {
                            showRiskDialog(0);
                        } else {
                            checkRiskAndBuy();
                        }

                        closeProgressDialog();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                        closeProgressDialog();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        closeProgressDialog();
                    }
                });
    }

    /**
     * Fetches the user's risk result and compares the returned level with the level the product
     * requires. Server errors toast the message and stop the flow.
     */
    public void loadRiskResult() {

        showProgressDialog();

        HashMap<String, String> parameter = new HashMap<>();

        mHttpService.getGuangfaRiskResult(parameter, "get_risk_result",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {

                            JSONObject json = JsonResponses.getData(response);
                            //为0时 是已测评 不为0时未测评
                            int result = json.optInt("result", 3);
                            //自己的risk_level
                            riskLevel = json.optInt("level", -1);
                            // A missing result defaults to 3, which counts as untested and opens
                            // the test dialog. An unparsable required level stays 0, so any tested
                            // user with level 0 or more may buy. Example: level 2 against " 3 ",
                            // trimmed to 3, shows the over-level dialog; level 3 goes to the
                            // purchase screen.
                            int requiredLevel = 0;
                            try {
                                requiredLevel = Integer.parseInt(product.getRiskDetail().trim());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (result == 0) {
                                if (riskLevel >= requiredLevel) {
                                    goToBuy();
                                } else {
                                    showRiskDialog(2);
                                }
                            } else {
                                showRiskDialog(1);
                            }
                        } else {
                            String errorMsg = JsonResponses.getMessage(response);
                            if (errorMsg != null && !errorMsg.isEmpty()) {
                                ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                            }
                        }

                        closeProgressDialog();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                        closeProgressDialog();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        closeProgressDialog();
                        Controller.showNetworkError(mContext, error);
                    }
                });
    }

    /**
     * Opens the product share dialog addressed to the user picked in SelectFriendActivity. The
     * result is posted with runOnUiThread, so the toast is created on the main thread whichever
     * thread reports it.
     */
    private void shareProduct(User user) {
        ShareProductDialog2.ShareDialogBuilder builder = new ShareProductDialog2.ShareDialogBuilder(
                this, null, product, user);
        builder.setListener(new ShareProductDialog2.ShareActionListener() {
            @Override
            public void onShareStarted() {
            }

            @Override
            public void onShareResult(boolean isSaved, final boolean success) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onMessageResult(boolean success) {

            }
        });
        builder.build().show();
    }

    /**
     * Handles a share sheet row. It first copies the bundled icon_share.png asset to a file; if
     * that copy fails, file is null and no row does anything. Rows 0, 1, 3, 4 and any unlisted
     * value fetch share data from the server and pass it to sendShare. Row 2 picks a friend and
     * needs login, row 5 opens an SMS composer and row 6 does nothing.
     */
    @Override
    public void onClick(final int which) {
        String content = "";
        if (product.getBankName() != null) {
            // The content text uses the expected rate divided by 100, so 385 becomes 3.85 before
            // StringUtils.toDecimalFormat and the percent sign. Without a bank name it stays
            // empty.
            content = String.format("%s推出七日年化收益率%s的理财产品，赶紧来抢！",
                    product.getBankName(),
                    StringUtils.toDecimalFormat(Float.valueOf(product.getProductExpectedRate()) / 100) + "%");
        }
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
        final Bundle bundle = new Bundle();
        File file = null;
        AssetManager am = getAssets();
        InputStream ins = null;
        try {
            ins = am.open("icon_share.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = saveStreamToFile(ins);
        String title = getString(R.string.share_title);
        // The SMS link is the share page URL plus the product's DB id, with the user id appended
        // when logged in.
        String smsLink = FinancingUrl.shareProductByIdPageUrl + product.GetDBMainID();
        if (which == 1) {
            title = getString(R.string.title_share_product, null, StringUtils.toDecimalFormat(Float.valueOf(product.getProductExpectedRate()) / 100));
        }

        if (mApplication.isLoggedIn()) {
            smsLink += "&userId=" + mApplication.getAccountUser().getUserId();
        }

        if (file != null) {
            // The local file path, without its "file:" prefix, goes to sendShare together with the
            // bundled bitmap when the remote icon is missing or fails to load.
            String localImageUrl = file.toURI().toString().replace("file:", "");
            switch (which) {
                case 0://微信
                case 1://朋友圈
                case 3://QQ空间
                case 4://qq好友
                default:
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("productId", String.valueOf(product.getProductId()));
                    if (mApplication.isLoggedIn()) {
                        parameters.put("userId", String.valueOf(mApplication.getAccountUser().getUserId()));
                    }
                    showProgressDialog();
                    mHttpService.getShareProduct(parameters, "get_share_product_info", new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(String tag, JSONObject response) {
                            JSONObject data = JsonResponses.getData(response);
                            if (response != null) {
                                String targetUrl = data.optString("url");
                                String netImage = data.optString("icon");
                                String title = data.optString("title");
                                String description = data.optString("description");
                                String circle_title = data.optString("circleTitle");

                                // A non-empty icon URL is loaded through Volley at up to 180 by
                                // 180 pixels. A missing one shares at once with the bundled icon.
                                if (netImage != null && !"".equals(netImage)) {
                                    RequestQueue mQueue = mHttpService.getRequestQueue();
                                    ImageLoader imageLoader = new ImageLoader(mQueue, new LruBitmapCache());
                                    imageLoader.get(netImage, new ImageLoader.ImageListener() {
                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                    Bitmap b = response.getBitmap();
                                                    closeProgressDialog();
                                                    // Volley may call onResponse immediately with a null
                                                    // bitmap when the image is not cached, so only a
                                                    // non-null bitmap is shared. The later call carries
                                                    // the loaded image.
                                                    if (b != null) {
                                                        sendShare(which, bundle, targetUrl, title, description, circle_title, b, netImage);
                                                    }
                                                }

                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    closeProgressDialog();
                                                    // If the load fails, the share still goes out with
                                                    // the bundled bitmap and the local path.
                                                    sendShare(which, bundle, targetUrl, title, description, circle_title, bmp, localImageUrl);
                                                }
                                            }

                                            , 180, 180);
                                } else {
                                    closeProgressDialog();
                                    sendShare(which, bundle, targetUrl, title, description, circle_title, bmp, localImageUrl);
                                }
                            }
                        }

                        @Override
                        public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                            // Server errors and network errors show a toast and close the progress
                            // dialog, and nothing is shared.
                            ToastUtil.showToast(mContext, error.getMessage(), Toast.LENGTH_LONG);
                            closeProgressDialog();
                            return new String[0];
                        }

                        @Override
                        public void onError(String tag, VolleyError error) {
                            ToastUtil.showToast(mContext, JsonResponses.getNetworkErrorMessage(mContext, error), Toast.LENGTH_LONG);
                            closeProgressDialog();

                        }
                    });
                    break;
                case 2:
                    if (!mApplication.isLoggedIn()) {
                        goToLogin();
                    } else {
                        // Request code 1004 brings the picked user back to onActivityResult, which
                        // calls shareProduct.
                        startActivityForResult(new Intent(this, SelectFriendActivity.class), 1004);
                    }
                    break;
                case 5:
                    // An smsto: URI with no number opens the composer with only a body: title,
                    // link and content on separate lines.
                    Uri smsToUri = Uri.parse("smsto:");
                    // 创建Intent动作
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    // 短信内容
                    sendIntent.putExtra("sms_body", title + " \n" + smsLink + " \n" + content);
                    startActivity(sendIntent);
                    break;
                case 6:
                    break;
            }
        }
    }

    /**
     * Sends the fetched link, texts and thumbnail to the chosen target. Row 0 goes to a WeChat
     * chat with title, row 1 to the WeChat timeline with circle_title, row 3 to QZone with
     * circle_title and row 4 to QQ with title. Each first checks that the target app's package is
     * installed and shows a toast otherwise. Other rows do nothing.
     */
    private void sendShare(int which, Bundle bundle, String targetUrl, String title, String description, String circle_title, Bitmap b, String imageUrl) {
        switch (which) {
            case 0://微信
                if (SystemUtils.isAppInstalled(this, "com.tencent.mm")) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = targetUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = description;

                    msg.thumbData = BitmapUtils.bmpToByteArray(b, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction id is "webpage" followed by the current millisecond count.
                    req.transaction = makeTransactionId("webpage");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    wxApi.sendReq(req);
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                if (SystemUtils.isAppInstalled(this, "com.tencent.mm")) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = targetUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = circle_title;
                    msg.description = description;

                    msg.thumbData = BitmapUtils.bmpToByteArray(b, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = makeTransactionId("webpage");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                    // The bitmap is recycled after the timeline send, so it cannot be drawn again.
                    b.recycle();
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
                }

                break;
            case 3:
                if (SystemUtils.isAppInstalled(this, "com.qzone")) {
                    String localImgUrl = "";
                    // The bitmap is written to tod.jpg. Any exception leaves the path empty, and
                    // the share still goes out with that empty image entry.
                    if (b != null) {
                        try {
                            localImgUrl = BitmapUtils.saveBitmap(b, "tod.jpg", mContext);
                        } catch (Exception e) {

                        }
                    }
                    bundle.putInt("req_type", 1);
                    bundle.putString("title", circle_title);
                    bundle.putString("summary", description);
                    bundle.putString("targetUrl", targetUrl);
                    ArrayList<String> localImgUrlList = new ArrayList<>();
                    localImgUrlList.add(localImgUrl);
                    bundle.putStringArrayList("imageUrl", localImgUrlList);
                    qqApi.shareToQzone(this, bundle, new ShareListener());
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载QQ空间客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (SystemUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
                    String localImgUrl = "";
                    if (b != null) {
                        try {
                            localImgUrl = BitmapUtils.saveBitmap(b, "tod.jpg", mContext);
                        } catch (Exception e) {

                        }
                    }
                    bundle.putInt("req_type", 1);
                    bundle.putString("targetUrl", targetUrl);
                    bundle.putString("imageLocalUrl", localImgUrl);
                    bundle.putString("title", title);
                    bundle.putString("summary", description);
                    bundle.putString("appName", "示例应用");
                    qqApi.shareToQQ(this, bundle, new ShareListener());
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载QQ客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the type followed by System.currentTimeMillis, or just the millis for a null type.
     * Two calls in the same millisecond give the same id.
     */
    private String makeTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Receives QQ and QZone share results: completion shows a success toast, errors show the error
     * text and cancel is ignored.
     */
    private class ShareListener implements com.tencent.tauth.IUiListener {
        @Override
        public void onComplete(Object o) {
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(com.tencent.tauth.UiError e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Copies the stream into tmpupload.png in the app's external files directory with a 1 KB
     * buffer, overwriting any earlier copy, and closes both streams after the copy. Any
     * IOException returns null, which the caller treats as having no image to share.
     */
    private File saveStreamToFile(InputStream ins) {
        File file = null;
        try {
            file = new File(getExternalFilesDir(null) + File.separator + "tmpupload.png");

            OutputStream os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream and 0 only for an empty buffer, so the > 0 test
            // ends the loop at end of stream.
            while ((bytesRead = ins.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
            os.close();
            ins.close();
        } catch (IOException e) {
            file = null;
        }
        return file;
    }
}
