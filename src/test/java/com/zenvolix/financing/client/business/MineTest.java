package com.zenvolix.financing.client.business;

import static com.zenvolix.financing.client.TestFinancingApplication.SERVER;
import static com.zenvolix.financing.client.TestFinancingApplication.callback;
import static com.zenvolix.financing.client.TestFinancingApplication.logIn;
import static com.zenvolix.financing.client.TestFinancingApplication.loginReply;
import static com.zenvolix.financing.client.TestFinancingApplication.meTab;
import static com.zenvolix.financing.client.TestFinancingApplication.settle;
import static com.zenvolix.financing.client.TestFinancingApplication.built;
import static com.zenvolix.financing.client.TestFinancingApplication.next;
import static com.zenvolix.financing.client.TestFinancingApplication.returnResult;
import static com.zenvolix.financing.client.TestFinancingApplication.startApp;
import static com.zenvolix.financing.client.TestFinancingApplication.text;
import static com.zenvolix.financing.client.TestFinancingApplication.waitForDialog;
import static com.zenvolix.financing.client.TestFinancingApplication.texts;
import static com.zenvolix.financing.client.TestFinancingApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.SupportAndFeedbackActivity;
import com.zenvolix.financing.client.activity.UpDateUserNameActivity;
import com.zenvolix.financing.client.activity.UpdateUserSexActivity;
import com.zenvolix.financing.client.business.my.AgreementActivity;
import com.zenvolix.financing.client.business.my.ChangePasswordActivity;
import com.zenvolix.financing.client.business.my.CollaborateActivity;
import com.zenvolix.financing.client.business.my.FeedbackActivity;
import com.zenvolix.financing.client.business.my.JoinUsActivity;
import com.zenvolix.financing.client.business.my.MyFinancialPreferenceActivity;
import com.zenvolix.financing.client.business.my.MyInfoDetailActivity;
import com.zenvolix.financing.client.business.my.MySettingActivity;
import com.zenvolix.financing.client.business.my.SelectAvatarListActivity;
import com.zenvolix.financing.client.business.my.SetPasswordActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The Me tab and what it leads to: profile, avatar, QR code, check-in and the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    // ------------------------------------------------------------------ the Me tab

    @Test
    public void meTabShowsTheUsersFigures() {
        logIn("13800000001", "abc123");
        View me = meTab(startApp());
        waitFor(() -> "5.00元待领取".equals(text(me, R.id.reward_amount)) && "电子帐户".equals(text(me, R.id.account_labe))
                && "****".equals(text(me, R.id.current_number)));
        assertEquals("****", text(me, R.id.amount_means_number));
        me.findViewById(R.id.mine_means_icon).performClick();
        waitFor(() -> texts(me).contains("81,234.56"));
        // coupons, cash coupons, points, wallet, reward; total = holdings 80,000 + account 1,234.56;
        // yesterday's and all earnings; account, cash fund, fixed and flexible holdings; the entries below
        assertEquals(Arrays.asList("优惠券", "2张", "现金券", "1个", "积分", "120个", "钱包", "12.50元", "5.00元待领取",
                "81,234.56", "+8.83", "+192.48", "1,234.56", "10,000.00", "+0.89", "50,000.00", "+5.75", "20,000.00", "+2.19",
                "电子帐户", "活期理财", "定期理财", "灵活期限", "我的预约", "活动奖励", "我的代理", "客服电话", "帮助与反馈", "设置"), texts(me));
    }

    @Test
    public void checkInGivesPointsOnceADay() {
        logIn("13800000001", "abc123");
        View me = meTab(startApp());
        me.findViewById(R.id.sign_in_icon).performClick();
        Dialog first = waitForDialog(null);
        assertEquals(Arrays.asList("10", "已连续签到1天", "确定"), texts(first.getWindow().getDecorView()));
        assertEquals(130L, ((Number) SERVER.user("13800000001").get("points")).longValue());
        first.findViewById(R.id.is_ok).performClick();
        me.findViewById(R.id.sign_in_icon).performClick();
        Dialog again = waitForDialog(first);
        assertEquals(Arrays.asList("0", "今天已经签到过了", "确定"), texts(again.getWindow().getDecorView()));
        assertEquals(130L, ((Number) SERVER.user("13800000001").get("points")).longValue());
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void nicknameAndSexChangeOnProfileAndServer() {
        logIn("13800000001", "abc123");
        Activity info = profile(startApp());
        info.findViewById(R.id.my_nickname_rl).performClick();
        Activity edit = next(info, UpDateUserNameActivity.class);
        ((EditText) edit.findViewById(R.id.update_name_et)).setText("张三丰");
        edit.findViewById(R.id.hold_name_tv).performClick();
        returnResult(info, edit);
        waitFor(() -> "张三丰".equals(text(info, R.id.myProfile_nickname_tv)));
        info.findViewById(R.id.my_sex_rl).performClick();
        Activity sex = next(info, UpdateUserSexActivity.class);
        sex.findViewById(R.id.content_layout_woman).performClick();
        returnResult(info, sex);
        waitFor(() -> "女".equals(text(info, R.id.myProfile_sex_tv)));
        Map<String, Object> held = SERVER.user("13800000001");
        assertEquals("张三丰", held.get("nickName"));
        assertEquals("2", held.get("gender"));
        assertEquals("张三丰", app().getAccountUser().getNickName());
    }

    @Test
    public void avatarPickedFromTheListIsUploaded() {
        logIn("13800000001", "abc123");
        Activity info = profile(startApp());
        info.findViewById(R.id.my_img_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selectpic_lib_btn).performClick();
        Activity list = next(info, SelectAvatarListActivity.class);
        GridView grid = (GridView) list.findViewById(R.id.gridview);
        assertEquals(8, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(2);
        returnResult(info, list);
        confirmAndUpload();
        String url = (String) SERVER.user("13800000001").get("profileURL");
        assertTrue(url, url.startsWith(SERVER.baseUrl() + "/avatars/u10001-"));
        assertEquals(url, app().getAccountUser().getProfileURL());
    }

    @Test
    public void avatarFromACameraShotIsCroppedAndUploaded() {
        logIn("13800000002", "abc123");
        Activity info = profile(startApp());
        info.findViewById(R.id.my_img_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takepic_btn).performClick();
        Intent shot = shadowOf(info).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // the camera wrote its photo where it was told; the app asks for it cropped to 150 x 150
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        assertEquals(150, crop.getIntExtra("outputX", 0));
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, cropped);
        confirmAndUpload();
        assertTrue(((String) SERVER.user("13800000002").get("profileURL")).startsWith(SERVER.baseUrl() + "/avatars/u10002-"));
    }

    @Test
    public void myQrCodeCarriesMyIdAndPhone() throws Exception {
        logIn("13800000001", "abc123");
        Activity info = profile(startApp());
        info.findViewById(R.id.my_twocoed_rl).performClick();
        Dialog dialog = waitForDialog(null);
        assertEquals("小张", ((TextView) dialog.findViewById(R.id.activity_name_tv)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.twocode_img)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // the fields a scanner reads: kind 1, the user id, the phone
        String[] fields = read.split("\\|");
        assertEquals(Arrays.asList("1", "10001", "13800000001"), Arrays.asList(fields[0], fields[1].trim(), fields[2]));
    }

    // ------------------------------------------------------------------ settings

    @Test
    public void feedbackIsSent() {
        logIn("13800000001", "abc123");
        Activity settings = settings(startApp());
        settings.findViewById(R.id.setting_feedback_layout).performClick();
        Activity feedback = next(settings, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.memotext1)).setText("希望增加更多银行");
        assertEquals("您还可以输入132个字！", text(feedback, R.id.tv));
        feedback.findViewById(R.id.settle_accounts).performClick();
        Dialog done = waitForDialog(null);
        assertEquals(feedback.getString(R.string.feedbacksubmitfinish), ((TextView) done.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("希望增加更多银行"), SERVER.user("13800000001").get("feedback"));
        done.findViewById(R.id.confirm_btn).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyNicknameAndFeedbackAreRefusedWithoutARequest() {
        logIn("13800000001", "abc123");
        Activity main = startApp();
        Activity info = profile(main);
        info.findViewById(R.id.my_nickname_rl).performClick();
        Activity edit = next(info, UpDateUserNameActivity.class);
        ((EditText) edit.findViewById(R.id.update_name_et)).setText(" ");
        edit.findViewById(R.id.hold_name_tv).performClick();
        assertEquals("长度为2-10个字符", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        Activity settings = settings(main);
        settings.findViewById(R.id.setting_feedback_layout).performClick();
        Activity feedback = next(settings, FeedbackActivity.class);
        feedback.findViewById(R.id.settle_accounts).performClick();
        assertEquals("填写的内容不能为空！", ShadowToast.getTextOfLatestToast());
        settle(300);
        assertEquals("小张", SERVER.user("13800000001").get("nickName"));
        assertEquals(Arrays.asList(), SERVER.user("13800000001").get("feedback"));
    }

    @Test
    public void changedPasswordLogsIn() {
        logIn("13800000001", "abc123");
        Activity settings = settings(startApp());
        settings.findViewById(R.id.setting_password_layout).performClick();
        Activity change = next(settings, ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.et_origin_password)).setText("abc123");
        ((EditText) change.findViewById(R.id.et_new_password)).setText("xyz789");
        ((EditText) change.findViewById(R.id.et_new_password_again)).setText("xyz789");
        change.findViewById(R.id.change_login_password_btn).performClick();
        waitFor(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(120, loginStatus("13800000001", "abc123"));
        assertEquals(0, loginStatus("13800000001", "xyz789"));
    }

    @Test
    public void aUserWithoutAPasswordSetsOne() {
        smsLogIn("13900000003");
        Activity settings = settings(startApp());
        settings.findViewById(R.id.setting_password_layout).performClick();
        Activity set = next(settings, SetPasswordActivity.class);
        ((EditText) set.findViewById(R.id.et_new_password)).setText("pass1234");
        ((EditText) set.findViewById(R.id.et_new_password_again)).setText("pass1234");
        set.findViewById(R.id.save_button).performClick();
        waitFor(set::isFinishing);
        assertTrue(app().getAccountUser().getSetPassword());
        assertEquals(0, loginStatus("13900000003", "pass1234"));
    }

    @Test
    public void financialPreferenceLoadsAndSaves() {
        logIn("13800000001", "abc123");
        Activity settings = settings(startApp());
        settings.findViewById(R.id.setting_preference_layout).performClick();
        Activity pref = next(settings, MyFinancialPreferenceActivity.class);
        ListView rows = (ListView) pref.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("银行", "不限", "投资期限", "不限", "投资币种", "不限", "风险类型", "不限", "风险级别", "不限"), rowTexts(rows));
        choose(rows, 0, 7);        // 银行: the 7th listed (浦发 comes first), 招商银行
        choose(rows, 1, 3);        // 投资期限: 30-91天
        choose(rows, 4, 1, 2);     // 风险级别: 低风险 and 较低风险
        pref.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<?, ?> saved = (Map<?, ?>) SERVER.user("13800000001").get("settings");
        assertEquals("3", saved.get("duration"));
        assertEquals("2,3", saved.get("riskLevel"));
        assertEquals("6", saved.get("bankId"));
        settings.findViewById(R.id.setting_preference_layout).performClick();
        Activity again = next(settings, MyFinancialPreferenceActivity.class);
        ListView reloaded = (ListView) again.findViewById(R.id.listView);
        waitFor(() -> reloaded.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("银行", "招商银行", "投资期限", "30-91天", "投资币种", "不限", "风险类型", "不限", "风险级别", "已选2项"), rowTexts(reloaded));
    }

    @Test
    public void settingsOpenAgreementJoinUsCollaborateAndHelp() {
        logIn("13800000001", "abc123");
        Activity settings = settings(startApp());
        assertEquals(Arrays.asList("设置", "修改密码", "理财偏好", "意见反馈", "用户协议", "加入我们", "商务合作", "帮助中心", "退出登录"),
                texts(settings.getWindow().getDecorView()));
        settings.findViewById(R.id.setting_agreement_layout).performClick();
        assertEquals(FinancingUrl.userProtocolUrl, loadedUrl(next(settings, AgreementActivity.class), R.id.wv_agreement));
        settings.findViewById(R.id.setting_join_us_layout).performClick();
        assertNotNull(loadedUrl(next(settings, JoinUsActivity.class), R.id.wv_join_us));
        settings.findViewById(R.id.setting_collaborate_layout).performClick();
        next(settings, CollaborateActivity.class);
        settings.findViewById(R.id.setting_help_layout).performClick();
        assertTrue(loadedUrl(next(settings, SupportAndFeedbackActivity.class), R.id.campaign_rule).startsWith(FinancingUrl.clientHelpUrl));
    }

    @Test
    public void logOutFromSettingsLeavesTheMeTabLoggedOut() {
        logIn("13800000001", "abc123");
        String key = app().getAccountUser().getSessionKey();
        Activity main = startApp();
        View me = meTab(main);
        me.findViewById(R.id.mine_setting_layout).performClick();
        Activity settings = next(main, MySettingActivity.class);
        settings.findViewById(R.id.setting_logout_btn).performClick();
        waitFor(settings::isFinishing);
        assertFalse(app().isLoggedIn());
        built.get(main).pause().resume();
        waitFor(() -> "----".equals(text(me, R.id.amount_means_number)));
        assertEquals(View.VISIBLE, me.findViewById(R.id.no_login_layout).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.login_layout).getVisibility());
        // the session is over on the server too
        assertEquals(3, sessionCheck(key));
    }

    // ------------------------------------------------------------------ helpers

    static FinancingApplication app() {
        return (FinancingApplication) RuntimeEnvironment.getApplication();
    }

    static int loginStatus(String phone, String password) {
        return JsonResponses.getStatus(loginReply(phone, password, null));
    }

    /** Logs in with an SMS code, as HomeLoginActivity's code mode does. */
    static void smsLogIn(String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        AtomicReference<JSONObject> sent = new AtomicReference<JSONObject>();
        params.put("reasonType", "4");
        FinancingHttpClient.getInstance().getResetVerificationCode(params, callback(sent));
        waitFor(() -> sent.get() != null);
        String code = SERVER.lastCode(phone);
        JSONObject reply = loginReply(phone, null, code);
        assertEquals(0, JsonResponses.getStatus(reply));
        Controller.getInstance().saveLoginUser(JsonResponses.getData(reply));
    }

    /** The error code the server gives a request that needs the session. */
    static int sessionCheck(String key) {
        AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionKey", key);
        FinancingHttpClient.getInstance().getWalletBalance(params, "check", callback(reply));
        waitFor(() -> reply.get() != null);
        return JsonResponses.getErrorCode(reply.get());
    }

    /** From the Me tab, taps the avatar to open the profile. */
    static Activity profile(Activity main) {
        meTab(main).findViewById(R.id.profile_avatar).performClick();
        return next(main, MyInfoDetailActivity.class);
    }

    /** From the Me tab, opens the settings. */
    static Activity settings(Activity main) {
        meTab(main).findViewById(R.id.mine_setting_layout).performClick();
        return next(main, MySettingActivity.class);
    }

    /** Confirms saving the chosen avatar and waits for the upload to be done. */
    static void confirmAndUpload() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the row's options and taps the given ones. */
    static void choose(ListView rows, int row, int... options) {
        shadowOf(rows).performItemClick(row);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.optionsListView);
        for (int option : options) {
            shadowOf(list).performItemClick(option);
        }
        popup.dismiss();
    }

    static List<String> rowTexts(ListView rows) {
        shadowOf(rows).populateItems();
        return texts(rows);
    }

    static String loadedUrl(Activity activity, int webView) {
        return shadowOf((android.webkit.WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }
}
