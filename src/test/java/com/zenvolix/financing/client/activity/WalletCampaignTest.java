package com.zenvolix.financing.client.activity;

import static com.zenvolix.financing.client.TestFinancingApplication.SERVER;
import static com.zenvolix.financing.client.TestFinancingApplication.logIn;
import static com.zenvolix.financing.client.TestFinancingApplication.meTab;
import static com.zenvolix.financing.client.TestFinancingApplication.next;
import static com.zenvolix.financing.client.TestFinancingApplication.returnResult;
import static com.zenvolix.financing.client.TestFinancingApplication.settle;
import static com.zenvolix.financing.client.TestFinancingApplication.startApp;
import static com.zenvolix.financing.client.TestFinancingApplication.text;
import static com.zenvolix.financing.client.TestFinancingApplication.texts;
import static com.zenvolix.financing.client.TestFinancingApplication.waitFor;
import static com.zenvolix.financing.client.TestFinancingApplication.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenvolix.financing.client.activity.cashreward.WalletBalanceActivity;
import com.zenvolix.financing.client.activity.cashreward.WalletBankChoseActivity;
import com.zenvolix.financing.client.activity.cashreward.WalletHisortyActivity;
import com.zenvolix.financing.client.activity.cashreward.WalletWithdrawActivity;
import com.zenvolix.financing.client.business.product.MinAmountProductZoneActivity;
import com.zenvolix.financing.client.business.product.ShowProductActivity;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.business.product.campaign.PinganCampaignActivity;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.ui.CommonTitleBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cash-reward wallet and my rewards from the Me tab; the campaign pages the Me tab, the home
 * and an order open, with their sharing and the URL commands their links carry. A WebView loads
 * nothing here: a link is followed by handing its URL to the screen's own WebViewClient. A tall
 * screen shows whole lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class WalletCampaignTest {

    // ------------------------------------------------------------------ wallet and rewards

    @Test
    public void walletWithdrawsToAChosenCardAndShowsItInHistoryAndBalance() {
        logIn("13800000001", "abc123");
        Activity wallet = wallet(startApp());
        assertTrue(wallet.findViewById(R.id.tv_submit).isEnabled());
        Activity withdraw = withdraw(wallet);
        assertEquals("电子账户-尾号1234", text(withdraw, R.id.account_bank_no));
        assertEquals("可提取金额12.50元", text(withdraw, R.id.may_withdraw_money));
        // the e-account's bound savings card is the other choice
        View cards = withdraw.findViewById(R.id.rl_chose_bank);
        waitFor(() -> {
            cards.performClick();
            return shadowOf(withdraw).peekNextStartedActivity() != null;
        });
        Activity chooser = next(withdraw, WalletBankChoseActivity.class);
        assertEquals(Arrays.asList("尾号1234", "尾号8888", "中国银行"), Arrays.asList(text(chooser, R.id.account_bank_no_pufa),
                text(chooser, R.id.account_bank_no_save), text(chooser, R.id.account_bank_name_save)));
        chooser.findViewById(R.id.rl_chose_bank_save).performClick();
        returnResult(withdraw, chooser);
        assertEquals("储蓄账户-尾号8888", text(withdraw, R.id.account_bank_no));

        ((EditText) withdraw.findViewById(R.id.withdraw_money)).setText("10");
        withdraw.findViewById(R.id.tv_submit).performClick();
        waitFor(withdraw::isFinishing);
        assertEquals("提取申请已提交", ShadowToast.getTextOfLatestToast());
        returnResult(wallet, withdraw);
        waitFor(() -> "2.50".equals(text(wallet, R.id.wallet_balance)));
        assertFalse(wallet.findViewById(R.id.tv_submit).isEnabled());
        assertEquals(2.5, (Double) SERVER.user("13800000001").get("wallet"), 0.001);

        wallet.findViewById(R.id.wallet_history).performClick();
        RecyclerView history = list(next(wallet, WalletHisortyActivity.class));
        List<String> rows = rows(history, 2);
        assertEquals(Arrays.asList("提取处理中", "余额提取", "-10.00"), rows.subList(1, 4));
        assertEquals(Arrays.asList("已发放", "平台奖励", "+12.50", "邀请好友奖励"), rows.subList(5, 9));
        assertEquals("提取至尾号8888", ((Map<?, ?>) ((List<?>) SERVER.user("13800000001").get("withdrawals")).get(0)).get("info"));
    }

    @Test
    @Config(qualifiers = "+de-rDE")
    public void walletShowsTheBalanceOnAPhoneSetToAGermanLocale() {
        logIn("13800000001", "abc123");
        Activity main = startApp();
        View me = meTab(main);
        waitFor(() -> "12,50元".equals(text(me, R.id.cash_reward_number)));
        me.findViewById(R.id.mine_cash_reward_layout).performClick();
        Activity wallet = next(main, WalletBalanceActivity.class);
        waitFor(() -> "12,50".equals(text(wallet, R.id.wallet_balance)));
        assertTrue(wallet.findViewById(R.id.tv_submit).isEnabled());
    }

    @Test
    public void withdrawalsUnderTheMinimumOrAboveTheBalanceAreRefusedByTheApp() {
        logIn("13800000001", "abc123");
        Activity withdraw = withdraw(wallet(startApp()));
        EditText amount = (EditText) withdraw.findViewById(R.id.withdraw_money);
        amount.setText("9.99");
        withdraw.findViewById(R.id.tv_submit).performClick();
        assertEquals("单次提取最低金额为10元", ShadowToast.getTextOfLatestToast());
        amount.setText("12.51");
        withdraw.findViewById(R.id.tv_submit).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        settle(300);
        assertFalse(withdraw.isFinishing());
        assertEquals(12.5, (Double) SERVER.user("13800000001").get("wallet"), 0.001);
        assertEquals(Arrays.asList(), SERVER.user("13800000001").get("withdrawals"));
    }

    @Test
    public void myRewardsListsTheRewardsNewestFirst() {
        logIn("13800000001", "abc123");
        Activity main = startApp();
        meTab(main).findViewById(R.id.mine_campaign_layout).performClick();
        RecyclerView rewards = list(next(main, MovableAwardActivity.class));
        List<String> shown = rows(rewards, 2);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("5.00", "新手首投奖励", "首次投资满1000元", "产品起息后发放",
                "12.50", "邀请好友奖励", "好友注册并首次投资")));
        assertTrue(shown.indexOf("新手首投奖励") < shown.indexOf("邀请好友奖励"));
    }

    // ------------------------------------------------------------------ campaign pages

    @Test
    public void couponPagesOfTheMeTabOpenTheProductsACouponFits() throws IOException {
        logIn("13800000001", "abc123");
        Activity main = startApp();
        meTab(main).findViewById(R.id.mine_coupon_layout).performClick();
        Activity rateCoupons = next(main, CampaignActivity.class);
        String page = page(rateCoupons);
        assertTrue(page, page.contains("我的加息券") && page.contains("加息券0.1%") && page.contains("加息券0.2%"));
        follow(rateCoupons, links(page).get(0));
        assertEquals(InterestProdustListActivity.class.getName(), started(rateCoupons).getComponent().getClassName());

        meTab(main).findViewById(R.id.mine_cash_coupon_layout).performClick();
        Activity cashCoupons = next(main, CampaignActivity.class);
        List<String> links = links(page(cashCoupons));
        // the coupon's 5000 yuan, in the 万 the list reads
        assertEquals(Arrays.asList("mslcaction://productsForPurchaseAmount?amount=0.5"), links);
        follow(cashCoupons, links.get(0));
        Activity products = next(cashCoupons, MinAmountProductZoneActivity.class);
        waitFor(() -> ProductsTest.names(products).size() > 0);
        List<String> names = new java.util.ArrayList<String>(ProductsTest.names(products));
        // the rows further down, scrolled to
        RecyclerView list = ((PullToRefreshRecyclerView) products.findViewById(R.id.product_list)).getRefreshableView();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        ProductsTest.names(products).stream().filter(name -> !names.contains(name)).forEach(names::add);
        assertEquals("浦发银行 · 浦发新客专享理财", names.get(0));
        assertTrue(names.contains("广发银行 · 广发薪加薪"));
        // 1万 its minimum: more than the coupon's amount
        assertFalse(names.contains("浦发银行 · 浦发季季盈"));
        assertTrue(texts(products.getWindow().getDecorView()).contains("0.5万专区"));
    }

    @Test
    public void homeCampaignLetsAVisitorLogInAndThenGreetsTheUser() throws IOException {
        Activity campaign = banner(startApp(), 0, CampaignActivity.class);
        String page = page(campaign);
        assertTrue(page, page.contains("新手专享5.5%") && page.contains("登录后参加活动"));
        follow(campaign, links(page).get(0));
        Activity login = next(campaign, HomeLoginActivity.class);
        login.findViewById(R.id.phone_pwd_login_tv).performClick();
        ((TextView) login.findViewById(R.id.phone_num_et)).setText("13800000001");
        ((TextView) login.findViewById(R.id.password_et)).setText("abc123");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        returnResult(campaign, login);
        assertTrue(loadedUrl(campaign).contains("loginType=1"));
        assertTrue(page(campaign).contains("小张，欢迎参加活动"));
    }

    @Test
    public void homeCampaignIsSharedThroughTheAppsShareSheet() {
        Activity campaign = banner(startApp(), 0, CampaignActivity.class);
        ((CommonTitleBar) campaign.findViewById(R.id.product_campaign_commonbar)).getRightButton().performClick();
        Dialog sheet = waitForDialog(null);
        sheet.findViewById(R.id.btn_share6).performClick();
        Intent sms = started(campaign);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("新手专享 \n" + SERVER.baseUrl() + "/campaigns/new_user.html \n新用户首投专享高收益", sms.getStringExtra("sms_body"));
    }

    @Test
    public void couponCampaignOfTheHomeOffersWeChatSharing() throws IOException {
        Activity campaign = banner(startApp(), 1, CouponCampaignActivity.class);
        WebView web = (WebView) campaign.findViewById(R.id.campaign_wv);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(SERVER.baseUrl() + "/html/events/invite.html", url);
        assertTrue(page(url).contains("邀请好友领现金"));
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        campaign.findViewById(R.id.share_area).performClick();
        Dialog share = waitForDialog(null);
        assertTrue(share.isShowing());
        // no WeChat on this phone: the app says so instead of sharing
        ArrayList<View> friends = new ArrayList<View>();
        share.getWindow().getDecorView().findViewsWithText(friends, "微信好友", View.FIND_VIEWS_WITH_TEXT);
        friends.get(0).performClick();
        assertEquals("请先下载微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void campaignOrderCommandOpensTheOrderAndItsPaymentPage() throws IOException {
        logIn("13800000001", "abc123");
        Activity campaign = banner(startApp(), 0, CampaignActivity.class);
        follow(campaign, link(page(campaign), "go2Order?investmentId=5001"));
        waitFor(() -> shadowOf(campaign).peekNextStartedActivity() != null);
        Activity order = next(campaign, AppIntmentDatilActivity.class);
        assertEquals("待申购", text(order, R.id.invest_status));
        order.findViewById(R.id.continue_purches).performClick();
        waitForDialog(null).findViewById(R.id.ok_btn).performClick();
        Activity pay = next(order, PinganCampaignActivity.class);
        assertTrue(loadedUrl(pay).startsWith(SERVER.baseUrl() + "/campaigns/pay.html?orderId=5001&"));
        String page = page(pay);
        assertTrue(page, page.contains("订单PO5001 申购金额50000.00元"));
        follow(pay, link(page, "showProductDetail"));
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(ShowProductActivity.class.getName(), started(pay).getComponent().getClassName());
    }

    @Test
    public void campaignManagerCommandOpensTheChatWithAManagerWhoIsAFriend() throws Exception {
        logIn("13800000001", "abc123");
        // the friends list has told the app that manager 王经理 is the user's friend
        Controller.getInstance().saveFriend(new JSONObject().put("destUser", new JSONObject(SERVER.user("13700000001"))));
        Activity campaign = banner(startApp(), 0, CampaignActivity.class);
        follow(campaign, link(page(campaign), "addManager"));
        Intent chat = started(campaign);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20001", chat.getStringExtra("user_id"));
        // a link that leaves out the manager's name opens the chat as well
        follow(campaign, "mslcaction://addManager?userId=20001");
        assertEquals("20001", started(campaign).getStringExtra("user_id"));
    }

    @Test
    public void doneOrderFromACampaignSharesItsRedEnvelope() throws IOException {
        logIn("13800000001", "abc123");
        Activity campaign = banner(startApp(), 0, CampaignActivity.class);
        follow(campaign, link(page(campaign), "go2Order?investmentId=5002"));
        waitFor(() -> shadowOf(campaign).peekNextStartedActivity() != null);
        Activity order = next(campaign, AppIntmentDatilActivity.class);
        assertEquals("交易成功", text(order, R.id.invest_status));
        order.findViewById(R.id.send_envelope).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        assertEquals(View.VISIBLE, share.getContentView().findViewById(R.id.share_layout_wx).getVisibility());
        assertEquals(View.GONE, share.getContentView().findViewById(R.id.share_layout_qq).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** From the Me tab, opens the cash-reward wallet and waits for its balance. */
    private static Activity wallet(Activity main) {
        View me = meTab(main);
        waitFor(() -> "12.50元".equals(text(me, R.id.cash_reward_number)));
        me.findViewById(R.id.mine_cash_reward_layout).performClick();
        Activity wallet = next(main, WalletBalanceActivity.class);
        waitFor(() -> "12.50".equals(text(wallet, R.id.wallet_balance)));
        return wallet;
    }

    /** Taps withdraw on the wallet and returns the withdraw screen once it shows the account. */
    private static Activity withdraw(Activity wallet) {
        wallet.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        Activity withdraw = next(wallet, WalletWithdrawActivity.class);
        waitFor(() -> withdraw.findViewById(R.id.iv_arrow_right).getVisibility() == View.VISIBLE);
        return withdraw;
    }

    private static RecyclerView list(Activity activity) {
        return ((PullToRefreshRecyclerView) activity.findViewById(R.id.recycler_view)).getRefreshableView();
    }

    /** Waits for the list to hold that many rows, lets it lay them out, and returns their texts. */
    private static List<String> rows(RecyclerView list, int count) {
        waitFor(() -> list.getAdapter().getItemCount() == count);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(count, list.getChildCount());
        return texts(list);
    }

    /** Taps the home's banner at the position (swiping to it) and builds the page it opens. */
    public static <T extends Activity> T banner(Activity main, int position, Class<T> type) {
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_banner)).getChildAt(0);
        waitFor(() -> pager.getChildCount() > 1);
        pager.setCurrentItem(position, false);
        settle(50);
        // pages are added in the order they are shown, the current one first
        pager.getChildAt(position).performClick();
        return next(main, type);
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.campaign_rule);
    }

    private static String loadedUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The page the screen's WebView was told to load, as the stand-in serves it. */
    private static String page(Activity activity) throws IOException {
        return page(loadedUrl(activity));
    }

    private static String page(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static List<String> links(String page) {
        List<String> out = new ArrayList<String>();
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
        while (m.find()) {
            out.add(m.group(1));
        }
        return out;
    }

    /** The page's first link that holds the text. */
    private static String link(String page, String part) {
        for (String link : links(page)) {
            if (link.contains(part)) {
                return link;
            }
        }
        throw new AssertionError("no link with " + part + " in " + page);
    }

    /** Follows a link as the WebView would: its URL goes to the screen's own WebViewClient. */
    private static void follow(Activity activity, String link) {
        WebView web = webView(activity);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
