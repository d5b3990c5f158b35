/*
 * Shows the detail screen for one financial product and runs the steps from viewing to buying it.
 * onCreateView reads the product and an optional manager from the launching intent, stores the
 * product through Controller, binds every view and wires the listeners, and then calls
 * bindProductDetails. bindProductDetails fills in the rates, dates, raise progress and the buy
 * button state. Network callbacks for balance, coupons, manager recommendation and offline risk
 * write into shared fields (riskStatus, couponCount, couponUrl, manager, subBank). The buy,
 * face-sign and trial-income paths all pass through login, account opening or card binding, and a
 * risk check before openPufaBuy starts the purchase activity.
 */
package com.zenvolix.financing.client.business.product;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.soldalix.android.androidcommon.widget.ActionSheetDialog;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.bean.product.Protocols;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.AllSubBankListActivity;
import com.zenvolix.financing.client.activity.FinanceTaxiActivity;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.activity.CmbcOpenAccountOneActivity;
import com.zenvolix.financing.client.activity.CmbcOpenAccountTwoActivity;
import com.zenvolix.financing.client.activity.PufaBuyProductActivity;
import com.zenvolix.financing.client.activity.PufaWebViewActivity;
import com.zenvolix.financing.client.activity.SalesBankActivity;
import com.zenvolix.financing.client.bean.CashCoupon;
import com.zenvolix.financing.client.bean.Taxi.TaxiAddress;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.controller.BankNavigator;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.MapGeocoder;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.client.dialogs.RiskRewardDialog;
import com.zenvolix.financing.client.dialogs.TrialIncomeDialog;
import com.zenvolix.financing.client.fragment.BaseFragment;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.ui.KeyboardDetectorRelativeLayout;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.ProductAmountUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.myzxing.AvatarImageMaker;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * The fragment is hosted by ShowProductActivity, which bindProductDetails casts getActivity() to.
 * It keeps its state in fields that are set during onCreateView and later changed by HTTP
 * callbacks and dialog buttons, so the order in which those fire decides what the buy path sees.
 */
public class ShowProductFragment extends BaseFragment {
    private final static String TAG = ShowProductFragment.class.getSimpleName();

    /**
     * These widgets form the manager/branch card. onCreateView looks them up, and bindManagerCard
     * fills them in from either manager or subBank.
     */
    ImageView taxiBankIcon;
    LinearLayout chatManagerLayout;
    RelativeLayout collapseManagerLayout;
    RoundImageView managerAvatar;
    TextView managerDistance;
    TextView managerOnlineInfo;
    LinearLayout openChatManagerLayout;
    RoundImageView openManagerAvatar;
    TextView managerCellName;
    TextView subBankNameText;
    TextView openManagerDistance;
    ImageView chatManagerIcon;
    ImageView moreSubBankIcon;
    ImageView closeLayoutIcon;
    TextView greenChannelText;
    LinearLayout subBankInfoLayout;
    private Context context;
    private View rootView;
    private FinancingApplication application;
    private FinancingHttpClient httpClient;
    private ProductCalculator productDisplayHelper;
    private Controller controller;
    ConfirmDialog simpleDialog;
    private KeyboardDetectorRelativeLayout keyboardRootLayout;
    private CommonTitleBar titleBar;
    private TextView expectedRateText;
    private TextView redeemBaseText;
    private TextView expectedRateView;
    private TextView interestRate;
    private RelativeLayout buyButton;
    private TextView noSpecialSubjectText;
    private TextView productDuration;
    private TextView startMoney;
    private TextView productName;
    private TextView purchaseStartEnd;
    private TextView startTime;
    private TextView endTime;
    private TextView productDetail;
    private TextView raiseMoneyText;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView raiseBalanceText;
    private TextView raiseBalanceUnitText;
    private TextView purchaseStartText;
    private TextView purchaseEndText;
    private RelativeLayout productBankButton;
    private TextView productBankName;
    private TextView showProductName;
    private LinearLayout pufaLayout;
    private LinearLayout xiyiLayout;
    private LinearLayout protocolsLayout;

    private TextView financeBuyDataText;
    private TextView financeRateStartText;
    private TextView financeRateEndText;
    private TextView financeBankNameText;
    private TextView financeNameText;

    private TextView financeRiskText;
    private TextView financeStartMoneyText;

    private TextView financeStartRateText;
    private TextView financeEndRateText;
    private TrialIncomeDialog amountDialog;

    /**
     * Comes from the "product" intent extra, or from the application's current product when that
     * extra is missing. Nearly every method dereferences it without a check, so it must be
     * non-null once onCreateView has passed that point.
     */
    public FinancesProduct product;
    /**
     * Set in bindProductDetails by casting the host activity. It serves as both context and
     * listener for the share action sheet, and as the source class for the detail-page intent.
     */
    public ShowProductActivity productActivity;
    private Bank bank;
    /**
     * Stays null when Controller has no bank for the product's bank id. Only the analytics maps
     * read it, and they skip the "bank" key when it is empty.
     */
    public String bankName;
    /**
     * Starts as the "manager" intent extra. When no extra was given, loadManagerInfo replaces it
     * with the server's recommendation. bindManagerCard, openConsult, openTaxiPage and the
     * branch-navigation click all read it.
     */
    public Manager manager;
    /**
     * Set only when a manager arrived through the intent. A manager recommended by loadManagerInfo
     * never lands here, so in that case the purchase and account-opening intents carry no
     * "user_id" extra.
     */
    public Manager selectedManager;
    /**
     * Filled only by loadManagerInfo, when the response has a "subBank" object. When it is set,
     * navigation and the taxi page use it ahead of the manager's own branch.
     */
    private BankSub subBank;
    /**
     * Mirrors the enabled look that setBuyButtonEnabled last applied. It is handed to
     * TrialIncomeDialog when the dialog is built.
     */
    private boolean buyButtonEnabled = false;

    /**
     * bindProductDetails recomputes this as true only when the product's bank id equals the id of
     * one of the application's selected banks.
     */
    private boolean bankSupported = true;

    /**
     * Set true when the face-sign text is tapped, which marks the buy flow as started for the
     * branch risk check. handleBuyAction, loadOfflineRisk and showOpenAccountDialog each read it
     * to pick a message instead of opening the purchase, and then clear it.
     */
    private boolean faceSignPending = false;

    private String defaultAmount = "0";
    private String defaultIncome = "0";
    /**
     * Amount chosen in TrialIncomeDialog. Zero means nothing was chosen, and then openPufaBuy and
     * the account-opening intent leave out the "amount" extra.
     */
    private int selectedAmount = 0;

    /**
     * The pattern allows no fraction digits, so refreshRaiseProgress gets a whole-number percent.
     * For example, 75.0 formats as "75".
     */
    private DecimalFormat amountFormat = new DecimalFormat("#####");
    /**
     * couponCount and couponUrl are filled by loadCouponCount. openPufaBuy forwards both only when
     * couponUrl is non-empty, so a count on its own is never sent.
     */
    private int couponCount = 0;
    private String couponUrl = "";
    /**
     * The same list instance is given to TrialIncomeDialog and forwarded to PufaBuyProductActivity
     * when it is non-empty. It is cleared in onDestroy.
     */
    private List<CashCoupon> cashCoupons = new ArrayList<>();
    /**
     * Stays -1 until loadOfflineRisk succeeds, and then takes the server's "status" (0 if the key
     * is missing). Only 1 lets handleBuyAction go on to the purchase. 0 selects the first-purchase
     * wording in showBranchRiskDialog, and any other value selects the expired wording.
     */
    private int riskStatus = -1;

    /**
     * -1 means no action pending, 1 means bind a savings card, and 2 means open an account.
     * Callers set it just before showOpenAccountDialog, and either dialog button resets it to -1.
     * The confirm listener reads it at click time, not at build time.
     */
    private int openAccountAction = -1;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (httpClient == null) {
            httpClient = FinancingHttpClient.getInstance();
        }
        context = activity;
        application = (FinancingApplication) context.getApplicationContext();
        controller = Controller.getInstance();
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = this.getActivity();
        controller = Controller.getInstance();
        // This local shadows the application field for the rest of this method, including the
        // click and geocode listeners created below.
        FinancingApplication application = (FinancingApplication) getActivity().getApplication();
        screenSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
        rootView = inflater.inflate(R.layout.fragment_show_product, container, false);
        // If neither the intent nor the application supplies a product, the lookup on the next
        // lines fails. A product is therefore a precondition for opening this screen.
        product = (FinancesProduct) getActivity().getIntent().getSerializableExtra("product");
        if (product == null) {
            product = (FinancesProduct) application.getCurrentProduct();
        }
        // Upserts the product into Controller's store: it is saved when no entry of the finance
        // type with this id exists, and updated otherwise.
        if (controller.queryProduct(ProductInterface.ProductType.FinancesProductType, product.getProductId()) == null) {
            controller.saveProduct(product);
        } else {
            controller.updateProduct(product);
        }
        bank = controller.queryBankById(context, product.getBankId());
        if (bank != null) {
            bankName = bank.getBankName();
        }
        // This helper is kept in a field because bindProductDetails later uses it to work out the
        // purchase status. bindProductDetails also builds its own local ProductCalculator for the
        // display texts.
        productDisplayHelper = new ProductCalculator(context, product);
        titleBar = (CommonTitleBar) rootView.findViewById(R.id.product_detail_commonbar);
        expectedRateText = (TextView) rootView.findViewById(R.id.expected_rate_text);
        redeemBaseText = (TextView) rootView.findViewById(R.id.product_redeem_base_tv);
        expectedRateView = (TextView) rootView.findViewById(R.id.expected_rate);
        interestRate = (TextView) rootView.findViewById(R.id.interest_rate);
        buyButton = (RelativeLayout) rootView.findViewById(R.id.buy_button);
        buyButtonText = (TextView) rootView.findViewById(R.id.buy_button_text);
        noSpecialSubjectText = (TextView) rootView.findViewById(R.id.no_special_subject);
        keyboardRootLayout = (KeyboardDetectorRelativeLayout) rootView.findViewById(R.id.root_content);
        raiseMoneyText = (TextView) rootView.findViewById(R.id.product_raise_moeny);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progressbar);
        productDuration = (TextView) rootView.findViewById(R.id.product_duration);
        durationTitle = (TextView) rootView.findViewById(R.id.duration_edit_title);
        startMoney = (TextView) rootView.findViewById(R.id.product_start_money);
        productName = (TextView) rootView.findViewById(R.id.product_name);
        purchaseStartEnd = (TextView) rootView.findViewById(R.id.product_purchase_start_end);
        startTime = (TextView) rootView.findViewById(R.id.product_start_time);
        endTime = (TextView) rootView.findViewById(R.id.product_end_time);
        productDetail = (TextView) rootView.findViewById(R.id.product_detail);
        productBankButton = (RelativeLayout) rootView.findViewById(R.id.productbank_button);
        incomeTrialButton = (RelativeLayout) rootView.findViewById(R.id.income_trial_button);
        progressText = (TextView) rootView.findViewById(R.id.pb_progress);
        raiseBalanceText = (TextView) rootView.findViewById(R.id.product_raise_bal);
        raiseBalanceUnitText = (TextView) rootView.findViewById(R.id.product_raise_bal_unit);
        purchaseStartText = (TextView) rootView.findViewById(R.id.product_purchase_start);
        purchaseEndText = (TextView) rootView.findViewById(R.id.product_purchase_end);
        rateStartText = (TextView) rootView.findViewById(R.id.product_rate_start);
        rateEndText = (TextView) rootView.findViewById(R.id.product_rate_end);
        pufaLayout = (LinearLayout) rootView.findViewById(R.id.pufa_layout);
        productBankName = (TextView) rootView.findViewById(R.id.product_bank_name);
        showProductName = (TextView) rootView.findViewById(R.id.show_product_name);
        xiyiLayout = (LinearLayout) rootView.findViewById(R.id.xiyi_laypout);
        protocolsLayout = (LinearLayout) rootView.findViewById(R.id.protocols_layout);
        pufaInfoLayout = (LinearLayout) rootView.findViewById(R.id.pufalayout);
        financeLayout = (LinearLayout) rootView.findViewById(R.id.finance_layout);
        financeInfoLayout = (LinearLayout) rootView.findViewById(R.id.finance_info_layout);
        p2pInfoLayout = (LinearLayout) rootView.findViewById(R.id.p2p_info_layout);
        financeBuyDataText = (TextView) rootView.findViewById(R.id.finance_buy_data);
        financeRateStartText = (TextView) rootView.findViewById(R.id.finance_rate_start);
        financeRateEndText = (TextView) rootView.findViewById(R.id.finance_rate_end);
        financeBankNameText = (TextView) rootView.findViewById(R.id.finance_bank_name);
        financeNameText = (TextView) rootView.findViewById(R.id.finance_name);
        financeRateTypeText = (TextView) rootView.findViewById(R.id.finance_rate_type);
        financeRiskText = (TextView) rootView.findViewById(R.id.finance_risk);
        financeStartMoneyText = (TextView) rootView.findViewById(R.id.finance_start_money);

        faceSignText = (TextView) rootView.findViewById(R.id.face_sign_tv);
        financeInstructionsLayout = (RelativeLayout) rootView.findViewById(R.id.finance_lnstuctions_layout);
        financeInstructionsText = (TextView) rootView.findViewById(R.id.finance_lnstuctions);
        financeStartRateText = (TextView) rootView.findViewById(R.id.finance_start_rate);
        financeEndRateText = (TextView) rootView.findViewById(R.id.finance_end_rate);

        taxiBankIcon = (ImageView) rootView.findViewById(R.id.taxi_bank);
        chatManagerLayout = (LinearLayout) rootView.findViewById(R.id.chat_manager_layout);
        collapseManagerLayout = (RelativeLayout) rootView.findViewById(R.id.collapse_manager_layout);
        managerAvatar = (RoundImageView) rootView.findViewById(R.id.manager_avatar);
        managerDistance = (TextView) rootView.findViewById(R.id.manager_distance);
        managerOnlineInfo = (TextView) rootView.findViewById(R.id.manager_online_info);
        openChatManagerLayout = (LinearLayout) rootView.findViewById(R.id.open_chat_manager_layout);
        openManagerAvatar = (RoundImageView) rootView.findViewById(R.id.open_manager_avatar);
        managerCellName = (TextView) rootView.findViewById(R.id.manager_cellname);
        subBankNameText = (TextView) rootView.findViewById(R.id.subbank_name);
        openManagerDistance = (TextView) rootView.findViewById(R.id.opne_manager_distance);
        chatManagerIcon = (ImageView) rootView.findViewById(R.id.chat_manager);
        moreSubBankIcon = (ImageView) rootView.findViewById(R.id.more_subbank);
        closeLayoutIcon = (ImageView) rootView.findViewById(R.id.close_layout);
        greenChannelText = (TextView) rootView.findViewById(R.id.green_channel);
        subBankInfoLayout = (LinearLayout) rootView.findViewById(R.id.subbank_info_layout);

        // If parsing the stored coordinates fails, a short GPS-error toast is shown and both
        // values stay 0.0. They are then sent as "0.0,0.0" in loadManagerInfo and used as the
        // user's position in the distance calculation.
        try {
            userLocationX = Double.valueOf(application.getAccountUser().getLocationX());
            userLocationY = Double.valueOf(application.getAccountUser().getLocationY());
        } catch (Exception e) {
            Toast.makeText(context, "gps位置错误", Toast.LENGTH_SHORT).show();
        }
        manager = (Manager) getActivity().getIntent().getSerializableExtra("manager");

        // With a manager from the intent, the branch position comes from that manager's branch, a
        // product view is reported and the card is bound at once. Without one, the card waits for
        // loadManagerInfo, which does nothing when the user is logged out.
        if (manager != null) {
            selectedManager = manager;
            bankSub = manager.getmBankSerialize();
            if (bankSub != null) {
                // The branch GPS strings are parsed without a guard here, unlike the user
                // coordinates above.
                bankLongitude = Double.valueOf(bankSub.getBankLocationGpsLongitude());
                bankLatitude = Double.valueOf(bankSub.getBankLocationGpsLatitude());
            }
            loadOnlineManager();
            bindManagerCard();
        } else {
            loadManagerInfo();
        }
        // Logged-out users are sent to login with request code 1004 through the host activity, so
        // the result comes back to the activity and not to this fragment.
        taxiBankIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (application.isLoggedIn()) {
                    openTaxiPage();
                } else {
                    Intent intent = new Intent(context, HomeLoginActivity.class);
                    getActivity().startActivityForResult(intent, 1004);
                }
            }
        });

        // The destination is chosen in this order: subBank first, then the manager's branch. If
        // neither exists, the tap does nothing.
        subBankInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankSub bk = null;
                if (subBank != null) {
                    bk = subBank;
                } else if (manager != null) {
                    bk = manager.getmBankSerialize();
                }
                if (bk != null) {
                    BankNavigator.showNavigationChooser(bk, context, getActivity().getSupportFragmentManager());
                }
            }
        });
        // The two-button style provides the button layouts at indices 0 and 1. Index 0 is hidden,
        // and index 1 becomes the share button with its own background at the end of this setup.
        titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TWOBUTTON);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBar.getButtonLayout(0).setVisibility(View.GONE);
        titleBar.getButtonLayout(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap shareMap = new HashMap();
                if (!StringUtils.isEmpty(bankName)) {
                    shareMap.put("bank", bankName);
                }
                shareMap.put("type", "理财产品");
                if (product != null && product.getProductId() != null) {
                    shareMap.put("itemId", String.valueOf(product.getProductId()));
                }
                if (getActivity() != null) {
                    MobclickAgent.onEvent(getActivity(), "share");
                }
                // productActivity is assigned in bindProductDetails, which runs before this method
                // returns, so it is set by the time a user can tap share.
                ActionSheetDialog.createActionSheet(productActivity, productActivity, null);
            }
        });
        titleBar.setButtonBackground(1, R.drawable.share_product_sdk_btn);
        // Called only after every view field has been looked up, because it writes to nearly all
        // of them.
        bindProductDetails();
        // A reverse-geocode result with code 1000 stores the city code on the account user and
        // reveals the taxi icon. That icon's visibility then decides the extra taxi sentence in
        // showBranchRiskDialog and the "isTaxi" extra in openBranchList.
        geocoder = new MapGeocoder(context, new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                if (i == 1000 && regeocodeResult != null) {
                    String city = regeocodeResult.getRegeocodeAddress().getCityCode();
                    application.getAccountUser().setCityCode(city);
                    taxiBankIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cashCoupons.clear();
        httpClient.cancelAll("get_product_balance");
        httpClient.cancelAll("get_manager");
        httpClient.cancelAll("getCoupon_count");
        httpClient.cancelAll("get_offine_risk");
    }

    /**
     * The destination comes from subBank or, failing that, the manager's branch. Its GPS
     * latitude/longitude strings are parsed and converted to map coordinates before being put in
     * the intent. With neither branch, only "bankId" is sent.
     */
    public void openTaxiPage() {
        Intent intent = new Intent(context, FinanceTaxiActivity.class);
        if (subBank != null) {
            TaxiAddress endTaxiAddress = new TaxiAddress();
            endTaxiAddress.setAddress(subBank.getBankSubAddress());
            endTaxiAddress.setName(subBank.getBankSubName());
            new MapGeocoder(context, null);
            LatLng latLng = MapGeocoder.convertCoordinate(new LatLng(Double.parseDouble(subBank.getBankLocationGpsLatitude()), Double.parseDouble(subBank.getBankLocationGpsLongitude())), CoordinateConverter.CoordType.GPS);
            endTaxiAddress.setLatitude(latLng.latitude);
            endTaxiAddress.setLongitude(latLng.longitude);
            intent.putExtra("EndTaxiAddress", endTaxiAddress);
        } else if (manager != null && manager.getmBankSerialize() != null) {
            BankSub chatbk = manager.getmBankSerialize();
            TaxiAddress endTaxiAddress = new TaxiAddress();
            endTaxiAddress.setAddress(chatbk.getBankSubAddress());
            endTaxiAddress.setName(chatbk.getBankSubName());
            new MapGeocoder(context, null);
            LatLng latLng = MapGeocoder.convertCoordinate(new LatLng(Double.parseDouble(chatbk.getBankLocationGpsLatitude()), Double.parseDouble(chatbk.getBankLocationGpsLongitude())), CoordinateConverter.CoordType.GPS);
            endTaxiAddress.setLatitude(latLng.latitude);
            endTaxiAddress.setLongitude(latLng.longitude);
            intent.putExtra("EndTaxiAddress", endTaxiAddress);
        }
        intent.putExtra("bankId", String.valueOf(product.getBankId()));
        startActivity(intent);
    }

    /**
     * Opens the specification screen with a URL and a title. The finance-instructions listener in
     * bindProductDetails opens the same screen but sends only the URL.
     */
    private void openProductSpecification(String titleName, String sepecifiction_url) {
        Intent intent = new Intent(context, ProductSpecificationActivity.class);
        intent.putExtra("sepecifiction_url", sepecifiction_url);
        intent.putExtra("title_name", titleName);
        startActivity(intent);
    }

    private TextView durationTitle;
    private LinearLayout pufaInfoLayout;
    private LinearLayout financeLayout;
    private LinearLayout financeInfoLayout;
    private RelativeLayout incomeTrialButton;
    private LinearLayout p2pInfoLayout;
    private TextView faceSignText;
    private TextView financeRateTypeText;
    private TextView financeInstructionsText;
    private RelativeLayout financeInstructionsLayout;

    /**
     * Fills every product-specific view once per view creation, and sets off the coupon,
     * offline-risk and balance requests. It appends protocol rows to protocolsLayout, so calling
     * it again on the same view would duplicate them.
     */
    private void bindProductDetails() {
        // The coupon count is loaded first so that couponCount and couponUrl are ready before the
        // trial dialog or a purchase reads them. The risk call in face-risk mode only adjusts the
        // face-sign text and may show a coupon; it never opens a purchase.
        loadCouponCount(false);
        loadOfflineRisk(true);
        productActivity = (ShowProductActivity) getActivity();
        // The whole binding is skipped when the fragment is detached or no product is set.
        if (productActivity != null && product != null && (product instanceof FinancesProduct)) {
            ProductCalculator helper = new ProductCalculator(context, product);
            showProductName.setText(product.getDisplayName());
            productName.setText(product.getProductName());
            financeNameText.setText(product.getProductName());

            if (!StringUtils.isEmpty(product.getBankName())) {
                productBankName.setText(product.getBankName());
                financeBankNameText.setText(product.getBankName());
                // For bank id 7 only, both bank-name labels turn blue and become links to the
                // specification letter at FinancingUrl.pufaSpecUrl.
                if(product.getBankId() != null && product.getBankId() == 7) {
                    productBankName.setTextColor(context.getResources().getColor(R.color.color_1e91eb));
                    financeBankNameText.setTextColor(context.getResources().getColor(R.color.color_1e91eb));
                    productBankName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProductSpecification("说明函", FinancingUrl.pufaSpecUrl);
                        }
                    });
                    financeBankNameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProductSpecification("说明函", FinancingUrl.pufaSpecUrl);
                        }
                    });
                }
            }

            if (!StringUtils.isEmpty(product.getStartMoney())) {
                startMoney.setText(ProductAmountUtils.getAmountStrings(product.getStartMoney()));
                financeStartMoneyText.setText(ProductAmountUtils.getAmountStrings(product.getStartMoney()) + "元");
            }
            if (!StringUtils.isEmpty(helper.getInvestGapText())) {
                productDuration.setText(helper.getInvestGapText());
            } else {
                productDuration.setText("");
            }
            // The progress is drawn right away from the cached amountBal. loadProductBalance
            // redraws it when a fresh balance arrives, and it does nothing for products outside
            // category 1.
            loadProductBalance();
            refreshRaiseProgress();
            String durationTitleText = "产品周期(天)";
            durationTitle.setText(durationTitleText);
            DateTime purchaseStartDate = product.getPurchaseStartDate();
            DateTime purchaseEndDate = product.getPurchaseEndDate();
            // The purchase and earning dates are formatted with Joda patterns and must be
            // non-null. For example, a purchase window shows as "2024/01/05 09:00" joined to the
            // end time by the connector text.
            purchaseStartEnd.setText(purchaseStartDate.toString("yyyy/MM/dd HH:mm") + "至" + purchaseEndDate.toString("yyyy/MM/dd HH:mm"));
            startTime.setText(product.getEarningStartDate().toString("yyyy年MM月dd日"));
            endTime.setText(product.getEarningEndDate().toString("yyyy年MM月dd日"));
            purchaseStartText.setText(purchaseStartDate.toString("MM/dd "));
            purchaseEndText.setText(purchaseEndDate.toString("MM/dd "));
            rateStartText.setText(product.getEarningStartDate().toString("MM/dd"));
            rateEndText.setText(product.getEarningEndDate().toString("yyyy/MM/dd"));

            financeBuyDataText.setText("今日");
            financeRateStartText.setText(product.getEarningStartDate().toString("MM/dd") + "(节假日顺延)");
            financeRateEndText.setText(product.getEarningEndDate().toString("yyyy/MM/dd"));

            financeStartRateText.setText(product.getEarningStartDate().toString("yyyy-MM-dd"));
            financeEndRateText.setText(product.getEarningEndDate().toString("yyyy-MM-dd"));

            // The URL counts as absent when it is null, empty or the literal text "null". In that
            // case the instructions row is hidden.
            if (product.getSepecificationUrl() != null && !product.getSepecificationUrl().equals("null") && !product.getSepecificationUrl().equals("")) {
                financeInstructionsLayout.setVisibility(View.VISIBLE);
                financeInstructionsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String sepecifiction_url = product.getSepecificationUrl();
                        Intent intent = new Intent(context, ProductSpecificationActivity.class);
                        intent.putExtra("sepecifiction_url", sepecifiction_url);
                        startActivity(intent);
                    }
                });
            } else {
                financeInstructionsLayout.setVisibility(View.GONE);
            }

            financeRateTypeText.setText(helper.getRiskTypeText());
            financeRiskText.setText(helper.getRiskLevelText());
            // Category 0 shows the finance-info layout and the face-sign entry, and hides the
            // raise progress and income trial. Within category 0, type 1 picks pufaLayout over
            // financeLayout. Every other category shows the P2P info, progress and trial button.
            if (product.getCategory() == 0) {
                pufaInfoLayout.setVisibility(View.GONE);
                incomeTrialButton.setVisibility(View.GONE);

                if (product.getType() != null && product.getType() == 1) {
                    pufaLayout.setVisibility(View.VISIBLE);
                    financeLayout.setVisibility(View.GONE);
                } else {
                    pufaLayout.setVisibility(View.GONE);
                    financeLayout.setVisibility(View.VISIBLE);
                }
                financeInfoLayout.setVisibility(View.VISIBLE);
                p2pInfoLayout.setVisibility(View.GONE);
                faceSignText.setVisibility(View.VISIBLE);

                // The finance-number row appears only when a number is present. It becomes
                // tappable only when a check URL is also present, and that URL opens in
                // PufaWebViewActivity.
                if(!TextUtils.isEmpty(product.getFinanceNo())) {
                    rootView.findViewById(R.id.finance_no_layout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.finance_no_line).setVisibility(View.VISIBLE);
                    TextView financeNoText = (TextView) rootView.findViewById(R.id.finance_no);
                    financeNoText.setText(product.getFinanceNo());
                    if(!TextUtils.isEmpty(product.getFinanceNoCheckUrl())) {
                        financeNoText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, PufaWebViewActivity.class);
                                intent.putExtra("url", product.getFinanceNoCheckUrl());
                                startActivity(intent);
                            }
                        });
                    }
                }
            } else {
                financeInfoLayout.setVisibility(View.GONE);
                financeLayout.setVisibility(View.GONE);
                p2pInfoLayout.setVisibility(View.VISIBLE);

                pufaInfoLayout.setVisibility(View.VISIBLE);
                incomeTrialButton.setVisibility(View.VISIBLE);
                faceSignText.setVisibility(View.GONE);
            }
            // The campaign URL is built by Controller from the product and the ticket-usage page
            // URL, and the page opens without a title bar.
            redeemBaseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CampaignActivity.class);
                    String campainUrl = controller.buildProductUrl(product, FinancingUrl.ticketUsagePageUrl);
                    intent.putExtra("url", campainUrl);
                    intent.putExtra("isNoTitle", true);
                    context.startActivity(intent);
                }
            });
            DecimalFormat rateFormat = new DecimalFormat("0.00");
            // The stored rate is divided by 100 and shown with two decimals. For example, 450
            // becomes 4.5, which displays as "4.50".
            float rateF = product.getProductExpectedRate() / 100.0f;
            String rate = rateFormat.format(rateF);
            expectedRateView.setText(rate);
            // An extra yield that is non-null and non-empty switches the rate label, shows it as
            // "+value", and shows the redeem base with its unit and a coupon suffix. Otherwise
            // both extras are hidden.
            if (product.getExtraYield() != null && !"".equals(product.getExtraYield())) {
                expectedRateText.setText(R.string.product_rate_text2);
                interestRate.setText("+" + product.getExtraYield());
                redeemBaseText.setText(ProductAmountUtils.getAmountUnitStrings("" + product.getRedeemBase()) + "/增收劵");
                interestRate.setVisibility(View.VISIBLE);
                redeemBaseText.setVisibility(View.VISIBLE);
            } else {
                expectedRateText.setText(R.string.product_rate_text);
                interestRate.setVisibility(View.GONE);
                redeemBaseText.setVisibility(View.GONE);
            }

            // Starts as false and turns true only on an id match. A null selected-bank list
            // therefore leaves it false.
            bankSupported = false;
            if (application.getSelectedBanks() != null) {
                for (Bank b : application.getSelectedBanks()) {
                    if (b.getBankId().intValue() == product.getBankId().intValue()) {
                        bankSupported = true;
                    }
                }
            }
            // The checks run in order: pre-sale (purchase status 2), then sold out, then stopped
            // (purchase status 3), then on sale. For example, a product with purchase status 3
            // that is also sold out shows the sold-out label, and stoppedSelling stays false.
            int purchaseStatus = productDisplayHelper.getPurchaseStatus(application.getStartTime());
            int soldOutStatus = product.getSoldOutStatus();
            if (purchaseStatus == 2) {
                buyButton.setEnabled(false);
                setBuyButtonEnabled(false);
                buyButtonText.setText(getResources().getString(R.string.str_ready_to_sell));
                titleBar.setTitleText("预售产品");
            } else if (soldOutStatus == 1) {
                buyButtonText.setText("已售罄");
                titleBar.setTitleText("售罄产品");
                buyButton.setEnabled(false);
                setBuyButtonEnabled(false);
            } else if (purchaseStatus == 3) {
                stoppedSelling = true;

                buyButton.setEnabled(false);
                setBuyButtonEnabled(false);
                titleBar.setTitleText("停售产品");
                buyButtonText.setText("已停售");
            } else {
                buyButton.setEnabled(true);
                setBuyButtonEnabled(true);
                buyButtonText.setText("马上购买");
                titleBar.setTitleText("在售产品");
            }
            List<Protocols> protocolsList = product.getProtocolsList();
            // The agreements section is shown whenever the list is non-empty, even if every entry
            // is then skipped for an empty name or document. Each row that is added is followed by
            // a 0.5dp divider.
            if (protocolsList.size() > 0) {
                xiyiLayout.setVisibility(View.VISIBLE);
            } else {
                xiyiLayout.setVisibility(View.GONE);
            }
            for (int i = 0; i < protocolsList.size(); i++) {
                final Protocols p = protocolsList.get(i);
                if (p != null && !p.getName().isEmpty() && !p.getDoc().isEmpty()) {
                    TextView view = createProtocolView(p.getName(), p.getDoc());
                    protocolsLayout.addView(view);
                    View dividerView = createDividerView(0.5f);
                    protocolsLayout.addView(dividerView);
                }
            }

            // This runs after the status block, so a subject id that is set, is not "0" and has no
            // matching entry in Controller disables the button even for an on-sale product, and
            // shows the no-subject notice.
            if(product.getmSubjectId() != null && !"0".equals(product.getmSubjectId()) && !controller.hasMatchingEntry(product.getmSubjectId())) {
                buyButton.setEnabled(false);
                setBuyButtonEnabled(false);
                buyButtonText.setTextSize(16);
                noSpecialSubjectText.setVisibility(View.VISIBLE);
            }

            // Records a "viewDetailInfo" event with type, bank and item id when those are known.
            // It then opens the detail page, using the PuFa variant for bank id 7 and the general
            // one otherwise, with the product in a bundle.
            productDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String itemId = "";
                    if (product != null && product.getProductId() != null) {
                        itemId = String.valueOf(product.getProductId());
                    }
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("type", "银行存款");
                    if (!StringUtils.isEmpty(bankName)) {
                        hashMap.put("bank", bankName);
                    }
                    if (itemId != null && !itemId.equals("")) {
                        hashMap.put("itemId", itemId);
                    }
                    if(getActivity()!=null){
                        MobclickAgent.onEvent(getActivity(),  "viewDetailInfo",hashMap);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("product", product);
                    Intent detialinfo = new Intent();
                    if (product.getBankId() == 7) {
                        detialinfo.setClass(productActivity, ProductDetailInfoPuFaActivity.class);
                    } else {
                        detialinfo.setClass(productActivity, ProductDetailInfoActivity.class);
                    }
                    detialinfo.putExtras(bundle);
                    startActivity(detialinfo);
                }
            });

            // A disabled buyButton receives no clicks, so this path runs only for purchasable
            // products. Not logged in leads to login with code 1005. No account info or account id
            // 0 opens the account (action 2). Card type 0 goes to handleBuyAction. Card type 1
            // asks to bind a card (action 1). Any other card type does nothing.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!application.isLoggedIn()) {
                        Intent intent = new Intent(context, HomeLoginActivity.class);
                        getActivity().startActivityForResult(intent, 1005);
                    } else {
                        if (application.getAccountInfo() == null || application.getAccountInfo().getAccountId() == 0) {
                            openAccountAction = 2;
                            showOpenAccountDialog();
                        } else if (application.getAccountInfo().getBindedCardType() == 0) {
                            handleBuyAction();
                        } else if (application.getAccountInfo().getBindedCardType() == 1) {
                            openAccountAction = 1;
                            showOpenAccountDialog();
                        }
                    }
                }
            });

            // This uses the same gating as the buy button, with login code 1007. faceSignPending
            // is set first, so every later step knows the flow began at the face-sign entry and
            // shows a status message instead of opening the purchase.
            faceSignText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    faceSignPending = true;
                    if (!application.isLoggedIn()) {
                        Intent intent = new Intent(context, HomeLoginActivity.class);
                        getActivity().startActivityForResult(intent, 1007);
                    } else {
                        if (application.getAccountInfo() == null || application.getAccountInfo().getAccountId() == 0) {
                            openAccountAction = 2;
                            showOpenAccountDialog();
                        } else if (application.getAccountInfo().getBindedCardType() == 0) {
                            handleBuyAction();
                        } else if (application.getAccountInfo().getBindedCardType() == 1) {
                            openAccountAction = 1;
                            showOpenAccountDialog();
                        }
                    }
                }
            });
            // Only category-other products show this button, so the trial dialog is reached only
            // from the P2P layout.
            incomeTrialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAmountDialog();
                }
            });

            productBankButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SalesBankActivity.class);
                    intent.putExtra("bank_id", product.getBankId().toString());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Only one reward dialog is shown at a time. A coupon that arrives while one is showing is
     * dropped and not queued.
     */
    private void showCashCoupon(CashCoupon coupon) {
        if (riskRewardDialog == null || !riskRewardDialog.isShowing()) {
            riskRewardDialog = new RiskRewardDialog.RiskRewardBuilder(context).build(coupon);
            riskRewardDialog.show();
        }
    }

    RiskRewardDialog riskRewardDialog;

    /**
     * Builds a 56dp-high, blue-on-white agreement row. A tap opens the specification page for
     * category 0 and the generic product URL otherwise, with the name and document captured when
     * the row is created.
     */
    private TextView createProtocolView(final String name, final String doc) {

        TextView text = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = SystemUtils.dipToPx(context, 56);
        text.setLayoutParams(params);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setText(name);
        text.setTextSize(14);
        text.setTextColor(context.getResources().getColor(R.color.color_1e91eb));
        text.setBackgroundColor(context.getResources().getColor(R.color.common_white));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product != null && product.getCategory() == 0) {
                    ProductController.openSpecificationPage(context, name, doc);
                } else {
                    ProductController.openProductUrl(context, name, doc);
                }
            }
        });
        return text;
    }

    /**
     * The height is given in dp and converted to pixels. The width fills the parent.
     */
    private View createDividerView(float h) {
        View divider = new View(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = SystemUtils.dipToPx(context, h);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(context.getResources().getColor(R.color.uni_line_gray_dark));
        return divider;
    }

    /**
     * The balance is requested only for category 1 products that have an id. A successful response
     * rewrites amountBal on the shared product and then redraws the progress. Errors are ignored,
     * so the cached balance stays on screen.
     */
    private void loadProductBalance() {
        if (product.getProductId() != null && product.getCategory() == 1) {
            Map<String, String> params = new HashMap<>();
            params.put("productId", product.getProductId().toString());
            httpClient.getProductBalance(params, "get_product_balance", new ApiClient.ApiCallback() {
                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                    return new String[0];
                }

                @Override
                public void onSuccess(String tag, JSONObject result) {
                    if (result != null) {
                        // If "balance" is missing, optDouble returns NaN. Formatting NaN gives a
                        // non-numeric string, parseInt throws, and the catch keeps the old
                        // balance. Otherwise the value is rounded by the "#0" pattern, so 1234.6
                        // becomes 1235.
                        double balance = result.optDouble("balance");
                        try {
                            DecimalFormat decimalFormat = new DecimalFormat("#0");
                            product.setAmountBal(Integer.parseInt(decimalFormat.format(balance)));
                            refreshRaiseProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String tag, VolleyError error) {

                }
            });
        }
    }

    /**
     * Amounts are shown in units of ten thousand. For example, a target of 5,000,000 and a balance
     * of 1,250,000 become 500.0 and 125.0, and the percent is (500 - 125) / 500 * 100 = 75. A zero
     * balance is shown in grey and any other balance in rose.
     */
    private void refreshRaiseProgress() {
        if (product != null && (raiseMoneyText != null || progressBar != null)) {
            if (product.getCategory() == 0) {
                pufaInfoLayout.setVisibility(View.GONE);
            } else {
                pufaInfoLayout.setVisibility(View.VISIBLE);

                double amountTarget = product.getAmountTarget() / 10000.0;
                double amountBal = product.getAmountBal() / 10000.0;
                String targetText = ProductAmountUtils.getAmountUnitStrings("" + amountTarget);
                String balanceText = ProductAmountUtils.getAmountStrings("" + amountBal);
                raiseMoneyText.setText("总额度" + targetText);
                raiseBalanceUnitText.setText(ProductAmountUtils.getAmountUnits("" + amountBal));
                raiseBalanceText.setText(balanceText);
                if (amountBal == 0) {
                    raiseBalanceText.setTextColor(context.getResources().getColor(R.color.color_747474));
                } else {
                    raiseBalanceText.setTextColor(context.getResources().getColor(R.color.uni_rose));
                }
                progressBar.setMax(100);
                // The default of 100 covers two cases: a zero balance means fully raised, and a
                // zero target would make the division meaningless. A formatting or parsing failure
                // also leaves the percent at 100.
                int percent = 100;
                if (product.getAmountTarget() != 0 && product.getAmountBal() != 0) {
                    try {
                        percent = Integer.parseInt(amountFormat.format(((amountTarget - amountBal) / amountTarget) * 100));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                progressText.setText(percent + "%");
                progressBar.setProgress(percent);
            }
        }
    }

    /**
     * This only changes the text colour and the recorded flag. Callers toggle buyButton.setEnabled
     * themselves, which is why the two calls always appear together.
     */
    private void setBuyButtonEnabled(boolean isEnabled) {
        buyButtonEnabled = isEnabled;
        if (isEnabled) {
            buyButtonText.setTextColor(context.getResources().getColor(R.color.common_white));
        } else {
            buyButtonText.setTextColor(context.getResources().getColor(R.color.common_white50));
        }
    }

    /**
     * Only bank id 7 goes any further. Non-category-0 products open the purchase directly.
     * Category 0 needs riskStatus 1: from the face-sign path it shows the "already assessed" toast
     * and does not buy. Any other riskStatus fetches the status again in buy mode, and
     * loadOfflineRisk continues the flow from its callback.
     */
    public void handleBuyAction() {
        if (product.getBankId() == 7) {
            if (product.getCategory() == 0) {
                if (riskStatus == 1) {
                    if (faceSignPending) {
                        ToastUtil.showToast(context, "您已通过柜面风评", Toast.LENGTH_SHORT);
                    } else {
                        openPufaBuy();
                    }
                    faceSignPending = false;
                } else {
                    loadOfflineRisk(false);
                }
            } else {
                openPufaBuy();
            }
        }
    }

    /**
     * This dialog shares simpleDialog with the account dialog, so only one of them can be showing
     * at a time. riskStatus 0 gives the first-purchase text, plus a bonus sentence when bonus is
     * above 0. Any other status gives the expired text. Confirm opens the nearby-branch list.
     */
    private void showBranchRiskDialog(int bonus) {
        if (simpleDialog == null || !simpleDialog.isShowing()) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
            builder.setCancelButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setConfirmButton("附近浦发银行网点", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openBranchList();
                }
            });
            builder.setCancelTextColor(R.color.common_text_color8);
            builder.setConfirmTextColor(R.color.color_0066cc);
            String info = "";
            if (riskStatus == 0) {
                info = "根据监管相关要求，首次购买" + product.getBankName() + "理财产品，需至" + product.getBankName() + "网点进行风险评估。";
                if (bonus > 0) {
                    info += "现在去完成风险评估,\"马上理财\"将赠送您" + bonus + "元红包";
                }
            } else {
                info = "您的风评结果已过期。根据监管相关要求，购买" + product.getBankName() + "理财产品，需至" + product.getBankName() + "网点进行风险评估。";
            }
            // The taxi sentence is added only after the reverse geocode has revealed the taxi
            // icon.
            if (taxiBankIcon.getVisibility() == View.VISIBLE) {
                info += "使用马上理财银行专车服务将获得额外惊喜哦! ";
            }
            builder.setMessage(info);
            builder.setTitle("系统提示");
            simpleDialog = builder.create();
            simpleDialog.show();
        }
    }

    /**
     * Requires the product's Bank object and its id. It adds "isTaxi" only when the taxi icon is
     * visible, so the branch list knows whether to offer taxis.
     */
    private void openBranchList() {
        if (product != null && product.getBank() != null) {
            Bank bk = product.getBank();
            if (bk.getBankId() != null) {
                Intent intent = new Intent(context, AllSubBankListActivity.class);
                if (taxiBankIcon.getVisibility() == View.VISIBLE) {
                    intent.putExtra("isTaxi", true);
                }
                intent.putExtra("bank_id", bk.getBankId().toString());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Optional extras are added only when they have values: the manager id for an intent-supplied
     * manager, the amount when it is non-zero, the coupons when the list is non-empty, and the
     * coupon count and URL when the URL is non-empty. The product id is always sent.
     */
    private void openPufaBuy() {
        Intent intent = new Intent(context, PufaBuyProductActivity.class);
        if (selectedManager != null) {
            intent.putExtra("user_id", String.valueOf(selectedManager.getUserId()));
        }
        if (selectedAmount != 0) {
            intent.putExtra("amount", String.valueOf(selectedAmount));
        }
        if (cashCoupons.size() > 0) {
            // The field is declared as a List but holds an ArrayList, which is Serializable, so
            // the cast succeeds.
            intent.putExtra("cashCoupons", (Serializable) cashCoupons);
        }
        if (couponUrl != null && !couponUrl.isEmpty()) {
            intent.putExtra("couponNumber", couponCount);
            intent.putExtra("couponUrl", couponUrl);
        }
        intent.putExtra("product_id", product.getProductId().toString());
        context.startActivity(intent);
    }

    /**
     * The button label is chosen from openAccountAction at build time. The dialog appears only for
     * bank id 7 and only when no other simpleDialog is showing.
     */
    public void showOpenAccountDialog() {
        String openActionText = "";
        if (openAccountAction == 1) {
            openActionText = "立即绑定";
        } else if (openAccountAction == 2) {
            openActionText = "立即开户";
        }
        if (product.getBankId() == 7) {
            if (simpleDialog == null || !simpleDialog.isShowing()) {
                ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
                builder.setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAccountAction = -1;
                        dialog.dismiss();
                    }
                });
                builder.setConfirmButton(openActionText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Action 1 opens the card-binding step with the product. Any other value,
                        // including 2, starts account opening with the manager id and amount when
                        // they are present. The action is reset to -1 either way.
                        if (openAccountAction == 1) {
                            Intent saveCardIntent = new Intent(context, CmbcOpenAccountTwoActivity.class);
                            saveCardIntent.putExtra("isBindingSaveCard", true);
                            saveCardIntent.putExtra("product", product);
                            context.startActivity(saveCardIntent);
                        } else {
                            Intent intent = new Intent(context, CmbcOpenAccountOneActivity.class);
                            if (selectedManager != null) {
                                intent.putExtra("user_id", String.valueOf(selectedManager.getUserId()));
                            }
                            if (selectedAmount != 0) {
                                intent.putExtra("amount", String.valueOf(selectedAmount));
                            }
                            intent.putExtra("product", product);
                            context.startActivity(intent);
                        }
                        openAccountAction = -1;
                    }
                });
                builder.setCancelTextColor(R.color.common_text_color8);
                builder.setConfirmTextColor(R.color.color_0066cc);
                // The face-sign message takes priority and consumes faceSignPending. Otherwise the
                // account-opening message is set first and then replaced by the binding question
                // when action is 1.
                if (faceSignPending) {
                    builder.setMessage("进行浦发银行网点风险评估前需开通浦发电子账户!");
                    faceSignPending = false;
                } else {
                    builder.setMessage("首次在线购买浦发银行销售的理财产品需开立浦发银行电子账户!");
                    if (openAccountAction == 1) {
                        builder.setMessage("该账户还未绑定储蓄卡，是否立即绑定？");
                    }
                }
                builder.setTitle("系统提示");
                simpleDialog = builder.create();
                simpleDialog.show();
            }
        }
    }

    /**
     * These are 0.0 unless parsed in onCreateView. The user pair is sent as "x,y" in
     * loadManagerInfo and fills the LatLng for the distance calculation in bindManagerCard.
     */
    private double userLocationX;
    private double userLocationY;
    private double bankLongitude;
    private double bankLatitude;
    private MapGeocoder geocoder;

    /**
     * Runs only for logged-in users. It sends product, city, bank, the user's coordinate and
     * coordinateType 2. On success it always replaces manager, even when "userInfo" is absent, in
     * which case the new Manager is never initialised and bindManagerCard decides from its user
     * id. Errors are ignored.
     */
    public void loadManagerInfo() {
        if (application.isLoggedIn()) {

            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("productId", product.getProductId().toString());
            requestMap.put("cityId", application.getCityId().toString());
            requestMap.put("coordinate", userLocationX + "," + userLocationY);
            requestMap.put("bankId", product.getBankId().toString());
            requestMap.put("coordinateType", String.valueOf(2));
            httpClient.getRecommendManagerV2(requestMap, "get_manager", new ApiClient.ApiCallback() {
                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                    return new String[0];
                }

                @Override
                public void onSuccess(String tag, JSONObject response) {
                    if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                        JSONObject json = JsonResponses.getData(response);
                        manager = new Manager();
                        if (json.has("userInfo")) {
                            manager.InitValueByJson(json.optJSONObject("userInfo"));
                            // The recommended manager is stored both as a user and as a manager in
                            // Controller before the card is drawn.
                            controller.saveUser(manager);
                            controller.saveManager(manager);
                        }
                        if (json.has("subBank")) {
                            subBank = new BankSub();
                            subBank.InitByJson(json.optJSONObject("subBank"));
                        }
                        bindManagerCard();
                    }
                }

                @Override
                public void onError(String tag, VolleyError error) {

                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reports a product view with city, type "0", product id, the branch id when bankSub is set,
     * and the session key when logged in. The response is ignored.
     */
    private void loadOnlineManager() {
        Map<String, String> params = new HashMap<>();
        FinancingApplication application = (FinancingApplication) getActivity().getApplication();
        params.put("cityId", String.valueOf(application.getCityId()));
        params.put("type", "0");
        params.put("productId", String.valueOf(product.getProductId()));
        if (bankSub != null) {
            params.put("subBankId", String.valueOf(bankSub.getBankSubId()));
        }
        if (application.isLoggedIn()) {
            params.put("sessionKey", application.getAccountUser().getSessionKey());
        }
        httpClient.uploadViewProduct(params, new ApiClient.ApiCallback() {
            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                return new String[0];
            }

            @Override
            public void onSuccess(String tag, JSONObject response) {

            }

            @Override
            public void onError(String tag, VolleyError error) {

            }
        });
    }

    /**
     * Picks one of three cards. A manager with a non-zero user id gets the avatar, online text,
     * branch distance and chat action. With no such manager, a subBank that has a bank id gets the
     * bank icon and the server distance. Otherwise the card is hidden. The toggle listeners are
     * attached in every case.
     */
    private void bindManagerCard() {
        if (manager != null && manager.getUserId() != 0) {
            chatManagerLayout.setVisibility(View.VISIBLE);
            collapseManagerLayout.setVisibility(View.VISIBLE);
            if (manager.getAvatarUrl() != null && !manager.getAvatarUrl().isEmpty()) {
                // Glide loads the avatar into both image views. A null resource falls back to an
                // 88dp text avatar built from the display name, and so does a missing URL.
                Glide.with(context)
                        .load(manager.getAvatarUrl())
                        .placeholder(R.drawable.default_avatar_shadow)
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                if (resource != null) {
                                    managerAvatar.setImageDrawable(resource);
                                    openManagerAvatar.setImageDrawable(resource);
                                } else {
                                    AvatarImageMaker imageMaker = new AvatarImageMaker(context);
                                    Bitmap bitmap = imageMaker.createTextAvatar(manager.getDisplayName(), SystemUtils.dipToPx(context, 88), SystemUtils.dipToPx(context, 88));
                                    managerAvatar.setImageBitmap(bitmap);
                                    openManagerAvatar.setImageBitmap(bitmap);
                                }
                            }
                        });
            } else {
                AvatarImageMaker imageMaker = new AvatarImageMaker(context);
                Bitmap bitmap = imageMaker.createTextAvatar(manager.getDisplayName(), SystemUtils.dipToPx(context, 88), SystemUtils.dipToPx(context, 88));
                managerAvatar.setImageBitmap(bitmap);
                openManagerAvatar.setImageBitmap(bitmap);
            }
            managerOnlineInfo.setText("浦发" + manager.getManagerCalledName() + "在线");
            managerCellName.setText("浦发" + manager.getManagerCalledName() + "在线");
            if (manager.getmBankSerialize() != null) {
                BankSub chatbk = manager.getmBankSerialize();
                subBankNameText.setText(chatbk.getBankSubName());
                if (chatbk.getVipService() == 1) {
                    greenChannelText.setVisibility(View.VISIBLE);
                } else {
                    greenChannelText.setVisibility(View.GONE);
                }
                // The branch's GPS position is converted to map coordinates before the
                // straight-line distance to the user is measured.
                LatLng branchLocation = MapGeocoder.convertCoordinate(new LatLng(Double.parseDouble(chatbk.getBankLocationGpsLatitude()), Double.parseDouble(chatbk.getBankLocationGpsLongitude())), CoordinateConverter.CoordType.GPS);
                LatLng userLocation = new LatLng(userLocationX, userLocationY);
                double distance = AMapUtils.calculateLineDistance(branchLocation, userLocation);
                String disStr = "";
                // Distances between 1000 m and 100000 m show as kilometres with two decimals. For
                // example, 2345 m becomes 2.345 with the pattern "0.00" plus "km". Distances under
                // 1000 m show as whole metres. Everything else shows ">100km".
                if (distance > 1000 && distance < 100000) {
                    disStr = StringUtils.toDoubleFormat1(distance / 1000, "0.00") + "km";
                } else if (distance < 1000) {
                    disStr = StringUtils.toDoubleFormat1(distance, "0") + "m";
                } else {
                    disStr = ">100km";
                }
                managerDistance.setText(disStr);
                openManagerDistance.setText(disStr);
            }

            // Only a real manager gets the pressed chat icon and the consult listener. The
            // branch-only card sets the normal icon and attaches no listener.
            chatManagerIcon.setImageResource(R.drawable.icon_zixun_pressed);
            chatManagerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConsult();
                }
            });
        } else if (subBank != null && subBank.getBankId() != null) {
            chatManagerLayout.setVisibility(View.VISIBLE);
            collapseManagerLayout.setVisibility(View.VISIBLE);
            managerAvatar.setImageResource(R.drawable.icon_bank_default);
            openManagerAvatar.setImageResource(R.drawable.icon_bank_default);
            managerOnlineInfo.setText("暂无银行经理在线");
            managerCellName.setText("暂无银行经理在线");
            subBankNameText.setText(subBank.getBankSubName());
            if (subBank.getVipService() == 1) {
                greenChannelText.setVisibility(View.VISIBLE);
            } else {
                greenChannelText.setVisibility(View.GONE);
            }
            double distance = 0;
            try {
                // The server distance is treated as metres and divided by 1000. If parsing fails,
                // distance stays 0 and the card shows the metres form.
                distance = Double.parseDouble(subBank.getBanksubDistance()) / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String disStr = "";
            if (distance > 1 && distance < 100) {
                disStr = StringUtils.toDoubleFormat1(distance, "0.0") + "km";
            } else if (distance < 1) {
                disStr = StringUtils.toDoubleFormat1(distance * 1000, "0") + "m";
            } else {
                disStr = ">100km";
            }
            managerDistance.setText(disStr);
            openManagerDistance.setText(disStr);
            chatManagerIcon.setImageResource(R.drawable.icon_zixun_normal);
        } else {
            chatManagerLayout.setVisibility(View.GONE);
        }
        // Tapping either layout swaps which of the collapsed and expanded manager views is
        // visible.
        collapseManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseManagerLayout.setVisibility(View.GONE);
                openChatManagerLayout.setVisibility(View.VISIBLE);
            }
        });
        openChatManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseManagerLayout.setVisibility(View.VISIBLE);
                openChatManagerLayout.setVisibility(View.GONE);
            }
        });
        moreSubBankIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBranchList();
            }
        });
    }

    /**
     * The consult click is logged and sent to the server whether or not the user is logged in, and
     * the result is ignored. Logged-in users then have the product saved and go to ChatActivity
     * with the manager's id, the product id as an int and type 1. Others go to login with code
     * 1004.
     */
    private void openConsult() {
        if (manager != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("position", "产品详情");
            MobclickAgent.onEvent(context, "clickConsult", map);
            httpClient.sendClickConsult(new ApiClient.ApiCallback() {
                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                    return null;
                }

                @Override
                public void onSuccess(String tag, JSONObject response) {

                }

                @Override
                public void onError(String tag, VolleyError error) {

                }
            });
            if (!application.isLoggedIn()) {
                Intent intent = new Intent(context, HomeLoginActivity.class);
                getActivity().startActivityForResult(intent, 1004);
            } else {
                controller.saveProduct(product);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("user_id", "" + manager.getUserId());
                intent.putExtra("productId", product.getProductId().intValue());
                intent.putExtra("type", 1);
                intent.putExtra("avatar_url", "");
                startActivity(intent);
            }
        }
    }

    /**
     * Only one trial dialog is shown at a time. It gets the product, the current buy-enabled flag,
     * the shared coupon list and the coupon count. Confirming stores the amount and starts the
     * purchase flow, and the keyboard is requested for the amount field as soon as the dialog
     * appears.
     */
    private void showAmountDialog() {
        if (amountDialog == null || !amountDialog.isShowing()) {
            amountDialog = new TrialIncomeDialog(context, product, buyButtonEnabled);
            amountDialog.setCashCoupons(cashCoupons);
            amountDialog.setPlatformCouponCount(couponCount);
            amountDialog.setListener(new TrialIncomeDialog.OnBuyClickListener() {
                @Override
                public void onBuyClick(int amount) {
                    selectedAmount = amount;
                    startPurchaseFlow();
                }
            });
            amountDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    final InputMethodManager inputMgr;
                    inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.showSoftInput(amountDialog.amountEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            amountDialog.show();
        }
    }

    /**
     * This is the same account gating as the buy button, reached from the trial dialog, with login
     * code 1006 when logged out.
     */
    public void startPurchaseFlow() {
        if (application.isLoggedIn()) {
            if (application.getAccountInfo() == null || application.getAccountInfo().getAccountId() == 0) {
                openAccountAction = 2;
                showOpenAccountDialog();
            } else if (application.getAccountInfo().getBindedCardType() == 0) {
                handleBuyAction();
            } else if (application.getAccountInfo().getBindedCardType() == 1) {
                openAccountAction = 1;
                showOpenAccountDialog();
            }
        } else {
            Intent intent = new Intent(context, HomeLoginActivity.class);
            getActivity().startActivityForResult(intent, 1006);
        }
    }

    /**
     * Runs only when logged in, and shows a progress dialog that every callback closes. On
     * success, missing keys leave couponCount at 0 and couponUrl empty, so coupons are not
     * forwarded to the purchase.
     */
    private void loadCouponCount(boolean isShowErr) {
        if (application.isLoggedIn()) {
            showProgressDialog();
            httpClient.getCouponCount(new HashMap(), "getCoupon_count", new ApiClient.ApiCallback() {
                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                    closeProgressDialog();
                    ToastUtil.showToast(context, error.getMessage(), Toast.LENGTH_SHORT);
                    return new String[0];
                }

                @Override
                public void onSuccess(String tag, JSONObject response) {
                    couponCount = response.optInt("count");
                    couponUrl = response.optString("url");
                    closeProgressDialog();
                }

                @Override
                public void onError(String tag, VolleyError error) {
                    closeProgressDialog();
                    Controller.showNetworkError(context, error);
                }
            });
        }
    }

    /**
     * Runs only for logged-in users and category 0 products. With isForFaceRisk true, as called
     * from bindProductDetails, it only updates the face-sign entry and may show a reward coupon.
     * With false, as called from handleBuyAction, a status of 1 continues to a coupon, a toast or
     * the purchase, and any other status shows the branch-risk dialog.
     */
    public void loadOfflineRisk(final boolean isForFaceRisk) {
        if (application.isLoggedIn() && product != null && product.getCategory() == 0) {
            showProgressDialog();
            httpClient.getPufaOfflineRiskInfo(new HashMap<String, String>(), "get_offine_risk", new ApiClient.ApiCallback() {
                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                    closeProgressDialog();
                    return new String[0];
                }

                @Override
                public void onSuccess(String tag, JSONObject response) {
                    if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                        JSONObject json = JsonResponses.getData(response);
                        // A missing "status" counts as 0, which leads to the first-purchase dialog
                        // wording.
                        riskStatus = json.optInt("status", 0);
                        int bonus = json.optInt("bonus", 0);
                        if (isForFaceRisk) {
                            if (riskStatus == 1) {
                                faceSignText.setVisibility(View.GONE);
                                if (json.has("coupon")) {
                                    faceSignPending = false;
                                    CashCoupon coupon = new CashCoupon();
                                    coupon.InitByJson(json.optJSONObject("coupon"));
                                    showCashCoupon(coupon);
                                }
                            } else {
                                faceSignText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // In buy mode a returned coupon takes priority and clears
                            // faceSignPending. Next, a pending face-sign gets the "already
                            // assessed" toast. Only when neither applies does the purchase open.
                            if (riskStatus == 1) {
                                faceSignText.setVisibility(View.GONE);
                                if (json.has("coupon")) {
                                    faceSignPending = false;
                                    CashCoupon coupon = new CashCoupon();
                                    coupon.InitByJson(json.optJSONObject("coupon"));
                                    showCashCoupon(coupon);
                                } else if (faceSignPending) {
                                    faceSignPending = false;
                                    ToastUtil.showToast(context, "您已通过柜面风评", Toast.LENGTH_SHORT);
                                } else {
                                    openPufaBuy();
                                }
                            } else {
                                faceSignText.setVisibility(View.VISIBLE);
                                showBranchRiskDialog(bonus);
                            }
                        }
                    } else {
                        String errorMessage = JsonResponses.getMessage(response);
                        // Server error messages are toasted only in buy mode, so the silent check
                        // at page load shows nothing.
                        if (errorMessage != null && !errorMessage.isEmpty() && !isForFaceRisk) {
                            ToastUtil.showToast(context, errorMessage, Toast.LENGTH_SHORT);
                        }
                    }
                    closeProgressDialog();
                }

                @Override
                public void onError(String tag, VolleyError error) {
                    Controller.showNetworkError(context, error);
                    closeProgressDialog();
                }
            });
        }
    }


    /**
     * Set true only by the purchase-status-3 branch of bindProductDetails, and never reset in this
     * class.
     */
    public boolean stoppedSelling = false;
    private Point screenSize;
    /**
     * Starts as an empty BankSub. onCreateView reassigns it only when a manager arrives through
     * the intent, and it then supplies the "subBankId" sent by loadOnlineManager.
     */
    public BankSub bankSub = new BankSub();

    private TextView buyButtonText;
    private TextView rateStartText;
    private TextView rateEndText;

}
