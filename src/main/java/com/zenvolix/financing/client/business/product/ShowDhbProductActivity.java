/*
 * Shows one savings product passed in the intent: its rate, raise progress, terms, protocols, a
 * rate or income history chart, a nearby bank manager card and share actions. onCreate starts the
 * balance, history and optional extras requests, fills the static fields, then reverse-geocodes
 * the user and either shows or loads a manager. Buying is a chain of login, account status check
 * and risk check; each step that leaves the screen comes back through onActivityResult and
 * re-enters the chain. Chart state lives in rateType, chartRange and chartRangeDays, and every
 * change to them rebuilds the chart from historyProfits.
 */
package com.zenvolix.financing.client.business.product;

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
import android.widget.ProgressBar;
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
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.activity.AllSubBankListActivity;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.CmbcOpenAccountOneActivity;
import com.zenvolix.financing.client.activity.FinanceTaxiActivity;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.activity.PufaWebViewActivity;
import com.zenvolix.financing.client.activity.UploadBankCardActivity;
import com.zenvolix.financing.client.bean.Taxi.TaxiAddress;
import com.zenvolix.financing.client.bean.current.CurrentEarnings;
import com.zenvolix.financing.client.bean.product.FundProduct;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.chat.SelectFriendActivity;
import com.zenvolix.financing.client.controller.BankNavigator;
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
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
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
 * Listens for three kinds of events. View clicks cover the tabs, buy, taxi and branch rows. Chart
 * value selections only log. Action sheet picks arrive as an int type in onClick(int), which
 * drives sharing.
 */
public class ShowDhbProductActivity extends BaseFragmentActivity implements
        View.OnClickListener, OnChartValueSelectedListener,
        ActionSheetDialog.OnSheetItemClickListener {

    //为ToolBar
    @Bind(R.id.commonbar)
    CommonTitleBar mTitleBar;
    //产品名称名称
    @Bind(R.id.product_name)
    TextView mProductName;
    //产品预期年化标题
    @Bind(R.id.expected_rate_text)
    TextView mProductRateText;
    //产品预期年化
    @Bind(R.id.expected_rate)
    TextView mProductRate;
    //加息率
    @Bind(R.id.interest_rate)
    TextView mProductInterestRate;
    /**
     * Shown only when the product has an extra yield. It then displays the redeem base with a
     * suffix, and a tap opens the ticket usage campaign page.
     */
    @Bind(R.id.product_redeem_base_tv)
    TextView mProductRedeemBaseTv;
    //产品期限
    @Bind(R.id.product_duration)
    TextView mProductDuration;
    /**
     * Percentage label next to the bar. updateRaiseProgress writes a whole number followed by "%",
     * with a floor of 1 when any share is sold.
     */
    @Bind(R.id.pb_progress)
    TextView mPbProgress;
    /**
     * Its max is set to 10000, so each unit of progress is one hundredth of a percent.
     */
    @Bind(R.id.pb_progressbar)
    ProgressBar mPbProgressBar;
    /**
     * Remaining balance in ten-thousands, formatted by ProductAmountUtils.getAmountStrings. It is
     * greyed out when the balance is zero.
     */
    @Bind(R.id.product_raise_bal)
    TextView mProductRaiseBal;
    /**
     * Unit text for the balance, from ProductAmountUtils.getAmountUnits, applied to the same value
     * divided by 10000.
     */
    @Bind(R.id.product_raise_bal_unit)
    TextView mProductRaiseBalUnit;
    /**
     * Total quota: the target amount divided by 10000, with its unit appended.
     */
    @Bind(R.id.product_raise_moeny)
    TextView mProductRaiseMoeny;
    //产品起点
    @Bind(R.id.product_purchase_start)
    TextView mProductPurchaseStart;
    /**
     * Establishment date as MM/dd followed by a holiday postponement note. It is blank when the
     * date's millis are 0.
     */
    @Bind(R.id.product_purchase_end)
    TextView mProductPurchaseEnd;
    /**
     * Bound to the product_rate_start id but filled with the expire date as MM/dd. It is blank
     * when that date is unset.
     */
    @Bind(R.id.product_rate_start)
    TextView mProductRateEnd;
    /**
     * Publisher text from the cached extras, with a fixed fallback when the extras are missing or
     * the company is empty.
     */
    @Bind(R.id.product_publisher)
    TextView mProductPublisher;
    //产品类型
    @Bind(R.id.product_type)
    TextView mProductType;
    //产品基金代码
    @Bind(R.id.product_fundno)
    TextView mProductFundNo;
    //产品风险评级
    @Bind(R.id.product_risk)
    TextView mProductRisk;
    /**
     * Filled from product.getRiskInfo() in populateProductDetails.
     */
    @Bind(R.id.product_risk_type)
    TextView mProductRiskType;
    //协议
    @Bind(R.id.protocols_layout)
    LinearLayout mProtocolsLayout;
    //最下面按钮布局
    @Bind(R.id.buy_button)
    RelativeLayout mBuyButton;
    /**
     * Visible only when the shown branch reports getVipService() == 1, whether that branch comes
     * from the manager or from bankSub.
     */
    @Bind(R.id.green_channel)
    TextView mGrrenChannel;
    /**
     * Start amount, set only when product.getStartMoney() is non-empty.
     */
    @Bind(R.id.product_start_money)
    TextView mProductStartMoney;
    /**
     * Hidden until a reverse geocode succeeds. Its visibility also decides whether openSubBankList
     * passes isTaxi.
     */
    @Bind(R.id.taxi_bank)
    ImageView mTaxiBank;
    /**
     * Tapping opens a navigation chooser for bankSub, or for the manager's branch when bankSub is
     * null.
     */
    @Bind(R.id.subbank_info_layout)
    LinearLayout mSubBankInfoLayout;
    /**
     * Tab that switches the chart to the annualized rate series. Its click is ignored when that
     * series is already active.
     */
    @Bind(R.id.rate_layout)
    RelativeLayout mRateLayout;
    /**
     * Tab that switches the chart to the per-unit income series.
     */
    @Bind(R.id.income_layout)
    RelativeLayout mIncomeLayout;
    @Bind(R.id.rate_text)
    TextView mRateText;
    /**
     * Seven-day rate times 100 with four decimals and a "%" suffix, or "0.00%" when parsing fails.
     */
    @Bind(R.id.rate_number)
    TextView mRateNuber;
    @Bind(R.id.rate_lins)
    View mRateLins;
    @Bind(R.id.income_text)
    TextView mIncomeText;
    /**
     * Holds product.getProfitPer() with four decimals and a currency suffix.
     */
    @Bind(R.id.income_number)
    TextView mIncomeNuber;
    @Bind(R.id.income_lins)
    View mIncomeLins;
    /**
     * Range tab for 30 points. The other three tabs map to 90, 180 and 3600 points in
     * selectChartRange.
     */
    @Bind(R.id.one_month)
    TextView mOneMonth;
    @Bind(R.id.three_month)
    TextView mThreeMonth;
    @Bind(R.id.six_month)
    TextView mSixMonth;
    @Bind(R.id.one_year)
    TextView mOneYear;
    /**
     * Rebuilt from scratch by setupChart whenever the range or the series type changes.
     */
    @Bind(R.id.chart)
    CurrentLineChart mChart;
    /**
     * Hint line. updateChartText picks its wording from both rateType and chartRange.
     */
    @Bind(R.id.chart_text)
    TextView mChartText;
    @Bind(R.id.product_bank_name)
    TextView mProductBankName;
    /**
     * Protocol section container. It is visible only when the cached extras list at least one
     * protocol.
     */
    @Bind(R.id.xiyi_laypout)
    LinearLayout mXiYiLayout;
    @Bind(R.id.product_buy_rule)
    TextView mProductBuyRule;
    /**
     * Combined start amount and daily limit text from the cmbc_product_limit_day string resource.
     */
    @Bind(R.id.product_limit_day)
    TextView mProductLimitDay;
    @Bind(R.id.product_durations)
    TextView mProductDurations;
    @Bind(R.id.product_redemption_rule)
    TextView mProductRedemptionRule;
    /**
     * Collapsed-card avatar. It is always set together with mOpenManagerAcatar so both states show
     * the same image.
     */
    @Bind(R.id.manager_avatar)
    RoundImageView mManagerAvatar;
    @Bind(R.id.chat_manager_layout)
    LinearLayout mChatManagerLayout;
    @Bind(R.id.chat_manager)
    ImageView mChatManager;
    /**
     * Declared but never read or given a listener in this class; the collapse and expand toggles
     * use the two layouts below.
     */
    @Bind(R.id.close_layout)
    ImageView mCloseLayout;
    @Bind(R.id.manager_cellname)
    TextView mManagerCellName;
    @Bind(R.id.subbank_name)
    TextView mSubbankName;
    @Bind(R.id.more_subbank)
    ImageView mMoreSubbank;
    @Bind(R.id.manager_distance)
    TextView mManagerDistance;
    @Bind(R.id.manager_online_info)
    TextView mManagerOnlineInfo;
    /**
     * Expanded-card avatar, kept in step with mManagerAvatar.
     */
    @Bind(R.id.open_manager_avatar)
    RoundImageView mOpenManagerAcatar;
    @Bind(R.id.opne_manager_distance)
    TextView mOpneManagerDistance;
    /**
     * Collapsed manager card. Tapping it hides itself and shows mOpenChatManagerLayout; the
     * expanded card does the reverse.
     */
    @Bind(R.id.collapse_manager_layout)
    RelativeLayout mCollapseManagerLayout;
    @Bind(R.id.open_chat_manager_layout)
    LinearLayout mOpenChatManagerLayout;
    /**
     * The fund code row. It is hidden together with its divider and value when the extras give no
     * fund code.
     */
    @Bind(R.id.product_fundno_layout)
    RelativeLayout mProductFundNoLayout;
    @Bind(R.id.product_fundno_lins)
    View mProductFundNoLins;
    /**
     * Created and registered in onCreate. Only shareToPlatform types 0 and 1 use it.
     */
    private IWXAPI wxApi;
    /* QQ分享 */
    private com.tencent.tauth.Tencent tencentApi;

    /**
     * Read from the intent. onCreate finishes the screen when it is null, so every later method
     * dereferences it freely.
     */
    private FinancesProduct product;
    /**
     * Account status from checkCmbcAccount. The initial -1, and any value other than 0, makes
     * onBuyClicked query the status again.
     */
    private int cmbcStatus = -1;
    /**
     * Taken from the intent extra or replaced by loadManager. refreshManagerView treats it as
     * usable only when non-null with a non-zero user id.
     */
    private Manager manager;
    /**
     * Branch parsed from loadManager's subBank object. It takes priority over the manager's own
     * branch for navigation and taxi.
     */
    private BankSub bankSub;
    /**
     * Built in onCreate with a listener that only acts on reverse geocode results.
     * refreshManagerView also uses it to convert GPS coordinates.
     */
    private MapGeocoder geoHelper;

    /**
     * Which history value fillChartData plots. The activity stores the ordinal in rateType rather
     * than the enum value.
     */
    public enum RateType {
        rate_type,
        income_type
    }

    /**
     * Ordinals 0 to 3 match the cases in selectChartRange and updateChartText.
     */
    public enum ChartDate {
        one_month,
        three_month,
        six_month,
        one_year
    }

    /**
     * Used by both openCmbcAccount and openUploadBankCard. An OK result from either re-runs
     * checkCmbcAccount.
     */
    public final int requestOpenAccount = 1004;
    /**
     * An OK result from the risk evaluation page re-runs checkRiskAndBuy.
     */
    public final int requestRiskTest = 1001;

    /**
     * Maximum number of non-negative points fillChartData collects. It is set by selectChartRange.
     */
    private int chartRangeDays = 30;
    /**
     * User risk level from the last risk query, defaulting to -1 when the response lacks a level.
     */
    private int riskLevel = -1;
    private int rateType = RateType.rate_type.ordinal();
    /**
     * -1 means no range tab is selected yet. The first selectChartRange call therefore has no
     * previous tab to restore.
     */
    private int chartRange = -1;
    /**
     * Grows by appending each parsed history response. fillChartData reads it from the end
     * backwards.
     */
    List<CurrentEarnings> historyProfits = new ArrayList<CurrentEarnings>();
    /**
     * Two decimals, used for the large rate figure.
     */
    private DecimalFormat percentFormat = new DecimalFormat("0.00");
    /**
     * No decimals. updateRaiseProgress uses it to round the progress value before parsing it as an
     * int.
     */
    private DecimalFormat integerFormat = new DecimalFormat("0");
    /**
     * Four decimals, used for the rate tab number and the per-unit income.
     */
    private DecimalFormat rateFormat = new DecimalFormat("0.0000");

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public void onValueSelected(Entry entry, int dataSetIndex,
            com.github.mikephil.charting.highlight.Highlight h) {
        // Only logs the selected value. The marker view set in setupChart does the on-chart
        // display.
        Log.i("VAL SELECTED", "Value: " + entry.getVal() + ", xIndex: "
                + entry.getXIndex() + ", DataSet index: " + dataSetIndex);

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android rejects window feature requests made after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_dhb_product);
        // Binds the @Bind fields, so it must run after setContentView and before any field is
        // touched.
        ButterKnife.bind(this);
        loadProductFromIntent();
        // Without a product, finish and skip all loading, so no later code sees a null product.
        if (product == null) {
            finish();
        } else {
            // The balance reply later overwrites the amount balance and redraws progress.
            // populateProductDetails first draws from the intent's amounts.
            loadProductBalance();
            loadHistoryProfit();

            // With extras already cached they bind at once, and only the history request affects
            // the loading dialog. Otherwise loadingCount drops to 1, so both the extras and
            // history replies must report before the dialog closes.
            if (null != mApplication.getAdData()) {
                bindProductExtras();
            } else {
                fetchProductExtras();
                loadingCount=1;
            }
            populateProductDetails();
            // Registration must happen before wxApi.sendReq in shareToPlatform can reach WeChat.
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");

            tencentApi = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID",
                    getApplicationContext());

            // A manager passed in skips the network lookup below.
            manager = (Manager) getIntent().getSerializableExtra("manager");
            // Reverse geocoding uses the user's stored location. locationX is parsed as latitude
            // and locationY as longitude, so non-numeric text there throws before the request is
            // made.
            geoHelper = new MapGeocoder(mContext, new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onGeocodeSearched(GeocodeResult result, int rCode) {
                }

                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    // Only rCode 1000 with a result stores the city code on the account user and
                    // reveals the taxi button.
                    if (rCode == 1000) {
                        if (null != result) {
                            String locationCityCode = result.getRegeocodeAddress().getCityCode();
                            mApplication.getAccountUser().setCityCode(locationCityCode);
                            mTaxiBank.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // 获取逆地理位置信息
            geoHelper.reverseGeocode(
                    new LatLonPoint(Double.parseDouble(mApplication.getAccountUser().getLocationX()),
                            Double.parseDouble(mApplication.getAccountUser().getLocationY())));
            // With no manager from the intent, loadManager fetches one, but only for a logged-in
            // user.
            if (manager != null) {
                refreshManagerView();
            } else {
                loadManager();
            }
            mTaxiBank.setOnClickListener(this);
            mSubBankInfoLayout.setOnClickListener(this);
        }
    }

    /**
     * Fetches a recommended manager and branch near the user for this product's bank. Nothing
     * happens when logged out; openLogin's result code 1005 calls this again after login.
     */
    public void loadManager() {
        // 已登录时加载附近的银行经理
        if (mApplication.isLoggedIn()) {
            // Sends the city id, the location as "x,y", the product's bank id and a coordinateType
            // of "2".
            Map<String, String> params = new HashMap<String, String>();
            params.put("cityId", mApplication.getCityId().toString());
            params.put("coordinate", mApplication.getAccountUser().getLocationX()
                    + "," + mApplication.getAccountUser().getLocationY());
            params.put("bankId", String.valueOf(product.getBankId()));
            params.put("coordinateType", String.valueOf(2));
            mHttpService.getRecommendManagerV2(params,
                    "get_manager", new ApiCallback() {

                        @Override
                        public void onSuccess(String tag, JSONObject response) {

                            if (JsonResponses.isSuccess(response)) {
                                if (JsonResponses.isSuccess(response)) {

                                    JSONObject jsonObject = JsonResponses
                                            .getData(response);
                                    // A new Manager replaces any previous one on each success. If
                                    // userInfo is absent it stays unpopulated, and
                                    // refreshManagerView uses the manager branch only when
                                    // getUserId() is non-zero.
                                    manager = new Manager();
                                    if (jsonObject.has("userInfo")) {
                                        JSONObject managerInfo = jsonObject
                                                .optJSONObject("userInfo");
                                        manager.InitValueByJson(managerInfo);
                                        // The fetched manager is saved through the controller both
                                        // as a user and as a manager.
                                        mController.saveUser(manager);
                                        mController.saveManager(manager);
                                    }
                                    if (jsonObject.has("subBank")) {
                                        JSONObject subBankJson = jsonObject
                                                .optJSONObject("subBank");
                                        // bankSub is replaced only when the reply has a subBank
                                        // object, so an earlier value survives a reply without
                                        // one.
                                        bankSub = new BankSub();
                                        bankSub.InitByJson(subBankJson);
                                    }
                                    refreshManagerView();
                                }
                            }

                        }

                        @Override
                        public void onError(String tag, VolleyError error) {

                        }

                        @Override
                        public String[] getErrorArgs(String tag,
                                                     ApiErrorInfo errorInfo) {
                            return new String[0];
                        }
                    });
        }
    }

    /**
     * Draws the manager card in one of three states: a real manager with avatar, label and
     * distance; a branch without a manager, using the default bank icon and the server distance;
     * or hidden. Collapse, expand and branch list listeners are reattached on every call.
     */
    private void refreshManagerView() {

        // 布置经理信息
        if (null != manager && manager.getUserId() != 0) {
            mChatManagerLayout.setVisibility(View.VISIBLE);
            mCollapseManagerLayout.setVisibility(View.VISIBLE);
            // A remote avatar loads through Glide with a placeholder. An empty or null URL goes
            // straight to a generated text avatar.
            if (null != manager.getAvatarUrl()
                    && !manager.getAvatarUrl().isEmpty()) {
                Glide.with(mContext)
                        .load(manager.getAvatarUrl())
                        .placeholder(R.drawable.default_avatar_shadow)
                        .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public void onResourceReady(
                                    com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                    com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                // When Glide hands back a null drawable, a text avatar is
                                // generated so both avatar views still show something.
                                if (null != resource) {
                                    mManagerAvatar
                                            .setImageDrawable(resource);
                                    mOpenManagerAcatar
                                            .setImageDrawable(resource);
                                } else {
                                    // 生成头像
                                    AvatarImageMaker avaterImageMaker = new AvatarImageMaker(
                                            mContext);
                                    // Generates an 88 dp square avatar from the manager's display
                                    // name, sized in pixels for this screen's density.
                                    Bitmap bitmap = avaterImageMaker.createTextAvatar(
                                            manager.getDisplayName(),
                                            SystemUtils.dipToPx(mContext,
                                                    88.0F), SystemUtils
                                                    .dipToPx(mContext, 88.0F));
                                    mManagerAvatar.setImageBitmap(bitmap);
                                    mOpenManagerAcatar
                                            .setImageBitmap(bitmap);
                                }

                            }
                        });
            } else {
                // 生成头像
                AvatarImageMaker avaterImageMaker = new AvatarImageMaker(
                        mContext);
                Bitmap bitmap = avaterImageMaker.createTextAvatar(
                        manager.getDisplayName(),
                        SystemUtils.dipToPx(mContext, 88.0F),
                        SystemUtils.dipToPx(mContext, 88.0F));
                mManagerAvatar.setImageBitmap(bitmap);
                mOpenManagerAcatar.setImageBitmap(bitmap);
            }
            // Both the collapsed and expanded labels get the same online text built from
            // getManagerCalledName().
            mManagerOnlineInfo.setText("民生" + manager.getManagerCalledName() + "在线");
            mManagerCellName.setText("民生" + manager.getManagerCalledName() + "在线");
            // Branch name, green channel and distance are drawn only when the manager carries a
            // branch.
            if (manager.getmBankSerialize() != null) {
                BankSub banksub = manager.getmBankSerialize();
                mSubbankName.setText(banksub.getBankSubName());
                if (banksub.getVipService() == 1) {
                    mGrrenChannel.setVisibility(View.VISIBLE);
                } else {
                    mGrrenChannel.setVisibility(View.GONE);
                }
                // The branch's GPS latitude and longitude are converted to the map's coordinate
                // system. The user's location is used as stored.
                LatLng branchLocation = geoHelper.convertCoordinate(new LatLng(
                        Double.parseDouble(banksub
                                .getBankLocationGpsLatitude()), Double
                        .parseDouble(banksub
                                .getBankLocationGpsLongitude())), CoordinateConverter.CoordType.GPS);
                // AMap returns the straight-line distance in metres between the converted branch
                // point and the user.
                double distance = AMapUtils.calculateLineDistance(
                        branchLocation,
                        new LatLng(Double.parseDouble(mApplication.getAccountUser()
                                .getLocationX()), Double
                                .parseDouble(mApplication.getAccountUser().getLocationY())));
                String distanceText = "";
                // Metres are bucketed for display: 2500 gives "2.50 km", 350 gives "350m", 150000
                // gives ">100km".
                if (distance > 1000 && distance < 100000) {
                    distanceText = StringUtils.toDoubleFormat1(distance / 1000.0, "0.00 ") + "km";
                } else if (distance < 1000) {
                    distanceText = StringUtils.toDoubleFormat1(distance, "0") + "m";
                } else {
                    distanceText = ">100km";
                }
                mManagerDistance.setText(distanceText);
                mOpneManagerDistance.setText(distanceText);
            }
            // Shows the active chat icon, because a real manager is available to chat with.
            mChatManager
                    .setImageResource(R.drawable.icon_zixun_pressed);
            // Saves the product through the controller before opening chat. Chat gets the manager
            // id as a string, the product id as an int, type 1 and an empty avatar URL.
            mChatManager.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mController.saveProduct(product);
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("user_id", "" + manager.getUserId());
                    intent.putExtra("productId", product.getProductId().intValue());
                    intent.putExtra("type", 1);
                    intent.putExtra("avatar_url", "");
                    startActivity(intent);
                }
            });
        } else {
            // No usable manager, but a known branch: show the card with the default bank icon and
            // a no-manager label.
            if (bankSub != null && null != bankSub.getBankId()) {
                mChatManagerLayout.setVisibility(View.VISIBLE);
                mCollapseManagerLayout.setVisibility(View.VISIBLE);
                mManagerAvatar
                        .setImageResource(R.drawable.icon_bank_default);
                mOpenManagerAcatar
                        .setImageResource(R.drawable.icon_bank_default);
                mManagerOnlineInfo.setText("暂无银行经理在线");
                mManagerCellName.setText("暂无银行经理在线");

                mSubbankName.setText(bankSub.getBankSubName());
                if (bankSub.getVipService() == 1) {
                    mGrrenChannel.setVisibility(View.VISIBLE);
                } else {
                    mGrrenChannel.setVisibility(View.GONE);
                }
                // Uses the inactive chat icon and adds no click listener in this branch.
                mChatManager
                        .setImageResource(R.drawable.icon_zixun_normal);
                // The server distance is in metres and is divided to kilometres. An unparsable
                // value leaves 0, which shows as "0m".
                double distance1 = 0;
                try {
                    distance1 = Double.parseDouble(bankSub
                            .getBanksubDistance()) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String distanceStr = "";
                // Examples: 12345 m gives 12.345 km and shows "12.3km"; 350 m gives 0.35 km and
                // shows "350m"; 250000 m shows ">100km".
                if (distance1 > 1 && distance1 < 100) {
                    distanceStr = StringUtils.toDoubleFormat1(distance1,
                            "0.0") + "km";
                } else if (distance1 < 1) {
                    distanceStr = StringUtils.toDoubleFormat1(
                            distance1 * 1000, "0") + "m";
                } else {
                    distanceStr = ">100km";
                }
                mManagerDistance.setText(distanceStr);
                mOpneManagerDistance.setText(distanceStr);
            } else {
                // With neither a manager nor a branch the whole card is hidden.
                mChatManagerLayout.setVisibility(View.GONE);
            }
        }
        // Tapping the collapsed card swaps it for the expanded one; the next listener swaps back.
        mCollapseManagerLayout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCollapseManagerLayout
                                .setVisibility(View.GONE);
                        mOpenChatManagerLayout
                                .setVisibility(View.VISIBLE);
                    }
                });

        mOpenChatManagerLayout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCollapseManagerLayout
                                .setVisibility(View.VISIBLE);
                        mOpenChatManagerLayout
                                .setVisibility(View.GONE);
                    }
                });

        // The "more" icon opens the full branch list for the product's bank.
        mMoreSubbank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubBankList();
            }
        });
    }

    /**
     * Opens every branch of the product's bank. It returns quietly when the product or bank is
     * missing, or the bank id is null.
     */
    private void openSubBankList() {
        if (product == null || product.getBank() == null) {
            return;
        }
        Bank bank = product.getBank();
        if (null != bank.getBankId()) {
            Intent intent = new Intent(mContext, AllSubBankListActivity.class);
            // isTaxi is added only when the taxi button is visible, which happens after a
            // successful reverse geocode.
            if (mTaxiBank.getVisibility() == View.VISIBLE) {
                intent.putExtra("isTaxi", true);
            }
            intent.putExtra("bank_id", bank.getBankId().toString());
            mContext.startActivity(intent);
        }
    }

    private void loadProductFromIntent() {
        // The extra may be absent or of another type. onCreate checks the result for null before
        // going on.
        product = (FinancesProduct) getIntent().getSerializableExtra("product");
    }

    /**
     * Fills all fields that depend only on the product: title bar, rate, extra yield, term,
     * progress, dates, name, limits and rules. It then sets the tab highlight and attaches the
     * click listeners. It runs once, after the product is loaded.
     */
    private void populateProductDetails() {

        // 初始化标题
        mTitleBar
                .setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TWOBUTTON);
        // The left title button just closes this screen.
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 隐藏右侧第一个按钮
        mTitleBar.getButtonLayout(0).setVisibility(View.GONE);

        // The second right button opens the share sheet. Its choice comes back through
        // onClick(int) because this activity is passed as the listener.
        mTitleBar.getButtonLayout(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog.createActionSheet(mContext, ShowDhbProductActivity.this,  null);

            }
        });
        mTitleBar.setButtonBackground(1, R.drawable.share_product_sdk_btn);
        mTitleBar.setTitleText("在售产品");
        // 起购金额
        if (!StringUtils.isEmpty(product.getStartMoney())) {
            String strMin = ProductAmountUtils.getAmountStrings(product
                    .getStartMoney());
            mProductStartMoney.setText(strMin);
        }
        String formatedRate = "";
        // 收益年化率
        try {
            // The seven-day rate is a fraction shown as a percent: "0.0425" becomes "4.25" in the
            // big figure and "4.2500%" on the tab.
            formatedRate = percentFormat.format(Double.valueOf(
                    product.getSevenDayRate()).doubleValue() * 100);
            mProductRate.setText(formatedRate);
            mRateNuber.setText(rateFormat.format(Double.valueOf(
                    product.getSevenDayRate()).doubleValue() * 100)+ "%");
        } catch (Exception e) {
            // Any parse failure, including a null rate, falls back to zero in both places.
            mProductRate.setText("0.00");
            mRateNuber.setText("0.00%");
        }

        // 加息率
        if (product.getExtraYield() == null || "".equals(product.getExtraYield())) {
            // With no extra yield, the plain rate label is used and both the interest and redeem
            // base views are hidden.
            mProductRateText
                    .setText(R.string.cmbc_product_rate_text);
            mProductInterestRate.setVisibility(View.GONE);
            mProductRedeemBaseTv.setVisibility(View.GONE);
        } else {
            // With an extra yield, the alternate label is used and the yield is shown with a "+"
            // prefix. The redeem base is formatted by ProductAmountUtils with a ticket suffix.
            mProductRateText
                    .setText(R.string.cmbc_product_rate_text2);
            mProductInterestRate.setVisibility(View.VISIBLE);
            mProductRedeemBaseTv.setVisibility(View.VISIBLE);
            mProductInterestRate.setText("+"+product.getExtraYield());
            mProductRedeemBaseTv.setText(ProductAmountUtils.getAmountUnitStrings(product.getRedeemBase() + "") + "/增收劵");
        }
        // 产品期
        if (product.getInvestGap() != null && product.getInvestGap() != 0) {
            // The term is set only when it is present and non-zero; otherwise the layout's default
            // stays.
            mProductDuration.setText(product.getInvestGap().toString());
        }


        // 筹资进度
        updateRaiseProgress();

        // The redeem base text opens the ticket usage page built for this product, with the title
        // bar hidden.
        mProductRedeemBaseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CampaignActivity.class);
                intent.putExtra(
                        "url",
                        mController.buildProductUrl(product,
                                FinancingUrl.ticketUsagePageUrl));
                intent.putExtra("isNoTitle", true);
                mContext.startActivity(intent);
            }
        });
        // 产品起点
        mProductPurchaseStart.setText("今日");
        // An establishment date with zero millis counts as unset and leaves the purchase end
        // blank.
        if (product.getEstabDate().getMillis() != 0) {
            mProductPurchaseEnd.setText(product.getEstabDate().toString(
                    "MM/dd")+"(节假日顺延)");
        } else {
            mProductPurchaseEnd.setText("");
        }

        // 收益终点
        if (product.getExpireDate().getMillis() != 0) {
            // The same zero-millis rule applies to the expire date.
            mProductRateEnd.setText(product.getExpireDate().toString(
                    "MM/dd"));
        } else {
            mProductRateEnd.setText("");
        }

        // Per-unit income with four decimals. A profit of 1.2345 shows as "1.2345" followed by the
        // currency character.
        mIncomeNuber.setText(rateFormat.format(product.getProfitPer()) + "元");
        mProductBankName.setText(product.getBankName());
        // When a buy date is set, the issue is appended in yyMMdd form inside parentheses after
        // the name.
        if (product.getBuyDate().getMillis() != 0) {
            mProductName.setText(product.getProductName() + product.getBuyDate().toString("(yyMMdd期)")  );
        } else {
            mProductName.setText(product.getProductName());
        }

        if (product.getInvestGap() != null) {
            // The detail section's term line reuses the invest gap through a formatted string
            // resource.
            mProductDurations.setText(getString(R.string.cmbc_product_duration,  product.getInvestGap().toString()));
        }

        // The daily limit is divided by 10000 before formatting. For example 500000 becomes
        // "50.0", which is passed to getAmountUnitStrings together with the start amount.
        String str = getString(R.string.cmbc_product_limit_day,
                ProductAmountUtils.getAmountUnitStrings(product
                        .getStartMoney()), ProductAmountUtils
                .getAmountUnitStrings(product.getBuyLimitDay() / 10000.0 + ""));
        mProductLimitDay.setText(str);
        // The purchase and redemption rules are fixed text, not taken from the product.
        mProductBuyRule.setText("T日购买，T+1交易日生效");
        mProductRedemptionRule.setText("可选择到期后赎回，或者自动买入下一期，赎回资金T+1交易日到账");
        // Risk type text comes straight from the product.
        mProductRiskType.setText(product.getRiskInfo());
        //选择tab显示的内容
        updateRateIncomeTabs();
        // 设置tab点击监听器
        mRateLayout.setOnClickListener(this);
        // All tab, buy, taxi and branch clicks route to onClick(View).
        mIncomeLayout.setOnClickListener(this);
        mOneMonth.setOnClickListener(this);
        mThreeMonth.setOnClickListener(this);
        mSixMonth.setOnClickListener(this);
        mOneYear.setOnClickListener(this);
        mBuyButton.setOnClickListener(this);
        mTaxiBank.setOnClickListener(this);
        mSubBankInfoLayout.setOnClickListener(this);
    }

    // 填充民生产品信息
    private void bindProductExtras() {

        // Looks up extras by product code in the application-level cache that fetchProductExtras
        // fills. With no entry, fixed default publisher, type and risk texts are shown.
        FundProduct extrasProduct = mApplication.getAdItem(product.getProductCode());
        if (extrasProduct == null) {
            mProductPublisher.setText("安邦养老保险股份有限公司");
            mProductType.setText("个人养老保障管理产品");
            mProductRisk.setText("本产品为养老保障计划产品，首次购买需进行风险评估，购买前请您详细查看产品相关协议。产品有风险，投资需谨慎");
        } else {
            // Each field falls back to the same default text when the extras value is empty.
            if (extrasProduct.getCompany().isEmpty()) {
                mProductPublisher.setText("安邦养老保险股份有限公司");
            } else {
                mProductPublisher.setText(extrasProduct.getCompany());
            }

            if (extrasProduct.getProductType().isEmpty()) {
                mProductType.setText("个人养老保障管理产品");
            } else {
                mProductType.setText(extrasProduct.getProductType());
            }

            // 基金代码
            if (extrasProduct.getFundCode().isEmpty()) {
                // With no fund code, the value, its divider and its row are all hidden.
                mProductFundNo.setVisibility(View.GONE);
                mProductFundNoLins.setVisibility(View.GONE);
                mProductFundNoLayout.setVisibility(View.GONE);
            } else {
                mProductFundNo.setText(extrasProduct.getFundCode());
                mProductFundNo.setVisibility(View.VISIBLE);
                mProductFundNoLins.setVisibility(View.VISIBLE);
                mProductFundNoLayout.setVisibility(View.VISIBLE);
            }

            // 风险评级
            if (extrasProduct.getRisk().isEmpty()) {
                mProductRisk.setText("本产品为养老保障计划产品，首次购买需进行风险评估，购买前请您详细查看产品相关协议。产品有风险，投资需谨慎");
            } else {
                mProductRisk.setText(extrasProduct.getRisk());
            }

            // 协议
            List<Protocols> protocolList = extrasProduct.getProtocols();
            // The section is shown whenever the list is non-empty, even if every entry is skipped
            // below.
            if (protocolList.size() > 0) {
                mXiYiLayout.setVisibility(View.VISIBLE);
            } else {
                mXiYiLayout.setVisibility(View.GONE);
            }
            // Each protocol needs a non-empty name and doc. It adds a clickable row titled with
            // the name in book-title brackets, followed by a divider.
            for (int i = 0; i < protocolList.size(); i++) {
                Protocols protocol = protocolList.get(i);
                if (protocol != null && !protocol.getName().isEmpty()
                        && !protocol.getDoc().isEmpty()) {
                    String protocolTitle = "《" + protocol.getName() + "》";
                    // The doc is joined to the base URL with a slash. A doc of "a.pdf" becomes the
                    // base followed by "/a.pdf".
                    final String url = FinancingUrl.httpsBasePufaWebUrl
                            + "/" + protocol.getDoc();
                    TextView textView = createProtocolView(protocolTitle, url);
                    mProtocolsLayout.addView(textView);
                    // Dividers are 0.5 dp tall, converted to pixels by SystemUtils.dipToPx.
                    View line = createDividerView(0.5f);
                    mProtocolsLayout.addView(line);
                }
            }
        }
    }

    private void openProtocolPage(String title, String url) {
        // ProductController opens the protocol page with its title and URL.
        ProductController.openProductUrl(mContext, title, url);
    }

    /**
     * Builds a full-width protocol row 56 dp tall, vertically centred and in blue text on white.
     * Tapping it opens the protocol's URL.
     */
    private TextView createProtocolView(final String title, final String url) {
        TextView textView = new TextView(mContext);
        ViewGroup.LayoutParams textLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fixed height overrides the WRAP_CONTENT given to the constructor.
        textLayoutParams.height = SystemUtils.dipToPx(mContext, 56.0F);
        textView.setLayoutParams(textLayoutParams);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(title);
        textView.setTextSize(14);
        textView.setTextColor(mContext.getResources().getColor(
                R.color.color_1e91eb));
        textView.setBackgroundColor(mContext.getResources().getColor(
                R.color.common_white));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProtocolPage(title, url);
            }
        });
        return textView;
    }

    /**
     * Builds a full-width coloured line. The height argument is in dp and replaces the
     * MATCH_PARENT height given to the constructor.
     */
    private View createDividerView(float height) {
        View line = new View(mContext);
        ViewGroup.LayoutParams lineLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lineLayoutParams.height = SystemUtils.dipToPx(mContext, height);
        line.setLayoutParams(lineLayoutParams);
        line.setBackgroundColor(mContext.getResources().getColor(
                R.color.uni_line_gray_dark));
        return line;
    }

    /**
     * Continues the flows that left this screen. Account opening re-checks the account, risk
     * testing re-checks risk, friend picking (1003) opens the share dialog, and login (1005) loads
     * the manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results continue a flow; cancelled or failed screens leave everything as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestOpenAccount) {
                checkCmbcAccount();
            } else if (requestCode == requestRiskTest) {
                checkRiskAndBuy();
            } else if (requestCode == 1003){
                // For code 1003 the friend picker must return a "user" extra. A null user shows
                // nothing.
                User reUser = (User)data.getSerializableExtra("user");
                if (reUser != null) {
                    showShareDialog(reUser);
                }
            } else if (requestCode == 1005) {
                loadManager();
            }
        }
    }

    /**
     * Shares this product to one chosen user through ShareProductDialog2 and reports the result as
     * a toast.
     */
    private void showShareDialog(User user) {
        ShareProductDialog2.ShareDialogBuilder builder = new ShareProductDialog2.ShareDialogBuilder(
                ShowDhbProductActivity.this, null, product, user);
        builder.setListener(new ShareProductDialog2.ShareActionListener() {
            @Override
            public void onShareStarted() {
            }

            @Override
            public void onShareResult(boolean sentToMMessage, final boolean shareOK) {
                // The toasts are posted through runOnUiThread, so they run on the UI thread
                // whichever thread reports the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            if (shareOK) {
                                Toast.makeText(getApplicationContext(),
                                        "分享成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "分享失败", Toast.LENGTH_SHORT).show();
                            }
                    }
                });
            }

            @Override
            public void onMessageResult(boolean sendOK) {
            }
        });
        builder.build().show();
    }

    /**
     * Loads the extras for all products with empty parameters and an empty tag. The reply is
     * cached on the application before bindProductExtras reads it back by product code.
     */
    private void fetchProductExtras() {
        showProgressDialog();
        mHttpService.getDhbProtocols(new HashMap<String, String>(), "",
                new ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        // Counts towards the shared loading dialog before handling the reply, so
                        // an exception later in the handler cannot keep the dialog open.
                        dismissLoadingIfDone();
                        if (JsonResponses.isSuccess(response)) {
                            if (JsonResponses.isSuccess(response)) {
                                JSONObject dataObject = JsonResponses
                                        .getData(response);
                                mApplication
                                        .setAdData(dataObject);
                                bindProductExtras();
                            }
                        }
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        dismissLoadingIfDone();
                    }

                    @Override
                    public String[] getErrorArgs(String tag,
                                                 ApiErrorInfo errorInfo) {
                        dismissLoadingIfDone();
                        return new String[0];
                    }
                });
    }

    // 所有并行请求结束后才关闭加载框
    int loadingCount=2;
    /**
     * Closes the dialog only once loadingCount exceeds 1; otherwise it counts up. Starting at 1,
     * the first reply raises it to 2 and the second closes the dialog. Starting at 2, the first
     * reply closes it.
     */
    private synchronized void dismissLoadingIfDone(){
        if(loadingCount>1){
            closeProgressDialog();
        }else{
            loadingCount++;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_layout:
                // Switches to the rate series only when income is showing, then restyles the tabs
                // and rebuilds the chart.
                if (rateType == RateType.income_type.ordinal()) {
                    rateType = RateType.rate_type.ordinal();
                    updateRateIncomeTabs();
                    setupChart();
                }
                break;
            case R.id.income_layout:
                // The mirror case switches to the income series only when the rate series is
                // showing.
                if (rateType == RateType.rate_type.ordinal()) {
                    rateType = RateType.income_type.ordinal();
                    updateRateIncomeTabs();
                    setupChart();
                }
                break;
            case R.id.one_month:
                // The range tabs pass their ChartDate ordinal. selectChartRange ignores a repeat
                // of the current one.
                selectChartRange(ChartDate.one_month.ordinal());
                break;
            case R.id.three_month:
                selectChartRange(ChartDate.three_month.ordinal());
                break;
            case R.id.six_month:
                selectChartRange(ChartDate.six_month.ordinal());
                break;
            case R.id.one_year:
                selectChartRange(ChartDate.one_year.ordinal());
                break;
            case R.id.buy_button:
                // Buying goes through the login, account and risk chain in onBuyClicked.
                onBuyClicked();
                break;
            case R.id.taxi_bank:
                // The taxi needs a logged-in user. Otherwise login opens, and its OK result later
                // loads the manager.
                if (mApplication.isLoggedIn()) {
                    openTaxi();
                } else {
                    openLogin();
                }
                break;
            case R.id.subbank_info_layout:
                // bankSub is preferred over the manager's branch. With neither, the tap does
                // nothing.
                BankSub sub = null;
                if (bankSub != null) {
                    sub = bankSub;
                } else if (manager != null) {
                    sub = manager.getmBankSerialize();
                }
                if (sub != null) {
                    BankNavigator.showNavigationChooser(sub,
                            mContext, getSupportFragmentManager());
                }

                break;
            default:
                break;
        }
    }

    /**
     * Opens taxi booking to the shown branch. bankSub is preferred over the manager's branch; with
     * neither, no destination is passed, only the bank id.
     */
    public void openTaxi() {
        Intent intent = new Intent(mContext, FinanceTaxiActivity.class);
        if (bankSub != null) {
            TaxiAddress addressEnd = new TaxiAddress();
            addressEnd.setAddress(bankSub.getBankSubAddress());
            addressEnd.setName(bankSub.getBankSubName());
            // A MapGeocoder with no listener is made just to convert the branch's GPS coordinates
            // for the taxi destination.
            MapGeocoder geoHerper = new MapGeocoder(mContext, null);
            LatLng latePoint = geoHerper.convertCoordinate(new LatLng(
                    Double.parseDouble(bankSub.getBankLocationGpsLatitude()),
                    Double.parseDouble(bankSub.getBankLocationGpsLongitude())), CoordinateConverter.CoordType.GPS);
            addressEnd.setLatitude(latePoint.latitude);
            addressEnd.setLongitude(latePoint.longitude);
            intent.putExtra("EndTaxiAddress", addressEnd);
        } else if (manager != null && manager.getmBankSerialize() != null) {
            BankSub sub = manager.getmBankSerialize();
            TaxiAddress addressEnd = new TaxiAddress();
            addressEnd.setAddress(sub.getBankSubAddress());
            addressEnd.setName(sub.getBankSubName());
            MapGeocoder geoHerper = new MapGeocoder(mContext, null);
            LatLng latePoint = geoHerper.convertCoordinate(new LatLng(
                    Double.parseDouble(sub.getBankLocationGpsLatitude()),
                    Double.parseDouble(sub.getBankLocationGpsLongitude())), CoordinateConverter.CoordType.GPS);
            addressEnd.setLatitude(latePoint.latitude);
            addressEnd.setLongitude(latePoint.longitude);
            intent.putExtra("EndTaxiAddress", addressEnd);
        }
        // The product's bank id is passed whether or not a destination was set.
        intent.putExtra("bankId", String.valueOf(product.getBankId()));
        startActivity(intent);
    }

    /**
     * Login comes first, then an account status query whenever the last known status is not 0,
     * then the risk check. Because cmbcStatus starts at -1, the first logged-in tap always queries
     * the account.
     */
    private void onBuyClicked() {
        if (!mApplication.isLoggedIn()) {
            openLogin();
        } else if (cmbcStatus != 0) {
            checkCmbcAccount();
        } else {
            checkRiskAndBuy();
        }
    }

    private void goToBuy() {
        // The product is passed on to the buy screen. Reaching this point means both the account
        // and risk checks passed.
        Intent intent = new Intent(mContext, BuyCmbcDhbProductActivity.class);
        intent.putExtra("product", product);
        startActivity(intent);
    }

    public void openLogin() {
        Intent intent = new Intent(mContext, HomeLoginActivity.class);
        // Started for result 1005, so a successful login triggers loadManager.
        startActivityForResult(intent, 1005);
    }

    /**
     * reUpload is false for a first opening (status 1) and true for status 4. The result re-runs
     * the account check.
     */
    private void openCmbcAccount(boolean reUpload) {
        Intent i = new Intent(mContext,
                CmbcOpenAccountOneActivity.class);
        i.putExtra("reUpload", reUpload);
        startActivityForResult(i, requestOpenAccount);
    }

    private void openUploadBankCard() {
        Intent i = new Intent(mContext,
                UploadBankCardActivity.class);
        // Uses the same bank id as checkCmbcAccount and the same request code as account opening,
        // so its result also re-checks the account.
        i.putExtra("bankId", "8");
        startActivityForResult(i, requestOpenAccount);
    }

    /**
     * Maps cmbcStatus 1 to 7 to a message and buttons. Statuses 2 and 3 get only a cancel button.
     * Statuses 6 and 7 get only a confirm button, which just dismisses because the action switch
     * below ignores them.
     */
    private void showOpenAccountDialog() {
        String message = "";
        String confirmButtonText = "";
        String cancelButtonText = "";
        switch (cmbcStatus) {

            case 1:
                confirmButtonText = "立即开户";
                cancelButtonText = "取消";
                message = "首次在线购买民生银行销售的理财产品需要开通民生银行电子账户";
                break;
            case 2:
                cancelButtonText = "我知道了";
                message = "您的民生银行电子账户开户信息正在审核中，请耐心等待";
                break;
            case 3:
                cancelButtonText = "我知道了";
                message = "您的民生银行电子账户还未完善，身份证照片审核中，请耐心等待";
                break;
            case 4:
                confirmButtonText = "重新上传";
                cancelButtonText = "取消";
                message = "您的民生银行电子账户还未完善，身份证照片审核失败，请重新上传";
                break;
            case 5:
                confirmButtonText = "重新上传";
                cancelButtonText = "取消";
                message = "您的民生银行电子账户还未完善，身份证照片审核失败，请重新上传";
                break;
            case 6:
                confirmButtonText = "我知道了";
                message = "您的民生银行电子账户正在销户中，无法购买理财产品";
                break;
            case 7:
                confirmButtonText = "我知道了";
                message = "您的民生银行电子账户已销户，无法购买理财产品";
                break;
            // Any status outside 1 to 7, such as the initial -1, shows no dialog.
            default:
                return;
        }
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
        // Each button is added only when it has text, which allows the one-button variants.
        if (!cancelButtonText.isEmpty()) {
            builder.setCancelButton(cancelButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        if (!confirmButtonText.isEmpty()) {
            builder.setConfirmButton(confirmButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The confirm action depends on the status at tap time: 1 opens an
                            // account, 4 reopens it for re-upload, 5 uploads a bank card.
                            if (cmbcStatus == 1) {
                                openCmbcAccount(false);
                            } else if (cmbcStatus == 4) {
                                openCmbcAccount(true);
                            } else if (cmbcStatus == 5) {
                                openUploadBankCard();
                            }
                        }
                    });
        }
        builder.setCancelTextColor(R.color.common_text_color5);
        builder.setConfirmTextColor(R.color.color_1e91eb);
        builder.setMessage(message);
        builder.setTitle("系统提示");
        builder.create().show();
    }

    /**
     * Explains why buying is blocked by the risk check. Its single button always opens the risk
     * evaluation page.
     */
    private void showRiskResultDialog(int riskResult) {
        String message = "";
        String confirmButtonText = "";
        // Result 2 means expired and 3 means never tested. Any other value, including the 4 passed
        // for too low a level, uses the insufficient-level message.
        switch (riskResult) {
            case 2:
                message = "您的风险测评结果已经过期！";
                confirmButtonText = "重新测评";
                break;
            case 3:
                message = "首次在线购买民生银行定活宝理财产品需完成风险测评！";
                confirmButtonText = "去测评";
                break;
            default:
                message = "您的风险测评等级未达到本款产品要求的风险承受能力！";
                confirmButtonText = "重新测评";
                break;
        }

        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
        builder.setConfirmButton(confirmButtonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openRiskEvaluation();
                    }
                });
        builder.setConfirmTextColor(R.color.color_1e91eb);
        builder.setMessage(message);
        builder.setTitle("系统提示");
        builder.create().show();
    }

    /**
     * Highlights the new range tab, restores the old tab's normal look, then stores the range and
     * redraws the hint text and chart. An unknown range changes no tab and no day count, but is
     * still stored and redrawn.
     */
    private void selectChartRange(int range) {
        // Selecting the current range again is a no-op. This also keeps a second history load from
        // redrawing when one month is already selected.
        if (range == this.chartRange) {
            return;
        }

        // Highlights the new tab and sets the point cap: 30, 90, 180 or 3600.
        switch (range) {
            case 0:
                mOneMonth.setTextColor(getResources().getColor(
                        R.color.common_text_color5));
                mOneMonth
                        .setBackgroundResource(R.drawable.bg_performmance_ranking_left_is);
                chartRangeDays = 30;
                break;
            case 1:
                mThreeMonth.setTextColor(getResources().getColor(
                        R.color.common_text_color5));
                mThreeMonth
                        .setBackgroundResource(R.drawable.bg_performmance_ranking_content);
                chartRangeDays = 90;
                break;
            case 2:
                mSixMonth.setTextColor(getResources().getColor(
                        R.color.common_text_color5));
                mSixMonth
                        .setBackgroundResource(R.drawable.bg_performmance_ranking_reight_is);
                chartRangeDays = 180;
                break;
            case 3:
                mOneYear.setTextColor(getResources().getColor(
                        R.color.common_text_color5));
                mOneYear
                        .setBackgroundResource(R.drawable.bg_performmance_ranking_reight_is);
                // The one-year tab caps at 3600 points instead of 365, so in practice it shows
                // every non-negative entry loaded. The three-month tab caps at 90.
                chartRangeDays = 3600;
                break;

        }

        // The old range's tab goes back to normal colours. The initial -1 matches no case, so
        // nothing is restored on the first call.
        switch (this.chartRange) {
            case 0:
                mOneMonth
                        .setBackgroundResource(R.drawable.bg_performmance_ranking_left);
                mOneMonth.setTextColor(getResources().getColor(
                        R.color.common_text_color13));

                break;
            case 1:
                mThreeMonth.setTextColor(getResources().getColor(
                        R.color.common_text_color13));

                mThreeMonth
                        .setBackgroundResource(R.drawable.bg_performmance_ranking);
                break;
            case 2:
                mSixMonth.setTextColor(getResources().getColor(
                        R.color.common_text_color13));

                mSixMonth
                        .setBackgroundResource(R.drawable.bg_performmance_ranking_reight);
                break;

            case 3:
                mOneYear.setTextColor(getResources().getColor(
                        R.color.common_text_color13));

                mOneYear
                        .setBackgroundResource(R.drawable.bg_performmance_ranking_reight);
                break;

        }
        // The range is stored before updateChartText and setupChart, because both read chartRange.
        this.chartRange = range;
        updateChartText();
        setupChart();
    }

    /**
     * Picks one of eight hints from two series types times four ranges. With no range selected
     * yet, the text is left unchanged.
     */
    private void updateChartText() {
        if (rateType == RateType.rate_type.ordinal()) {
            if (chartRange == ChartDate.one_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看一个月年化(%)");
            } else if (chartRange == ChartDate.three_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看三个月年化(%)");
            } else if (chartRange == ChartDate.six_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看六个月年化(%)");
            } else if (chartRange == ChartDate.one_year.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看一年年化(%)");
            }
        } else {
            if (chartRange == ChartDate.one_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看一个月万份收益(元)");
            } else if (chartRange == ChartDate.three_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看三个月万份收益(元)");
            } else if (chartRange == ChartDate.six_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看六个月万份收益(元)");
            } else if (chartRange == ChartDate.one_year.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看一年万份收益(元)");
            }
        }
    }

    /**
     * Underlines and colours the active tab, greys the other, then refreshes the chart hint so it
     * matches the series.
     */
    private void updateRateIncomeTabs() {

        if (rateType == RateType.rate_type.ordinal()) {
            mRateLins.setVisibility(View.VISIBLE);
            mRateText.setTextColor(mContext.getResources().getColor(
                    R.color.color_1e91eb));
            mRateNuber.setTextColor(mContext.getResources().getColor(
                    R.color.color_1e91eb));
            mIncomeLins.setVisibility(View.INVISIBLE);
            mIncomeText.setTextColor(mContext.getResources().getColor(
                    R.color.common_text_color13));
            mIncomeNuber.setTextColor(mContext.getResources().getColor(
                    R.color.common_text_color13));

        } else {
            mRateLins.setVisibility(View.INVISIBLE);
            mRateText.setTextColor(mContext.getResources().getColor(
                    R.color.common_text_color13));
            mRateNuber.setTextColor(mContext.getResources().getColor(
                    R.color.common_text_color13));
            mIncomeLins.setVisibility(View.VISIBLE);
            mIncomeText.setTextColor(mContext.getResources().getColor(
                    R.color.color_1e91eb));
            mIncomeNuber.setTextColor(mContext.getResources().getColor(
                    R.color.color_1e91eb));
        }
        updateChartText();
    }

    /**
     * Shows how much of the target is sold: the percent label, the bar, the remaining balance and
     * the total quota. It runs once in populateProductDetails and again whenever
     * loadProductBalance updates the balance.
     */
    private void updateRaiseProgress() {
        if (product == null) {
            return;
        }
        // The view check skips only when both views are unbound.
        if (mProductRaiseBal == null && mPbProgressBar == null) {
            return;
        }

        // Amounts are divided by 10000 before formatting. A target of 1000000 becomes 100.0.
        double targetAmount = product.getAmountTarget() / 10000.0;
        double currentAmount = product.getAmountBal()  / 10000.0 ;
        String showTargetAmount = ProductAmountUtils
                .getAmountUnitStrings(targetAmount + "");
        String showCurrentAmount = ProductAmountUtils
                .getAmountStrings(currentAmount + "");
        mProductRaiseMoeny.setText("总额度" + showTargetAmount);
        mProductRaiseBalUnit.setText(ProductAmountUtils
                .getAmountUnits(currentAmount + ""));
        mProductRaiseBal.setText(showCurrentAmount);
        // A zero balance is drawn grey and any other balance in rose.
        if (currentAmount == 0) {
            mProductRaiseBal.setTextColor(mContext.getResources().getColor(
                    R.color.color_747474));
        } else {
            mProductRaiseBal.setTextColor(mContext.getResources().getColor(
                    R.color.uni_rose));
        }

        int rateProgress = 100;
        int rateProgress2 = 10000;
        int sourceProgress = 10000;
        mPbProgressBar.setMax(sourceProgress);
        // When the target or the balance is 0, the bar shows full and the label shows 100%.
        if (product.getAmountTarget() == 0 || product.getAmountBal() == 0) {
            rateProgress = 100;
            rateProgress2 = sourceProgress;
        } else {
            try {
                // Sold fraction in ten-thousandths: (target minus balance) times 10000, divided by
                // target. For target 1000000 and balance 250000 this gives 7500, so the bar is
                // 7500 of 10000 and the label shows 75%.
                double db = (product.getAmountTarget() - product
                        .getAmountBal())
                        * (double) sourceProgress
                        / product.getAmountTarget();
                rateProgress2 = Integer.parseInt(integerFormat.format(db));
                // A positive share under 1% is shown as 1%. For example, target 1000000 and
                // balance 995000 gives 50, which becomes 1% with the bar at 100.
                if (db > 0 && rateProgress2 < 100) {
                    // 不足1%时按1%显示
                    rateProgress = 1;
                    rateProgress2 = 100;
                } else {
                    rateProgress = rateProgress2 / 100;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mPbProgress.setText(rateProgress + "%");
        mPbProgressBar.setProgress(rateProgress2);
    }

    /**
     * Resets the chart's listener, styling, marker, axis formatter and data for the current series
     * and range, then animates it. It runs on every range or series change.
     */
    private void setupChart() {
        mChart.setOnChartValueSelectedListener(this);

        // no description text
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setHighlightEnabled(true);
        mChart.setTouchEnabled(true);

        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setBorderColor(0);
        mChart.setBorderWidth(0f);

        MyMarkerView mv = null;
        SuffixValueFormatter formatter = null;
        mv = new MyMarkerView(mContext,
                R.layout.custom_marker_view);
        // Both series use four decimals in the marker. The rate series adds "%" and the income
        // series adds the currency unit.
        if (rateType == RateType.rate_type.ordinal()) {
            mv.setFormat_str("##0.0000");
            mv.setUnit("%");
            // The left axis uses two decimals with no suffix for both series.
            formatter = new SuffixValueFormatter(2, "");
        } else {
            mv.setUnit("元");
            mv.setFormat_str("##0.0000");
            formatter = new SuffixValueFormatter(2, "");
        }
        mChart.setMarkerView(mv);
        mChart.setHighlightEnabled(true);
        YAxis yAxis1 = mChart.getAxisLeft();
        yAxis1.setValueFormatter(formatter);
        yAxis1.setAxisLineColor(0);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        mChart.getAxisRight().setEnabled(false);
        mChart.setDrawBorders(false);
        // Data is filled after the axes are set up and before animating and invalidating, so the
        // new points are drawn.
        fillChartData();
        // Animates along the x axis over 3000 ms each time the chart is rebuilt.
        mChart.animateX(3000);
        mChart.getLegend().setEnabled(false);
        mChart.invalidate();
    }

    /**
     * Builds the line data from historyProfits for the current series and range. It also hands the
     * matching dates to the marker so a highlighted point can show its date.
     */
    private void fillChartData() {
        if (historyProfits != null) {
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            ArrayList targetDateList = new ArrayList();
            ArrayList<String> profitList = new ArrayList<String>();
            ArrayList<Float> floatValueList = new ArrayList<Float>();
            ArrayList dateTimeList = new ArrayList();

            // 从最新数据倒序取出所选区间的数据
            for (int i = historyProfits.size() - 1; i >= 0; i--) {
                // Walks from the end of the list, keeping only non-negative values for the active
                // series, and stops when chartRangeDays points are collected. Null entries are
                // skipped without counting.
                CurrentEarnings profit = historyProfits.get(i);
                if (profit != null) {
                    String dateLabel;
                    float value;
                    if (rateType == RateType.rate_type.ordinal()) {
                        value = (float) profit.getAnnualizedProfit();
                    } else {
                        value = (float) profit.getFundIncome();
                    }
                    // Negative values are dropped. With values 3, -1, 2 read from the end, two
                    // points are kept.
                    if (value >= 0) {
                        dateLabel = profit.getDate().toString("MM-dd");
                        profitList.add(dateLabel);
                        floatValueList.add(value);
                        dateTimeList.add(profit.getDate());
                    }
                    // With chartRangeDays at 30 and 40 usable entries, only the last 30 in the
                    // list are kept.
                    if (profitList.size() == chartRangeDays) {
                        break;
                    }
                }
            }

            // The collected points are reversed so the x axis runs in list order. Kept entries
            // from the end, e5, e4, e2, e1, get x indices 0 to 3 as e1, e2, e4, e5.
            int xIndex = 0;
            for (int i = profitList.size() - 1; i >= 0; i--) {
                xVals.add(profitList.get(i));
                Entry valueEntry1 = new Entry(
                        floatValueList.get(i), xIndex);
                yVals1.add(valueEntry1);
                targetDateList.add(dateTimeList.get(i));
                xIndex++;
            }
            // The temporary lists are cleared. xVals, yVals1 and targetDateList stay with the
            // chart and marker.
            profitList.clear();
            floatValueList.clear();
            dateTimeList.clear();

            // 画线条
            com.github.mikephil.charting.data.LineDataSet set1 = new com.github.mikephil.charting.data.LineDataSet(
                    yVals1, "");
            set1.setLineWidth(1.5f);
            set1.setCircleSize(4f);

            set1.setHighLightColor(Color.rgb(52, 63, 75));
            set1.setHighlightEnabled(true);

            set1.setColor(getResources().getColor(R.color.color_0077f0));

            set1.setDrawFilled(true);
            set1.setFillColor(getResources().getColor(
                    R.color.color_e9f3fe));
            set1.setDrawValues(false);

            set1.setDrawHorizontalHighlightIndicator(true);
            set1.setDrawVerticalHighlightIndicator(true);

            // The x labels are the MM-dd strings, one per plotted point.
            LineData data = new LineData(xVals, set1);
            mChart.setData(data);

            // Relies on setupChart having installed a MyMarkerView before this runs.
            MyMarkerView marker = (MyMarkerView) mChart
                    .getMarkerView();
            marker.setTimeData(targetDateList);

            // With no points, both axis labels are turned off so an empty chart shows no stale
            // labels.
            if (yVals1.size() == 0) {
                mChart.getAxisLeft().setDrawLabels(false);
                mChart.getXAxis().setDrawLabels(false);
            } else {
                mChart.getAxisLeft().setDrawLabels(true);
                mChart.getXAxis().setDrawLabels(true);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests by the tags used for balance, history, account and risk
        // queries.
        mHttpService.cancelAll("get_product_blance");
        mHttpService.cancelAll("get_history_profit");
        mHttpService.cancelAll("get_account_cmbc");
        mHttpService.cancelAll("get_risk_info");
    }

    // 开始风险测评
    private void openRiskEvaluation() {
        // Opens the risk test page with the product id and the product's required risk level
        // appended as query parameters. An OK result re-runs checkRiskAndBuy.
        Intent intent = new Intent(mContext,
                PufaWebViewActivity.class);
        intent.putExtra(
                "url",
                new StringBuffer(FinancingUrl.minshengRiskTestPageUrl)
                        .append("&productId=")
                        .append(product.getProductId().toString())
                        .append("&requiredLevel=")
                        .append(product.getRiskDetail()).toString());
        // needAppendix is passed as true to PufaWebViewActivity.
        intent.putExtra("needAppendix", true);
        startActivityForResult(intent, requestRiskTest);
    }

    /**
     * Asks the server for the user's risk result and level. It buys only when the result is 0 and
     * the level meets the product's requirement; otherwise it shows the matching risk dialog.
     */
    private void checkRiskAndBuy() {
        showProgressDialog();
        mHttpService.getMinshengRiskResult(new HashMap<String, String>(),
                "get_risk_info",
                new ApiCallback() {

                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                            JSONObject data = JsonResponses
                                    .getData(response);
                            // A missing result defaults to 3, which is treated as never tested.
                            int result = data
                                    .optInt("result", 3);
                            riskLevel = data.optInt("level",
                                    -1);
                            // The product's required level comes from getRiskDetail(). When it is
                            // missing or not an integer it stays 0, so any level of 0 or more
                            // passes.
                            int productRisk = 0;
                            try {
                                productRisk = Integer.parseInt(product.getRiskDetail().trim());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // With result 0, level 3 against a required 2 buys, while level 1
                            // shows the insufficient-level dialog through code 4.
                            if (result == 0) {
                                if (riskLevel >= productRisk) {
                                    goToBuy();
                                } else {
                                    showRiskResultDialog(4);
                                }
                            } else {
                                showRiskResultDialog(result);
                            }
                        } else {
                            // On a failed reply, the server message is shown as a toast when there
                            // is one.
                            String s = JsonResponses.getMessage(response);
                            if (s != null && !s.isEmpty()) {
                                ToastUtil
                                        .showToast(mContext, s, Toast.LENGTH_SHORT);
                            }
                        }
                        // The dialog closes after every success path, including the failure branch
                        // above.
                        closeProgressDialog();
                    }

                    @Override
                    public String[] getErrorArgs(String tag,
                                                 ApiErrorInfo errorInfo) {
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
     * Queries account status for a fixed bank id and stores it in cmbcStatus. Status 0 moves on to
     * the risk check; any other status shows the account dialog.
     */
    private void checkCmbcAccount() {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        // The same bank id is sent by openUploadBankCard.
        params.put("bankId", String.valueOf(8));
        mHttpService.getAccount(params,
                "get_account_cmbc", new ApiCallback() {

                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        Log.i("Test", "onRequestSuccess: " + response);
                        if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                            JSONObject data = JsonResponses
                                    .getData(response);
                            // A missing status becomes -1, which the account dialog ignores, so
                            // nothing is shown.
                            cmbcStatus = data.optInt("status", -1);
                            if (cmbcStatus == 0) {
                                checkRiskAndBuy();
                            } else {
                                showOpenAccountDialog();
                            }
                        } else {
                            String s = JsonResponses.getMessage(response);
                            if (s != null && !s.isEmpty()) {
                                ToastUtil
                                        .showToast(mContext, s, Toast.LENGTH_SHORT);
                            }
                        }
                        closeProgressDialog();
                    }

                    @Override
                    public String[] getErrorArgs(String tag,
                                                 ApiErrorInfo errorInfo) {
                        closeProgressDialog();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        // Network errors get the controller's network error display, unlike the
                        // silent handlers elsewhere.
                        mController.showNetworkError(
                                mContext, error);
                        closeProgressDialog();
                    }
                });
    }

    /**
     * Loads the product's history, appends it to historyProfits and selects the one-month range,
     * which draws the chart. It shares the loading dialog with fetchProductExtras through
     * dismissLoadingIfDone.
     */
    private void loadHistoryProfit() {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("productId", product.getProductId().toString());
        mHttpService.getMinshengDhbHistoryProfit(params,
                "get_history_profit",
                new ApiCallback() {

                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                            JSONObject data = JsonResponses
                                    .getData(response);

                            int oldCount = historyProfits.size();
                            JSONArray array = data
                                    .optJSONArray("details");
                            // Parsed entries are appended to what is already there, so a second
                            // load adds to the list rather than replacing it.
                            historyProfits.addAll(CurrentEarnings
                                    .parseList(array));
                            // The first successful load draws the chart, because chartRange is
                            // still -1 and so differs from the one-month ordinal.
                            selectChartRange(ChartDate.one_month.ordinal());
                        } else {
                            String s = JsonResponses.getMessage(response);
                            if (s != null && !s.isEmpty()) {
                                ToastUtil
                                        .showToast(mContext, s, Toast.LENGTH_LONG);
                            }
                        }
                        // Counts towards the shared loading dialog on both the success and the
                        // failure paths.
                        dismissLoadingIfDone();
                    }

                    @Override
                    public String[] getErrorArgs(String tag,
                                                 ApiErrorInfo errorInfo) {
                        dismissLoadingIfDone();

                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        dismissLoadingIfDone();

                    }
                });
    }

    /**
     * Fetches the live remaining balance and redraws progress with it. Failures leave the intent's
     * figures on screen.
     */
    private void loadProductBalance() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("productId", product.getProductId().toString());
        mHttpService.getProductBalance(params,
                "get_product_blance",
                new ApiCallback() {

                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        if (response != null) {
                            // Reads balance from the top level of the response, not from its data
                            // object. A missing field yields NaN.
                            double balance = response.optDouble("balance");
                            try
                            {
                                // Rounds to a whole number with half-even rounding: 123456.6
                                // becomes 123457. NaN fails parseInt, is caught, and leaves the
                                // progress unchanged.
                                DecimalFormat decimalFormat=new DecimalFormat("#0");
                                product.setAmountBal(Integer.parseInt(decimalFormat.format(balance)));
                                updateRaiseProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public String[] getErrorArgs(String tag,
                                                 ApiErrorInfo errorInfo) {
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                    }
                });
    }

    /**
     * Handles a share sheet pick by type: 2 picks a friend, 5 sends an SMS, 6 does nothing, and
     * any other type fetches share details from the server before calling shareToPlatform.
     * Everything depends on copying the bundled icon to a file first.
     */
    @Override
    public void onClick(final int type) {
        String shareTitleStr = "";
        // The SMS text uses the bank name and the expected rate as an integer divided by 100; for
        // example 365 becomes 3.65 before formatting.
        if (product.getBankName() != null) {
            shareTitleStr = String.format("%s推出七日年化收益率%s的理财产品，赶紧来抢！",product.getBankName(),
                    StringUtils.toDecimalFormat(product.getProductExpectedRate().intValue() / 100.0F) + "%");
        }

        // The bundled share icon bitmap is the fallback thumbnail when the server gives no icon or
        // its download fails.
        final Bitmap shareBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_share);

        final Bundle shareParams = new Bundle();
        AssetManager am = null;
        am = getAssets();
        InputStream is = null;
        try {
            is = am.open("icon_share.png");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Copies the asset icon to external storage. If the copy fails, the method ends without
        // sharing for any type.
        File file = saveShareIcon(is);
        String webUrlStr = "";
        String title = getString(R.string.share_title);
        // The share URL is this product's page, with the user id appended when the user is logged
        // in.
        webUrlStr = FinancingUrl.shareProductByIdPageUrl + product.GetDBMainID()  ;

        // Type 1 gets a title with the rate. It is used only by the SMS text, since type 1 takes
        // the server branch.
        if (type == 1) {// 朋友圈
            title = getString(R.string.title_share_product, null,
                    StringUtils.toDecimalFormat(Float.valueOf(product.getProductExpectedRate().intValue()).floatValue() / 100.0F));
        }

        boolean isLogin = mApplication.isLoggedIn();
        if (isLogin) {
            webUrlStr += "&userId=" + mApplication.getAccountUser().getUserId();
        }

        if (file != null) {
            // The file URI without its scheme is passed as a local icon path to platforms that
            // need one.
            final String iconPath = file.toURI().toString().replace("file:", "");
            switch (type) {
                case 6:
                    break;
                // A logged-in user picks a friend and the result (1003) opens the share dialog. A
                // logged-out user is sent to login without a result code, so nothing continues
                // afterwards.
                case 2:
                    if (!mApplication.isLoggedIn()) {
                        Intent intent = new Intent(mContext, HomeLoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ShowDhbProductActivity.this, SelectFriendActivity.class);
                        startActivityForResult(intent, 1003);
                        return;
                    }
                    break;
                case 5:
                    // Opens the SMS app with an empty recipient and a body of title, URL and share
                    // text on separate lines.
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    sendIntent.putExtra("sms_body", title + " \n" + webUrlStr + " \n" + shareTitleStr);
                    startActivity(sendIntent);
                    break;
                default:
                    // Sends the product id, plus the user id when logged in, to get the URL, icon
                    // and texts for the share.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("productId", String.valueOf(product.getProductId()));

                    if (mApplication.isLoggedIn()) {
                        params.put("userId", String.valueOf(mApplication.getAccountUser().getUserId()));
                    }

                    showProgressDialog();

                    mHttpService.getShareProduct(params,
                            "get_share_product_info", new ApiCallback() {
                                @Override
                                public void onSuccess(String tag, JSONObject response) {

                                    // The data object is read before the null check on response.
                                    JSONObject dataObject = JsonResponses.getData(response);

                                    if (response != null) {
                                        final String url = dataObject.optString("url");
                                        final String icon = dataObject.optString("icon");
                                        final String notecontent = dataObject.optString("title");
                                        final String titlecontent = dataObject.optString("description");
                                        final String circle_titlecontent = dataObject.optString("circleTitle");

                                        // A server icon is downloaded at up to 180 by 180 through
                                        // Volley's ImageLoader. Without an icon, sharing goes
                                        // ahead at once with the bundled bitmap and local path.
                                        if (icon != null && !"".equals(icon)) {
                                            RequestQueue mQueue = mHttpService.getRequestQueue();
                                            ImageLoader imageLoader = new ImageLoader(mQueue, new LruBitmapCache());
                                            imageLoader.get(icon, new ImageLoader.ImageListener() {
                                                @Override
                                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                                    Bitmap bmp = response.getBitmap();

                                                    // A successful download shares with the downloaded
                                                    // bitmap and the icon URL. A null bitmap in the
                                                    // response shares nothing.
                                                    closeProgressDialog();
                                                    if (bmp != null) {
                                                        shareToPlatform(type, shareParams,
                                                                url, notecontent, titlecontent, circle_titlecontent, bmp, icon);
                                                    }
                                                }

                                                // A failed download still shares, using the bundled
                                                // bitmap and local file path.
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    closeProgressDialog();

                                                    shareToPlatform(type, shareParams,
                                                            url, notecontent, titlecontent, circle_titlecontent, shareBitmap, iconPath);
                                                }
                                            }, 180, 180);
                                        } else {
                                            closeProgressDialog();

                                            shareToPlatform(type, shareParams,
                                                    url, notecontent, titlecontent, circle_titlecontent, shareBitmap, iconPath);
                                        }
                                    }
                                }

                                @Override
                                public void onError(String tag, VolleyError error) {
                                    // A failed request shows a network error toast and shares
                                    // nothing.
                                    ToastUtil.showToast(mContext, JsonResponses.getNetworkErrorMessage(mContext, error), Toast.LENGTH_LONG);
                                    closeProgressDialog();
                                }

                                @Override
                                public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                                    ToastUtil.showToast(mContext, errorInfo.getMessage(), Toast.LENGTH_LONG);
                                    closeProgressDialog();
                                    return new String[0];
                                }
                            });
                    break;
            }
        }
    }

    /**
     * Sends the share to one platform: 0 to a WeChat chat, 1 to the WeChat timeline, 3 to Qzone, 4
     * to QQ. Any other type does nothing. Each case first checks that the target app is installed
     * and shows a toast if it is not.
     */
    private void shareToPlatform(int type, final Bundle shareParams, String url,
                                 String notecontent, String titlecontent, String circle_titlecontent, Bitmap shareBitmap, String iconPath) {
        switch (type) {
            case 0: // 微信好友
                if (SystemUtils.isAppInstalled(this, "com.tencent.mm")) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = notecontent;
                    msg.description = titlecontent;
                    // The thumbnail is the bitmap turned into bytes by BitmapUtils.bmpToByteArray.
                    msg.thumbData = BitmapUtils.bmpToByteArray(shareBitmap, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Each request gets a transaction id of "webpage" followed by the current
                    // millisecond time.
                    req.transaction = buildShareTransaction("webpage");
                    req.message = msg;
                    // The session scene sends to a chat. Type 1 below uses the timeline scene with
                    // the circle title instead.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    wxApi.sendReq(req);
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1: // 微信朋友圈
                if (SystemUtils.isAppInstalled(this, "com.tencent.mm")) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = circle_titlecontent;
                    msg.description = titlecontent;
                    msg.thumbData = BitmapUtils.bmpToByteArray(shareBitmap, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildShareTransaction("webpage");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                    // The bitmap is recycled after the request is sent and is not used again in
                    // this call.
                    shareBitmap.recycle();
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:// qq空间分享
                if (SystemUtils.isAppInstalled(this, "com.qzone")) {
                    String bitmapPath = "";
                    try {
                        if (shareBitmap != null) {
                            // Qzone needs a saved image file. If saving fails, the path stays
                            // empty and is still passed in the list.
                            bitmapPath = BitmapUtils.saveBitmap(shareBitmap, "tod.jpg", mContext);
                        }
                    } catch (Exception e1) {
                    }
                    // req_type 1 and the title, summary and target URL keys are read by the QQ
                    // SDK's Qzone share.
                    shareParams.putInt("req_type", 1);
                    shareParams.putString(
                            "title",
                            circle_titlecontent);

                    shareParams.putString(
                            "summary",
                            titlecontent);

                    shareParams
                            .putString("targetUrl", url);

                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(bitmapPath);
                    shareParams.putStringArrayList("imageUrl", imageUrls);
                    // QqShareListener reports completion or error as a toast.
                    tencentApi.shareToQzone(this, shareParams, new QqShareListener());
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载QQ空间客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (SystemUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
                    String bitmapPath = "";
                    try {
                        if (shareBitmap != null) {
                            bitmapPath = BitmapUtils.saveBitmap(shareBitmap, "tod.jpg", mContext);
                        }
                    } catch (Exception e) {
                    }
                    shareParams.putInt("req_type", 1);
                    shareParams.putString("targetUrl",
                            url);
                    // QQ takes a local image path under imageLocalUrl rather than a list of URLs.
                    shareParams
                            .putString("imageLocalUrl",
                                    bitmapPath);
                    shareParams.putString("title", notecontent);
                    shareParams.putString("summary",
                            titlecontent);
                    shareParams.putString("appName",
                            "示例应用");
                    tencentApi.shareToQQ(ShowDhbProductActivity.this, shareParams, new QqShareListener());
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载QQ客户端", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Turns QQ share callbacks into toasts: success text on completion, the error's string on
     * failure, nothing on cancel.
     */
    private class QqShareListener implements com.tencent.tauth.IUiListener {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onError(com.tencent.tauth.UiError e) {
            Toast.makeText(getApplicationContext(), e.toString(),
                    Toast.LENGTH_SHORT).show();
        }

    }

    // 生成微信请求Transaction字符串
    private String buildShareTransaction(final String type) {
        // Appends the millisecond clock to the type: "webpage" gives "webpage" followed by the
        // time. A null type gives the bare time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Copies the stream into tmpupload.png in the app's external files directory and returns that
     * file, or null when an IOException occurs.
     */
    private File saveShareIcon(InputStream istream) {
        File cacheFile = null;
        try {
            File cacheDir = getExternalFilesDir(null);
            // The fixed file name means each share overwrites the previous copy.
            cacheFile = new File(cacheDir + File.separator + "tmpupload.png");
            OutputStream os = new FileOutputStream(cacheFile);
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns 0 or -1.
            while ((bytesRead = istream.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
            os.close();
            istream.close();
        } catch (IOException e) {
            // An IOException returns null, which makes onClick(int) skip sharing.
            cacheFile = null;
        }
        return cacheFile;
    }
}
