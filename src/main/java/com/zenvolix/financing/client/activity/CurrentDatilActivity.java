/*
 * Shows one cash fund's detail page and lets the user move money in or out of it. Loading starts
 * in initViews: loadCurrentDetail fills currentDatil, then bindCurrentDetail draws it, and the
 * same response triggers loadManager, fetchRateDetail and loadCurrentEvent. The rate history goes
 * into rateDetails, and the chartType and chartDate ordinals choose which slice setupChart draws.
 * The manager card reads the shared manager, subBank and location fields. Turn-in and turn-out go
 * through checkTurnAction, which may detour through account opening or signing using turnType and
 * openAccountType, while the share sheet routes to WeChat, QQ, SMS or an in-app friend.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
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
import com.zenvolix.financing.bean.product.Protocols;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.activity.cashreward.WalletBalanceActivity;
import com.zenvolix.financing.client.bean.Taxi.TaxiAddress;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.bean.current.CurrentEarnings;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.business.product.ProductSpecificationActivity;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.chat.SelectFriendActivity;
import com.zenvolix.financing.client.controller.BankNavigator;
import com.zenvolix.financing.client.controller.MapGeocoder;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.BitmapUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.client.widget.MyMarkerView;
import com.zenvolix.financing.client.widget.ShareProductDialog;
import com.zenvolix.financing.client.widget.SuffixValueFormatter;
import com.zenvolix.financing.client.widget.image.LruBitmapCache;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.network.ResponseParser;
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

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Plays three listener roles. View taps reach onClick(View), chart highlights reach
 * onValueSelected, and share-sheet picks reach onClick(int), because the title bar's second button
 * passes this activity to ActionSheetDialog.
 */
public class CurrentDatilActivity extends BaseFragmentActivity implements
        View.OnClickListener, OnChartValueSelectedListener, ActionSheetDialog.OnSheetItemClickListener {
    @Bind(R.id.commonbar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.hold_ammount)
    TextView mHoldAmmount;
    @Bind(R.id.turn_out)
    Button mTurnOut;
    @Bind(R.id.turn_in)
    Button mTurnIn;
    @Bind(R.id.current_common_problem)
    ImageView mCurrentCommonProblem;
    @Bind(R.id.current_info)
    ImageView mCurrentInfo;
    @Bind(R.id.current_event)
    TextView mCurrentEvent;
    @Bind(R.id.yesterday_earnings)
    TextView mYesterdayEarnings;
    @Bind(R.id.total_earings)
    TextView mTotalEarnings;
    @Bind(R.id.rate_text)
    TextView mRateText;
    @Bind(R.id.income_text)
    TextView mIncomeText;
    @Bind(R.id.rate_number)
    TextView mRateNumber;
    @Bind(R.id.income_number)
    TextView mIncomeNumber;
    @Bind(R.id.rate_lins)
    View mRateLins;
    @Bind(R.id.income_lins)
    View mIncomeLins;
    @Bind(R.id.rate_layout)
    RelativeLayout mRateLayout;
    @Bind(R.id.income_layout)
    RelativeLayout mIncomeLayout;
    @Bind(R.id.chart)
    CurrentLineChart mChart;
    @Bind(R.id.seven_day)
    TextView mSevenDay;
    @Bind(R.id.one_month)
    TextView mOneMonth;
    @Bind(R.id.three_month)
    TextView mThreeMonth;
    @Bind(R.id.manager_avatar)
    RoundImageView mManagerAvatar;
    @Bind(R.id.manager_cellname)
    TextView mManagerCellName;
    @Bind(R.id.manager_online_info)
    TextView mManagerOnlineInfo;
    @Bind(R.id.manager_distance)
    TextView mManagerDistance;
    @Bind(R.id.chat_manager)
    ImageView mChatManager;
    @Bind(R.id.subbank_info_layout)
    LinearLayout mSubBankInfoLayout;
    @Bind(R.id.subbank_name)
    TextView mSubbankName;
    @Bind(R.id.more_subbank)
    ImageView mMoreSubbank;
    @Bind(R.id.green_channel)
    TextView mGrrenChannel;
    @Bind(R.id.protocols_layout)
    LinearLayout mProtocolsLayout;
    @Bind(R.id.chart_text)
    TextView mChartText;
    @Bind(R.id.close_layout)
    ImageView mCloseLayout;
    @Bind(R.id.open_manager_avatar)
    RoundImageView mOpenManagerAcatar;
    @Bind(R.id.opne_manager_distance)
    TextView mOpneManagerDistance;
    @Bind(R.id.collapse_manager_layout)
    RelativeLayout mCollapseManagerLayout;
    @Bind(R.id.chat_manager_layout)
    LinearLayout mChatManagerLayout;
    @Bind(R.id.open_chat_manager_layout)
    LinearLayout mOpenChatManagerLayout;
    /**
     * bindCurrentDetail shows this section only when the product has protocols, and
     * mProtocolsLayout receives the generated rows.
     */
    @Bind(R.id.xiyi_laypout)
    LinearLayout mXiyiLayout;
    /**
     * Stays hidden until the detail request succeeds. openSubBankList also reads its visibility to
     * decide whether to pass isTaxi.
     */
    @Bind(R.id.taxi_bank)
    ImageView mTaxiBank;
    /**
     * Null until the detail response arrives, and each successful reload replaces it with a new
     * object. Turn actions, FAQ, sharing and the chat product link all check it or depend on it.
     */
    private CurrentDatil currentDatil;
    /**
     * Branch returned by loadManager. When set, it takes priority over the manager's own branch
     * for the distance text, navigation and the taxi destination.
     */
    private BankSub subBank;
    /**
     * Comes either from the launching intent's user extra or from loadManager. updateManagerInfo
     * treats a userId of 0 as no manager.
     */
    private Manager manager;
    // 微信分享
    private IWXAPI wxApi;
    // QQ分享
    private com.tencent.tauth.Tencent tencentApi;
    /**
     * Here it only converts GPS coordinates into the map's coordinate system. Its listener also
     * stores a reverse-geocoded city code on the account user.
     */
    private MapGeocoder geoHelper;
    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on these, plus the
     * literal 1005 used for the friend picker.
     */
    public final int REQUEST_OPEN_ACCOUNT = 1001;
    public final int REQUEST_TURN_OUT = 1002;
    public final int REQUEST_TURN_IN = 1003;
    public final int REQUEST_SIGN = 1004;
    /**
     * Pending money direction: 0 is turn out, 1 is turn in, and -1 means none. It outlives the
     * account-opening detour, so openAccount can resume the right action. openTurnOut and
     * openTurnIn set it back to -1.
     */
    private int turnType = -1;
    /**
     * Full earnings history that fetchRateDetail appends to; nothing here clears it.
     * filterChartData takes its tail for the selected range.
     */
    List<CurrentEarnings> rateDetails = new ArrayList<CurrentEarnings>();
    /**
     * Fund id from the intent's id extra, defaulting to 1. The detail request, the event request
     * and the info screen all use it.
     */
    private int fundId = 1;
    /**
     * Parsed from the account user's location strings and left at 0.0 if parsing fails. Every
     * LatLng built here takes locationX as latitude and locationY as longitude, and loadManager
     * sends them joined as x,y.
     */
    private double locationX;
    private double locationY;
    /**
     * Account for banks other than id 7, cached after the first successful lookup in
     * loadAccountThenProceed. Bank id 7 uses the application-wide account instead.
     */
    private AccountInfo accountInfo = null;
    private int openAccountType = -1; // 1 绑定储蓄卡  2 开户

    /**
     * Holds a CurrentRateType ordinal rather than the enum, so every comparison goes through
     * ordinal(). The page starts on the rate view.
     */
    private int chartType = CurrentRateType.rate_type.ordinal();
    /**
     * ChartDate ordinal, or -1 before any range is chosen. While it is -1, filterChartData returns
     * an empty list and updateChartText leaves the hint alone.
     */
    private int chartDate = -1;
    /**
     * Grouped thousands with two decimals; for example 12345.6 is shown as 12,345.60.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("##,##0.00");

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    /**
     * 图表数据类型：七日年化、万份收益
     */
    public enum CurrentRateType {
        /**
         * chartType keeps only the ordinal, so the order of these two constants is part of every
         * comparison that uses it.
         */
        rate_type, income_type
    }

    /**
     * 图表时间范围
     */
    public enum ChartDate {
        /**
         * selectChartDate switches on the literal values 0, 1 and 2, so these constants must keep
         * this order to match the three tabs.
         */
        seven_day, one_month, three_month
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content;
        // requesting them later throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_current_datil);
        // Binding has to follow setContentView so the views exist. initViews below then relies on
        // the bound fields.
        ButterKnife.bind(this);

        // 微信分享
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // wxApi and tencentApi are created once here and reused by shareToPlatform for every
        // share.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // QQ分享
        tencentApi = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        //解析地理位置相关信息
        geoHelper = new MapGeocoder(mContext, new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // The listener acts only on result code 1000 with a non-null result. Any other
                // outcome leaves the stored city code unchanged.
                if (rCode == 1000) {
                    if (result != null) {
                        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                        String cityCode = regeocodeAddress.getCityCode();
                        mApplication.getAccountUser().setCityCode(cityCode);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });

        // Must run after geoHelper is created, because initViews can call updateManagerInfo, which
        // converts coordinates through it.
        initViews();
    }

    private void initViews() {
        mTitleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TWOBUTTON);
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Hides the first right-hand slot, so only the second slot, the share button, shows.
        mTitleBar.getButtonLayout(0).setVisibility(View.GONE);

        mTitleBar.getButtonLayout(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing this activity as the sheet listener sends the chosen channel index to
                // onClick(int).
                ActionSheetDialog.createActionSheet(mContext, CurrentDatilActivity.this, null);
            }
        });

        mTitleBar.setButtonBackground(1, R.drawable.share_product_sdk_btn);
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mRateLayout.setOnClickListener(this);
        mIncomeLayout.setOnClickListener(this);

        mSevenDay.setOnClickListener(this);
        mOneMonth.setOnClickListener(this);
        mThreeMonth.setOnClickListener(this);

        mTurnIn.setOnClickListener(this);
        mTurnOut.setOnClickListener(this);

        mCurrentCommonProblem.setOnClickListener(this);
        mCurrentInfo.setOnClickListener(this);
        mTaxiBank.setOnClickListener(this);
        mSubBankInfoLayout.setOnClickListener(this);


        // fundId
        fundId = getIntent().getIntExtra("id", 1);
        // 显示loading
        showProgressDialog();
        // 获取活期详情
        loadCurrentDetail(true);

        // By this point the detail request is already queued. If parsing fails, both coordinates
        // stay 0.0 and only a toast appears, so later GPS distances are measured from 0,0.
        try {
            locationX = Double.valueOf(mApplication.getAccountUser().getLocationX());
            locationY = Double.valueOf(mApplication.getAccountUser().getLocationY());
        } catch (Exception e) {
            Toast.makeText(mContext, "gps位置错误", Toast.LENGTH_SHORT).show();
        }

        // 经理信息
        manager = (Manager) getIntent().getSerializableExtra("user");
        // A manager handed in by the caller is shown at once, before the detail arrives. Because
        // manager is then non-null, the detail callback skips loadManager.
        if (manager != null) {
            updateManagerInfo();
        }
    }

    /**
     * 经理信息绑定
     */
    private void updateManagerInfo() {
        // Three outcomes. A manager with a non-zero userId gets an avatar, title and chat button.
        // With no manager, a branch that has a bank id gets the default bank icon and a no-manager
        // message. With neither, the chat block is hidden.
        if (manager != null && manager.getUserId() != 0) {    // 有经理
            mChatManagerLayout.setVisibility(View.VISIBLE);
            mCollapseManagerLayout.setVisibility(View.VISIBLE);
            // Glide shows the placeholder while loading. If the loaded drawable is null, an 88dp
            // square text avatar is drawn from the display name, the same fallback used when there
            // is no URL.
            if (manager.getAvatarUrl() != null && !manager.getAvatarUrl().isEmpty()) {
                Glide.with(mContext)
                        .load(manager.getAvatarUrl())
                        .placeholder(R.drawable.default_avatar_shadow)
                        .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable glideDrawable, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                if (glideDrawable != null) {
                                    mManagerAvatar.setImageDrawable(glideDrawable);
                                    mOpenManagerAcatar.setImageDrawable(glideDrawable);
                                } else {
                                    Bitmap avatar = new AvatarImageMaker(mContext).createTextAvatar(manager.getDisplayName(), SystemUtils.dipToPx(mContext, 88.0f), SystemUtils.dipToPx(mContext, 88.0f));
                                    mManagerAvatar.setImageBitmap(avatar);
                                    mOpenManagerAcatar.setImageBitmap(avatar);
                                }
                            }
                        });
            } else {
                Bitmap avatar = new AvatarImageMaker(mContext).createTextAvatar(manager.getDisplayName(), SystemUtils.dipToPx(mContext, 88.0f), SystemUtils.dipToPx(mContext, 88.0f));
                mManagerAvatar.setImageBitmap(avatar);
                mOpenManagerAcatar.setImageBitmap(avatar);
            }
            // The prefix defaults to one bank's short name and changes only when the loaded
            // product has bank id 14. When the manager came from the intent, currentDatil is still
            // null here, so the default is used.
            String branchName = "浦发";
            if (currentDatil != null && currentDatil.getBankId() == 14) {
                branchName = "广发";
            }
            mManagerOnlineInfo.setText(branchName + manager.getManagerCalledName() + "在线");
            mManagerCellName.setText(branchName + manager.getManagerCalledName() + "在线");

            // The manager's own branch supplies the name, the VIP badge (shown when vipService is
            // 1) and the coordinates for the distance.
            if (manager.getmBankSerialize() != null) {
                BankSub subBank = manager.getmBankSerialize();
                mSubbankName.setText(subBank.getBankSubName());
                if (subBank.getVipService() == 1) {
                    mGrrenChannel.setVisibility(View.VISIBLE);
                } else {
                    mGrrenChannel.setVisibility(View.GONE);
                }

                //定位距离
                LatLng latLng = new LatLng(Double.parseDouble(subBank.getBankLocationGpsLatitude()),
                        Double.parseDouble(subBank.getBankLocationGpsLongitude()));
                // Branch coordinates are stored as GPS and are converted to the map's system
                // before measuring against the user's position.
                latLng = geoHelper.convertCoordinate(latLng,
                        CoordinateConverter.CoordType.GPS);
                double distance = AMapUtils.calculateLineDistance(latLng, new LatLng(
                        locationX,
                        locationY
                ));
                // calculateLineDistance returns meters. A value between 1000 and 100000 is shown
                // in kilometres with two decimals, so 12345.6 becomes 12.35km. Below 1000 it is
                // shown in whole meters, and other values keep >100km.
                String distanceStr = ">100km";
                if (distance > 1000 && distance < 100000) {
                    distanceStr = StringUtils.toDoubleFormat1(distance / 1000, "0.00") + "km";
                } else if (distance < 1000) {
                    distanceStr = StringUtils.toDoubleFormat1(distance, "0") + "m";
                }
                mManagerDistance.setText(distanceStr);
                mOpneManagerDistance.setText(distanceStr);
            }



            // The pressed-style icon marks chat as available; the no-manager case below uses the
            // normal icon.
            mChatManager.setImageResource(R.drawable.icon_zixun_pressed);
            mChatManager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat screen receives the manager's id as a string. When the product is
                    // loaded, it is saved through mController and its id passed as productId.
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("user_id", "" + manager.getUserId());
                    intent.putExtra("avatar_url", "");
                    if (currentDatil != null) {
                        mController.saveCurrent(currentDatil);
                        intent.putExtra("productId", currentDatil.getId());
                    }
                    intent.putExtra("type", 2); // 2 活期
                    startActivity(intent);
                }
            });
        } else {
            // With no manager, a branch returned by loadManager still shows the card, with the
            // default bank icon in both avatar views.
            if (subBank != null && subBank.getBankId() != null) {
                mChatManagerLayout.setVisibility(View.VISIBLE);
                mCollapseManagerLayout.setVisibility(View.VISIBLE);
                mManagerAvatar.setImageResource(R.drawable.icon_bank_default);
                mOpenManagerAcatar.setImageResource(R.drawable.icon_bank_default);
                mManagerOnlineInfo.setText("暂无银行经理在线");
                mManagerCellName.setText("暂无银行经理在线");
                mSubbankName.setText(subBank.getBankSubName());
                if (subBank.getVipService() == 1) {
                    mGrrenChannel.setVisibility(View.VISIBLE);
                } else {
                    mGrrenChannel.setVisibility(View.GONE);
                }
                mChatManager.setImageResource(R.drawable.icon_zixun_normal);
                // The server gives the distance in meters as a string, converted here to
                // kilometres. An unparsable value leaves 0, which is then shown as 0m.
                double banksubDistance = 0;
                try {
                    banksubDistance = Double.parseDouble(subBank.getBanksubDistance()) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For example 2340 meters gives 2.34, shown as 2.3km, and 640 meters gives 0.64,
                // shown as 640m. 100 km or more keeps >100km.
                String distance = ">100km";
                if (banksubDistance > 1 && banksubDistance < 100) {
                    distance = StringUtils.toDoubleFormat1(banksubDistance, "0.0") + "km";
                } else if (banksubDistance < 1) {
                    distance = StringUtils.toDoubleFormat1(banksubDistance * 1000, "0") + "m";
                }
                mManagerDistance.setText(distance);
                mOpneManagerDistance.setText(distance);
            } else {
                // With no manager and no branch, the whole chat block is hidden.
                mChatManagerLayout.setVisibility(View.GONE);
            }
        }

        // Runs after every case above and rewrites both distance labels whenever a source exists.
        // A known subBank uses its server distance with no upper cap. Otherwise the manager's
        // branch is measured by GPS.
        double banksubDistance = 0;
        if (subBank != null) {
            try {
                banksubDistance = Double.parseDouble(subBank.getBanksubDistance()) / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String distance = null;
            // Above 1 km it shows kilometres with one decimal, otherwise meters; for example
            // 150000 meters becomes 150.0km here because this branch has no >100km case.
            if (banksubDistance > 1) {
                distance = StringUtils.toDoubleFormat1(banksubDistance, "0.0") + "km";
            } else {
                distance = StringUtils.toDoubleFormat1(banksubDistance * 1000, "0") + "m";
            }
            mManagerDistance.setText(distance);
            mOpneManagerDistance.setText(distance);
        } else {
            if (manager != null && manager.getmBankSerialize() != null) {
                BankSub bankSub = manager.getmBankSerialize();
                if (bankSub != null) {
                    // Same GPS conversion and straight-line measure as the manager case above, but
                    // shown in kilometres with one decimal above 1000 meters.
                    LatLng latLng = new LatLng(Double.parseDouble(bankSub.getBankLocationGpsLatitude()),
                            Double.parseDouble(bankSub.getBankLocationGpsLongitude()));
                    latLng = geoHelper.convertCoordinate(latLng, CoordinateConverter.CoordType.GPS);
                    double distance = AMapUtils.calculateLineDistance(latLng, new LatLng(locationX,
                            locationY));
                    String out = null;
                    if (distance > 1000) {
                        out = StringUtils.toDoubleFormat1(((distance / 1000)), "0.0") + "km";
                    } else {
                        out = StringUtils.toDoubleFormat1(distance, "0") + "m";
                    }
                    mManagerDistance.setText(out);
                    mOpneManagerDistance.setText(out);
                }
            }
        }


        // The two card layouts are kept mutually exclusive: tapping the collapsed one expands it
        // and tapping the expanded one collapses it. Each call to updateManagerInfo re-attaches
        // these listeners.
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

        mMoreSubbank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubBankList();
            }
        });

    }


    /**
     * Opens the full branch list for the product's bank, and does nothing until a detail with a
     * bank id has loaded. The taxi flag is added only once the taxi button is visible, which the
     * detail callback turns on.
     */
    private void openSubBankList() {
        if (currentDatil != null && currentDatil.getBank() != null) {
            Bank bank = currentDatil.getBank();
            if (bank.getBankId() != null) {
                Intent intent = new Intent(mContext, AllSubBankListActivity.class);
                if (mTaxiBank.getVisibility() == View.VISIBLE) {
                    intent.putExtra("isTaxi", true);
                }
                intent.putExtra("bank_id", bank.getBankId().toString());
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Rebuilds the whole chart for the current chartType and chartDate: marker and axes first,
     * then the filtered data, then a 3-second animation along x. Every tab or range switch calls
     * it again.
     */
    private void setupChart() {
        mChart.setOnChartValueSelectedListener(this);

        mChart.setDrawGridBackground(false);

        mChart.setDescription("");
        mChart.setHighlightEnabled(true);
        // enable touch gestures
        mChart.setTouchEnabled(true);
        // enable dragging
        mChart.setDragEnabled(true);
        // disable scaling
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);

        mChart.setBorderColor(Color.TRANSPARENT);
        mChart.setBorderWidth(0f);

        MyMarkerView mv = new MyMarkerView(mContext, R.layout.custom_marker_view);
        SuffixValueFormatter valueFormatter;
        // Both types show four decimals in the marker and two on the y-axis. Only the unit
        // differs: % for the rate and 元 for the income.
        if (chartType == CurrentRateType.rate_type.ordinal()) {
            mv.setFormat_str("##0.0000");
            mv.setUnit("%");
            valueFormatter = new SuffixValueFormatter(2, "");
        } else {
            mv.setUnit("元");
            mv.setFormat_str("##0.0000");
            valueFormatter = new SuffixValueFormatter(2, "");
        }

        // set the marker to the chart
        mChart.setMarkerView(mv);
        mChart.setHighlightEnabled(true);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(valueFormatter);
        // Colour 0 is fully transparent, which hides the left axis line but keeps its labels.
        leftAxis.setAxisLineColor(0);


        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);

        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis carries labels; the right axis is disabled.
        rightAxis.setEnabled(false);
        mChart.setDrawBorders(false);

        // add data
        List<CurrentEarnings> chartData = filterChartData();
        // setChartData must run after setMarkerView above, because it reads the marker back from
        // the chart to give it the dates.
        setChartData(chartData);

        mChart.animateX(3000);
        mChart.getLegend().setEnabled(false);
        mChart.invalidate();
    }

    /**
     * Turns the list into MM-dd x labels, y entries and a parallel list of dates. Null items are
     * skipped, but each entry's x index is its position in the input, so labels and entries line
     * up one to one only when there are no nulls.
     */
    private void setChartData(List<CurrentEarnings> chartData) {
        if (chartData != null) {
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<Entry> yVals = new ArrayList<Entry>();
            ArrayList<DateTime> date = new ArrayList<DateTime>();
            for (int i = 0; i < chartData.size(); i++) {
                CurrentEarnings currentEarning = chartData.get(i);
                if (currentEarning != null) {
                    xVals.add(currentEarning.getDate().toString("MM-dd"));
                    float val = 0f;
                    // The y value is either the annualized rate or the per-ten-thousand income,
                    // chosen by chartType and cast to float.
                    if (chartType == CurrentRateType.rate_type.ordinal()) {
                        val = (float) currentEarning.getAnnualizedProfit();
                    } else {
                        val = (float) currentEarning.getFundIncome();
                    }
                    yVals.add(new Entry(val, i));
                    date.add(currentEarning.getDate());
                }
            }

            // create a dataset and give it a type
            LineDataSet set = new LineDataSet(yVals, "");
            set.setLineWidth(1.5f);
            set.setCircleSize(4f);
            set.setHighLightColor(Color.rgb(52, 63, 75));
            set.setHighlightEnabled(true);
            set.setColor(getResources().getColor(R.color.color_0077f0));
            set.setDrawFilled(true);
            set.setFillColor(getResources().getColor(R.color.color_e9f3fe));
            set.setDrawValues(false);
            set.setDrawHorizontalHighlightIndicator(true);
            set.setDrawVerticalHighlightIndicator(true);


            // xVals and the dataset come from the same loop, so there is one label for each
            // non-null item.
            LineData data = new LineData(xVals, set);

            mChart.setData(data);
            // The marker receives the date list so a highlighted point can show its day. The cast
            // relies on setupChart having installed a MyMarkerView.
            MyMarkerView mv = (MyMarkerView) mChart.getMarkerView();
            mv.setTimeData(date);

            // With no points, both axes hide their labels so an empty chart shows no scale. The
            // labels come back once data exists.
            if (yVals.size() == 0) {
                mChart.getAxisLeft().setDrawLabels(false);
                mChart.getXAxis().setDrawLabels(false);
            } else {
                mChart.getAxisLeft().setDrawLabels(true);
                mChart.getXAxis().setDrawLabels(true);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Handles every view that initViews registered with this activity.
        switch (v.getId()) {
            case R.id.turn_out:         // 转出
                // turnType is set before checkTurnAction, so the account checks, and any
                // account-opening detour, know which screen to open at the end.
                turnType = 0;
                checkTurnAction();
                break;
            case R.id.turn_in:          // 转入
                turnType = 1;
                checkTurnAction();
                break;
            case R.id.current_common_problem: // 常见问题
                openCommonProblem();
                break;
            case R.id.current_info: //基金详情
                openCurrentInfo();
                break;
            case R.id.rate_layout:  //点击切换到七日年化
                // The guard skips rebuilding and re-animating the chart when the active tab is
                // tapped again.
                if (chartType != CurrentRateType.rate_type.ordinal()) {
                    chartType = CurrentRateType.rate_type.ordinal();
                    updateRateIncomeTabs();
                    setupChart();
                }
                break;

            case R.id.income_layout: //点击切换到万份收益
                if (chartType != CurrentRateType.income_type.ordinal()) {
                    chartType = CurrentRateType.income_type.ordinal();
                    updateRateIncomeTabs();
                    setupChart();
                }

                break;
            case R.id.seven_day:    // 7天曲线
                // Range taps go through selectChartDate, which ignores a tap on the range already
                // selected.
                selectChartDate(ChartDate.seven_day.ordinal());
                break;
            case R.id.one_month:    // 1个月曲线
                selectChartDate(ChartDate.one_month.ordinal());
                break;
            case R.id.three_month:  // 3个月曲线
                selectChartDate(ChartDate.three_month.ordinal());
                break;
            case R.id.taxi_bank:    // taxi预约
                // 检测登陆
                if (mApplication.isLoggedIn()) {
                    // Booking a taxi requires login; otherwise only the login screen opens.
                    startTaxi();
                } else {
                    startActivity(new Intent(mContext, HomeLoginActivity.class));
                }

                break;
            case R.id.subbank_info_layout:
                // Navigation prefers the branch from loadManager and falls back to the manager's
                // own branch. With neither, nothing happens.
                BankSub subBank = null;
                if (this.subBank != null) {
                    subBank = this.subBank;
                } else if (manager != null) {
                    subBank = manager.getmBankSerialize();
                }
                if (subBank != null) {
                    BankNavigator.showNavigationChooser(subBank, mContext, getSupportFragmentManager());
                }
                break;
        }
    }

    /**
     * Builds the taxi destination with the same branch priority as navigation: the loaded subBank
     * first, then the manager's branch. Coordinates are converted from GPS before they go into the
     * TaxiAddress. With no branch at all, the taxi screen opens without a destination.
     */
    public void startTaxi() {
        Intent intent = new Intent(mContext, FinanceTaxiActivity.class);
        if (subBank != null) {
            TaxiAddress taxiAddress = new TaxiAddress();
            taxiAddress.setAddress(subBank.getBankSubAddress());
            taxiAddress.setName(subBank.getBankSubName());
            // A MapGeocoder without a listener is enough here because only convertCoordinate is
            // used.
            MapGeocoder geocodeHelper = new MapGeocoder(mContext, null);
            LatLng latLng = new LatLng(Double.parseDouble(
                    subBank.getBankLocationGpsLatitude()),
                    Double.parseDouble(subBank.getBankLocationGpsLongitude()));
            latLng = geocodeHelper.convertCoordinate(latLng, CoordinateConverter.CoordType.GPS);
            taxiAddress.setLatitude(latLng.latitude);
            taxiAddress.setLongitude(latLng.longitude);
            intent.putExtra("EndTaxiAddress", taxiAddress);
        } else if (manager != null && manager.getmBankSerialize() != null) {
            BankSub subBank = manager.getmBankSerialize();
            TaxiAddress taxiAddress = new TaxiAddress();
            taxiAddress.setAddress(subBank.getBankSubAddress());
            taxiAddress.setName(subBank.getBankSubName());
            MapGeocoder geocodeHelper = new MapGeocoder(mContext, null);
            LatLng latLng = new LatLng(Double.parseDouble(
                    subBank.getBankLocationGpsLatitude()),
                    Double.parseDouble(subBank.getBankLocationGpsLongitude()));
            latLng = geocodeHelper.convertCoordinate(latLng, CoordinateConverter.CoordType.GPS);
            taxiAddress.setLatitude(latLng.latitude);
            taxiAddress.setLongitude(latLng.longitude);
            intent.putExtra("EndTaxiAddress", taxiAddress);
        }
        // bankId is passed as a string, and only once the detail has loaded.
        if (currentDatil != null) {
            intent.putExtra("bankId", String.valueOf(currentDatil.getBankId()));
        }
        startActivity(intent);
    }

    /**
     * Returns the last 7, 30 or 90 entries of rateDetails for the selected range, or all of them
     * when there are fewer. For example, 45 entries with one_month gives subList(15, 45), which is
     * 30 entries, and 5 entries with seven_day gives all 5. An unset range of -1 gives an empty
     * list. The entries are copied into a new list.
     */
    private List<CurrentEarnings> filterChartData() {
        List<CurrentEarnings> filterRateDetails = new ArrayList<CurrentEarnings>();
        if (chartDate == ChartDate.seven_day.ordinal()) {
            if (rateDetails.size() >= 7) {
                filterRateDetails.addAll(rateDetails.subList(rateDetails.size() - 7, rateDetails.size()));
            } else {
                filterRateDetails.addAll(rateDetails.subList(0, rateDetails.size()));
            }
        } else if (chartDate == ChartDate.one_month.ordinal()) {
            if (rateDetails.size() >= 30) {
                filterRateDetails.addAll(rateDetails.subList(rateDetails.size() - 30, rateDetails.size()));
            } else {
                filterRateDetails.addAll(rateDetails.subList(0, rateDetails.size()));
            }
        } else if (chartDate == ChartDate.three_month.ordinal()) {
            if (rateDetails.size() >= 90) {
                filterRateDetails.addAll(rateDetails.subList(rateDetails.size() - 90, rateDetails.size()));
            } else {
                filterRateDetails.addAll(rateDetails.subList(0, rateDetails.size()));
            }
        }
        return filterRateDetails;
    }

    /**
     * 请求经理信息
     */
    public void loadManager() {
        // Only runs for logged-in users. It reads currentDatil's bank id, and the only caller is
        // the detail success callback, which assigns currentDatil first.
        if (mApplication.isLoggedIn()) {
            Map<String, String> extras = new HashMap<>();
            extras.put("cityId", mApplication.getCityId().toString());
            // Sends the user position as x,y together with coordinateType 2, and the product's
            // bank id.
            extras.put("coordinate", locationX + "," + locationY);
            extras.put("bankId", currentDatil.getBankId() + "");
            extras.put("coordinateType", String.valueOf(2));
            mHttpService.getRecommendManagerV2(extras, "get_manager", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String s, JSONObject jsonObject) {
                    // 请求成功
                    if (JsonResponses.isSuccess(jsonObject) && JsonResponses.isSuccess(jsonObject)) {
                        JSONObject data = JsonResponses.getData(jsonObject);
                        // manager is replaced by a new object before userInfo is checked. Only
                        // when userInfo exists is it filled and saved through mController as both
                        // user and manager.
                        manager = new Manager();
                        if (data.has("userInfo")) {
                            manager.InitValueByJson(data.optJSONObject("userInfo"));
                            mController.saveUser(manager);
                            mController.saveManager(manager);
                        }
                        // subBank is replaced only when the response includes one, so an earlier
                        // branch survives a response without it.
                        if (data.has("subBank")) {
                            subBank = new BankSub();
                            subBank.InitByJson(data.optJSONObject("subBank"));
                        }
                        // The card is refreshed even when the response had neither part.
                        updateManagerInfo();
                    }
                }

                @Override
                public void onError(String s, VolleyError volleyError) {
                }

                @Override
                public String[] getErrorArgs(String s, ApiErrorInfo apiErrorInfo) {
                    return new String[0];
                }
            });
        }
    }

    /**
     * 选择一个图表时间曲线
     *
     * @param selectedType 图表时间范围（ChartDate 序号）
     */
    private void selectChartDate(int selectedType) {
        // Ignores a repeat of the current range. The first switch paints the new tab as selected,
        // and the second restores the old tab's unselected look. The left, middle and right tabs
        // use different backgrounds for their ends. On the first call chartDate is -1, so only the
        // new tab changes.
        if (selectedType != chartDate) {
            switch (selectedType) {
                case 0:
                    mSevenDay.setTextColor(getResources().getColor(R.color.common_text_color5));
                    mSevenDay.setBackgroundResource(R.drawable.bg_performmance_ranking_left_is);
                    break;
                case 1:
                    mOneMonth.setTextColor(getResources().getColor(R.color.common_text_color5));
                    mOneMonth.setBackgroundResource(R.drawable.bg_performmance_ranking_content);
                    break;
                case 2:
                    mThreeMonth.setTextColor(getResources().getColor(R.color.common_text_color5));
                    mThreeMonth.setBackgroundResource(R.drawable.bg_performmance_ranking_reight_is);
                    break;
            }
            switch (chartDate) {
                case 0:
                    mSevenDay.setBackgroundResource(R.drawable.bg_performmance_ranking_left);
                    mSevenDay.setTextColor(getResources().getColor(R.color.common_text_color13));
                    break;
                case 1:
                    mOneMonth.setTextColor(getResources().getColor(R.color.common_text_color13));
                    mOneMonth.setBackgroundResource(R.drawable.bg_performmance_ranking);
                    break;
                case 2:
                    mThreeMonth.setTextColor(getResources().getColor(R.color.common_text_color13));
                    mThreeMonth.setBackgroundResource(R.drawable.bg_performmance_ranking_reight);
                    break;
            }
            // chartDate must be updated before updateChartText and setupChart, because both read
            // it.
            chartDate = selectedType;
            updateChartText();
            setupChart();
        }
    }

    /**
     * Picks the hint from the six combinations of chartType and chartDate. With chartDate at -1,
     * the existing text is left unchanged.
     */
    private void updateChartText() {
        if (chartType == CurrentRateType.rate_type.ordinal()) {
            if (chartDate == ChartDate.seven_day.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看近七日年化(%)");
            } else if (chartDate == ChartDate.one_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看近一个月年化(%)");
            } else if (chartDate == ChartDate.three_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看近三个月年化(%)");
            }
        } else {
            if (chartDate == ChartDate.seven_day.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看近七日万份收益(元)");
            } else if (chartDate == ChartDate.one_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看近一个月万份收益(元)");
            } else if (chartDate == ChartDate.three_month.ordinal()) {
                mChartText.setText("手指移至下方曲线上，可查看近三个月万份收益(元)");
            }
        }
    }

    /**
     * 更新当前页面上的 收益率 收益Tab内容
     */
    private void updateRateIncomeTabs() {
        // Updates the hint text first, then the tabs. The active tab gets a visible underline and
        // the highlight colour, the other an invisible but still laid-out underline and the plain
        // colour.
        updateChartText();
        if (chartType == CurrentRateType.rate_type.ordinal()) {
            mRateLins.setVisibility(View.VISIBLE);
            mRateText.setTextColor(mContext.getResources().getColor(R.color.color_1e91eb));
            mRateNumber.setTextColor(mContext.getResources().getColor(R.color.color_1e91eb));
            mIncomeLins.setVisibility(View.INVISIBLE);
            mIncomeText.setTextColor(mContext.getResources().getColor(R.color.common_text_color13));
            mIncomeNumber.setTextColor(mContext.getResources().getColor(R.color.common_text_color13));
        } else {
            mRateLins.setVisibility(View.INVISIBLE);
            mRateText.setTextColor(mContext.getResources().getColor(R.color.common_text_color13));
            mRateNumber.setTextColor(mContext.getResources().getColor(R.color.common_text_color13));
            mIncomeLins.setVisibility(View.VISIBLE);
            mIncomeText.setTextColor(mContext.getResources().getColor(R.color.color_1e91eb));
            mIncomeNumber.setTextColor(mContext.getResources().getColor(R.color.color_1e91eb));
        }
    }

    /**
     * 获取活期详情, 包括七日年化和万份收益
     *
     * @param loadRate 是否要获取七日年化曲线
     */
    private void loadCurrentDetail(final boolean loadRate) {
        // params
        Map<String, String> extras = new HashMap<String, String>();
        // Only the fund id is sent; the response carries everything bindCurrentDetail shows.
        extras.put("cashFundId", String.valueOf(fundId));

        // 请求
        mHttpService.getCashFundInfo(extras, "get_current_datil", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String s, JSONObject jsonObject) {
                // Closes the dialog opened in initViews or by the sign result; it is also closed
                // on error and in getErrorArgs.
                closeProgressDialog();
                String errorMessage = "";
                if (JsonResponses.isSuccess(jsonObject) && JsonResponses.isSuccess(jsonObject)) {
                    JSONObject data = JsonResponses.getData(jsonObject);
                    if (data != null) {
                        // A fresh CurrentDatil replaces the old one on each success, which is how
                        // turn-in and turn-out results refresh the holdings.
                        currentDatil = new CurrentDatil();
                        currentDatil.fromJson(data);

                        // 绑定
                        bindCurrentDetail();
                        // The taxi button appears only after a successful load, which also
                        // switches openSubBankList into taxi mode.
                        mTaxiBank.setVisibility(View.VISIBLE);
                        // 加载经理
                        if (manager == null) {
                            // The manager is fetched only when none came from the intent.
                            // loadManager needs currentDatil's bank id, which is set just above.
                            loadManager();
                        }
                        // loadRate is true only on the first load. Reloads after turn-in, turn-out
                        // or signing pass false, because fetchRateDetail appends to rateDetails
                        // and a second fetch would duplicate the history.
                        if (loadRate) {
                            // 加载七日年化
                            loadRateDetail(String.valueOf(currentDatil.getId()));
                        }
                        // The event request uses fundId from the intent, while the rate request
                        // uses the id from the response.
                        loadCurrentEvent(String.valueOf(fundId));
                    } else {
                        errorMessage = "请求数据失败";
                    }
                } else {
                    errorMessage = "请求数据失败";
                }

                // Every failure branch sets a message; success leaves it empty, so no toast shows.
                if (!errorMessage.isEmpty()) {
                    ToastUtil.showToast(mContext, errorMessage, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(String s, VolleyError volleyError) {
                closeProgressDialog();
                Toast.makeText(mContext, ResponseParser.getVolleyErrorMessage(mContext, volleyError), Toast.LENGTH_LONG).show();
            }

            @Override
            public String[] getErrorArgs(String s, ApiErrorInfo apiErrorInfo) {
                closeProgressDialog();
                return new String[0];
            }
        });
    }

    /**
     * 获取基金事件
     *
     * @param cashFundId 基金ID
     */
    private void loadCurrentEvent(String cashFundId) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("cashFundId", cashFundId);
        mHttpService.getCashFundEvent(extras, "get_current_event", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String s, JSONObject jsonObject) {
                if (JsonResponses.isSuccess(jsonObject) && JsonResponses.isSuccess(jsonObject)) {
                    JSONObject data = JsonResponses.getData(jsonObject);
                    if (data != null) {
                        // Missing fields default to status 0 and empty strings, which
                        // showCurrentEvent treats as no event.
                        int status = data.optInt("status", 0);
                        String info = data.optString("info", "");
                        String url = data.optString("rule", "");

                        showCurrentEvent(status, info, url);
                    }
                }
            }

            @Override
            public void onError(String s, VolleyError volleyError) {

            }

            @Override
            public String[] getErrorArgs(String s, ApiErrorInfo apiErrorInfo) {
                return new String[0];
            }
        });
    }

    /**
     * 获取七日年化
     *
     * @param cashFundId 基金ID
     */
    private void loadRateDetail(String cashFundId) {
        // Delegates straight to fetchRateDetail.
        fetchRateDetail(cashFundId);
    }

    /**
     * 加载七日年化
     *
     * @param cashFundId 基金ID
     */
    private void fetchRateDetail(String cashFundId) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("cashFundId", cashFundId);
        // Opens its own progress dialog, because the detail callback has already closed the first
        // one before calling here.
        showProgressDialog();
        mHttpService.getCashFundDetails(extras, "get_current_rate_datil", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String s, JSONObject jsonObject) {
                closeProgressDialog();
                String errorMessage = "";
                if (JsonResponses.isSuccess(jsonObject) && JsonResponses.isSuccess(jsonObject)) {
                    JSONObject data = JsonResponses.getData(jsonObject);
                    if (data != null) {
                        // The parsed history is appended to rateDetails, and then seven days is
                        // selected, which draws the chart. On the first load chartDate is still
                        // -1, so this selection always redraws.
                        List<CurrentEarnings> rateIncomes = CurrentEarnings.parseList(data.optJSONArray("details"));
                        rateDetails.addAll(rateIncomes);
                        selectChartDate(ChartDate.seven_day.ordinal());
                    } else {
                        errorMessage = "请求数据失败";
                    }
                } else {
                    errorMessage = "请求数据失败";
                }

                if (!errorMessage.isEmpty()) {
                    ToastUtil.showToast(mContext, errorMessage, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(String s, VolleyError volleyError) {
                closeProgressDialog();
                Toast.makeText(mContext, ResponseParser.getVolleyErrorMessage(mContext, volleyError), Toast.LENGTH_LONG).show();
            }

            @Override
            public String[] getErrorArgs(String s, ApiErrorInfo apiErrorInfo) {
                closeProgressDialog();
                return new String[0];
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels requests by the tags they were issued with in this class; each tag here must
        // match its call site.
        mHttpService.cancelAll("get_current_datil");
        mHttpService.cancelAll("get_current_rate_datil");
        mHttpService.cancelAll("get_current_sign_url");
        mHttpService.cancelAll("get_manager");
        mHttpService.cancelAll("get_account");
        mHttpService.cancelAll("get_current_event");
        mHttpService.cancelAll("get_share_current_info");
    }

    /**
     * 显示活期事件（活动、公告、奖励）
     *
     * @param status 事件类型，0 为无事件
     * @param info   事件文字
     * @param url    详情页地址
     */
    private void showCurrentEvent(int status, String info, final String url) {
        // Needs a non-zero status and non-empty text. Statuses other than 1, 2 and 3 also hide the
        // banner.
        if (status != 0 && info != null && !info.isEmpty()) {
            mCurrentEvent.setVisibility(View.VISIBLE);
            StringBuffer buffer = new StringBuffer(info);
            if (status == 1) {
                // 活动
                buffer.append("  查看详情》");
                SpannableStringBuilder style = new SpannableStringBuilder(buffer.toString());
                // The info part gets a ClickableSpan with an empty onClick, used only to set its
                // colour; the suffix span carries the action. The spans cover [0, info length) and
                // [info length, end), so a 10-character info with the 7-character suffix puts the
                // link at 10 to 17.
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(mContext.getResources().getColor(R.color.uni_rose));
                    }
                }, 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openWebPage(url);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(mContext.getResources().getColor(R.color.color_0066cc));
                    }
                }, info.length(), buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // LinkMovementMethod lets the TextView deliver taps to ClickableSpans; without it
                // the suffix would not respond.
                mCurrentEvent.setMovementMethod(LinkMovementMethod.getInstance());
                mCurrentEvent.setText(style);
            } else if (status == 2) {
                // 公告
                buffer.append("  查看详情》");
                SpannableStringBuilder style = new SpannableStringBuilder(buffer.toString());
                // Same layout as the status 1 case, but the leading text is drawn white.
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(mContext.getResources().getColor(R.color.common_white));
                    }
                }, 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openWebPage(url);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(mContext.getResources().getColor(R.color.color_0066cc));
                    }
                }, info.length(), buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mCurrentEvent.setMovementMethod(LinkMovementMethod.getInstance());
                mCurrentEvent.setText(style);
            } else if (status == 3) {
                // 奖励
                buffer.append("  查看奖励》");
                SpannableStringBuilder style = new SpannableStringBuilder(buffer.toString());
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(mContext.getResources().getColor(R.color.common_white));
                    }
                }, 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The reward suffix opens the wallet balance screen instead of the event URL.
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(mContext, WalletBalanceActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(mContext.getResources().getColor(R.color.color_0066cc));
                    }
                }, info.length(), buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mCurrentEvent.setMovementMethod(LinkMovementMethod.getInstance());
                mCurrentEvent.setText(style);
            } else {
                mCurrentEvent.setVisibility(View.GONE);
            }
        } else {
            mCurrentEvent.setVisibility(View.GONE);
        }
    }

    private void openWebPage(String url) {
        // Null or empty URLs are ignored.
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(mContext, PufaWebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    // 显示数据
    private void bindCurrentDetail() {
        // Only positive amounts are formatted; zero and negative values all show 0.00. Turn-out is
        // enabled and white only when something is held, and otherwise disabled and greyed.
        if (currentDatil != null) {
            if (currentDatil.getName() != null && !currentDatil.getName().isEmpty()) {
                mTitleBar.setTitleText(currentDatil.getName());
            }
            // 持有金额
            if (currentDatil.getHold() > 0) {
                mTurnOut.setEnabled(true);
                mHoldAmmount.setText(moneyFormat.format(currentDatil.getHold()));
                mTurnOut.setBackgroundColor(getResources().getColor(R.color.common_white));
            } else {
                mTurnOut.setEnabled(false);
                mHoldAmmount.setText("0.00");
                mTurnOut.setBackgroundColor(getResources().getColor(R.color.dim_foreground_disabled_material_dark));
            }
            // 昨日收益
            if (currentDatil.getYesterdayEarnings() > 0) {
                mYesterdayEarnings.setText(moneyFormat.format(currentDatil.getYesterdayEarnings()));
            } else {
                mYesterdayEarnings.setText("0.00");
            }
            // 累计收益
            if (currentDatil.getTotalEarnings() > 0) {
                mTotalEarnings.setText(moneyFormat.format(currentDatil.getTotalEarnings()));
            } else {
                mTotalEarnings.setText("0.00");
            }
            // 默认值
            mRateNumber.setText("0.0000%");
            mIncomeNumber.setText("0.0000元");
            // 七日年化
            if (currentDatil.getAnnualizedProfit() > 0.0) {
                // Shown with four decimals, so 2.5 becomes 2.5000%. Non-positive values keep the
                // 0.0000 defaults set just above.
                DecimalFormat df = new DecimalFormat("0.0000");
                mRateNumber.setText(df.format(currentDatil.getAnnualizedProfit()) + "%");
            }
            // 万份收益
            if (currentDatil.getFundIncome() > 0) {
                DecimalFormat df = new DecimalFormat("0.0000");
                mIncomeNumber.setText(df.format(currentDatil.getFundIncome()) + "元");
            }

            // 协议
            List<Protocols> protocolsList = currentDatil.getProtocols();
            if (protocolsList.size() > 0) {
                mXiyiLayout.setVisibility(View.VISIBLE);
            } else {
                mXiyiLayout.setVisibility(View.GONE);
            }
            // Old rows are removed first so a reload does not stack the protocols twice. Entries
            // with an empty name or document are skipped, and each kept row is followed by a 0.5dp
            // divider.
            mProtocolsLayout.removeAllViews();
            for (int index = 0; index < protocolsList.size(); ++index) {
                Protocols protocols = protocolsList.get(index);
                if (protocols != null && !protocols.getName().isEmpty() && !protocols.getDoc().isEmpty()) {
                    mProtocolsLayout.addView(createProtocolView(protocols.getName(), protocols.getDoc()));
                    mProtocolsLayout.addView(createSpacerView(0.5f));
                }
            }
        }
    }

    /**
     * 创建协议View
     *
     * @param name 协议名称
     * @param url  协议地址
     * @return 可点击打开协议的文字
     */
    private TextView createProtocolView(final String name, final String url) {
        // Each row is a 56dp-tall text line in the link colour. Tapping it hands the name and URL
        // to ProductController.openProductUrl.
        TextView protocoView = new TextView(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = SystemUtils.dipToPx(mContext, 56.0f);
        protocoView.setLayoutParams(params);
        protocoView.setGravity(Gravity.CENTER_VERTICAL);
        protocoView.setText(name);
        protocoView.setTextSize(14.0f);
        protocoView.setTextColor(mContext.getResources().getColor(R.color.color_1e91eb));
        protocoView.setBackgroundColor(mContext.getResources().getColor(R.color.common_white));
        protocoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductController.openProductUrl(mContext, name, url);
            }
        });
        return protocoView;
    }

    private View createSpacerView(float height) {
        View spacer = new View(mContext);
        // The MATCH_PARENT height given here is overwritten just below, so only the width fills
        // the parent. The height argument is in dp and converted to pixels.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = SystemUtils.dipToPx(mContext, height);
        spacer.setLayoutParams(params);
        spacer.setBackgroundColor(mContext.getResources().getColor(R.color.uni_line_gray_dark));
        return spacer;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results do anything; a cancelled turn, sign or account screen leaves the
        // page unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_OPEN_ACCOUNT) {
                // After an account is opened or a card bound, the account is fetched again, and
                // openAccount resumes the pending turnType.
                openAccount();
            } else if (requestCode == REQUEST_TURN_IN) {
                // 处理转入更新 currentDatil
                loadCurrentDetail(false);
            } else if (requestCode == REQUEST_TURN_OUT) {
                // 处理转出
                loadCurrentDetail(false);
            } else if (requestCode == REQUEST_SIGN) {
                // 处理签约
                showProgressDialog();
                // The dialog shown just before is closed by the detail callback.
                loadCurrentDetail(false);
            } else if (requestCode == 1005) {
                // 选择好友
                User user = (User) data.getSerializableExtra("user");
                // 1005 is the friend picker started from the share sheet; a returned user opens
                // the in-app share dialog.
                if (user != null) {
                    showShareDialog(user);
                }
            }
        }
    }

    private void showShareDialog(User user) {
        // Builds the in-app share dialog for the current product and the chosen user. Only
        // onSendStarted reports back, with a success or failure toast.
        ShareProductDialog.Builder builder = new ShareProductDialog.Builder(this, currentDatil, user);
        builder.setCallback(new ShareProductDialog.ShareCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onSendStarted(boolean finished, final boolean success) {
                // runOnUiThread puts the toast on the main thread, whichever thread the callback
                // arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Toast.makeText(CurrentDatilActivity.this.getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CurrentDatilActivity.this.getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onSendResult(boolean success) {

            }
        });
        builder.create().show();
    }

    /**
     * 开户完成后重新获取账户信息
     */
    public synchronized void openAccount() {
        // Does nothing for logged-out users and queries bank id 7. The response must have a
        // success flag, non-null data and status 0, otherwise it returns silently. An account with
        // a non-zero id is stored application-wide, and turnType then chooses between turning out
        // directly and turning in through the sign check.
        if (mApplication.isLoggedIn()) {
            showProgressDialog();
            // params
            Map<String, String> extras = new HashMap<String, String>();
            extras.put("bankId", String.valueOf(7));

            // 请求
            mHttpService.getAccount(extras, "get_account", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String s, JSONObject response) {
                    closeProgressDialog();
                    if (!(JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null && !JsonResponses.getData(response).equals("")
                            && JsonResponses.getData(response).optInt("status") == 0)) {
                        return;
                    }
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.initByJson(JsonResponses.getData(response).optJSONObject("accountInfo"));
                    if (accountInfo.getAccountId() != 0) {
                        mApplication.setAccountInfo(accountInfo);
                        if (turnType == 0) {
                            openTurnOut();
                        } else if (turnType == 1) {
                            showSignDialog();
                        }
                    }
                }

                @Override
                public String[] getErrorArgs(String s, ApiErrorInfo apiErrorInfo) {
                    closeProgressDialog();
                    return new String[0];
                }

                @Override
                public void onError(String s, VolleyError volleyError) {
                    closeProgressDialog();
                    ToastUtil.showToast(mContext, volleyError.getMessage(), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * 请求签约网址
     *
     * @param fundId 基金ID
     */
    private void requestSignUrl(String fundId) {
        // params
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("cashFundId", fundId);
        // The redirect address sent with the request is a custom app scheme rather than a web
        // address.
        extras.put("redirectURL", "mslcaction://ActivityResultOk");

        showProgressDialog();
        // 请求
        mHttpService.signCashFundAccount(extras, "get_current_sign_url", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String s, JSONObject response) {
                closeProgressDialog();
                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null && !JsonResponses.getData(response).equals("")) {
                    JSONObject data = JsonResponses.getData(response);
                    int status = data.optInt("status");
                    // Status 1 opens the returned signing page for a REQUEST_SIGN result, or shows
                    // a toast if there is no URL. Status 2 enters the account-opening flow. Status
                    // 0 marks the product as signed and goes straight to turn-in. Other values do
                    // nothing.
                    if (status == 1) {
                        String url = data.optString("url");
                        if (url != null && !url.isEmpty()) {
                            Intent intent = new Intent(mContext, PufaWebViewActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("is_result", true);
                            startActivityForResult(intent, REQUEST_SIGN);
                        } else {
                            ToastUtil.showToast(mContext, "获取签约失败", Toast.LENGTH_SHORT);
                        }
                    } else if (status == 2) {
                        openAccountFlow();
                    } else if (status == 0) {
                        // Setting signStatus to 0 locally lets later turn-ins skip the sign dialog
                        // without a reload.
                        currentDatil.setSignStatus(0);
                        openTurnIn();
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String s, ApiErrorInfo apiErrorInfo) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String s, VolleyError volleyError) {
                closeProgressDialog();
                ToastUtil.showToast(mContext, volleyError.getMessage(), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 打开基金详情
     */
    private void openCurrentInfo() {
        // Uses the intent's fund id, so this works even before the detail loads.
        Intent intent = new Intent(mContext, CurrentInfoActivity.class);
        intent.putExtra("id", fundId);
        mContext.startActivity(intent);
    }

    /**
     * 打开常见问题
     */
    private void openCommonProblem() {
        if (currentDatil == null) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), ProductSpecificationActivity.class);
        // Bank id 7 gets one FAQ URL and every other bank gets the other.
        String url = currentDatil.getBankId() == 7 ? FinancingUrl.xjbQuestionsUrl : FinancingUrl.yfbQuestionsUrl;
        intent.putExtra("sepecifiction_url", url);
        intent.putExtra("title_name", currentDatil.getName() + "常见问题");
        startActivity(intent);
    }


    /**
     * 执行转入转出前的检测
     */
    public void checkTurnAction() {
        // Does nothing until the detail loads. Bank id 7 relies on the application-wide account.
        // No account, or account id 0, asks to open one (type 2). Bound card type 1 asks to bind a
        // card (type 1). Card type 0 proceeds, with turn-in going through the sign check, and
        // other card types do nothing. Other banks look up their account once, then go straight to
        // the turn screens without signing.
        if (currentDatil != null) {
            if (currentDatil.getBankId() == 7) {
                if (mApplication.getAccountInfo() != null && mApplication.getAccountInfo().getAccountId() != 0) {
                    if (mApplication.getAccountInfo().getBindedCardType() == 1) {
                        openAccountType = 1;
                        showOpenAccountDialog();
                    } else if (mApplication.getAccountInfo().getBindedCardType() == 0) {
                        if (turnType == 0) {
                            openTurnOut();  // 转出
                        } else if (turnType == 1) {
                            showSignDialog();  // 转入, 检测签约
                        }
                    }
                } else {
                    openAccountType = 2;
                    showOpenAccountDialog();
                }
            } else {
                if (accountInfo == null) {
                    loadAccountThenProceed();
                } else {
                    proceedTurn();
                }
            }
        }
    }

    private void proceedTurn() {
        // Used only for banks other than id 7, so turn-in opens directly without the sign dialog.
        if (turnType == 0) {
            openTurnOut();  // 转出
        } else if (turnType == 1) {
            openTurnIn();  // 转入
        }
    }

    /**
     * 打开转出界面
     */
    public void openTurnOut() {
        // turnType is cleared before leaving, so a later account refresh in openAccount does not
        // reopen this screen.
        turnType = -1;
        Intent intent = new Intent(mContext, CurrentTurnOutActivity.class);
        if (currentDatil != null) {
            intent.putExtra("name", currentDatil.getName());
            intent.putExtra("hold", currentDatil.getHold());
            intent.putExtra("currentSaleBalance", currentDatil.getCurrentSaleBalance());
            intent.putExtra("id", "" + currentDatil.getId());
            intent.putExtra("bankId", currentDatil.getBankId());
            // Bank id 7 passes the application-wide account; other banks pass the account cached
            // by loadAccountThenProceed.
            if (currentDatil.getBankId() == 7) {
                intent.putExtra("account_info", mApplication.getAccountInfo());
            } else {
                intent.putExtra("account_info", accountInfo);
            }
        }
        startActivityForResult(intent, REQUEST_TURN_OUT);
    }

    /**
     * 显示签约对话框
     */
    private void showSignDialog() {
        if (currentDatil != null) {
            // signStatus 0 means already signed and goes straight to turn-in. Any other value asks
            // the user to sign first, and confirming requests the signing URL.
            if (currentDatil.getSignStatus() == 0) {
                openTurnIn();
            } else {
                ConfirmDialog.Builder confirmDialog = new ConfirmDialog.Builder(mContext);
                confirmDialog.setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                confirmDialog.setConfirmButton("签约", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 请求签约链接
                        requestSignUrl(String.valueOf(currentDatil.getId()));
                    }
                });
                confirmDialog.setCancelTextColor(R.color.common_text_color8);
                confirmDialog.setConfirmTextColor(R.color.color_0066cc);
                confirmDialog.setMessage("首次购买活期理财产品需签约");
                confirmDialog.setTitle("系统提示");
                confirmDialog.create().show();
            }
        }
    }

    /**
     * 打开转入界面
     */
    public void openTurnIn() {
        // Cleared for the same reason as in openTurnOut.
        turnType = -1;
        Intent intent = new Intent(mContext, CurrentTurnInActivity.class);
        if (currentDatil != null) {
            intent.putExtra("name", currentDatil.getName());
            intent.putExtra("id", "" + currentDatil.getId());
            intent.putExtra("bankId", currentDatil.getBankId());
            if (currentDatil.getBankId() == 7) {
                intent.putExtra("account_info", mApplication.getAccountInfo());
            } else {
                intent.putExtra("account_info", accountInfo);
            }
        }
        startActivityForResult(intent, REQUEST_TURN_IN);
    }

    private void showOpenAccountDialog() {
        String okText = "";
        // Assumes currentDatil has loaded. For bank id 7 the button says bind or open according to
        // openAccountType, and other banks always offer opening.
        if (currentDatil.getBankId() == 7) {
            if (openAccountType == 1) {
                okText = "立即绑定";
            } else if (openAccountType == 2) {
                okText = "立即开户";
            }
        } else {
            okText = "立即开户";
        }
        ConfirmDialog.Builder confirmDialog = new ConfirmDialog.Builder(mContext);
        confirmDialog.setCancelButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel clears the pending choice so a later attempt starts from -1.
                openAccountType = -1;
            }
        });
        confirmDialog.setConfirmButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openAccountFlow();
            }
        });
        confirmDialog.setCancelTextColor(R.color.common_text_color8);
        confirmDialog.setConfirmTextColor(R.color.color_0066cc);
        String bankName = "银行";
        if (currentDatil.getBank() != null) {
            bankName = currentDatil.getBank().getBankName();
        }
        // The default message names the bank twice. For type 1 it is replaced by the card-binding
        // variant, which names it once. A missing bank falls back to a generic word.
        confirmDialog.setMessage(getString(R.string.current_open_account, bankName, bankName));

        if (openAccountType == 1) {
            confirmDialog.setMessage(getString(R.string.current_open_account_credit, bankName));
        }
        confirmDialog.setTitle("系统提示");
        confirmDialog.create().show();
    }


    private void openAccountFlow() {
        // For bank id 7, either the card-binding screen or the account-opening screen is started
        // for REQUEST_OPEN_ACCOUNT, and openAccountType is then cleared; with type -1 nothing
        // opens. Other banks go through openCmbcAccount.
        if (currentDatil.getBankId() == 7) {
            if (openAccountType == 1) {
                // 绑定储蓄卡
                Intent intent = new Intent(mContext, CmbcOpenAccountTwoActivity.class);
                intent.putExtra("IsMyAccount", true);
                intent.putExtra("isBindingSaveCard", true);
                startActivityForResult(intent, REQUEST_OPEN_ACCOUNT);
                openAccountType = -1;
            } else if (openAccountType == 2) {
                // 开户
                Intent intent = new Intent(mContext, CmbcOpenAccountOneActivity.class);
                intent.putExtra("IsMyAccount", true);
                startActivityForResult(intent, REQUEST_OPEN_ACCOUNT);
                openAccountType = -1;
            }
        } else {
            openCmbcAccount();
        }
    }


    private void openCmbcAccount() {
        // A user who already has a pay password goes straight to account opening; otherwise the
        // pay-password screen comes first. Both carry bankType 14 and request code 1006.
        if (mApplication.getAccountUser().getPayPassword()) {
            Intent intent = new Intent(mContext, CmbcOpenAccountOneActivity.class);
            intent.putExtra("bankType", 14);
            startActivityForResult(intent, 1006);
        } else {
            Intent intent = new Intent(mContext, SetPayPasswordActivity.class);
            intent.putExtra("bankType", 14);
            startActivityForResult(intent, 1006);
        }
    }


    /**
     * Looks up the account for bank id 14. A failed response or a non-zero status leaves
     * accountInfo null and shows the open-account dialog. A found account is cached, so later taps
     * skip this request in checkTurnAction.
     */
    private void loadAccountThenProceed() {
        showProgressDialog();
        // params
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("bankId", String.valueOf(14));

        // 请求
        mHttpService.getAccount(extras, "get_account", new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String s, JSONObject response) {
                Log.i("Test", "onRequestSuccess: " + response);
                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null && !JsonResponses.getData(response).equals("")
                        && JsonResponses.getData(response).optInt("status") == 0) {
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.initByJson(JsonResponses.getData(response).optJSONObject("accountInfo"));
                    CurrentDatilActivity.this.accountInfo = accountInfo;
                }
                if (CurrentDatilActivity.this.accountInfo == null) {
                    showOpenAccountDialog();
                } else {
                    proceedTurn();
                }
                // The dialog is closed only after the next dialog or screen has been started.
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String s, ApiErrorInfo apiErrorInfo) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String s, VolleyError volleyError) {
                closeProgressDialog();
                mController.showNetworkError(CurrentDatilActivity.this.mContext, volleyError);
            }

        });
    }

    @Override
    public void onValueSelected(Entry entry, int i,
                  com.github.mikephil.charting.highlight.Highlight
                          highlight) {
        // Selection is only logged; the marker view does the on-chart display.
        Log.i("VAL SELECTED",
                "Value: " + entry.getVal() + ", xIndex: "
                        + entry.getXIndex()
                        + ", DataSet index: " + i);
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onClick(int i) {
        // Share-sheet handler; i is the chosen item's index. 2 is the in-app friend, 5 is SMS and
        // 6 does nothing. Every other value, including 0, 1, 3 and 4, fetches share info from the
        // server first.
        if (currentDatil == null) {
            return;
        }
        String content = "";
        Bank bank = currentDatil.getBank();
        if (bank != null && bank.getBankName() != null) {
            // content is used only in the SMS body, and it stays empty when the bank or its name
            // is missing.
            content = String.format("%s推出七日年化收益率%s的货币基金，赶紧来抢！", bank.getBankName(), currentDatil.getAnnualizedProfit() + "%");
        }
        Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
        final Bundle params = new Bundle();

        AssetManager am = getAssets();
        InputStream iconStream = null;
        try {
            // The bundled asset icon is copied to a file so the fallback shares have a local file
            // path to use.
            iconStream = am.open("icon_share.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        File imgFile = saveShareIcon(iconStream);
        String title = getString(R.string.share_title);
        // The logged-in user's id is appended only to this URL, which goes into the SMS text; the
        // server-backed channels use the URL from the response.
        String url = FinancingUrl.shareFundPageUrl + currentDatil.getId();

        if (mApplication.isLoggedIn()) {
            url = url + "&userId=" + mApplication.getAccountUser().getUserId();
        }


        // If the icon file could not be written, no channel does anything.
        if (imgFile != null) {
            // Turns the file URI into a plain path by dropping the file: prefix, so file:/a/b.png
            // becomes /a/b.png.
            final String localimgPath = imgFile.toURI().toString().replace("file:", "");
            // default sits between case 2 and case 5, but Java still matches 5 and 6 directly, so
            // only the other values reach the server share.
            switch (i) {
                case 2: // 应用内好友
                    if (mApplication.isLoggedIn()) {
                        Intent intent = new Intent(CurrentDatilActivity.this, SelectFriendActivity.class);
                        startActivityForResult(intent, 1005);
                    } else {
                        startActivity(new Intent(mContext, HomeLoginActivity.class));
                    }
                    break;
                default: // 微信好友、微信朋友圈、QQ好友、QQ空间
                    Map<String, String> extras = new HashMap<String, String>();
                    showProgressDialog();
                    extras.put("fundId", String.valueOf(currentDatil.getId()));
                    if (mApplication.isLoggedIn()) {
                        extras.put("userId", String.valueOf(mApplication.getAccountUser().getUserId()));
                    }
                    mHttpService.getShareCashFund(extras, "get_share_current_info", new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(String s, JSONObject response) {
                            JSONObject data = JsonResponses.getData(response);
                            if (response != null) {
                                // The server's URL, title, description and a separate title for
                                // timeline and Qzone shares replace the local ones for these
                                // channels. The captured i picks the platform later.
                                final String url = data.optString("url");
                                final String iconUrl = data.optString("icon");
                                final String title = data.optString("title");
                                final String exerpt = data.optString("description");
                                final String circleTitle = data.optString("circleTitle");//朋友圈
                                if (iconUrl != null && !"".equals(iconUrl)) {
                                    // Each share builds a new cache on the app's queue, so the icon is
                                    // downloaded fresh, scaled to at most 180x180.
                                    RequestQueue requestQueue = mHttpService.getRequestQueue();
                                    LruBitmapCache lruBitmapCache = new LruBitmapCache();
                                    ImageLoader imageLoader = new ImageLoader(requestQueue, lruBitmapCache);
                                    // Volley's ImageLoader calls onResponse right away with a null
                                    // bitmap when the image is not cached, then again when it
                                    // arrives. The null check makes only the second call share,
                                    // though the first call has already closed the dialog.
                                    imageLoader.get(iconUrl, new ImageLoader.ImageListener() {
                                        @Override
                                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                            closeProgressDialog();
                                            Bitmap bitmap = response.getBitmap();
                                            if (bitmap != null) {
                                                shareToPlatform(i, params, url, title, exerpt, circleTitle, bitmap, iconUrl);
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            closeProgressDialog();
                                            // A failed download falls back to the bundled drawable
                                            // and the local file path.
                                            shareToPlatform(i, params, url, title, exerpt, circleTitle, defaultIcon, localimgPath);
                                        }
                                    }, 180, 180);
                                } else {
                                    closeProgressDialog();
                                    shareToPlatform(i, params, url, title, exerpt, circleTitle, defaultIcon, localimgPath);
                                }
                            }
                        }

                        @Override
                        public void onError(String s, VolleyError volleyError) {
                            closeProgressDialog();
                            ToastUtil.showToast(CurrentDatilActivity.this.mContext,
                                    JsonResponses.getNetworkErrorMessage(CurrentDatilActivity.this.mContext, volleyError), Toast.LENGTH_LONG);
                        }

                        @Override
                        public String[] getErrorArgs(String s, ApiErrorInfo apiErrorInfo) {
                            ToastUtil.showToast(CurrentDatilActivity.this.mContext, apiErrorInfo.getMessage(), Toast.LENGTH_LONG);
                            closeProgressDialog();
                            return new String[0];
                        }
                    });

                    break;
                case 5: // 短信
                    // smsto: with no number opens a blank message. The body is the title, the URL
                    // and content on separate lines.
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    mIntent.putExtra("sms_body", title + " \n" + url + " \n" + content);
                    startActivity(mIntent);

                    break;
                case 6: // 邮箱
                    break;
            }
        }
    }

    /**
     * 分享到微信、朋友圈、QQ或QQ空间
     *
     * @param channel 分享渠道
     * @param bundle  QQ分享参数
     * @param bitmap  分享缩略图
     * @param iconUrl 图标地址
     */
    private void shareToPlatform(int channel, Bundle bundle, String url, String title, String exerpt, String circleTitle, Bitmap bitmap, String iconUrl) {

        // Channel numbers match the share sheet: 0 is WeChat chat, 1 the WeChat timeline, 3 Qzone
        // and 4 QQ. Each checks by package name that the target app is installed, and otherwise
        // only shows a toast.
        switch (channel) {
            case 0: // 微信好友
                if (SystemUtils.isAppInstalled(this, "com.tencent.mm")) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = exerpt;
                    // The thumbnail is the bitmap converted to bytes. The chat share uses the
                    // plain title, and the timeline case below uses circleTitle.
                    msg.thumbData= BitmapUtils.bmpToByteArray(bitmap, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransactionId("webpage");
                    req.message = msg;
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
                    msg.title = circleTitle;
                    msg.description = exerpt;
                    msg.thumbData= BitmapUtils.bmpToByteArray(bitmap, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransactionId("webpage");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                    bitmap.recycle();
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4: // QQ好友
                if (SystemUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
                    String toodPath = "";
                    if (bitmap != null) {
                        try {
                            // The bitmap is written to tod.jpg. On any failure the path stays
                            // empty, and QQ receives that empty path.
                            toodPath = BitmapUtils.saveBitmap(bitmap, "tod.jpg", mContext);

                        } catch (Exception e) {
                        }
                    }
                    // req_type 1 together with targetUrl, title and summary make up the bundle
                    // that shareToQQ reads. It is the same Bundle object created in onClick(int).
                    bundle.putInt("req_type", 1);
                    bundle.putString("targetUrl", url);
                    bundle.putString("imageLocalUrl", toodPath);
                    bundle.putString("title", title);
                    bundle.putString("summary", exerpt);
                    bundle.putString("appName", "示例钱包");
                    tencentApi.shareToQQ(this, bundle, new TencentShareListener());
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载QQ客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3: // QQ空间
                if (SystemUtils.isAppInstalled(this, "com.qzone")) {
                    String toodPath = "";
                    if (bitmap != null) {
                        try {
                            toodPath = BitmapUtils.saveBitmap(bitmap, "tod.jpg", mContext);
                        } catch (Exception e) {
                        }
                    }
                    bundle.putInt("req_type", 1);
                    bundle.putString("title", circleTitle);
                    bundle.putString("summary", exerpt);
                    bundle.putString("targetUrl", url);
                    // Qzone takes images as a string list under imageUrl; here that list holds the
                    // single saved file path.
                    ArrayList<String> imgs = new ArrayList<String>();
                    imgs.add(toodPath);
                    bundle.putStringArrayList("imageUrl", imgs);
                    tencentApi.shareToQzone(this, bundle, new TencentShareListener());
                } else {
                    Toast.makeText(getApplicationContext(), "请先下载QQ空间客户端", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 微信分享事务ID
     *
     * @param type 前缀
     * @return 前缀加当前时间戳
     */
    private String buildTransactionId(String type) {
        // A null prefix gives just the millisecond count; otherwise it is the prefix followed by
        // the millisecond digits, such as webpage then the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 将分享图标复制到外部文件目录，失败时返回 null
     */
    private File saveShareIcon(InputStream inputStream) {
        // Copies the stream in 1 KB chunks to tmpupload.png in the app's external files directory,
        // overwriting the previous copy each time, and closes both streams. Any IOException
        // returns null.
        File ret = null;
        try {
            ret = new File(getExternalFilesDir(null) + File.separator + "tmpupload.png");
            OutputStream os = new FileOutputStream(ret);
            byte[] bsbuf = new byte[1024];

            for (int len = 0; (len = inputStream.read(bsbuf)) > 0; ) {
                os.write(bsbuf, 0, len);
            }
            os.close();
            inputStream.close();
        } catch (IOException e) {
            ret = null;
        }
        return ret;
    }

    /**
     * Result callbacks for QQ and Qzone shares: completion and errors show a toast, and cancel
     * does nothing.
     */
    private class TencentShareListener implements com.tencent.tauth.IUiListener {


        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object o) {
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(com.tencent.tauth.UiError uiError) {
            Toast.makeText(getApplicationContext(), uiError.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
