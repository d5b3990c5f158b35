package com.zenvolix.financing.client.controller;

import static com.zenvolix.financing.client.TestFinancingApplication.SERVER;
import static com.zenvolix.financing.client.TestFinancingApplication.cashFundDetail;
import static com.zenvolix.financing.client.TestFinancingApplication.cashFundList;
import static com.zenvolix.financing.client.TestFinancingApplication.logIn;
import static com.zenvolix.financing.client.TestFinancingApplication.next;
import static com.zenvolix.financing.client.TestFinancingApplication.settle;
import static com.zenvolix.financing.client.TestFinancingApplication.signInFromMeTab;
import static com.zenvolix.financing.client.TestFinancingApplication.startApp;
import static com.zenvolix.financing.client.TestFinancingApplication.texts;
import static com.zenvolix.financing.client.TestFinancingApplication.waitFor;
import static com.zenvolix.financing.client.TestFinancingApplication.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.deeplink.sdk.DeepLinkClient;
import com.fenvanex.android.licaiclient.R;
import com.fenvanex.android.licaiclient.wxapi.WXEntryActivity;
import com.igexin.sdk.PushManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.BusinessMainActivity;
import com.zenvolix.financing.client.activity.CouponCampaignActivity;
import com.zenvolix.financing.client.activity.ShowPufaTianTianProductActivity;
import com.zenvolix.financing.client.activity.WalletCampaignTest;
import com.zenvolix.financing.client.business.my.MySettingActivity;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.UpgradeManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Sharing (WeChat, SMS), WeChat's answer screen, the upgrade check, the push alias and a deep link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ShareTest {

    /** UpgradeManager keeps its prompt in statics that outlive a test: each test starts without one. */
    @Before
    public void noUpgradePromptYet() throws ReflectiveOperationException {
        Field prompt = UpgradeManager.class.getDeclaredField("updatePromptDialog");
        prompt.setAccessible(true);
        prompt.set(null, null);
        UpgradeManager.mIsAutoCheckCancelled = false;
    }

    // ------------------------------------------------------------------ sharing

    @Test
    public void productSharedToWeChatFriendsAndMomentsGoesWhereEachButtonSays() {
        logIn("13800000001", "abc123");
        Activity product = openTiantian(startApp(), "com.tencent.mm");
        int sent = WXAPIFactory.SENT.size();

        SendMessageToWX.Req friends = shareToWeChat(product, R.id.btn_share1, sent);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friends.scene);
        assertEquals("浦发银行浦发天天利", friends.message.title);
        SendMessageToWX.Req moments = shareToWeChat(product, R.id.btn_share2, sent + 1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals("我发现一款预期年化收益3.50%的理财产品", moments.message.title);

        List<Map<String, Object>> shares = SERVER.shares();
        assertEquals(2, shares.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(Arrays.asList("product", 705L, 10001L), what(shares.get(i)));
            assertEquals(shares.get(i).get("url"), ((WXWebpageObject) (i == 0 ? friends : moments).message.mediaObject).webpageUrl);
        }
    }

    @Test
    public void redEnvelopeCampaignIsSharedToWeChatWithALinkNamingTheSharer() {
        logIn("13800000001", "abc123");
        install("com.tencent.mm");
        Activity campaign = WalletCampaignTest.banner(startApp(), 1, CouponCampaignActivity.class);
        WebView web = (WebView) campaign.findViewById(R.id.campaign_wv);
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        int sent = WXAPIFactory.SENT.size();
        campaign.findViewById(R.id.share_area).performClick();
        Dialog sheet = waitForDialog(null);
        find(sheet.getWindow().getDecorView(), "取消").performClick();
        settle(500);
        assertEquals(sent, WXAPIFactory.SENT.size());
        assertTrue(SERVER.shares().isEmpty());

        List<Integer> scenes = Arrays.asList(SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline);
        for (int i = 0; i < 2; i++) {
            campaign.findViewById(R.id.share_area).performClick();
            sheet = waitForDialog(sheet);
            find(sheet.getWindow().getDecorView(), i == 0 ? "微信好友" : "朋友圈").performClick();
            int count = sent + i + 1;
            waitWhileTimePasses(() -> WXAPIFactory.SENT.size() == count);
            SendMessageToWX.Req req = WXAPIFactory.SENT.get(count - 1);
            assertEquals(Arrays.asList(scenes.get(i), "邀请好友领现金"), Arrays.asList(req.scene, req.message.title));
            assertEquals(Arrays.asList("promotion", 2L, 10001L), what(SERVER.shares().get(i)));
            assertEquals(SERVER.shares().get(i).get("url"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        }
        assertEquals(SERVER.baseUrl() + "/html/events/invite.html?userId=10001", SERVER.shares().get(0).get("url"));
    }

    @Test
    public void campaignPageSharesAWebpageToAWeChatFriendWithTheTitleItGives() {
        install("com.tencent.mm");
        Activity campaign = WalletCampaignTest.banner(startApp(), 0, CampaignActivity.class);
        WebView web = (WebView) campaign.findViewById(R.id.campaign_rule);
        String page = SERVER.baseUrl() + "/campaigns/new_user.html";
        int sent = WXAPIFactory.SENT.size();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mslcaction://shareToWechat?url=" + encode(page)
                + "&icon=" + encode(SERVER.baseUrl() + "/static/banners/logo1.png") + "&title=" + encode("新手专享5.5%")
                + "&description=" + encode("新用户首投专享高收益") + "&topic=" + encode("新手专享5.5%，首投就有"));

        waitWhileTimePasses(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友") != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("微信好友", "朋友圈", "取消"), texts(sheet.getWindow().getDecorView()));
        find(sheet.getWindow().getDecorView(), "微信好友").performClick();

        Intent answer = shadowOf(campaign).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        assertEquals("已成功分享至微信", ShadowToast.getTextOfLatestToast());
        assertEquals(sent + 1, WXAPIFactory.SENT.size());
        SendMessageToWX.Req req = WXAPIFactory.SENT.get(sent);
        assertEquals(Arrays.asList(SendMessageToWX.Req.WXSceneSession, "新手专享5.5%", "新用户首投专享高收益", page),
                Arrays.asList(req.scene, req.message.title, req.message.description, ((WXWebpageObject) req.message.mediaObject).webpageUrl));
    }

    @Test
    public void productSharedToQqIsRecorded() {
        Activity product = openTiantian(startApp(), "com.tencent.mobileqq");
        shareSheet(product).findViewById(R.id.btn_share5).performClick();

        waitWhileTimePasses(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("product", 705L, 0L), what(SERVER.shares().get(0)));
    }

    @Test
    public void productSharedBySmsLinksToItsPage() throws IOException {
        logIn("13800000001", "abc123");
        Activity product = openTiantian(startApp(), null);
        shareSheet(product).findViewById(R.id.btn_share6).performClick();

        Intent sms = shadowOf(product).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        String[] body = sms.getStringExtra("sms_body").split(" \n");
        assertEquals(Arrays.asList("推荐一款理财产品给你", "浦发银行推出七日年化收益率3.50%的理财产品，赶紧来抢！"),
                Arrays.asList(body[0], body[2]));
        String page = fetch(body[1]);
        assertTrue(page, page.contains("<h1>浦发银行浦发天天利</h1>") && page.contains("3.50%") && page.contains("小张 推荐"));
    }

    @Test
    public void fundSharedBySmsLinksToItsPage() throws IOException {
        Activity fund = cashFundDetail(cashFundList("13800000001"), 0);
        shareSheet(fund).findViewById(R.id.btn_share6).performClick();

        Intent sms = shadowOf(fund).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String[] body = sms.getStringExtra("sms_body").split(" \n");
        assertEquals(Arrays.asList("推荐一款理财产品给你", "浦发银行推出七日年化收益率3.256%的货币基金，赶紧来抢！"),
                Arrays.asList(body[0], body[2]));
        String page = fetch(body[1]);
        assertTrue(page, page.contains("<h1>浦发银行浦发现金宝</h1>") && page.contains("3.26%") && page.contains("小张 推荐"));
    }

    @Test
    public void cancelledShareSendsAndRecordsNothing() {
        Activity product = openTiantian(startApp(), "com.tencent.mm");
        int sent = WXAPIFactory.SENT.size();
        Dialog sheet = shareSheet(product);
        sheet.findViewById(R.id.cancel).performClick();

        assertFalse(sheet.isShowing());
        settle(500);
        assertNull(shadowOf(product).getNextStartedActivity());
        assertEquals(sent, WXAPIFactory.SENT.size());
        assertTrue(SERVER.shares().isEmpty());
    }

    @Test
    public void withoutWeChatTheAppAsksToInstallItAndSendsNothing() {
        Activity product = openTiantian(startApp(), null);
        int sent = WXAPIFactory.SENT.size();
        shareSheet(product).findViewById(R.id.btn_share1).performClick();

        waitWhileTimePasses(() -> "请先下载微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent, WXAPIFactory.SENT.size());
        assertNull(shadowOf(product).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ upgrade

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws IOException {
        SERVER.setClientVersion("2.0", 2, "修复了已知问题", false);
        Activity main = startApp();
        Dialog offer = waitForDialog(null);
        assertEquals(Arrays.asList("暂不更新", "更新", "发现新版本：2.0", "修复了已知问题"), texts(offer.getWindow().getDecorView()));

        offer.findViewById(R.id.confirm_btn).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("licaiclient 2.0 (versionCode 2)\n", fetch(browser.getDataString()));
        assertFalse(offer.isShowing());
    }

    @Test
    public void forcedUpgradeCannotBeDismissed() {
        SERVER.setClientVersion("3.0", 3, "必须更新", true);
        Activity main = startApp();
        Dialog offer = waitForDialog(null);
        assertEquals(Arrays.asList("更新", "发现新版本：3.0", "必须更新"), texts(offer.getWindow().getDecorView()));

        offer.onBackPressed();
        offer.findViewById(R.id.confirm_btn).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(offer.isShowing());
    }

    // ------------------------------------------------------------------ push alias, deep link

    @Test
    public void pushAliasIsBoundAtLoginAndUnboundAtLogout() {
        Activity main = startApp();
        assertNull(PushManager.getInstance().boundAlias());
        signInFromMeTab(main, "13800000002");
        assertEquals("mslc10002", PushManager.getInstance().boundAlias());
        assertEquals("1", ((FinancingApplication) main.getApplication()).getAccountUser().getAliasBinded());

        meTab(main).findViewById(R.id.mine_setting_layout).performClick();
        Activity settings = next(main, MySettingActivity.class);
        settings.findViewById(R.id.setting_logout_btn).performClick();
        waitFor(settings::isFinishing);
        assertNull(PushManager.getInstance().boundAlias());
    }

    @Test
    public void deepLinkActionIsHandedToTheMainScreenWhichOpensIt() throws Exception {
        String action = "mslcaction://showProductDetail?productId=705";
        DeepLinkClient.setInappData(new JSONObject().put("action", action));
        Activity main = startApp();
        assertEquals(action, main.getIntent().getStringExtra("share_action"));

        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity product = next(main, ShowPufaTianTianProductActivity.class);
        assertTrue(texts(product.getWindow().getDecorView()).contains("浦发天天利"));
        assertFalse("loading dialog still showing", ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** From the selected-products tab, opens the Pufa Tiantian product, on a device with that app installed (or none). */
    private static Activity openTiantian(Activity main, String installed) {
        if (installed != null) {
            install(installed);
        }
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        ((ViewGroup) tabs.getChildAt(tabs.getChildCount() - 1)).getChildAt(1).performClick();
        waitFor(() -> find(main.getWindow().getDecorView(), "浦发银行 · 浦发天天利") != null);
        View row = find(main.getWindow().getDecorView(), "浦发银行 · 浦发天天利");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowPufaTianTianProductActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ShowPufaTianTianProductActivity.class, open).setup().get();
    }

    private static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** Taps the product's share button; returns the share sheet it opens. */
    private static Dialog shareSheet(Activity product) {
        ((CommonTitleBar) product.findViewById(R.id.commonbar)).getButtonLayout(1).performClick();
        return waitForDialog(null);
    }

    /** Shares to WeChat with the sheet's button; WeChat answers through WXEntryActivity; returns what WeChat got. */
    private static SendMessageToWX.Req shareToWeChat(Activity product, int button, int index) {
        shareSheet(product).findViewById(button).performClick();
        waitWhileTimePasses(() -> shadowOf(product).peekNextStartedActivity() != null);
        Intent answer = shadowOf(product).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        assertEquals("已成功分享至微信", ShadowToast.getTextOfLatestToast());
        return WXAPIFactory.SENT.get(index);
    }

    /** Waits as waitFor does while the app's clock moves on (Volley's image loader hands a picture over 100 ms later). */
    private static void waitWhileTimePasses(BooleanSupplier condition) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static View meTab(Activity main) {
        int position = ModuleController.getInstance(main).getTabPosition(ModuleController.Module.myInfoStatus.ordinal());
        main.findViewById(R.id.main_tabs).findViewWithTag(Integer.valueOf(position)).performClick();
        waitFor(() -> main.findViewById(R.id.mine_setting_layout) != null);
        return (View) main.findViewById(R.id.mine_setting_layout).getRootView();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A share the server recorded: its kind, id and sharer. */
    private static List<Object> what(Map<String, Object> share) {
        return Arrays.asList(share.get("kind"), ((Number) share.get("id")).longValue(), ((Number) share.get("userId")).longValue());
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** What a browser gets at the URL. */
    private static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
