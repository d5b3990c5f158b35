/*
 * Sends the app's server calls through one client built on ApiClient: each public method picks an
 * endpoint from FinancingUrl, builds a GET or POST request with a tag and an ApiCallback, and
 * hands it to the request queue. prepareParams adds common fields to every parameter map: device
 * and app details, a timestamp, a signature over them, the city and, for a logged-in user, the
 * session key. The single instance is created by init, which must run once before getInstance
 * returns anything but null. That instance keeps the FinancingApplication that supplies resource
 * strings, login state and the current city. Tags group requests so they can be cancelled
 * together, as prepareLogin does for "login".
 */
package com.zenvolix.financing.client.http;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.soldalix.android.androidcommon.util.CommonUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.exception.ReInitException;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Request building, queuing and cancelling by tag come from ApiClient. This subclass adds the
 * parameter hook, the singleton and methods that each target an endpoint, with some URLs reached
 * by more than one method.
 */
public class FinancingHttpClient extends ApiClient {
    private static final String TAG = FinancingHttpClient.class.getSimpleName();
    /**
     * Set once in the constructor. prepareParams and several endpoint methods read resource
     * strings, login state, the account user and the city id from it.
     */
    private FinancingApplication application;

    /**
     * Private, so init is the only way to build a client. It also records itself in instance, and
     * init then assigns the same object again.
     */
    private FinancingHttpClient(FinancingApplication application) {
        super(application);
        this.application = application;
        instance = this;
    }
    /**
     * Holds the client created by init. Nothing here clears it, so a second init call throws
     * instead of replacing the client.
     */
    private static FinancingHttpClient instance = null;

    /**
     * Synchronized on the class, so two threads calling init together cannot both see null and
     * create two clients. The later caller gets ReInitException.
     */
    public synchronized static void init(FinancingApplication application) throws ReInitException {
        if(instance != null)
            throw new ReInitException();
        instance = new FinancingHttpClient(application);
    }

    /**
     * Not synchronized and returns null until init has run, so every caller must be reached only
     * after initialization.
     */
    public static FinancingHttpClient getInstance() {
        return instance;
    }

    /**
     * Builds the parameter map actually sent: a new map holding a copy of the caller's entries
     * plus the common fields below. The common fields are put after putAll, so they replace any
     * caller entry stored under the same key. The caller's own map is not changed.
     */
    @Override
    protected Map<String, String> prepareParams(Map<String, String> oriParams) {
        Map<String, String> params = new HashMap<String, String>();
        // A null map is treated as empty, so endpoints that pass null still get all the common
        // fields.
        if(oriParams != null)
        {
            params.putAll(oriParams);
        }

        // Model, SDK level and release are joined by commas; a device with SDK 23 and release 6.0
        // gives its MODEL followed by ",23,6.0".
        String osVersion = Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
        String appVersion = Controller.getAppVersionName(application);
        String deviceType = application.getString(R.string.signature_constant_devicetype);
        String deviceId = DeviceUtils.getDeviceId(application);
        // The elapsed time kept by the application forms the part of the timestamp before the
        // decimal point.
        String currentTimestamp = String.valueOf(application.getElapsedTime());
        // nextInt(999) yields 0 to 998, so dividing by 1000 gives a fraction from 0.0 to 0.998.
        // Only the decimal point and the digits after it are used below.
        String randNumber = String.valueOf(new Random().nextInt(999) /
                (float)1000);
        // Appends the fraction from its decimal point on. With an elapsed time of 1500 and a draw
        // of 123, randNumber is "0.123" and timestamp is "1500.123". A draw of 0 gives "0.0", so
        // the timestamp becomes "1500.0".
        String timestamp = currentTimestamp + randNumber.substring(randNumber.indexOf("."));
        // CommonUtils.hash is applied to the native SignatureKit result over the timestamp, the
        // four device and app values and two fixed strings. The same timestamp string is sent
        // below, so the signed and sent values must keep coming from one variable.
        String sign = CommonUtils.hash(getSignatureKit().stringFromJNI(timestamp, "SIGNING_KEY_PLACEHOLDER",
                osVersion, appVersion, deviceType, deviceId, "SIGNING_SALT_PLACEHOLDER"));

        // The key names come from string resources, so the field names on the wire are set there
        // rather than in this class. userType is the one key and value written literally.
        params.put(application.getString(R.string.params_osver), osVersion);
        params.put(application.getString(R.string.params_appver), appVersion);
        params.put(application.getString(R.string.params_devicetype), deviceType);
        params.put(application.getString(R.string.params_deviceid), deviceId);
        params.put("userType", "1");
        params.put(application.getString(R.string.params_timestamp), timestamp);
        params.put(application.getString(R.string.params_signature), sign);

        if(application != null)
        {
            // Sends whatever city id the application holds at this moment, so changing the city
            // there affects every request built afterwards.
            int currentCityId = application.getCityId();
            params.put(application.getString(R.string.params_city_id), String.valueOf(currentCityId));
        }
        else
        {
            params.put(application.getString(R.string.params_city_id), String.valueOf(2));
        }

        // The session key is added only while the application reports a logged-in user. Anonymous
        // requests carry the other common fields without it.
        if(application.isLoggedIn())
            params.put(application.getString(R.string.params_sessionkey),
                application.getAccountUser().getSessionKey());

        return params;
    }

    /**
     * Posts the caller's credentials under the tag "login". prepareLogin cancels requests with
     * that same tag.
     */
    public void login(
            Map<String, String> params,
            ApiCallback cb
    ){
        Request<?> req = postRequest(FinancingUrl.loginUrl, params, "login", cb);
        addToQueue(req);
    }

    /** Drops a login request still waiting, so that only the one about to be sent answers. */
    public void prepareLogin() {
        // Cancels only requests tagged "login". Requests under other tags, check_login included,
        // keep running, and a login queued after this call is not affected.
        cancelAll("login");
    }

    /**
     * POST search for users. The caller's map is sent once prepareParams has merged in the common
     * fields.
     */
    public void findFriend(
            Map<String, String> params,
            ApiCallback cb
    ) {
        Request<?> req = postRequest(FinancingUrl.searchUserUrl, params, "find_friend", cb);
        addToQueue(req);
    }

    /**
     * GET of one user's details under the fixed tag view_user.
     */
    public void viewUser(
            Map<String, String> params,
            ApiCallback cb
    ) {
        Request<?> req = getRequest(FinancingUrl.getUserUrl, params, "view_user", cb);
        addToQueue(req);
    }

    /**
     * POSTs contact data to the upload URL. getContact below reads from a different,
     * recommendation URL.
     */
    public void updateContact(
            Map<String, String> params,
            ApiCallback cb
    ) {
        Request<?> req = postRequest(FinancingUrl.uploadContactsUrl, params, "update_contact", cb);
        addToQueue(req);
    }

    public void getContact(
            Map<String, String> params,
            ApiCallback cb
    ) {
        Request<?> req = getRequest(FinancingUrl.recommendContactsUrl, params, "get_contact", cb);
        addToQueue(req);
    }

    /**
     * GET of a single product's detail. The product is identified only through the caller's
     * parameters.
     */
    public void getProductDetail(
            Map<String, String> params,
            ApiCallback cb
    ) {
        Request<?> req = getRequest(FinancingUrl.getProductUrl, params, "get_product_detail", cb);
        addToQueue(req);
    }

    /**
     * Checks the session with no caller parameters, so prepareParams supplies every field,
     * including the session key when logged in. It is the one request here with IMMEDIATE
     * priority. It is built by postRequestWithRetry with a count of 3 and enqueued through
     * addToQueueWithTag instead of addToQueue.
     */
    public void checkLogin(
            ApiCallback cb
    ) {
        Map<String, String> params = new HashMap<String, String>();
        Request<?> req = postRequestWithRetry(FinancingUrl.validateSessionUrl, params, "check_login", cb, Request.Priority.IMMEDIATE, null, 3);
        addToQueueWithTag(req, "check_login");
    }

    /**
     * POSTs profile changes taken as given from the caller.
     */
    public void updateUser(Map<String, String> params, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.updateUserInfoUrl, params, "updata_user", cb);
        addToQueue(req);
    }

    /**
     * Uploads an avatar as base64 text. content holds the data, name the file name, and mime the
     * text after the last dot, so "me.jpg" gives "jpg". A name with no dot has lastIndexOf -1, so
     * mime becomes the whole name.
     */
    public void postAvatar(String fileName, String base64Data, ApiCallback cb) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", base64Data);
        params.put("name", fileName);
        params.put("mime", fileName.substring(fileName.lastIndexOf(".") + 1));
        Request<?> req = postRequest(FinancingUrl.uploadProfileUrl, params, "post_avatar", cb);
        addToQueue(req);
    }

    /**
     * Adds userId only when logged in. Otherwise the request carries just the common fields.
     */
    public void getServerTime(ApiCallback cb) {
        Map<String, String> params = new HashMap<String, String>();
        if(application.isLoggedIn())
            params.put("userId", application.getAccountUser().getUserId());
        Request<?> req = getRequest(FinancingUrl.serverTimestampUrl, params, "get_server_time", cb);
        addToQueue(req);
    }

    /**
     * Requests all friends with type fixed at "0", as a GET built with a retry count of 3 and
     * NORMAL priority.
     */
    public void getFriends(ApiCallback cb) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "0");
        Request<?> req = getRequestWithRetry(FinancingUrl.allFriendsUrl, params, "get_friends", cb, Request.Priority.NORMAL, null, 3);
        addToQueue(req);
    }

    /**
     * The friend-request methods below all POST the caller's map unchanged, each under its own
     * fixed tag.
     */
    public void addFriendRequest(Map<String, String> params, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.sendFriendRequestUrl, params, "add_friend_request", cb);
        addToQueue(req);
    }

    public void approveFriendRequest(Map<String, String> params, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.approveFriendRequestUrl, params, "approve_friend_request", cb);
        addToQueue(req);
    }

    /**
     * Despite its name, this posts to the remove-friend URL under the tag del_friend_request.
     */
    public void deleteFriendRequest(Map<String, String> params, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.removeFriendUrl, params, "del_friend_request", cb);
        addToQueue(req);
    }

    /**
     * Sends an empty map rather than null. Both reach prepareParams as "no caller fields".
     */
    public void getBankList(ApiCallback cb) {
        Request<?> req = getRequestWithRetry(FinancingUrl.allBanksUrl, new HashMap<String, String>(), "bank_list", cb, Request.Priority.NORMAL, null, 3);
        addToQueue(req);
    }

    /**
     * Logout sends only the common fields. The session key is among them only if the application
     * still reports a login when prepareParams runs.
     */
    public void exitLogin(ApiCallback cb) {
        Map<String, String> params = new HashMap<String, String>();
        Request<?> req = postRequest(FinancingUrl.logoutUrl, params, "exit_login", cb);
        addToQueue(req);
    }

    /**
     * Reports that the user viewed a product by posting to the watching-users URL.
     */
    public void uploadViewProduct(Map<String, String> params, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.watchingUsersUrl, params, "upload_view_product", cb);
        addToQueue(req);
    }

    /**
     * getBranches and getBranchesAlt use different URLs but share the tag locBranches, so
     * cancelling that tag stops both.
     */
    public void getBranches(Map<String, String> params, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.locBranchesUrl, params, "locBranches", cb);
        addToQueue(req);
    }

    public void getBranchesAlt(Map<String, String> params, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.bankBranchesUrl, params, "locBranches", cb);
        addToQueue(req);
    }

    /**
     * Builds the paging query itself and turns every argument into text. A null cityId is sent as
     * the text "null", because String.valueOf picks its Object overload for an Integer.
     */
    public void getManagersByBank(String bankId, Integer cityId,
                                  int page, int pageSize, ApiCallback cb) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bankId", bankId);
        params.put("cityId", String.valueOf(cityId));
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        Request<?> req = getRequest(FinancingUrl.subBankManagersUrl, params,
                "get_managers_bybank", cb);
        addToQueue(req);
    }

    /**
     * POSTs the caller's feedback fields under the tag updata_feedback.
     */
    public void updateFeedback(Map<String, String> params, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.addFeedbackUrl, params, "updata_feedback", cb);
        addToQueue(req);
    }

    /**
     * POST asking for a reset verification code. The voice variant below uses GET on a different
     * URL.
     */
    public void getResetVerificationCode(Map<String, String> params, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.createCodeUrl, params, "get_verificationcode_reset", cb);
        addToQueue(req);
    }

    public void getResetVoiceVerificationCode(Map<String, String> params, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.createVoiceCodeUrl, params, "get_voice_verificationcode_reset", cb);
        addToQueue(req);
    }

    /**
     * GET that checks an invitation code supplied in the caller's map.
     */
    public void checkInvitationCode(Map<String, String> params, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.checkInvitationCodeUrl, params, "check_invitation_code", cb);
        addToQueue(req);
    }

    /**
     * resetPassword and changePassword post the caller's map as given, with no hashing of the kind
     * register applies.
     */
    public void resetPassword(Map<String, String> params, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.resetPasswordUrl, params, "reset_pwd", cb);
        addToQueue(req);
    }

    public void changePassword(Map<String, String> params, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.changePasswordUrl, params, "change_pwd", cb);
        addToQueue(req);
    }

    /**
     * Copies the caller's entries into a new map, so the caller's password stays unhashed.
     * password is then replaced by the hash of password, userType and a fixed string joined in
     * that order; password "abc" with userType "1" hashes "abc1" followed by that string. A
     * missing key adds the text "null" to the hashed input, and a null params map throws
     * NullPointerException in the loop.
     */
    public void register(Map<String, String> params, ApiCallback cb) {
        Map<String, String> tmpParams = new HashMap<String, String>();
        for(Map.Entry<String,String> entry:params.entrySet()) {
            tmpParams.put(entry.getKey(), entry.getValue());
        }
        tmpParams.put("password", CommonUtils.hash(params.get("password") + params.get("userType") +
                "PASSWORD_SALT_PLACEHOLDER"));
        Request<?> req = postRequest(FinancingUrl.registerUrl, tmpParams, "register", cb);
        addToQueue(req);
    }

    /**
     * Update check as a GET with null params, built with a retry count of 3 and NORMAL priority.
     */
    public void updateVersion(ApiCallback cb) {
        Request<?> req = getRequestWithRetry(FinancingUrl.updateClientUrl, null, "updata_version", cb, Request.Priority.NORMAL, null, 3);
        addToQueue(req);
    }

    /**
     * Same retry pattern as getBankList, with an empty map instead of null.
     */
    public void getLicaiAssistant(ApiCallback cb) {
        Request<?> req = getRequestWithRetry(FinancingUrl.licaiAssistantUrl, new HashMap<String, String>(), "licaiassistant", cb, Request.Priority.NORMAL, null, 3);
        addToQueue(req);
    }

    /**
     * POSTs the caller's share record under the tag recordShare.
     */
    public void recordShare(Map<String, String> params, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.recordShareUrl, params, "recordShare", cb);
        addToQueue(req);
    }

    /**
     * Shares the tag recordShare with the method above but uses a different URL and GET. It also
     * puts sessionKey under a literal key, alongside the session key that prepareParams adds under
     * its resource key.
     */
    public void recordShareWithSession(ApiCallback cb) {
        Map<String, String> params = new HashMap<String, String>();
        if(application.isLoggedIn())
            params.put("sessionKey", application.getAccountUser().getSessionKey());
        Request<?> req = getRequest(FinancingUrl.createSharePromotionUrl, params, "recordShare", cb);
        addToQueue(req);
    }

    /**
     * POSTs a note about a friend under the tag add_remark.
     */
    public void addRemark(Map<String, String> params, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.addFriendNoteUrl, params, "add_remark", cb);
        addToQueue(req);
    }

    /**
     * Null params, so only the common fields are sent.
     */
    public void getBannerList(ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.bannerListUrl, null, "get_banner_list", cb);
        addToQueue(req);
    }

    public void getProductsForPurchaseAmount(Map<String, String> params, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.productsForPurchaseAmountUrl, params, "products_for_purchase_amount", cb);
        addToQueue(req);
    }

    /**
     * getAllCities and getAllPartners both use null params, a retry count of 3 and NORMAL
     * priority.
     */
    public void getAllCities(ApiCallback cb) {
        Request<?> req = getRequestWithRetry(FinancingUrl.cityListUrl, null, "all_cities", cb, Request.Priority.NORMAL, null, 3);
        addToQueue(req);
    }

    public void getAllPartners(ApiCallback cb) {
        Request<?> req = getRequestWithRetry(FinancingUrl.allCityAndBankUrl, null, "all_partners", cb, Request.Priority.NORMAL, null, 3);
        addToQueue(req);
    }

    /**
     * Looks up the city for the coordinates in the caller's map, under a fixed tag.
     */
    public void getCityForCoordinate(Map<String, String> params, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.cityForCoordinateUrl, params, "get_city_for_coordinate", cb);
        addToQueue(req);
    }

    /**
     * Uses the same URL as getCityForCoordinate but lets the caller choose the tag, so these
     * requests can be cancelled apart from get_city_for_coordinate ones.
     */
    public void sendCustom(Map<String, String> params, ApiCallback cb, String tag) {
        Request<?> req = getRequest(FinancingUrl.cityForCoordinateUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * The appointment methods pass null as the tag, unlike the named-tag methods above.
     */
    public void getAllAppointments(Map<String, String> params, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.allAppointmentsUrl, params, null, cb);
        addToQueue(req);
    }

    public void getNotifyAppointments(Map<String, String> params, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.notifyAppointmentsUrl, params, null, cb);
        addToQueue(req);
    }

    public void cancelAppointment(Map<String, String> params, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.cancelAppointmentUrl, params, null, cb);
        addToQueue(req);
    }

    /**
     * Uses getRequestWithPriority with null for its last two arguments; how those nulls are
     * treated is up to ApiClient.
     */
    public void getInvestListByType(Map<String, String> params, ApiCallback cb) {
        Request<?> req = getRequestWithPriority(FinancingUrl.allInvestmentRecordsUrl, params, "get_invest_list_by_type", cb, null, null);
        addToQueue(req);
    }

    /**
     * getStarLevel and getRealCityNameForCoordinate also pass a null tag.
     */
    public void getStarLevel(Map<String, String> params, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.starLevelUrl, params, null, cb);
        addToQueue(req);
    }

    public void getRealCityNameForCoordinate(Map<String, String> params, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.realCityNameForCoordinateUrl, params, null, cb);
        addToQueue(req);
    }

    /**
     * From here on most methods take the tag from the caller instead of fixing it, so the caller
     * decides what can be cancelled together.
     */
    public void getAllProducts(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.allProductsUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * The account summary, bonus, share and configuration getters pass null params and rely on the
     * common fields alone.
     */
    public void getAccountSummary(String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.accountSummaryUrl, null, tag, cb);
        addToQueue(req);
    }

    public void getAccountObtainHistory(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.accountObtainHistoryUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getAccountRedeemHistory(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.accountRedeemHistoryUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getRecommendBonus(String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.recommendBonusUrl, null, tag, cb);
        addToQueue(req);
    }

    public void getWeixinShareInfo(String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.weixinShareInfoUrl, null, tag, cb);
        addToQueue(req);
    }

    public void getShareSms(String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.shareSmsUrl, null, tag, cb);
        addToQueue(req);
    }

    public void getConfiguration(String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.getConfigurationUrl, null, tag, cb);
        addToQueue(req);
    }

    /**
     * Maps the flag to a number, so true sends silentMode=1 and false sends silentMode=0. The map
     * is an ArrayMap, which prepareParams copies into a HashMap.
     */
    public void setSilentMode(String tag, boolean isChecked, ApiCallback cb) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("silentMode", String.valueOf(isChecked ? 1: 0));
        Request<?> req = postRequest(FinancingUrl.setConfigurationUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Only groupId is set here. The user is identified through the common fields, such as the
     * session key.
     */
    public void quitGroup(String tag, long groupId, ApiCallback cb) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("groupId", String.valueOf(groupId));
        Request<?> req = postRequest(FinancingUrl.quitGroupUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Sends groupId, groupName and isSilent, with isSilent passed through as given rather than
     * limited to 0 or 1.
     */
    public void updateGroup(String tag, long groupId, String groupName, int isSilent, ApiCallback cb) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("groupId", String.valueOf(groupId));
        params.put("groupName", groupName);
        params.put("isSilent", String.valueOf(isSilent));
        Request<?> req = postRequest(FinancingUrl.configGroupUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Null params with the fixed tag send_click_consult.
     */
    public void sendClickConsult(ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.openAppointmentChatUrl, null, "send_click_consult", cb);
        addToQueue(req);
    }

    public void getRecommendSubjects(String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.recommendSubjectsUrl, null, tag, cb);
        addToQueue(req);
    }

    /**
     * group and type are sent as decimal text, with no other caller fields.
     */
    public void getProductsForSubject(String tag, int group, int type, ApiCallback cb) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("group", String.valueOf(group));
        params.put("type", String.valueOf(type));
        Request<?> req = getRequest(FinancingUrl.productsForSubjectUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getBankBanner(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.bankBannerUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * The share getters take caller params and tag and differ only in URL.
     */
    public void getShareProduct(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.shareProductUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getShareCashFund(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.shareCashFundUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getBankCooperation(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.bankCooperationUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getCountManagerInBank(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.countManagerInBankUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getRecommendManagerInSubBank(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.recommendManagerInSubBankUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getCouponCount(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.couponCountUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * POST that adds a friend directly, unlike addFriendRequest, which sends a request.
     */
    public void addFriendDirectly(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.addFriendDirectlyUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getProductInterestAll(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.productInterestAllUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * POSTs the caller's fields to the verify-subject URL under the caller's tag.
     */
    public void verifySubject(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.verifySubjectUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * GET to the red-packet URL with the caller's params and tag.
     */
    public void openRedPacket(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.openRedPacketUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getAd(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.getAdUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getArticleCategory(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.articleCategoryUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getArticleList(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.articleListUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getSystemUsers(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.systemUsersUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getMySpecialSubjects(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.mySpecialSubjectsUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getInvestment(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.getInvestmentUrl, params, tag, cb);
        addToQueue(req);
    }

    public void cancelInvestment(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.cancelInvestmentUrl, params, tag, cb);
        addToQueue(req);
    }

    public void pointCheckin(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.pointCheckinUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getFloatAd(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.floatAdUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getEventList(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.eventListUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Fixed tag get_subject, sent to home3Url.
     */
    public void getSubject(Map<String, String> params, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.home3Url, params, "get_subject", cb);
        addToQueue(req);
    }

    /**
     * Purchase is a POST, so the caller's fields travel in the request body built by postRequest.
     */
    public void buyProduct(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.buyProductUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getVideoPlayback(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.videoPlaybackUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getAllVideos(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.allVideosUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getVideo(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.videoUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * getAccount reads the account; the bind, rebind, recharge and withdraw methods below change
     * it with POSTs.
     */
    public void getAccount(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.getAccountUrl, params, tag, cb);
        addToQueue(req);
    }

    public void bindAccount(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.bindAccountUrl, params, tag, cb);
        addToQueue(req);
    }

    public void reBindCard(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.reBindCardUrl, params, tag, cb);
        addToQueue(req);
    }

    public void rechargeAccount(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.rechargeAccountUrl, params, tag, cb);
        addToQueue(req);
    }

    public void withdrawAccount(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.withdrawAccountUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getRecommendManagerV2(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.recommendManagerV2Url, params, tag, cb);
        addToQueue(req);
    }

    public void getBankBannerV2(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.bankBannerV2Url, params, tag, cb);
        addToQueue(req);
    }

    public void getBankProducts(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.bankProductsUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * The cash-fund readers below are GETs; signing, buying and selling further down are POSTs.
     */
    public void getCashFundInfo(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.cashFundInfoUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getCashFundDetails(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.cashFundDetailsUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getCashFundAccountDetails(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.cashFundAccountDetailsUrl, params, tag, cb);
        addToQueue(req);
    }

    public void signCashFundAccount(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.cashFundAccountSignUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * The coupon methods follow the same split: listing and sharing are GETs, requesting a
     * new-user coupon is a POST.
     */
    public void getAllCashCoupons(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.allCashCouponsUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getShareCashCoupon(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.shareCashCouponUrl, params, tag, cb);
        addToQueue(req);
    }

    public void requestNewUserCashCoupon(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.newUserCashCouponUrl, params, tag, cb);
        addToQueue(req);
    }

    public void buyCashFundAccount(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.buyCashFundAccountUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getProductBalance(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.productBalanceUrl, params, tag, cb);
        addToQueue(req);
    }

    public void saleCashFundAccount(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.saleCashFundAccountUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * POSTs statistics under the caller's tag; nothing is added beyond the common fields.
     */
    public void postStatistics(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.statisticsUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Both code methods here are GETs, including the one that creates codes.
     */
    public void getRandomMinshengCodes(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.randomMinshengCodesUrl, params, tag, cb);
        addToQueue(req);
    }

    public void createMinshengCodes(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.createMinshengCodesUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Opening, recharging and withdrawing on this account type are POSTs built from the caller's
     * map.
     */
    public void openMinshengAccount(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.openMinshengAccountUrl, params, tag, cb);
        addToQueue(req);
    }

    public void rechargeMinshengAccount(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.rechargeMinshengAccountUrl, params, tag, cb);
        addToQueue(req);
    }

    public void withdrawMinshengAccount(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.withdrawMinshengAccountUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Card check and bank-router query are GETs with caller params.
     */
    public void checkMinshengCard(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.checkMinshengCardUrl, params, tag, cb);
        addToQueue(req);
    }

    public void queryMinshengBankRouter(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.minshengBankRouterQueryUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * The picture is uploaded by POST and read back by GET in getMyIdPicture.
     */
    public void uploadIdPicture(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.uploadIdPictureUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getMyIdPicture(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.myIdPictureUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getHoldByCategory(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.holdByCategoryUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * History profit, risk result and current-period trade checks are read-only GETs.
     */
    public void getMinshengDhbHistoryProfit(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.minshengDhbHistoryProfitUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getMinshengRiskResult(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.minshengRiskResultUrl, params, tag, cb);
        addToQueue(req);
    }

    public void checkMinshengCurPeriodTrade(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.minshengCheckCurPeriodTradeUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Buy, cancel and redemption on this product line are POSTs, each using its own URL.
     */
    public void minshengDhbBuy(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.minshengDhbBuyUrl, params, tag, cb);
        addToQueue(req);
    }

    public void minshengDhbCancel(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.minshengDhbCancelUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getInvestmentInfo(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.investmentInfoUrl, params, tag, cb);
        addToQueue(req);
    }

    public void minshengDhbRedemption(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.minshengDhbRedemptionUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getSupportedBankMs(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.supportedBankMsUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Chooses one of three supported-bank lookups: 1 calls getSupportedBank, 2 calls
     * getSupportedCreditBankPf and 3 calls getSupportedBindBankPf. Any other value sends nothing,
     * and cb is never called.
     */
    public void dispatchByType(Map<String, String> params, String tag, ApiCallback cb, int openType) {
        if (openType == 1) {
            this.getSupportedBank(params, tag, cb);
        } else if (openType == 2) {
            this.getSupportedCreditBankPf(params, tag, cb);
        } else if (openType == 3) {
            this.getSupportedBindBankPf(params, tag, cb);
        }
    }

    /**
     * Each of the three lookups used by dispatchByType is a GET with the caller's params and tag.
     */
    public void getSupportedBank(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.supportedBankUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getSupportedCreditBankPf(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.supportedCreditBankPfUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getSupportedBindBankPf(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.supportedBindBankPfUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Second product listing on its own URL, separate from getAllProducts.
     */
    public void getAllProductsV2(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.allProductsV2Url, params, tag, cb);
        addToQueue(req);
    }

    public void getAllCashFunds(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.allCashFundsUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * GET of a balance figure with the caller's params and tag.
     */
    public void getHome2Balance(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.home2BalanceUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getAccountStatus(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.accountStatusUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * The audit submissions use GET, while the picture and card uploads use POST.
     */
    public void submitMinshengIdPictureAudit(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.submitMinshengIdPictureAuditUrl, params, tag, cb);
        addToQueue(req);
    }

    public void uploadCardImg(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.uploadCardImgUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Buy, sign, redeem and risk-test calls on this product line are POSTs; holdings and protocols
     * are fetched by GET.
     */
    public void pufaTiantianBuy(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.pufaTiantianBuyUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getMyBindedCard(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.myBindedCardUrl, params, tag, cb);
        addToQueue(req);
    }

    public void pufaTiantianRedeem(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.pufaTiantianRedeemUrl, params, tag, cb);
        addToQueue(req);
    }

    public void submitMinshengCardPictureAudit(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.submitMinshengCardPictureAuditUrl, params, tag, cb);
        addToQueue(req);
    }

    public void pufaTiantianSign(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.pufaTiantianSignUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Closing is done in steps: pre-close, close, then a status query.
     */
    public void minshengPreClose(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.minshengPreCloseUrl, params, tag, cb);
        addToQueue(req);
    }

    public void minshengClose(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.minshengCloseUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * The status query uses POST, unlike most query methods in this class.
     */
    public void queryMinshengCloseStatus(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.minshengCloseStatusUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getDhbProtocols(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.dhbProtocolsUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getPufaHolding(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.pufaHoldingUrl, params, tag, cb);
        addToQueue(req);
    }

    public void pufaTiantianRiskTest(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.pufaTiantianRiskTestUrl, params, tag, cb);
        addToQueue(req);
    }

    public void pufaFinanceBuy(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.pufaFinanceBuyUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * GET of offline risk information with the caller's params.
     */
    public void getPufaOfflineRiskInfo(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.pufaOfflineRiskInfoUrl, params, tag, cb);
        addToQueue(req);
    }

    public void pufaFinanceCancel(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.pufaFinanceCancelUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * The password methods for this account type all POST the caller's map as given, with no
     * hashing of the kind register applies.
     */
    public void minshengChangePassword(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.minshengChangePasswordUrl, params, tag, cb);
        addToQueue(req);
    }

    public void minshengUnlockPassword(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.minshengUnlockPasswordUrl, params, tag, cb);
        addToQueue(req);
    }

    public void minshengApplyResetPassword(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.minshengApplyResetPasswordUrl, params, tag, cb);
        addToQueue(req);
    }

    public void minshengResetPassword(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.minshengResetPasswordUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Approval progress is read by GET; minshengUnlock below posts.
     */
    public void getMinshengApprovalsProgress(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.minshengApprovalsProgressUrl, params, tag, cb);
        addToQueue(req);
    }

    public void minshengUnlock(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.minshengUnlockUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * The bank-show, property-status and cash-fund event getters pass caller params and tag
     * straight through.
     */
    public void getBankShow(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.bankShowUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getPropertyStatus(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.propertyStatusUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getCashFundEvent(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.cashFundEventUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getCashFundEventList(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.cashFundEventListUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Balance and history are GETs; withdrawal is a POST.
     */
    public void getWalletBalance(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.walletBalanceUrl, params, tag, cb);
        addToQueue(req);
    }

    public void walletWithdraw(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.walletWithdrawUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getWalletHistory(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.walletHistoryUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * The taxi methods split the same way: lookups of cities, drivers, prices, events, ads and
     * orders are GETs, while ordering, cancelling, evaluating and paying are POSTs.
     */
    public void getTaxiAvailableCity(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.taxiAvailableCityUrl, params, tag, cb);
        addToQueue(req);
    }

    public void queryTaxiCity(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.taxiQueryCityUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getTaxiNearbyDriver(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.taxiNearbyDriverUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getTaxiEstimatePrice(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.taxiEstimatePriceUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getTaxiEvent(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.taxiEventUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Places an order with whatever fields the caller supplies.
     */
    public void taxiOrderCar(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.taxiOrderCarUrl, params, tag, cb);
        addToQueue(req);
    }

    public void taxiCancelOrder(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.taxiCancelOrderUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getTaxiOrderDetail(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.taxiOrderDetailUrl, params, tag, cb);
        addToQueue(req);
    }

    public void taxiEvaluateOrder(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.taxiEvaluateOrderUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Posts the caller's payment fields for a taxi order.
     */
    public void taxiAlipayPay(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.taxiAlipayPayUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getTaxiAd(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.taxiAdUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getTaxiMyOrders(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.taxiMyOrdersUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * GET of an order not yet finished, with the caller's params and tag.
     */
    public void getTaxiUnfinishedOrder(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.taxiUnfinishedOrderUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Rewards and property are read by GET with caller params and tag.
     */
    public void getMyRewards(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.myRewardsUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getMyProperty(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.myPropertyUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Supported-bank lookup for this account type, separate from the three used by dispatchByType.
     */
    public void getSupportedBankGf(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.supportedBankGfUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Unlike createMinshengCodes, which uses GET, code creation here is a POST.
     */
    public void guangfaCreateCodes(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.guangfaCreateCodesUrl, params, tag, cb);
        addToQueue(req);
    }

    public void openGuangfaAccount(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.openGuangfaAccountUrl, params, tag, cb);
        addToQueue(req);
    }

    public void rechargeGuangfaAccount(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.rechargeGuangfaAccountUrl, params, tag, cb);
        addToQueue(req);
    }

    public void withdrawGuangfaAccount(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.withdrawGuangfaAccountUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * History profit and risk result for this account type are GETs.
     */
    public void getGuangfaYyyHistoryProfit(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.guangfaYyyHistoryProfitUrl, params, tag, cb);
        addToQueue(req);
    }

    public void getGuangfaRiskResult(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.guangfaRiskResultUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * The two product buys, their cancels and the redemption are all POSTs, each with its own URL.
     */
    public void guangfaGfyBuy(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.guangfaGfyBuyUrl, params, tag, cb);
        addToQueue(req);
    }

    public void guangfaYyyBuy(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.guangfaYyyBuyUrl, params, tag, cb);
        addToQueue(req);
    }

    public void guangfaYyyCancel(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.guangfaYyyCancelUrl, params, tag, cb);
        addToQueue(req);
    }

    public void guangfaGfyCancel(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.guangfaGfyCancelUrl, params, tag, cb);
        addToQueue(req);
    }

    public void guangfaYyyRedemption(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.guangfaYyyRedemptionUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Creating, updating and resetting the payment code are POSTs of the caller's map, with no
     * hashing applied here.
     */
    public void createPaymentCode(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.createPaymentCodeUrl, params, tag, cb);
        addToQueue(req);
    }

    public void updatePaymentCode(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.updatePaymentCodeUrl, params, tag, cb);
        addToQueue(req);
    }

    public void resetPaymentCode(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.resetPaymentCodeUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * GET of a preferred bank with the caller's params and tag.
     */
    public void getPreferBank(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.preferBankUrl, params, tag, cb);
        addToQueue(req);
    }

    /**
     * Search filters come entirely from the caller's map.
     */
    public void searchProductsByOptions(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = getRequest(FinancingUrl.searchProductsByOptionsUrl, params, tag, cb);
        addToQueue(req);
    }

    // Generic paged GET by URL (GetPagedFetcher); the URL doubles as the tag for cancelAll.
    public void requestAg(Map<String, String> params, String url, ApiCallback cb) {
        // Because the tag equals the URL, cancelling that URL stops every pending call made here
        // for it.
        Request<?> req = getRequest(url, params, url, cb);
        addToQueue(req);
    }

    // Generic paged POST by URL (PostPagedFetcher); the URL doubles as the tag for cancelAll.
    public void requestAf(Map<String, String> params, String url, ApiCallback cb) {
        // Same as requestAg but POST. A GET and a POST to the same URL share one tag.
        Request<?> req = postRequest(url, params, url, cb);
        addToQueue(req);
    }

    /**
     * Posts to the same URL as setSilentMode but sends the caller's whole map instead of a single
     * silentMode entry.
     */
    public void setConfiguration(Map<String, String> params, String tag, ApiCallback cb) {
        Request<?> req = postRequest(FinancingUrl.setConfigurationUrl, params, tag, cb);
        addToQueue(req);
    }

    // The user's collected products, one page (page, pageSize) at a time.
    public void requestProductCollection(Map<String, String> params, ApiCallback cb) {
        // Fixed tag get_collection_products, so a pending page can be cancelled by that tag.
        Request<?> req = getRequest(FinancingUrl.collectionProductsUrl, params, "get_collection_products", cb);
        addToQueue(req);
    }

    public void requestManagerCustomerCount(Map<String, String> params, ApiCallback cb) {
        // Fixed tag manager_customer_count. The caller's params are sent with only the common
        // fields added.
        Request<?> req = getRequest(FinancingUrl.managerCustomerCountUrl, params, "manager_customer_count", cb);
        addToQueue(req);
    }
}
