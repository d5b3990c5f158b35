/*
 * Shows one wealth-management product that is passed in the launching intent, together with a
 * floating card for a bank manager or sub-branch, and drives the purchase and share flows.
 * onCreate binds the views, then initProductData fills the product fields, reverse-geocodes the
 * user's stored location, and fills the card either from the intent's manager or after
 * loadManager. Tapping buy runs checkAndBuy, which walks a chain of server checks (account,
 * signing, risk test). Each result is cached in accountStatus, signStatus and riskStatus, and the
 * chain resumes through onActivityResult after each external screen. A share-sheet choice arrives
 * in onClick(int), which fetches share content from the server before shareToPlatform hands it to
 * WeChat or QQ.
 */
package com.zenvolix.financing.client.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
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
import com.soldalix.android.androidcommon.widget.ActionSheetDialog;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.bean.product.Protocols;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.bean.Taxi.TaxiAddress;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.business.product.ProductSpecificationActivity;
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
import com.zenvolix.financing.client.utils.PrintUtil;
import com.zenvolix.financing.client.utils.ProductAmountUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.client.widget.ShareProductDialog2;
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
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The two onClick overloads serve different sources. onClick(View) handles the taxi icon, the
 * branch info row and the buy area. onClick(int) receives the share-sheet choice opened from the
 * title bar's second button.
 */
public class ShowPufaTianTianProductActivity extends BaseFragmentActivity implements View.OnClickListener ,ActionSheetDialog.OnSheetItemClickListener {

    /* -----------------View---------------------*/
    @Bind(R.id.commonbar) CommonTitleBar mTitleBar;
    @Bind(R.id.product_duration) TextView mProdutcDuration;
    @Bind(R.id.product_start_money) TextView mProdutcStartMoney;
    @Bind(R.id.expected_rate) TextView mProductRate;
    @Bind(R.id.interest_rate) TextView mProductInterestRate;
    @Bind(R.id.product_redeem_base_tv) TextView mProductRedeemBaseTv;
    @Bind(R.id.expected_rate_text) TextView mProductRateText;
    @Bind(R.id.product_buy_date) TextView mProductBuyDate;
    @Bind(R.id.product_rate_start) TextView mProductRateStart;
    @Bind(R.id.product_rate_end) TextView mProductRateEnd;
    @Bind(R.id.product_bank_name) TextView mProductBankName;
    @Bind(R.id.product_name) TextView mProductName;
    @Bind(R.id.product_start_moneys) TextView mProductStartMoneys;
    @Bind(R.id.product_open_rule) TextView mProductOpenRule;
    @Bind(R.id.investment_strategy) TextView mInvestmentStrategy;
    @Bind(R.id.product_buy_layout) LinearLayout mProductBuyLayout;
    @Bind(R.id.xiyi_laypout) LinearLayout mXiyiLayout;
    @Bind(R.id.protocols_layout) LinearLayout mProtocolsLayout;
    @Bind(R.id.product_buy) TextView mProductBuy;
    @Bind(R.id.product_buy_text) TextView mProductBuyText;
    @Bind(R.id.taxi_bank) ImageView mTaxiBank;

    /**
     * The card exists in a collapsed form (mCollapseManagerLayout) and an expanded form
     * (mOpenChatManagerLayout). Tapping either one swaps which is visible. Both forms receive the
     * same avatar, name text and distance text in refreshManagerCard.
     */
    @Bind(R.id.chat_manager_layout) LinearLayout mChatManagerLayout;
    @Bind(R.id.collapse_manager_layout) RelativeLayout mCollapseManagerLayout;
    @Bind(R.id.manager_avatar) RoundImageView mManagerAvatar;
    @Bind(R.id.manager_distance) TextView mManagerDistance;
    @Bind(R.id.manager_online_info) TextView mManagerOnlineInfo;
    @Bind(R.id.open_chat_manager_layout) LinearLayout mOpenChatManagerLayout;
    @Bind(R.id.open_manager_avatar) RoundImageView mOpenManagerAcatar;
    @Bind(R.id.manager_cellname) TextView mManagerCellName;
    @Bind(R.id.subbank_name) TextView mSubbankName;
    @Bind(R.id.opne_manager_distance) TextView mOpneManagerDistance;
    @Bind(R.id.chat_manager)ImageView mChatManager;
    @Bind(R.id.more_subbank) ImageView mMoreSubbank;
    @Bind(R.id.close_layout) ImageView mCloseLayout;
    @Bind(R.id.green_channel) TextView mGrrenChannel;
    @Bind(R.id.subbank_info_layout) LinearLayout mSubBankInfoLayout;


    /* -----------------Variable---------------------*/
    private FinancesProduct product;
    /**
     * Created only when a product was received, and never replaced afterwards. bindProductInfo
     * reads the duration text and the purchase status from it.
     */
    ProductCalculator productHelper;
    private MapGeocoder locationHelper;
    /**
     * Comes from the "manager" extra or from a successful loadManager. refreshManagerCard checks
     * it before subBank, while onClick(View) and openTaxiPage check subBank before the manager's
     * own branch.
     */
    private Manager manager;
    /**
     * Assigned only by loadManager, when the response contains a subBank object. Otherwise it
     * stays null.
     */
    private BankSub subBank;
    private double productAmount = 0;
    private double distance = 0;
    private double expectedAmount = 0;
    private double redeemAmount = 0;
    /**
     * -1 means not yet known and 0 means passed. checkAndBuy queries the server again for any
     * value other than 0 (or -1, for accountStatus), so a cached 0 skips that step on later taps.
     */
    private int signStatus = -1;
    private int riskStatus = -1;
    /**
     * Renders the expected rate with exactly two decimals, e.g. 4.1 becomes "4.10".
     */
    private DecimalFormat rateFormat = new DecimalFormat("0.00");
    private int accountStatus = -1;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI wxApi;
    /**
     * Used by shareToPlatform cases 3 and 4. wxApi is used for cases 0 and 1.
     */
    private com.tencent.tauth.Tencent tencentApi;
    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView; Android rejects window features requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pufa_tiantian_product);
        // Views must be bound before initProductData, because that method and bindProductInfo
        // write to them straight away.
        ButterKnife.bind(this);
        initProductData();
        // These setup lines still run when initProductData has called finish(), since finish does
        // not end onCreate early.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        tencentApi = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
    }

    /**
     * 初始化界面关联数据
     */
    private void initProductData(){
        // A missing "product" extra closes the screen with a toast, and the rest of the view setup
        // is skipped. bindProductInfo also guards against a null product.
        product = (FinancesProduct) getIntent().getSerializableExtra("product");

        if (product == null) {
            finish();
            ToastUtil.showToast(mContext, "获取产品失败", Toast.LENGTH_SHORT);
            return;
        }else {
            productHelper = new ProductCalculator(mContext, product);
        }

        // In two-button style, button 0 is hidden and button 1 opens the share sheet. The sheet
        // reports the user's choice back to this activity's onClick(int).
        mTitleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TWOBUTTON);
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBar.getButtonLayout(0).setVisibility(View.GONE);
        mTitleBar.getButtonLayout(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog.createActionSheet(mContext,ShowPufaTianTianProductActivity.this,null);
            }
        });
        mTitleBar.setButtonBackground(1, R.drawable.share_product_sdk_btn);

        // This is only a first value: bindProductInfo replaces the title with a sale-state title
        // such as the on-sale or sold-out label.
        mTitleBar.setTitleText(product.getProductName());

        bindProductInfo();
        mProductBuyLayout.setOnClickListener(this);
        // Read after the product is bound, and possibly null. Below, it decides whether the card
        // is filled now or only after loadManager responds.
        manager = (Manager)getIntent().getSerializableExtra("manager");
        //获取位置信息
        locationHelper= new MapGeocoder(mContext, new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // Only a result code of 1000 with a non-null result stores the city code and
                // reveals the taxi icon. That visibility later decides the "isTaxi" extra in
                // openAllSubBanks.
                if (i == 1000 && regeocodeResult != null) {//解析成功
                    String cityCode=regeocodeResult.getRegeocodeAddress().getCityCode();
                    mApplication.getAccountUser().setCityCode(cityCode);
                    mTaxiBank.setVisibility(View.VISIBLE);
                }
            }
        });

        // Precondition: the account user's LocationX and LocationY must parse as doubles, or
        // parseDouble throws. LocationX is used as latitude and LocationY as longitude, in the
        // same order as the distance calculation in refreshManagerCard.
        LatLonPoint latPoint=new LatLonPoint(Double.parseDouble(mApplication.getAccountUser().getLocationX()),Double.parseDouble(mApplication.getAccountUser().getLocationY()));
        locationHelper.reverseGeocode(latPoint);//逆地址编码

        //关联卡片（优先获取当前经理，否则支行信息，否则隐藏）
        if (manager != null) {
            // A manager from the intent is shown at once. Otherwise loadManager fetches one; when
            // logged out it sends nothing, and the card keeps the state defined in the layout.
            refreshManagerCard();
        }else{
            loadManager();
        }

        //事件
        mTaxiBank.setOnClickListener(this);
        // Both the taxi icon and the branch row are dispatched by view id in onClick(View).
        mSubBankInfoLayout.setOnClickListener(this);
    }

    /**
     * 数据关联
     */
    private void bindProductInfo(){
        // Fills every product field once. Nothing here is refreshed later, so a changed product
        // needs a new screen.
        if(product != null){
            //start money
            if(!StringUtils.isEmpty(product.getStartMoney())){
                // When the start amount is empty, both start-amount views keep whatever text the
                // layout gives them.
                mProdutcStartMoney.setText(ProductAmountUtils.getAmountStrings(product.getStartMoney()));
                mProductStartMoneys.setText(ProductAmountUtils.getAmountStrings(product.getStartMoney()));
            }

            //duration
            if(!StringUtils.isEmpty(productHelper.getInvestGapText())){
                mProdutcDuration.setText(productHelper.getInvestGapText());
            }else{
                mProdutcDuration.setText("");
            }

            // This view is only visible when the product has an extra yield. Its tap opens
            // CampaignActivity with a URL built from the product and the ticket-usage page.
            mProductRedeemBaseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CampaignActivity.class);
                    intent.putExtra("url",mController.buildProductUrl(product, FinancingUrl.ticketUsagePageUrl));
                    mContext.startActivity(intent);
                }
            });

            //rate
            String rateText = rateFormat.format(product.getProductExpectedRate().intValue() / 100.0f);
            // rateText takes the integer part of the expected rate, divides it by 100 and formats
            // it with two decimals. For example, 415 gives "4.15", and 415.7 is truncated to 415
            // first, so it also gives "4.15".
            mProductRate.setText(rateText);

            // 加息收益
            if(product.getExtraYield()!=null&&!"".equals(product.getExtraYield())){
                // An extra yield shows a second label, a "+yield" value and the redeem base with
                // its unit. Without one, the yield view turns INVISIBLE so it keeps its space,
                // while the redeem view turns GONE.
                mProductRateText.setText(R.string.product_rate_text2);
                mProductInterestRate.setText("+"+product.getExtraYield());
                mProductRedeemBaseTv.setText(ProductAmountUtils.getAmountUnitStrings(product.getRedeemBase()+"")+"/增收劵");
                mProductInterestRate.setVisibility(View.VISIBLE);
                mProductRedeemBaseTv.setVisibility(View.VISIBLE);
            }else{
                mProductRateText.setText(R.string.product_rate_text);
                mProductInterestRate.setVisibility(View.INVISIBLE);
                mProductRedeemBaseTv.setVisibility(View.GONE);
            }
            // Buy date and interest start date show only month and day, with a
            // holiday-postponement note on the start. The end date includes the year.
            mProductBuyDate.setText(product.getBuyDate().toString("MM/dd"));

             mProductRateStart.
                     setText(product.getEstabDate().toString("MM/dd") + "(节假日顺延)");

            mProductRateEnd.setText(product.getExpireDate().toString("yyyy/MM/dd"));

            mProductBankName.setText(product.getBankName());
            // The null check comes first because comparing a null Integer with 7 would throw on
            // unboxing. Only bank id 7 turns the bank name blue and makes it open the
            // specification page.
            if(product.getBankId()!=null && product.getBankId() == 7){
                mProductBankName.setTextColor(mContext.getResources().
                                       getColor(R.color.color_1e91eb));
                mProductBankName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProductSpec("说明函",FinancingUrl.pufaSpecUrl);
                    }
                });
            }
            mProductName.setText(product.getProductName());

            mProductOpenRule.setText(product.getOpenrule());

            // A fixed redemption-strategy text, the same for every product shown here.
            mInvestmentStrategy.setText("计息期不可赎回，到期日当天可选择部分赎回或全部赎回，到期当天若不进行赎回操作，将自动滚入下一期");

            //协议
            List<Protocols> protocolsList = product.getProtocolsList();
            // The section's visibility counts every entry, including those skipped below. A list
            // whose entries are all invalid therefore shows an empty section.
            if(protocolsList.size() > 0){
                mXiyiLayout.setVisibility(View.VISIBLE);
            }else{
                mXiyiLayout.setVisibility(View.GONE);
            }

            // Each protocol with a non-empty name and document adds a clickable row followed by a
            // 0.5dp divider. Null entries add nothing. Protocol rows are only added here, not
            // removed.
            for(int i = 0; i < protocolsList.size(); i++){
                final Protocols protocols = protocolsList.get(i);

                if(protocols != null){
                    if(protocols.getName().isEmpty() || protocols.getDoc().isEmpty())
                    {
                        continue;
                    }

                    mProtocolsLayout.addView(createProtocolRow(protocols.getName(), protocols.getDoc()));
                    mProtocolsLayout.addView(createDividerView(0.5f));
                }else{//null
                    continue;
                }
            }

            // The checks run in a fixed order. Purchase status 2 (pre-sale) is tested before the
            // sold-out flag, which is tested before status 3. For example, a pre-sale product that
            // is also flagged sold out shows its opening time, not the sold-out text.
            int status = productHelper.getPurchaseStatus(mApplication.getStartTime());
            int soldStatus = product.getSoldOutStatus();
            // The secondary buy text starts hidden, and no branch below makes it visible again.
            mProductBuyText.setVisibility(View.GONE);
            if(status == 2){
                // Disabling the layout stops its click listener from firing. setBuyEnabled only
                // dims the text colour.
                mProductBuyLayout.setEnabled(false);
                setBuyEnabled(false);
                //pre sell
                mProductBuy.setText(product.getPurchaseStartDate()
                        .toString("yyyy年MM月dd日 HH:mm") + "开售");
                mProductBuyText.setVisibility(View.GONE);
                // Each branch sets a state title that overrides the product name set in
                // initProductData.
                mTitleBar.setTitleText("预售产品");
            }else if(soldStatus == 1){//售罄
                mProductBuyLayout.setEnabled(false);
                setBuyEnabled(false);

                mProductBuy.setText("已售罄");
                mTitleBar.setTitleText("售罄产品");
            }else if(status == 3){//停售
                mProductBuyLayout.setEnabled(false);
                setBuyEnabled(false);
                mProductBuy.setText("已停售");
                mTitleBar.setTitleText("停售产品");
            }else{
                mProductBuyLayout.setEnabled(true);
                mProductBuy.setText("购买");
                setBuyEnabled(true);
                mTitleBar.setTitleText("在售产品");
            }
        }
    }

    /**
     * @param titleName  标题
     * @param specUrl 界面地址
     */
    private void openProductSpec(String titleName,String specUrl){
        // The extra keys "sepecifiction_url" and "title_name" must match what
        // ProductSpecificationActivity reads.
        Intent intent= new Intent(mContext, ProductSpecificationActivity.class);
        intent.putExtra("sepecifiction_url",specUrl);
        intent.putExtra("title_name",titleName);
        startActivity(intent);
    }

    private TextView createProtocolRow(final  String name, final String doc){
        // Builds a 56dp-high row showing the protocol name in blue on white. Tapping it passes the
        // name and document to ProductController.openProductUrl.
        TextView resultText = new TextView(mContext);
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = SystemUtils.dipToPx(mContext, 56);
        resultText.setLayoutParams(params);
        resultText.setGravity(Gravity.CENTER_VERTICAL);
        resultText.setText(name);
        resultText.setTextSize(14);
        resultText.setTextColor(mContext.getResources().
                getColor(R.color.color_1e91eb));
        resultText.setBackgroundColor(
                mContext.getResources().getColor(R.color.common_white));
        resultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductController.openProductUrl(mContext, name, doc);
            }
        });

        return resultText;
    }

    private View createDividerView(float height){
        // The height passed in is in dp and replaces the MATCH_PARENT height after conversion to
        // pixels, so only the width fills the parent.
        View dividerView = new View(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = SystemUtils.dipToPx(mContext, height);
        dividerView.setLayoutParams(params);

        dividerView.setBackgroundColor(
                mContext.getResources().getColor(R.color.uni_line_gray_dark));

        return dividerView;
    }

    private void setBuyEnabled(boolean enable){

        // Enabling whitens only mProductBuy, while disabling dims both texts. A screen that was
        // disabled and then enabled would keep mProductBuyText dimmed.
        if(enable){
            mProductBuy.setTextColor(getResources().getColor(R.color.common_white));
        }else{
            mProductBuy.setTextColor(getResources().getColor(R.color.common_white50));
            mProductBuyText.setTextColor(getResources().getColor(R.color.common_white50));
        }
    }

    /**
     * 从网络获取当前经理信息
     */
    public void loadManager() {
        // Sends nothing when logged out. Otherwise it sends the city id, the "X,Y" location
        // string, the product's bank id and coordinate type 2, under tag "get_manager".
        if (mApplication.isLoggedIn()) {
            Map<String,String > prams=new HashMap<>();
            prams.put("cityId",mApplication.getCityId().toString());
            prams.put("coordinate",
                    mApplication.getAccountUser().getLocationX() + "," + mApplication.getAccountUser().getLocationY());
            prams.put("bankId",String.valueOf( product.getBankId()));
            prams.put("coordinateType", String.valueOf(2));
            mHttpService.getRecommendManagerV2(prams, "get_manager", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String tag, JSONObject response) {
                    if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                        JSONObject result = JsonResponses.getData(response);
                        // On success the manager field is always replaced, even without userInfo.
                        // refreshManagerCard then shows it only if its user id is non-zero;
                        // otherwise the card falls back to the sub-branch.
                        ShowPufaTianTianProductActivity.this.manager = new Manager();
                        if(result.has("userInfo")){
                            ShowPufaTianTianProductActivity.this.manager.InitValueByJson(
                                    result.optJSONObject("userInfo"));
                            // The parsed manager is stored through mController both as a user and
                            // as the current manager.
                            mController.saveUser(ShowPufaTianTianProductActivity.this.manager);
                            mController.saveManager(ShowPufaTianTianProductActivity.this.manager);
                        }

                        if(result.has("subBank")){
                            ShowPufaTianTianProductActivity.this.subBank = new BankSub();
                            ShowPufaTianTianProductActivity.this.subBank.
                                    InitByJson(result.optJSONObject("subBank"));
                        }

                        // Runs after both parts are parsed, so the card can choose between manager
                        // and sub-branch in a single pass.
                        refreshManagerCard();
                    }
                }

                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                    return new String[0];
                }

                @Override
                public void onError(String tag, VolleyError error) {
                }
            });
        }
    }

    /**
     * 更新卡片信息
     */
    private void refreshManagerCard(){
        //manager
       if(manager!= null && manager.getUserId() != 0){
                               // First branch: a manager with a non-zero user id takes priority
                               // over any sub-branch.
                               mChatManagerLayout.setVisibility(View.VISIBLE);
                               mCollapseManagerLayout.setVisibility(View.VISIBLE);
           // A non-empty avatar URL is loaded with Glide into both avatar views. An empty or null
           // URL gets a generated text avatar of the display name, 88dp square.
           if(manager.getAvatarUrl() != null && !manager.getAvatarUrl().isEmpty()){
               Glide.with(mContext)
                       .load(manager.getAvatarUrl())
                       .placeholder(R.drawable.default_avatar_shadow)
                       .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                           @Override
                           public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable source, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                               // If Glide delivers no drawable, the same 88dp text avatar is built
                               // as a fallback.
                               if(source != null){
                                   mManagerAvatar.setImageDrawable(source);
                                   mOpenManagerAcatar.setImageDrawable(source);
                               }else{
                                   android.graphics.Bitmap bitmap = new AvatarImageMaker(mContext).createTextAvatar(manager.getDisplayName(),
                                           SystemUtils.dipToPx(mContext, 88), SystemUtils.dipToPx(mContext, 88));
                                   mManagerAvatar.setImageBitmap(bitmap);
                                   mOpenManagerAcatar.setImageBitmap(bitmap);
                               }
                           }
                       });
           }else{
               android.graphics.Bitmap bitmap = new AvatarImageMaker(mContext).createTextAvatar(manager.getDisplayName(),
                       SystemUtils.dipToPx(mContext, 88), SystemUtils.dipToPx(mContext, 88));
               mManagerAvatar.setImageBitmap(bitmap);
               mOpenManagerAcatar.setImageBitmap(bitmap);
           }

           // The same online text goes into both the collapsed and the expanded card.
           mManagerOnlineInfo.setText("浦发" + manager.getManagerCalledName() + "在线");
           mManagerCellName.setText("浦发" + manager.getManagerCalledName() + "在线");

           //更新距离
           if(manager.getmBankSerialize() != null){
               // This local variable hides the subBank field, which this branch leaves untouched.
               BankSub subBank = manager.getmBankSerialize();
               mSubbankName.setText(subBank.getBankSubName());
               // A vip service value of 1 shows the green-channel badge; any other value hides it.
               if (subBank.getVipService() ==1) {
                   mGrrenChannel.setVisibility(View.VISIBLE);
               }else{
                   mGrrenChannel.setVisibility(View.GONE);
               }
               // The branch's GPS coordinates are converted to the map's coordinate system before
               // the straight-line distance to the user is measured in metres.
               LatLng branchLatLng = MapGeocoder.convertCoordinate(new LatLng( Double.parseDouble(subBank.getBankLocationGpsLatitude()),
                       Double.parseDouble(subBank.getBankLocationGpsLongitude())), CoordinateConverter.CoordType.GPS);
               double dis_out = AMapUtils.calculateLineDistance(branchLatLng, new LatLng(
                       Double.parseDouble(mApplication.getAccountUser().getLocationX()),
                       Double.parseDouble(mApplication.getAccountUser().getLocationY())));
               String disText = "";
               // The distance in metres is shown in bands. For example, 2500 m becomes 2.5,
               // formatted with "0.00 " and followed by "km". 350 m is shown as "350m", and 150000
               // m as ">100km".
               if (dis_out > 1000 && dis_out < 100000) {
                   disText = StringUtils.toDoubleFormat1(dis_out / 1000, "0.00 ") + "km";
                  }else if (dis_out < 1000) {
                      disText = StringUtils.toDoubleFormat1(dis_out, "0") + "m";
              } else {
                      disText = ">100km";
                  }

               mManagerDistance.setText(disText);
               mOpneManagerDistance.setText(disText);
           }

           // Only this branch attaches a click listener to the chat icon. The listener saves the
           // product, then opens ChatActivity with the manager's id as a string, the product id as
           // an int, type 1 and an empty avatar URL.
           mChatManager.setImageResource(R.drawable.icon_zixun_pressed);
           mChatManager.setOnClickListener(
                   new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           mController.saveProduct(ShowPufaTianTianProductActivity.this.product);

                           Intent intent= new Intent(ShowPufaTianTianProductActivity.this, ChatActivity.class);
                           intent.putExtra("user_id", ""+manager.getUserId());
                           intent.putExtra("productId",product.getProductId().intValue());
                           intent.putExtra("type",1);
                           intent.putExtra("avatar_url","");
                           startActivity(intent);
                       }
                   }
           );
       }else if(subBank!=null&&subBank.getBankId()!=null){
                   // Second branch: no manager is available but a sub-branch with a bank id is, so
                   // bank icons and a no-manager-online text are shown.
                   mChatManagerLayout.setVisibility(View.VISIBLE);
                   mCollapseManagerLayout.setVisibility(View.VISIBLE);
                   mManagerAvatar.
                           setImageResource(R.drawable.icon_bank_default);
                   mOpenManagerAcatar.
                           setImageResource(R.drawable.icon_bank_default);
                   mManagerOnlineInfo.setText("暂无银行经理在线");
                   mManagerCellName.setText("暂无银行经理在线");
                   mSubbankName.setText(subBank.getBankSubName());
                   if (subBank.getVipService() ==1) {
                       mGrrenChannel.setVisibility(View.VISIBLE);
                   }else{
                       mGrrenChannel.setVisibility(View.GONE);
                   }
                   mChatManager.setImageResource(R.drawable.icon_zixun_normal);
                   // The server distance is a string in metres. For example, "2500" gives 2.5,
                   // shown as "2.5km". A value that fails to parse leaves 0, which is shown as
                   // "0m".
                   double dis_out = 0;
                   try {
                          dis_out = Double.parseDouble(subBank.getBanksubDistance()) / 1000;
                      } catch (Exception e) {
                          e.printStackTrace();
                       }
                   String disText = "";
                   if (dis_out > 1 && dis_out < 100) {
                          disText = StringUtils.toDoubleFormat1(dis_out, "0.0") + "km";
                      } else if (dis_out < 1) {
                          disText = StringUtils.toDoubleFormat1(dis_out * 1000, "0") + "m";
                       } else {
                           disText = ">100km";
               }
                       mManagerDistance.setText(disText);
                       mOpneManagerDistance.setText(disText);
           }else{
           // 隐藏该浮层
                       mChatManagerLayout.setVisibility(View.GONE);
       }

        // These toggles are attached on every refresh, whichever branch ran, and they switch
        // between the collapsed and expanded card.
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

                // Opens the full sub-branch list for the product's bank.
                mMoreSubbank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAllSubBanks();
                     }
                 });
    }

    /**
     * Requires the product's bank and its id, and does nothing otherwise. "isTaxi" is only added
     * when the taxi icon became visible after a successful reverse geocode.
     */
    private void openAllSubBanks() {
        if (this.product  == null
				|| this.product .getBank() == null)
			return;
		Bank bank = this.product .getBank();
		if (bank.getBankId() != null) {
					Intent intent = new Intent(mContext,
					AllSubBankListActivity.class);
			if (mTaxiBank.getVisibility() == View.VISIBLE)
				  intent.putExtra("isTaxi", true);
            intent.putExtra("bank_id", bank.getBankId().toString()
							);
			mContext.startActivity(intent);
				}
			}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled screen leaves the purchase chain where it stopped
        // until the user taps buy again.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                // Returning from account opening restarts checkAndBuy. openAccountOpening reset
                // accountStatus to -1, so the account is queried again.
                checkAndBuy();
            } else if (requestCode == 1003) {
                // After the signing web page, the signing status is queried again; if it is now 0,
                // that check continues to the risk check.
                checkSignStatus();
            } else if (requestCode == 1005) {
                checkRiskStatus();
            }else if(requestCode == 1004){
                // The friend picker returns the chosen user, who becomes the target of the in-app
                // share dialog.
                User shareToUser = (User)data.getSerializableExtra("user");
                if(shareToUser != null){
                    showShareDialog(shareToUser);
                }
            }else if (requestCode == 1001) {
                // After login only the manager card is reloaded. The buy flow is not resumed, so
                // the user taps buy again.
                loadManager();
            }
        }
    }

    /**
     * 显示分享选择
     */
    private void showShareDialog(User shareToUser){
        // Shares this product with a single in-app user chosen in SelectFriendActivity.
        ShareProductDialog2.ShareDialogBuilder builder =
                new ShareProductDialog2.ShareDialogBuilder(this,null, product,shareToUser);
        builder.setListener(new ShareProductDialog2.ShareActionListener() {
            @Override
            public void onShareStarted() {

            }

            @Override
            public void onShareResult(boolean isSuccess, final boolean isCancel) {
                // The result toast goes through runOnUiThread, so it is shown on the main thread
                // whichever thread calls back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isCancel){
                            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onMessageResult(boolean isSuccess) {
                //发送消息回调
            }
        });
        builder.build().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.taxi_bank:
                // Opening the taxi page requires login; otherwise the login screen opens with
                // request code 1001.
                if (mApplication.isLoggedIn()) {
                    openTaxiPage();
                } else {
                    openLogin();
                }
                break;
            case R.id.subbank_info_layout:
                // The sub-branch field wins over the manager's own branch. With neither available,
                // the tap does nothing.
                BankSub bank = null;
                if (subBank != null) {
                    bank = subBank;
                } else if (manager != null) {
                    bank = manager.getmBankSerialize();
                }
                if (bank != null) {
                    BankNavigator.showNavigationChooser(bank ,mContext,  getSupportFragmentManager());
                }
                break;
            case R.id.product_buy_layout:
                checkAndBuy();
                break;
            default:
                break;
        }
    }

    public void openTaxiPage() {
        // The destination is the sub-branch if known, otherwise the manager's branch, with
        // coordinates converted as in refreshManagerCard. With neither, only the bank id is sent.
        Intent intent = new Intent(mContext, FinanceTaxiActivity.class);
        if (subBank != null) {
            TaxiAddress endTaxiAddress = new TaxiAddress();
            endTaxiAddress.setAddress(subBank.getBankSubAddress());
            endTaxiAddress.setName(subBank.getBankSubName());
            new MapGeocoder(mContext, null);
            LatLng branchLatLng = MapGeocoder.convertCoordinate(new LatLng( Double.parseDouble(subBank.getBankLocationGpsLatitude()),
                    Double.parseDouble(subBank.getBankLocationGpsLongitude())), CoordinateConverter.CoordType.GPS);
            endTaxiAddress.setLatitude(branchLatLng.latitude);
            endTaxiAddress.setLongitude(branchLatLng.longitude);
            intent.putExtra("EndTaxiAddress", endTaxiAddress);
        } else if (manager != null && manager.getmBankSerialize() != null) {
            BankSub bankSub = manager.getmBankSerialize();
            TaxiAddress endTaxiAddress = new TaxiAddress();
            endTaxiAddress.setAddress(bankSub.getBankSubAddress());
            endTaxiAddress.setName(bankSub.getBankSubName());
            new MapGeocoder(mContext, null);
            LatLng branchLatLng = MapGeocoder.convertCoordinate(
                    new LatLng(Double.parseDouble(
                            bankSub.getBankLocationGpsLatitude()), Double
                            .parseDouble(bankSub.getBankLocationGpsLongitude())),
                    CoordinateConverter.CoordType.GPS);

            endTaxiAddress.setLatitude(branchLatLng.latitude);
            endTaxiAddress.setLongitude(branchLatLng.longitude);
            intent.putExtra("EndTaxiAddress", endTaxiAddress);
        }
        intent.putExtra("bankId",String.valueOf( product.getBankId()));
        startActivity(intent);
    }

    private void checkAndBuy() {
        // Performs one step per call. For example, with all statuses at -1: the account query sets
        // 0 and calls back here; the signing query returns 0 and goes on to the risk query; a risk
        // result of 0 opens the buy page. Later taps skip any step already cached as 0.
        if (!mApplication.isLoggedIn()) {
            openLogin();
        } else {
            PrintUtil.logI("==============>", accountStatus);
            if (accountStatus == -1) {
                checkAccountStatus();
            } else if (signStatus != 0) {
                checkSignStatus();
            } else if (riskStatus != 0) {
                checkRiskStatus();
            } else {
                goToBuyPage();
            }
        }
    }

    private void openLogin() {
        Intent intent = new Intent(mContext, HomeLoginActivity.class);
        // Request code 1001 is answered in onActivityResult by reloading the manager.
        startActivityForResult(intent, 1001);
    }

    private void goToBuyPage() {
        // The product is passed on, and "managerId" is added only when a manager is known. The buy
        // page is not started for a result.
        Intent intent = new Intent(mContext, BuyTiantianProductActivity.class);
        intent.putExtra("product", product);
        if(manager!=null){
            intent.putExtra("managerId",String.valueOf(manager.getUserId()));
        }
        mContext.startActivity(intent);
    }


    /* ------------------------ Sign & Risk Request ------------------------ */

    @Override
    protected void onDestroy() {
        // The cancelled tags match those used by checkSignStatus, checkAccountStatus and
        // checkRiskStatus.
        super.onDestroy();

        mHttpService.cancelAll("get_sign_status");
        mHttpService.cancelAll("get_account");
        mHttpService.cancelAll("get_holding");
        mHttpService.cancelAll("get_risk_status");
    }

    /**
     * Status 1 asks the user to bind a card and status 2 asks them to open an account. Any other
     * status leaves the message empty and shows no confirm button.
     */
    private void showAccountDialog(){
        String descText = "";
        String signText = "";

        if (accountStatus == 1) {//bind
            signText = "立即绑定";
            descText = "首次在线购买浦发银行销售的理财产品需要绑定储蓄卡";
        } else if (accountStatus == 2) {//register
            signText = "立即开户";
            descText = "首次在线购买浦发银行销售的理财产品需要开通浦发银行电子账户";
        }

        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
        String cancelText="取消";
        if (!cancelText.isEmpty()) {
            builder.setCancelButton(cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancelling clears the cached status, so the next buy tap queries the
                            // account again.
                            accountStatus = -1;
                        }
                    });
        }

        if (!signText.isEmpty()) {
            builder.setConfirmButton(signText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openAccountOpening();
                        }
                    });
        }

        builder.setCancelTextColor(R.color.common_text_color5);
        builder.setConfirmTextColor(R.color.uni_rose);
        builder.setMessage(descText);
        builder.setTitle("系统提示");

        builder.create().show();
    }

    private void showSignDialog(final String signUrl) {

        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
        builder.setCancelButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setConfirmButton("去签约",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Code 1 makes openWebPage start the page with request code 1003, which
                        // returns to checkSignStatus.
                        openWebPage(signUrl, 1);
                    }
                });
        builder.setConfirmTextColor(R.color.color_1e91eb);
        builder.setMessage("首次购买浦发银行高端理财产品需签约");
        builder.setTitle("系统提示");
        builder.create().show();
    }

    private void showRiskDialog(final String riskUrl) {

        String content = "";
        // A risk status of 1 means a first test is needed; any other non-zero value shows the
        // expired-result text.
        if (riskStatus == 1) {
            content = "首次在线购买浦发银行高端理财产品需完成风险测评";
        } else {
            content = "您的风险测评结果已经过期";
        }

        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
        builder.setCancelButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setConfirmButton("去测评",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openWebPage(riskUrl, 2);
                    }
                });
        builder.setConfirmTextColor(R.color.color_1e91eb);
        builder.setMessage(content);
        builder.setTitle("系统提示");
        builder.create().show();
    }

    private void openAccountOpening() {
        // Both screens start with request code 1002. The status is reset to -1 so that the return
        // through checkAndBuy queries the account again.
        if (accountStatus == 1) { //bind
            Intent intent = new Intent(mContext,
                    CmbcOpenAccountTwoActivity.class);
            intent.putExtra("IsMyAccount", true);
            intent.putExtra("isBindingSaveCard", true);
            startActivityForResult(intent, 1002);
            accountStatus = -1;
        } else if (accountStatus == 2) { //register
            Intent intent = new Intent(mContext, CmbcOpenAccountOneActivity.class);
            intent.putExtra("IsMyAccount", true);
            startActivityForResult(intent, 1002);
            accountStatus = -1;
        }
    }

    private void openWebPage(String url, int requestCode) {
        // Code 1 maps to request 1003 (signing) and any other code to 1005 (risk test). An empty
        // or null URL shows a matching toast instead.
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(mContext, PufaWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("needAppendix", false);
            if ( requestCode == 1) {
                startActivityForResult(intent, 1003);
            }else{
                startActivityForResult(intent, 1005);
            }
        } else {
            if (requestCode == 1) {
                ToastUtil.showToast(mContext, "获取签约地址失败", Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast(mContext, "获取分评地址失败", Toast.LENGTH_SHORT);
            }
        }
    }

    private void checkSignStatus() {
        // The progress dialog is closed in each callback below.
        showProgressDialog();
        Map<String, String> params = new HashMap();

        // The redirect address is URL-encoded and sent with the request.
        params.put("redirectURL", URLEncoder.encode("mslcaction://ActivityResultOk"));

        mHttpService.pufaTiantianSign(params, "get_sign_status", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();

                if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                    JSONObject jsonObject = JsonResponses.getData(response);

                    if (jsonObject != null) {
                        // A missing status reads as -1. Status 0 chains straight into the risk
                        // check, 1 shows the signing dialog, and any other value shows a toast
                        // while the non-zero status makes the next tap query again.
                        signStatus = jsonObject.optInt("status", -1);
                        String signUrl = jsonObject.optString("signUrl");

                        if (signStatus == 0) {
                            checkRiskStatus();
                        } else if (signStatus == 1) {
                            showSignDialog(signUrl);
                        } else {
                            ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    // A failed response shows the server's message, if it has one.
                    String message = JsonResponses.getMessage(response);
                    if (message != null && !message.isEmpty()) {
                        ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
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

    private void checkRiskStatus() {
        showProgressDialog();

        HashMap<String, String> params = new HashMap();

        params.put("redirectURL", URLEncoder.encode("mslcaction://ActivityResultOk"));
        mHttpService.pufaTiantianRiskTest(params,  "get_risk_status", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();

                if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                    JSONObject jsonObject = JsonResponses.getData(response);

                    if (jsonObject != null) {
                        // 0 opens the buy page, -1 (including a missing status) shows a toast, and
                        // any other value shows the risk dialog.
                        riskStatus = jsonObject.optInt("status", -1);
                        String riskUrl = jsonObject.optString("riskUrl");

                        if (riskStatus == 0) {
                            goToBuyPage();
                        } else if (riskStatus == -1) {
                            ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_SHORT);
                        } else {
                            showRiskDialog(riskUrl);
                        }
                    }
                } else {
                    String message = JsonResponses.getMessage(response);
                    if (message != null && !message.isEmpty()) {
                        ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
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
     * 获取绑卡状态
     */
    public void checkAccountStatus() {
        // Asks for the account of bank id 7. Does nothing when logged out.
        if (mApplication.isLoggedIn()) {
            Map<String,String > params=new HashMap<>();
            params.put("bankId", String.valueOf(7));
            mHttpService.getAccount(params,"get_account", new ApiClient.ApiCallback() { //查询绑卡状态
                @Override
                public void onSuccess(String tag, JSONObject response) {
                    if (JsonResponses.isSuccess(response)) {
                        if (JsonResponses.getData(response) != null && !JsonResponses.getData(response).equals("")) {
                            // Account info from this response is stored on the application only
                            // when its status is 0 and its account id is non-zero.
                            if (JsonResponses.getData(response).optInt("status") == 0) {
                                AccountInfo accountInfo = new AccountInfo();
                                accountInfo.initByJson(JsonResponses.getData(response)
                                        .optJSONObject("accountInfo"));
                                if (accountInfo.getAccountId() != 0)// 当MemberID不为0时，表明已成功返回
                                    mApplication.setAccountInfo(accountInfo);
                            }

                            // 判断状态
                            if (mApplication.getAccountInfo() == null
                                    || mApplication.getAccountInfo().getAccountId() == 0) {
                                // The decision reads the application's stored account info, which
                                // may be left over from an earlier call. No account gives 2 and
                                // card type 1 gives 1. Card type 0 gives 0 and re-enters
                                // checkAndBuy, which moves on to signing. Any other card type does
                                // nothing.
                                accountStatus = 2;
                                showAccountDialog();
                            } else if (mApplication.getAccountInfo().getBindedCardType() == 1) {// 未绑卡
                                accountStatus = 1;
                                showAccountDialog();
                            } else if (mApplication.getAccountInfo().getBindedCardType() == 0){
                                accountStatus = 0;
                                checkAndBuy();
                            }
                        }
                    }
                }

                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                    closeProgressDialog();
                    return new String[0];
                }
                @Override
                public void onError(String tag, VolleyError error) {
                    closeProgressDialog();
                    // Network errors show the error's message as a toast.
                    ToastUtil.showToast(mContext,error.getMessage(),Toast.LENGTH_SHORT);
                }
            });
        }
    }


    /**
     * Share choice from ActionSheetDialog. The values are 0 for WeChat session, 1 for WeChat Moments, 2
     * for an in-app friend, 3 for QQ Zone, 4 for QQ friends, 5 for SMS and 6 for more, which does
     * nothing.
     */
    @Override
    public void onClick(int currentSelect) {
        // shareTitile is only used in the SMS body, and stays empty when the product has no bank
        // name.
        String shareTitile = "";
        String shareBankName="";
        if(product.getBankName()!=null){
            shareBankName=product.getBankName();
            shareTitile = String.format("%s推出七日年化收益率%s的理财产品，赶紧来抢！",shareBankName,
                    String.valueOf(StringUtils.toDecimalFormat(product.getProductExpectedRate().intValue() / 100.0f)+"%"));
        }
        // The fallback thumbnail, used when the server gives no icon or the icon fails to load.
        Bitmap defaultLogo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
        Bundle parmas = new Bundle();
        //生成本地文件路径
        InputStream fis = null;
        // The asset is copied to a file first. If that copy fails, file is null and none of the
        // choices below runs.
        AssetManager am = this.getAssets();

        try {
            fis = am.open("icon_share.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = saveStreamToFile(fis);

        String title = getString(R.string.share_title);
        // userShareUrl adds the user id when logged in. Only the SMS choice reads it and the local
        // title.
        String url = FinancingUrl.shareProductByIdPageUrl + product.GetDBMainID();
        if(currentSelect == 1){
            title = getString(R.string.title_share_product,null,
                    StringUtils.toDecimalFormat(product.getProductExpectedRate().intValue() / 100.0f));
        }

        String userShareUrl = url;
        if(mApplication.isLoggedIn()){
            userShareUrl += "&userId=" + mApplication.getAccountUser().getUserId();
        }

        if(file != null){
            // Turns the file URI into a plain path by removing "file:", e.g.
            // "file:/a/tmpupload.png" becomes "/a/tmpupload.png".
            String localUrl = file.toURI().toString().replace("file:","");
            switch(currentSelect){
                case 0://微信
                case 1://朋友圈
                case 3://QQ空间
                case 4://QQ好友
                // The default label shares this branch with 0, 1, 3 and 4, so any choice not
                // listed also fetches share data. Choice 6 has its own empty case.
                default:
                    Map<String,String> params=new HashMap<>();
                    params.put("productId",String.valueOf(product.getProductId()));
                    if(mApplication.isLoggedIn()){
                        params.put("userId",String.valueOf(mApplication.getAccountUser().getUserId()));
                    }
                    showProgressDialog();
                    mHttpService.getShareProduct(params,"get_share_product_info", new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(String tag, JSONObject response) {
                            // The url and title declared inside this callback hide the outer ones.
                            // Platform shares use the server's values, not the locally built URL.
                            JSONObject shareJson = JsonResponses.getData(response);
                            if(response != null){
                                String url = shareJson.optString("url");
                                String icon = shareJson.optString("icon");
                                String title = shareJson.optString("title");
                                String desc = shareJson.optString("description");
                                String circleTitle = shareJson.optString("circleTitle");
                                if(icon != null && !"".equals(icon)){
                                    // A fresh cache on the app's Volley queue is used for every share.
                                    // The icon is fetched at up to 180x180 for the thumbnail.
                                    RequestQueue mQueue= mHttpService.getRequestQueue();
                                    LruBitmapCache cache=new LruBitmapCache();
                                    ImageLoader imageLoader=new ImageLoader(mQueue,cache);
                                    // Volley's ImageLoader first calls onResponse with isImmediate
                                    // true and a null bitmap when the icon is not cached. The
                                    // share therefore fires on the later call that carries the
                                    // bitmap, and the progress dialog is already closed by the
                                    // first call. The icon is fetched at no more than 180x180.
                                    imageLoader.get(icon, new ImageLoader.ImageListener() {
                                        @Override
                                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                            Bitmap bitmap = response.getBitmap();
                                            closeProgressDialog();
                                            if(bitmap != null){
                                                shareToPlatform(currentSelect, parmas, url, title, desc, circleTitle, bitmap, icon);
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            closeProgressDialog();
                                            // A failed icon load still shares, using the bundled
                                            // logo and its local path.
                                            shareToPlatform(currentSelect,parmas,url,title,desc,circleTitle,defaultLogo,localUrl);
                                        }
                                    },180,180);
                                }else{
                                    closeProgressDialog();
                                    shareToPlatform(currentSelect,parmas,url,title,desc,circleTitle,defaultLogo,localUrl);
                                }
                            }
                        }

                        @Override
                        public String[] getErrorArgs(String tag, ApiErrorInfo error) {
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
                case 2://分享给好友
                    if(mApplication.isLoggedIn()){
                        // The friend picker returns through request code 1004 to showShareDialog.
                        // When logged out, login opens instead.
                        startActivityForResult(new Intent(this, SelectFriendActivity.class), 1004);
                    }else{
                        openLogin();
                    }
                    break;
                case 5://短信
                    // Opens the SMS composer with no recipient. The body holds the title, the
                    // share URL and the product headline, each separated by a newline.
                    Uri uri = Uri.parse("smsto:"); // 联系人地址
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", title + " \n" + userShareUrl +" \n"+shareTitile );
                    startActivity(intent);
                    break;
                case 6://更多分享
                    break;
            }
        }
    }

    /**
     * 发送数据到微信/QQ客户端
     */
    private void shareToPlatform(int type,Bundle params,String url,String title,String desc,String circleTitle,Bitmap bitmap,String localUrl){
        // type uses the share-sheet numbering: 0 is a WeChat chat, 1 is WeChat Moments, 3 is QQ
        // Zone and 4 is a QQ friend. Other values do nothing.
        switch(type){
            case 0://微信
                if(SystemUtils.isAppInstalled(this, "com.tencent.mm")){
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = desc;
                    // The bitmap is converted to bytes for WeChat's thumbnail field.
                    msg.thumbData = BitmapUtils.bmpToByteArray(bitmap,true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    // Case 0 uses the plain title and the chat scene. Case 1 below uses
                    // circleTitle and the timeline scene.
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    wxApi.sendReq(req);
                }else{
                    Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                if(SystemUtils.isAppInstalled(this,"com.tencent.mm")){
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = circleTitle;
                    msg.description = desc;
                    msg.thumbData = BitmapUtils.bmpToByteArray(bitmap,true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                    // The bitmap is recycled once the Moments request has been sent.
                    bitmap.recycle();
                }else{
                    Toast.makeText(getApplicationContext(), "请先下载微信客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if(SystemUtils.isAppInstalled(this, "com.qzone")){
                    // picUrl stays empty when there is no bitmap or saving it fails, so QQ then
                    // receives an empty image path.
                    String picUrl="";
                    try {
                        if (bitmap != null) {
                            picUrl = BitmapUtils.saveBitmap(bitmap, "tod.jpg",
                                    mContext);
                        }
                    } catch (Exception e) {}
                    // These Bundle keys and req_type 1 are the ones read by the Tencent SDK's
                    // share calls.
                    params.putInt("req_type", 1);
                    params.putString("title", circleTitle);
                    params.putString("summary",desc);
                    params.putString("targetUrl", url);
                    ArrayList<String> imgUrlList=new ArrayList<>();
                    imgUrlList.add(picUrl);
                    params.putStringArrayList("imageUrl", imgUrlList);
                    tencentApi.shareToQzone(this, params,new TencentShareListener());
                }else{
                    Toast.makeText(getApplicationContext(), "请先下载QQ空间客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if(SystemUtils.isAppInstalled(this,"com.tencent.mobileqq")){
                    String picUrl="";
                    try {
                        if (bitmap != null) {
                            picUrl = BitmapUtils.saveBitmap(bitmap, "tod.jpg",
                                    mContext);
                        }
                    } catch (Exception e) {
                    }
                    params.putInt("req_type", 1);
                    params.putString("targetUrl", url);
                    params.putString("imageLocalUrl", picUrl);
                    params.putString("title", title);
                    params.putString("summary", desc);
                    params.putString("appName", "示例应用");
                    tencentApi.shareToQQ(this, params,new TencentShareListener());
                }else{
                    Toast.makeText(getApplicationContext(), "请先下载QQ客户端", Toast.LENGTH_SHORT).show();
                }
                break;
                default:
                    break;
            }
    }

    private String buildTransaction(final String type) {
        // Produces a request id from the type followed by the current millisecond count. A null
        // type gives the millisecond count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private File saveStreamToFile(InputStream in) {
        // Every share overwrites the same tmpupload.png in the app's external files directory,
        // copying 1024 bytes at a time until read returns no more. Any IOException makes the
        // method return null.
        File file=null;
        try {
            file = new File(getExternalFilesDir(null)
                    + File.separator +"tmpupload.png");
            OutputStream out = new FileOutputStream(file);

            byte buf[] = new byte[1024];
            int len;
            while ( (len = in.read(buf)) > 0)
                out.write(buf, 0, len);
            out.close();
            in.close();
        }catch(IOException e) {
            file = null;
        }

        return file;
    }

    /**
     * Share result callbacks from the QQ SDK. onComplete reports success, onError shows the error's
     * text, onCancel does nothing.
     */
    private class TencentShareListener implements  com.tencent.tauth.IUiListener{

        @Override
        public void onComplete(Object response) {
            // Called by the QQ SDK when a share passed to shareToQzone or shareToQQ completes.
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {}
    }
}
