/*
 * Builds the full address of each server endpoint, web page and data file the client uses, as
 * public string constants computed once when the class is initialized. getUrls picks one of two
 * parallel tables of six base addresses, indexed by the ordinals of UrlConfig, and can move every
 * base onto another host through the financing.baseUrl system property. The six base-address
 * fields are resolved first. Each endpoint constant below then joins one of those bases with a
 * fixed path, so a base change moves every endpoint built on it. Values stay fixed for the life of
 * the loaded class.
 */
package com.zenvolix.financing.client.http.url;

/**
 * Holds only static state. Every value is computed during class initialization, so
 * financing.baseUrl must be set before any field of this class is first read; setting it later has
 * no effect.
 */
public class FinancingUrl {

  /**
   * Test-environment base addresses, one per UrlConfig constant and in the same order. The first
   * two entries are the same http address, so plain and secure endpoints share one host here.
   * getUrls does not select this table, because its condition compares two different literals.
   */
  static final String[] sitUrls = {
      "http://api.sit.finance-one.example",
      "http://api.sit.finance-one.example",
      "http://share.sit.finance-one.example/campaigns/",
      "http://static.sit.finance-one.example",
      "http://pss.sit.finance-one.example",
      "http://static.sit.finance-one.example/html/app_wx"
  };

  /**
   * Base addresses that getUrls returns when no override is set. Slots 0 and 1 name the same host
   * and differ only in scheme, so httpBaseUrl and httpsBaseUrl point at one server. The array
   * needs six entries in UrlConfig order: a shorter one throws ArrayIndexOutOfBoundsException
   * inside a static initializer, which surfaces as ExceptionInInitializerError on first use of the
   * class.
   */
  static final String[] releaseUrls = {
      "http://api.finance-two.example",
      "https://api.finance-two.example",
      "http://share.finance-one.example/campaigns/",
      "http://static.finance-two.example",
      "https://pss.finance-two.example",
      "http://webapp.finance-two.example"
  };

  /**
   * Names the slots of both tables, and only ordinal() is used. Reordering or inserting a constant
   * changes which address every base field gets, unless both arrays are reordered to match.
   */
  enum UrlConfig {
    HTTP_BASE_URL,
    HTTPS_BASE_URL,
    /**
     * Both tables give this slot the path /campaigns/ with a trailing slash, and the override in
     * getUrls keeps that path.
     */
    HTTPS_SHARE_BASE_URL,
    HTTP_STATIC_BASE_URL,
    /**
     * Maps to the pss host in both tables, which is https in the release table.
     */
    HTTPS_BASE_RED_ENVELOPE_URL,
    /**
     * In the test table this slot carries the path /html/app_wx, so relative page paths joined to
     * it land one directory deeper than on the release host.
     */
    HTTPS_BASE_PUFA_WEB_URL
  }

  /**
   * Returns the chosen table, rewritten onto the override host if the property is set. Each of the
   * six base fields calls it separately, so the property is read and the table rebuilt six times
   * during initialization.
   */
  private static String[] getUrls() {
    // "release" and "develop" are distinct literals, so this comparison is always false and
    // releaseUrls is taken.
    String[] urls = "release".equals("develop") ? sitUrls : releaseUrls;
    // The setting financing.baseUrl (e.g. http://127.0.0.1:8080) replaces every host; each base
    // keeps its own path.
    String baseUrl = System.getProperty("financing.baseUrl");
    // An empty property counts as unset, and the static table itself is returned unchanged.
    if (baseUrl != null && !baseUrl.isEmpty()) {
      // Copies the table before rewriting, so releaseUrls keeps its original hosts for later calls
      // instead of being overwritten in place.
      urls = urls.clone();
      for (int i = 0; i < urls.length; i++) {
        urls[i] = baseUrl.replaceAll("/+$", "") + urls[i].replaceFirst("^https?://[^/]+", "");
      }
    }
    // The result is either the shared static array or a fresh copy; callers only index into it.
    return urls;
  }

  /**
   * These base fields must stay declared above the endpoint constants. Static fields are
   * initialized in textual order, and Java rejects a simple-name forward reference in a static
   * initializer. Paths below start with "/", so a base must not end with a slash; the override
   * step strips one, and the release entries for these slots have none.
   */
  public static final String httpBaseUrl = getUrls()[UrlConfig.HTTP_BASE_URL.ordinal()];
  /**
   * Same host as httpBaseUrl but https in the release table. Login, registration, passwords, codes
   * and most account and trade calls below are built on it.
   */
  public static final String httpsBaseUrl = getUrls()[UrlConfig.HTTPS_BASE_URL.ordinal()];
  /**
   * Private, unlike its siblings, so the share address is not visible to other classes.
   */
  private static final String httpsShareBaseUrl = getUrls()[UrlConfig.HTTPS_SHARE_BASE_URL.ordinal()];
  public static final String httpStaticBaseUrl = getUrls()[UrlConfig.HTTP_STATIC_BASE_URL.ordinal()];
  /**
   * Rewards base. With the release table it resolves to the pss host over https and backs the
   * account summary and history calls and share-promotion creation.
   */
  public static final String httpsBaseRedEnvelopeUrl = getUrls()[UrlConfig.HTTPS_BASE_RED_ENVELOPE_URL.ordinal()];
  /**
   * Web-page base. Despite the https in its name, the release table gives it an http address.
   * Static pages, JSON lists and PDF documents below hang off it.
   */
  public static final String httpsBasePufaWebUrl = getUrls()[UrlConfig.HTTPS_BASE_PUFA_WEB_URL.ordinal()];

  //用户登录
  public static final String loginUrl = httpsBaseUrl + "/v2/api/user/login";
  //获取服务器时间戳
  public static final String serverTimestampUrl = httpBaseUrl + "/serverTimestamp";
  //验证会话有效性
  public static final String validateSessionUrl = httpsBaseUrl + "/v2/api/user/validateSession";
  //按条件查询产品
  public static final String searchProductsByOptionsUrl = httpBaseUrl + "/products/searchByOptions";
  //罗列所有产品
  public static final String allProductsUrl = httpBaseUrl + "/v2/api/product/getAllProducts";
  //罗列所有银行
  public static final String allBanksUrl = httpBaseUrl + "/banks/all";
  //添加反馈
  public static final String addFeedbackUrl = httpBaseUrl + "/feedbacks/add";
  //申请验证码
  public static final String createCodeUrl = httpsBaseUrl + "/v2/api/user/code/create";
  //申请语音验证码
  public static final String createVoiceCodeUrl = httpsBaseUrl + "/v2/api/user/voice/create";
  //校验邀请码
  public static final String checkInvitationCodeUrl = httpsBaseUrl + "/v2/api/user/checkInvitationCode";
  //搜索客户
  public static final String searchUserUrl = httpBaseUrl + "/v2/api/user/search";
  //更新客户端
  public static final String updateClientUrl = httpBaseUrl + "/updateClient";
  //获取所有好友
  public static final String allFriendsUrl = httpBaseUrl + "/v2/api/friend/all";
  //发送好友请求
  public static final String sendFriendRequestUrl = httpBaseUrl + "/friends/sendRequest";
  //同意好友请求
  public static final String approveFriendRequestUrl = httpBaseUrl + "/friends/approveRequest";
  //移除好友
  public static final String removeFriendUrl = httpBaseUrl + "/friends/remove";
  //通过账号获取客户
  public static final String getUserUrl = httpBaseUrl + "/v2/api/user/get";
  //登出
  public static final String logoutUrl = httpBaseUrl + "/v2/api/user/logout";
  //关注用户
  public static final String watchingUsersUrl = httpBaseUrl + "/users/watching";
  //距离地理位置最近的银行
  public static final String locBranchesUrl = httpBaseUrl + "/banks/locBranches";
  //根据银行查询分支机构
  public static final String bankBranchesUrl = httpBaseUrl + "/v2/api/bank/branches";
  //推荐理财经理
  public static final String recommendManagerUrl = httpBaseUrl + "/managers/recommendManager";
  //查询直系理财经理
  public static final String subBankManagersUrl = httpBaseUrl + "/v2/api/manager/getSubBankManagers";
  //上传通讯录
  public static final String uploadContactsUrl = httpBaseUrl + "/contacts/upload";
  //推荐手机通讯录联系人
  public static final String recommendContactsUrl = httpBaseUrl + "/contacts/recommend";
  //修改用户信息
  public static final String updateUserInfoUrl = httpBaseUrl + "/users/updateInfo";
  //提交身份证号码
  public static final String submitIdNoUrl = httpsBaseUrl + "/v2/api/user/submitIdNo";
  //上传头像
  public static final String uploadProfileUrl = httpBaseUrl + "/users/uploadProfile";
  //重置密码
  public static final String resetPasswordUrl = httpsBaseUrl + "/v2/api/user/resetPassword";
  //修改密码
  public static final String changePasswordUrl = httpsBaseUrl + "/v2/api/user/changePassword";
  //注册用户
  public static final String registerUrl = httpsBaseUrl + "/v2/api/user/register";
  //查询产品详情
  public static final String getProductUrl = httpBaseUrl + "/v2/api/product/get";
  //理财助手链接
  public static final String licaiAssistantUrl = httpBaseUrl + "/v2/api/user/licaiAssistant";
  //获取系统用户
  public static final String systemUsersUrl = httpBaseUrl + "/v2/api/user/systemUsers";
  //记录分享
  public static final String recordShareUrl = httpBaseUrl + "/campaigns/recordShare";
  //添加好友备注
  public static final String addFriendNoteUrl = httpBaseUrl + "/friends/addNote";
  //获取广告页
  public static final String bannerListUrl = httpBaseUrl + "/v2/api/banner/list";
  //用户协议
  public static final String userProtocolUrl = httpsBasePufaWebUrl + "/user_protocol.html";
  //按金额购买查找产品
  public static final String productsForPurchaseAmountUrl = httpBaseUrl + "/products/productsForPurchaseAmount";
  //查询城市列表
  public static final String cityListUrl = httpBaseUrl + "/v2/api/city/list";
  //查询城市银行列表
  public static final String allCityAndBankUrl = httpBaseUrl + "/v2/api/city/allCityAndBank";
  //根据经纬度查询城市
  public static final String cityForCoordinateUrl = httpBaseUrl + "/v2/api/city/cityForCoordinate";
  //获取客户所有预约
  public static final String allAppointmentsUrl = httpBaseUrl + "/appointmentsV2/all";
  //获取预约消息
  public static final String notifyAppointmentsUrl = httpBaseUrl + "/appointmentsV2/notify";
  //评价理财经理
  public static final String starLevelUrl = httpBaseUrl + "/friends/starLevel";
  //取消预约
  public static final String cancelAppointmentUrl = httpBaseUrl + "/appointmentsV2/cancel";
  //所有投资记录
  public static final String allInvestmentRecordsUrl = httpBaseUrl + "/v2/api/investment/allRecordsForClient";
  //按特色分类查询产品
  public static final String productsOfFeatureUrl = httpBaseUrl + "/products/productsOfFeature";
  //根据经纬度查询真实城市名称
  public static final String realCityNameForCoordinateUrl = httpBaseUrl + "/v2/api/city/realCityNameForCoordinate";

  //--------------------------- 奖励领取相关接口 ---------------------------------------------
  public static final String accountSummaryUrl = httpsBaseRedEnvelopeUrl + "/v2/api/account/summary";
  /**
   * Shares the /v2/api/account prefix with the summary address above and the redeem address below.
   * All three sit on the rewards base, so an override moves them together.
   */
  public static final String accountObtainHistoryUrl = httpsBaseRedEnvelopeUrl + "/v2/api/account/obtainHistory";
  public static final String accountRedeemHistoryUrl = httpsBaseRedEnvelopeUrl + "/v2/api/account/redeemHistory";
  /**
   * Built on httpBaseUrl rather than the rewards base, so this bonus call goes to the main API
   * host even though it sits in the rewards group.
   */
  public static final String recommendBonusUrl = httpBaseUrl + "/v2/bonus/recommend";

  //--------------------------- 红包与分享 -------------------------------------------------
  public static final String hongbaoPageUrl = httpBaseUrl + "/v2/resources/h5/static/hongbao.html";
  /**
   * On the rewards base, unlike the other share calls around it, which use httpBaseUrl.
   */
  public static final String createSharePromotionUrl = httpsBaseRedEnvelopeUrl + "/v2/api/stuff/promotion/create/share";
  public static final String weixinShareInfoUrl = httpBaseUrl + "/v2/api/shareapp/weixinInfo";
  public static final String shareSmsUrl = httpBaseUrl + "/v2/api/shareapp/sms";

  //获取设置
  public static final String getConfigurationUrl = httpBaseUrl + "/v2/api/user/get/configuration";
  //更新设置
  public static final String setConfigurationUrl = httpBaseUrl + "/v2/api/user/set/configuration";
  //退出群聊
  public static final String quitGroupUrl = httpBaseUrl + "/v2/api/group/quiteGroup";
  //群设置
  public static final String configGroupUrl = httpBaseUrl + "/v2/api/group/configGroup";

  //打开预约聊天
  public static final String openAppointmentChatUrl = httpBaseUrl + "/v2/api/appointment/open/chat";

  //--------------------------- 帮助信息 -----------------------------------------------------
  public static final String clientHelpUrl = httpStaticBaseUrl + "/html/help/client.html";

  //--------------------------- 专区 ----------------------------------------------------
  public static final String recommendSubjectsUrl = httpBaseUrl + "/v2/api/section/allRecommendSubjects";
  public static final String productsForSubjectUrl = httpBaseUrl + "/v2/api/section/productsForSubject";
  public static final String recommendProductsByManagerUrl = httpBaseUrl + "/v2/api/product/getRecommendProductsByManager";
  public static final String bankBannerUrl = httpBaseUrl + "/v2/api/bank/get/banner";
  public static final String shareProductUrl = httpBaseUrl + "/v2/open/api/share/product";
  public static final String shareCashFundUrl = httpBaseUrl + "/v2/open/api/share/cashFund";
  public static final String bankCooperationUrl = httpBaseUrl + "/v2/api/bank/cooperation";
  public static final String countManagerInBankUrl = httpBaseUrl + "/v2/api/manager/countInBank";
  public static final String recommendManagerInSubBankUrl = httpBaseUrl + "/v2/api/manager/recommendInSubBank";
  public static final String couponCountUrl = httpBaseUrl + "/v2/api/coupon/count";
  /**
   * Same ticket page family on the static base. The app variant below uses the web-page base
   * instead.
   */
  public static final String ticketPageUrl = httpStaticBaseUrl + "/html/client_interest/ticket.html";
  /**
   * Already carries a query string, so any further parameter has to be joined with "&", not "?".
   */
  public static final String ticketAppPageUrl = httpsBasePufaWebUrl + "/ticket.html?app=1";
  public static final String ticketUsagePageUrl = httpStaticBaseUrl + "/html/client_interest/ticket_usage.html";
  public static final String addFriendDirectlyUrl = httpBaseUrl + "/friends/addDirectly";
  public static final String productInterestAllUrl = httpBaseUrl + "/v2/api/product/interest/all";
  public static final String verifySubjectUrl = httpBaseUrl + "/v2/api/section/verifySubject";
  public static final String shareProductByIdPageUrl = httpStaticBaseUrl + "/html/share-product/index.html?productId=";
  /**
   * Same page as the product share above, keyed by fundId instead of productId.
   */
  public static final String shareFundPageUrl = httpStaticBaseUrl + "/html/share-product/index.html?fundId=";
  public static final String idAppealPageUrl = httpStaticBaseUrl + "/html/text/id_appeal.html";
  public static final String clientInterestPageUrl = httpStaticBaseUrl + "/html/client_interest/index.html";
  public static final String PLATFORM_INTRO_URL = httpStaticBaseUrl + "/html/text/platform_intro.html";
  public static final String ACCOUNT_OPEN_PROCESS_URL = httpStaticBaseUrl + "/html/text/account_open_process.html";
  public static final String subjectVipRulePageUrl = httpStaticBaseUrl + "/html/text/subject_vip_rule.html";

  //--------------------------- 签到 ----------------------------------------------------
  public static final String openRedPacketUrl = httpBaseUrl + "/v2/api/red_packet/open";
  /**
   * Static-base page, while the check-in red packet call above goes to the API host.
   */
  public static final String myPointPageUrl = httpStaticBaseUrl + "/html/checkin/my_point.html";

  public static final String getAdUrl = httpBaseUrl + "/v2/api/ad/get";
  public static final String articleCategoryUrl = httpBaseUrl + "/v2/api/article/catagory";
  public static final String articleListUrl = httpBaseUrl + "/v2/api/article/list";
  public static final String mySpecialSubjectsUrl = httpBaseUrl + "/v2/api/user/mySpecialSubjects";

  public static final String getInvestmentUrl = httpBaseUrl + "/v2/api/investment/get";
  /**
   * Paired with the get call above; both use the plain base, unlike the bank-specific cancel calls
   * further down, which use httpsBaseUrl.
   */
  public static final String cancelInvestmentUrl = httpBaseUrl + "/v2/api/investment/cancel";

  public static final String pointCheckinUrl = httpBaseUrl + "/v2/api/point/checkin";
  public static final String floatAdUrl = httpBaseUrl + "/v2/api/ad/float";

  public static final String eventListUrl = httpBaseUrl + "/v2/api/event/list";
  //客户端首页
  public static final String home3Url = httpBaseUrl + "/v2/api/home3";
  //购买产品
  public static final String buyProductUrl = httpBaseUrl + "/v2/api/product/buy";

  //直播
  public static final String videoPlaybackUrl = httpBaseUrl + "/v2/api/video/user/playback";
  public static final String allVideosUrl = httpBaseUrl + "/v2/api/video/user/all";
  public static final String videoUrl = httpBaseUrl + "/v2/api/video/user/url";
  /**
   * Ends with an empty roomId parameter. The room identifier is appended directly, in the same way
   * as the share-product addresses.
   */
  public static final String videoPageUrl = httpStaticBaseUrl + "/html/video/index.html?roomId=";

  //账户与交易接口
  public static final String getAccountUrl = httpBaseUrl + "/v2/api/user/account/get";
  /**
   * Binding, re-binding, recharge and withdrawal use the secure base, while reading the account
   * above uses the plain one.
   */
  public static final String bindAccountUrl = httpsBaseUrl + "/v2/api/user/account/binding";
  public static final String reBindCardUrl = httpsBaseUrl + "/v2/api/user/account/reBindCard";
  public static final String rechargeAccountUrl = httpsBaseUrl + "/v2/api/user/account/recharge";
  public static final String withdrawAccountUrl = httpsBaseUrl + "/v2/api/user/account/withdraw";
  public static final String rechargeTipsUrl = httpsBasePufaWebUrl + "/recharge_tips.html";
  /**
   * Differs from recommendManagerUrl, whose path is /managers/recommendManager on the same host.
   */
  public static final String recommendManagerV2Url = httpBaseUrl + "/v2/api/manager/recommendManager";
  /**
   * Resolves to exactly the same string as bankBannerUrl, since both join httpBaseUrl with
   * /v2/api/bank/get/banner.
   */
  public static final String bankBannerV2Url = httpBaseUrl + "/v2/api/bank/get/banner";
  public static final String bankProductsUrl = httpBaseUrl + "/v2/api/bank/products";

  /**
   * Cash-fund calls, including buy and sale, are all built on httpBaseUrl.
   */
  public static final String cashFundInfoUrl = httpBaseUrl + "/v2/api/cashFund/info";
  public static final String cashFundDetailsUrl = httpBaseUrl + "/v2/api/cashFund/details";
  public static final String cashFundAccountDetailsUrl = httpBaseUrl + "/v2/api/cashFund/account/details";
  public static final String cashFundAccountSignUrl = httpBaseUrl + "/v2/api/cashFund/account/sign";
  public static final String shareCashCouponUrl = httpBaseUrl + "/v2/api/cashCoupon/share";
  public static final String allCashCouponsUrl = httpBaseUrl + "/v2/api/cashCoupon/all";
  public static final String newUserCashCouponUrl = httpBaseUrl + "/v2/api/cashCoupon/newUser";
  public static final String buyCashFundAccountUrl = httpBaseUrl + "/v2/api/cashFund/account/buy";
  public static final String saleCashFundAccountUrl = httpBaseUrl + "/v2/api/cashFund/account/sale";
  public static final String productBalanceUrl = httpBaseUrl + "/v2/api/product/balance";
  public static final String statisticsUrl = httpBaseUrl + "/v2/api/statistics";
  /**
   * A page on the web-page base rather than an API call, like rechargeTipsUrl.
   */
  public static final String xjbWithdrawTipsUrl = httpsBasePufaWebUrl + "/xjb_withdraw_tips.html";

  //邀请
  public static final String myProxyPageUrl = httpsBasePufaWebUrl + "/event/my_proxy.html?inApp=2";
  /**
   * Carries inApp=2 already, as does my_proxy above, so extra parameters need "&".
   */
  public static final String proxyInfoPageUrl = httpsBasePufaWebUrl + "/event/proxy_info.html?inApp=2";

  /**
   * Fetching random codes uses the plain base, while creating codes on the next line uses the
   * secure base.
   */
  public static final String randomMinshengCodesUrl = httpBaseUrl + "/v2/api/minsheng/codes/random";
  public static final String createMinshengCodesUrl = httpsBaseUrl + "/v2/api/minsheng/codes/create";
  public static final String openMinshengAccountUrl = httpsBaseUrl + "/v2/api/user/minsheng/account/open";
  public static final String rechargeMinshengAccountUrl = httpsBaseUrl + "/v2/api/user/minsheng/account/recharge";
  public static final String withdrawMinshengAccountUrl = httpsBaseUrl + "/v2/api/user/minsheng/account/withdraw";
  public static final String checkMinshengCardUrl = httpsBaseUrl + "/v2/api/user/minsheng/account/checkCard";
  /**
   * The only call in this account group built on httpBaseUrl. The open, recharge, withdraw and
   * card-check calls around it use httpsBaseUrl.
   */
  public static final String minshengBankRouterQueryUrl = httpBaseUrl + "/v2/api/user/minsheng/account/bankRouterQuery";
  public static final String uploadIdPictureUrl = httpsBaseUrl + "/v2/api/user/uploadIDPicture";
  public static final String myIdPictureUrl = httpsBaseUrl + "/v2/api/user/myIDPicture";

  public static final String holdByCategoryUrl = httpBaseUrl + "/v2/api/investment/holdByCategory";
  public static final String minshengDhbHistoryProfitUrl = httpBaseUrl + "/v2/api/product/minsheng/dhb/historyProfit";
  public static final String minshengRiskResultUrl = httpBaseUrl + "/v2/api/product/minsheng/queryRiskResult";
  /**
   * Risk-test pages for two banks, both with inApp=2 preset and both on the web-page base.
   */
  public static final String minshengRiskTestPageUrl = httpsBasePufaWebUrl + "/risk_test_ms.html?inApp=2";
  public static final String guangfaRiskTestPageUrl = httpsBasePufaWebUrl + "/risk_test_gf.html?inApp=2";
  public static final String minshengCheckCurPeriodTradeUrl = httpBaseUrl + "/v2/api/product/minsheng/checkCurPeriodTrade";
  public static final String minshengDhbBuyUrl = httpsBaseUrl + "/v2/api/product/minsheng/dhb/buy";
  public static final String minshengDhbCancelUrl = httpsBaseUrl + "/v2/api/product/minsheng/dhb/cancel";
  public static final String investmentInfoUrl = httpBaseUrl + "/v2/api/investment/info";
  public static final String minshengDhbRedemptionUrl = httpsBaseUrl + "/v2/api/product/minsheng/dhb/redemption";

  /**
   * Bank lists are JSON files served from the web-page base, not API calls, so a host override
   * rewrites them along with everything else.
   */
  public static final String supportedBankMsUrl = httpsBasePufaWebUrl + "/vm/data/supported_bank_ms.json";
  public static final String supportedBankGfUrl = httpsBasePufaWebUrl + "/vm/data/supported_bank_gf.json";
  public static final String supportedBankUrl = httpsBasePufaWebUrl + "/vm/data/supported_bank.json";
  public static final String supportedCreditBankPfUrl = httpsBasePufaWebUrl + "/vm/data/supported_credit_bank_pf.json";
  public static final String supportedBindBankPfUrl = httpsBasePufaWebUrl + "/vm/data/supported_bind_bank_pf.json";
  public static final String rechargeTipsMsUrl = httpsBasePufaWebUrl + "/recharge_tips_ms.html";
  public static final String rechargeTipsGfUrl = httpsBasePufaWebUrl + "/recharge_tips_gf.html";

  //首页
  public static final String allProductsV2Url = httpBaseUrl + "/v2/api/product/all";
  public static final String allCashFundsUrl = httpBaseUrl + "/v2/api/cashFund/all";
  public static final String cmbcBankUrl = httpBaseUrl + "/v2/api/bank/cmbc";
  /**
   * Balance call under the home2 path, next to the home3 page data above.
   */
  public static final String home2BalanceUrl = httpBaseUrl + "/v2/api/home2/balance";

  //身份验证失败申诉
  public static final String submitMinshengIdPictureAuditUrl = httpsBaseUrl + "/v2/api/user/minsheng/account/submitIDPictureAudit";
  //账户状态
  public static final String accountStatusUrl = httpBaseUrl + "/v2/api/user/account/status";

  //常见问题
  public static final String xjbQuestionsUrl = httpsBasePufaWebUrl + "/doc/xjb_questions.pdf";
  /**
   * PDF documents on the web-page base, like the protocol files further down.
   */
  public static final String yfbQuestionsUrl = httpsBasePufaWebUrl + "/doc/yfb_questions.pdf";

  //银行卡认证
  public static final String uploadCardImgUrl = httpsBaseUrl + "/v2/api/user/uploadCardImg";
  /**
   * Card upload and lookup use the secure base, as does the card audit submission that follows.
   */
  public static final String myBindedCardUrl = httpsBaseUrl + "/v2/api/user/myBindedCard";
  public static final String submitMinshengCardPictureAuditUrl = httpsBaseUrl + "/v2/api/user/minsheng/account/submitCardPictureAudit";

  public static final String minshengPreCloseUrl = httpsBaseUrl + "/v2/api/user/minsheng/account/preClose";
  public static final String minshengCloseUrl = httpsBaseUrl + "/v2/api/user/minsheng/account/close";
  /**
   * Closing an account runs through three addresses that share one prefix: preClose, close and
   * closeStatus.
   */
  public static final String minshengCloseStatusUrl = httpsBaseUrl + "/v2/api/user/minsheng/account/closeStatus";

  /**
   * A JSON file listing protocol documents, on the same base as the PDF files below it.
   */
  public static final String dhbProtocolsUrl = httpsBasePufaWebUrl + "/doc/dhb_protocol/dhb_protocols.json";
  public static final String minshengUserProtocolUrl = httpsBasePufaWebUrl + "/doc/minsheng_user_protocol.pdf";
  public static final String minshengPaymentProtocolUrl = httpsBasePufaWebUrl + "/doc/minsheng_payment_protocol.pdf";
  public static final String pufaSpecUrl = httpsBasePufaWebUrl + "/doc/pufa_spec.pdf";
  public static final String guangfaUserProtocolUrl = httpsBasePufaWebUrl + "/doc/guangfa_user_protocol.pdf";

  //pufa 天天产品接口
  public static final String pufaTiantianBuyUrl = httpsBaseUrl + "/v2/api/product/pufa/tiantian/buy";
  public static final String pufaTiantianRedeemUrl = httpsBaseUrl + "/v2/api/product/pufa/tiantian/redeem";
  public static final String pufaTiantianSignUrl = httpsBaseUrl + "/v2/api/product/pufa/tiantian/sign";
  /**
   * Holding lookup uses the plain base, while buy, redeem and sign on the lines above use the
   * secure one.
   */
  public static final String pufaHoldingUrl = httpBaseUrl + "/v2/api/product/pufa/holding";
  public static final String tiantianRulePageUrl = httpsBasePufaWebUrl + "/rule_tiantian.html";
  public static final String pufaTiantianRiskTestUrl = httpBaseUrl + "/v2/api/product/pufa/tiantian/riskTest";
  public static final String myAccountBanksUrl = httpBaseUrl + "/v2/api/user/myAccountBanks";
  public static final String pufaOfflineRiskInfoUrl = httpBaseUrl + "/v2/api/product/pufa/offlineRiskInfo";
  public static final String pufaFinanceBuyUrl = httpsBaseUrl + "/v2/api/product/pufa/finance/buy";
  /**
   * Finance buy and cancel both use the secure base, unlike the tiantian risk-test and offline
   * risk-info calls just above.
   */
  public static final String pufaFinanceCancelUrl = httpsBaseUrl + "/v2/api/product/pufa/finance/cancel";
  
  //民生账户密码
  public static final String minshengChangePasswordUrl = httpsBaseUrl + "/v2/api/user/minsheng/account/changePassword";
  public static final String minshengUnlockPasswordUrl = httpsBaseUrl + "/v2/api/user/minsheng/account/unlockPassword";
  public static final String minshengApplyResetPasswordUrl = httpsBaseUrl + "/v2/api/user/minsheng/account/applyForResetPassword";
  public static final String minshengResetPasswordUrl = httpsBaseUrl + "/v2/api/user/minsheng/account/resetPassword";
  /**
   * Progress lookup is the only call in this password group built on httpBaseUrl.
   */
  public static final String minshengApprovalsProgressUrl = httpBaseUrl + "/v2/api/user/minsheng/account/approvalsProgress";
  public static final String minshengUnlockUrl = httpsBaseUrl + "/v2/api/user/minsheng/account/unlock";
  public static final String bankShowUrl = httpBaseUrl + "/v2/api/bank/show";
  public static final String propertyStatusUrl = httpBaseUrl + "/v2/api/propertyStatus";
  
  //现金奖励与钱包
  public static final String cashFundEventUrl = httpBaseUrl + "/v2/api/cashFund/event";
  public static final String cashFundEventListUrl = httpBaseUrl + "/v2/api/cashFund/eventList";
  public static final String walletBalanceUrl = httpBaseUrl + "/v2/api/wallet/balance";
  /**
   * Wallet withdrawal uses the secure base; balance and history use the plain one.
   */
  public static final String walletWithdrawUrl = httpsBaseUrl + "/v2/api/wallet/withdraw";
  public static final String walletHistoryUrl = httpBaseUrl + "/v2/api/wallet/history";
  
  //出租车
  public static final String taxiAvailableCityUrl = httpBaseUrl + "/v2/api/taxi/availableCity";
  public static final String taxiQueryCityUrl = httpBaseUrl + "/v2/api/taxi/queryCity";
  public static final String taxiNearbyDriverUrl = httpBaseUrl + "/v2/api/taxi/queryNearByDriver";
  public static final String taxiEstimatePriceUrl = httpBaseUrl + "/v2/api/taxi/estimatePrice";
  public static final String taxiEventUrl = httpBaseUrl + "/v2/api/taxi/event";
  public static final String taxiOrderCarUrl = httpBaseUrl + "/v2/api/taxi/orderCar";
  public static final String taxiCancelOrderUrl = httpBaseUrl + "/v2/api/taxi/cancelOrder";
  public static final String taxiOrderDetailUrl = httpBaseUrl + "/v2/api/taxi/queryOrderDetail";
  public static final String taxiEvaluateOrderUrl = httpBaseUrl + "/v2/api/taxi/evaluateOrder";
  public static final String taxiAlipayPayUrl = httpBaseUrl + "/v2/api/taxi/alipay/pay";
  public static final String taxiAdUrl = httpBaseUrl + "/v2/api/taxi/ad";
  public static final String taxiMyOrdersUrl = httpBaseUrl + "/v2/api/taxi/myOrders";
  /**
   * The city code is fixed inside the query string, so a page for another city needs a different
   * string rather than an appended parameter.
   */
  public static final String taxiPriceRulePageUrl = httpsBasePufaWebUrl + "/event/taxi_price_rule.html?cityCode=0571";
  /**
   * The last of the taxi calls, all of which are built on httpBaseUrl.
   */
  public static final String taxiUnfinishedOrderUrl = httpBaseUrl + "/v2/api/taxi/queryUnfinishedOrder";
  
  //我的奖励
  public static final String myRewardsUrl = httpBaseUrl + "/v2/api/myRewards";
  /**
   * A taxi page on the web-page base, placed under the rewards heading but unrelated to
   * myRewardsUrl.
   */
  public static final String taxiProtocolPageUrl = httpsBasePufaWebUrl + "/event/taxi_protocol.html";
  
  //我的财产
  public static final String myPropertyUrl = httpBaseUrl + "/v2/api/property/my";
  /**
   * Guangfa code creation and account open, recharge and withdrawal all use the secure base.
   */
  public static final String guangfaCreateCodesUrl = httpsBaseUrl + "/v2/api/guangfa/codes/create";
  public static final String openGuangfaAccountUrl = httpsBaseUrl + "/v2/api/user/guangfa/account/open";
  public static final String rechargeGuangfaAccountUrl = httpsBaseUrl + "/v2/api/user/guangfa/account/recharge";
  public static final String withdrawGuangfaAccountUrl = httpsBaseUrl + "/v2/api/user/guangfa/account/withdraw";
  
  //活动中心
  public static final String platformEventsPageUrl = httpStaticBaseUrl + "/html/events/platform/index.html";
  /**
   * Already carries app=1, so extra parameters need "&".
   */
  public static final String guideEventsPageUrl = httpStaticBaseUrl + "/html/events/guide/index.html?app=1";
  
  //广发产品与支付密码
  public static final String guangfaYyyHistoryProfitUrl = httpBaseUrl + "/v2/api/product/guangfa/yyy/historyProfit";
  public static final String guangfaRiskResultUrl = httpBaseUrl + "/v2/api/product/guangfa/queryRiskResult";
  public static final String guangfaCheckCurPeriodTradeUrl = httpBaseUrl + "/v2/api/product/guangfa/checkCurPeriodTrade";
  public static final String guangfaYyyBuyUrl = httpsBaseUrl + "/v2/api/product/guangfa/yyy/buy";
  public static final String guangfaGfyBuyUrl = httpsBaseUrl + "/v2/api/product/guangfa/gfy/buy";
  public static final String guangfaYyyCancelUrl = httpsBaseUrl + "/v2/api/product/guangfa/yyy/cancel";
  public static final String guangfaGfyCancelUrl = httpsBaseUrl + "/v2/api/product/guangfa/gfy/cancel";
  public static final String guangfaYyyRedemptionUrl = httpsBaseUrl + "/v2/api/product/guangfa/yyy/redemption";
  /**
   * Creating, updating and resetting the payment code all go through httpsBaseUrl.
   */
  public static final String createPaymentCodeUrl = httpsBaseUrl + "/v2/api/paymentCode/create";
  public static final String guangfaGfyRulePageUrl = httpsBasePufaWebUrl + "/gf_gfy_rule.html";
  public static final String guangfaYyyRulePageUrl = httpsBasePufaWebUrl + "/gf_yyy_rule.html";
  public static final String updatePaymentCodeUrl = httpsBaseUrl + "/v2/api/paymentCode/update";
  public static final String resetPaymentCodeUrl = httpsBaseUrl + "/v2/api/paymentCode/reset";
  /**
   * Home preference call on the plain base, outside the guangfa group it follows.
   */
  public static final String preferBankUrl = httpBaseUrl + "/v2/api/home/preferBank";

  //我的收藏（收藏的产品，分页）
  public static final String collectionProductsUrl = httpBaseUrl + "/v2/api/collection/products";

  //理财经理服务客户数
  public static final String managerCustomerCountUrl = httpBaseUrl + "/v2/api/manager/customerCount";

}
