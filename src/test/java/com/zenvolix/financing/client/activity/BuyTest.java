package com.zenvolix.financing.client.activity;

import static com.zenvolix.financing.client.TestFinancingApplication.SERVER;
import static com.zenvolix.financing.client.TestFinancingApplication.browse;
import static com.zenvolix.financing.client.TestFinancingApplication.built;
import static com.zenvolix.financing.client.TestFinancingApplication.row;
import static com.zenvolix.financing.client.TestFinancingApplication.logIn;
import static com.zenvolix.financing.client.TestFinancingApplication.meTab;
import static com.zenvolix.financing.client.TestFinancingApplication.next;
import static com.zenvolix.financing.client.TestFinancingApplication.nextStarted;
import static com.zenvolix.financing.client.TestFinancingApplication.password;
import static com.zenvolix.financing.client.TestFinancingApplication.returnResult;
import static com.zenvolix.financing.client.TestFinancingApplication.rows;
import static com.zenvolix.financing.client.TestFinancingApplication.settle;
import static com.zenvolix.financing.client.TestFinancingApplication.startApp;
import static com.zenvolix.financing.client.TestFinancingApplication.text;
import static com.zenvolix.financing.client.TestFinancingApplication.texts;
import static com.zenvolix.financing.client.TestFinancingApplication.type;
import static com.zenvolix.financing.client.TestFinancingApplication.waitFor;
import static com.zenvolix.financing.client.TestFinancingApplication.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.handmark.pulltorefresh.library.LoadMoreRecyclerView;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.TestFinancingApplication;
import com.zenvolix.financing.client.business.product.BuyCmbcDhbProductActivity;
import com.zenvolix.financing.client.business.product.ShowDhbProductActivity;
import com.zenvolix.financing.client.business.product.ShowProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Buying the banks' products from their detail screens, the holdings of the Me tab with their
 * orders, redemption and the maturity choice, as 小陈 (13800000006) does: pay password 123456,
 * e-accounts at Pufa (60,000 yuan), Minsheng (30,000, trade password 246810) and Guangfa (20,000),
 * cash coupons of 20 yuan (from 5,000) and 50 yuan (from 20,000), and holdings of Pufa's daily
 * 浦发天天利 (5,000, redeemable today) and Minsheng's flexible 民生定活宝 (10,000). A bank's page
 * loads nothing in the WebView here: the test fetches it as the user's browser would, and where
 * it sends the browser goes to the screen's own WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class BuyTest {
    private static final String BUYER = "13800000006";

    // ------------------------------------------------------------------ buying

    @Test
    public void pufaProductIsBoughtWithACouponAndPaidOnTheBanksPage() {
        PufaBuyProductActivity buy = pufaBuyScreen("50000");
        // the coupons: the 50 yuan one picked
        buy.findViewById(R.id.cash_coupon_layout).performClick();
        Activity coupons = next(buy, SelectCashCouponActivit.class);
        assertEquals(Arrays.asList("20", "满5000元可用"), row(rows(coupons), 0).subList(0, 2));
        assertEquals(Arrays.asList("50", "满2万元可用"), row(rows(coupons), 1).subList(0, 2));
        rows(coupons).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_content).performClick();
        returnResult(buy, coupons);
        assertEquals("50元", text(buy, R.id.cash_coupon));
        buy.findViewById(R.id.buy_button).performClick();

        PufaWebViewActivity bank = nextStarted(buy, PufaWebViewActivity.class);
        String page = browse(url(bank));
        assertTrue(page, page.contains("浦发财富班车180天 申购金额50000.00元，红包抵扣50.00元，从浦发银行电子账户支付49950.00元"));
        pay(bank, page, "123456");
        Activity order = orderDetail(bank);
        assertEquals(Arrays.asList("交易成功", "50,000.00", "已支付成功，等待产品起息", "浦发银行 · 浦发财富班车180天", "PO7001"),
                texts(order.getWindow().getDecorView()).subList(2, 7));
        assertEquals(10050.0, SERVER.account(BUYER, 7).get("balance"));
        Map<String, Object> bought = orders().get(2);
        assertEquals(Arrays.asList(4, 50000.0, 50), Arrays.asList(bought.get("status"), bought.get("purchasedAmount"), bought.get("cashCoupon")));
        assertEquals(1, coupons().get(1).get("status"));
    }

    @Test
    public void p2pProductIsBoughtOnceAssessedAtTheBranch() {
        logIn(BUYER, "abc123");
        Activity main = startApp();
        waitFor(() -> app().getAccountInfo() != null);
        Activity detail = ProductsTest.open(main, ProductsTest.selectedTab(main), "浦发银行 · 靠浦e投月月盈", ShowProductActivity.class);
        detail.findViewById(R.id.buy_button).performClick();
        PufaBuyProductActivity buy = nextStarted(detail, PufaBuyProductActivity.class);
        waitFor(() -> "60000.00".equals(text(buy, R.id.account_balance)));
        type(buy, R.id.product_start_money, "2000");
        buy.findViewById(R.id.buy_button).performClick();
        PufaWebViewActivity bank = nextStarted(buy, PufaWebViewActivity.class);
        pay(bank, browse(url(bank)), "123456");
        assertEquals("交易成功", text(orderDetail(bank), R.id.invest_status));
        assertEquals(58000.0, SERVER.account(BUYER, 7).get("balance"));
    }

    @Test
    public void tiantianProductIsBoughtAfterSigningAndTheRiskTest() {
        logIn(BUYER, "abc123");
        Activity main = startApp();
        BuyTiantianProductActivity buy = tiantianBuyScreen(main);
        waitFor(() -> "60,000.00".equals(text(buy, R.id.account_balance)) && "2个".equals(text(buy, R.id.cash_coupon)));
        type(buy, R.id.product_start_money, "3000");
        // no coupon is good for 3,000 yuan
        assertEquals("2个", text(buy, R.id.cash_coupon));
        buy.findViewById(R.id.buy_button).performClick();
        PufaWebViewActivity bank = nextStarted(buy, PufaWebViewActivity.class);
        String page = browse(url(bank));
        assertTrue(page, page.contains("浦发天天盈2号 申购金额3000.00元，红包抵扣0.00元"));
        pay(bank, page, "123456");
        assertEquals("已支付成功，等待产品起息", text(orderDetail(bank), R.id.invest_status_info));
        assertEquals(57000.0, SERVER.account(BUYER, 7).get("balance"));
    }

    @Test
    public void minshengFlexibleProductIsBoughtWithTheTradePassword() {
        BuyCmbcDhbProductActivity buy = minshengBuyScreen("民生定活宝");
        waitFor(() -> "30,000.00".equals(text(buy, R.id.account_blance)) && "2张".equals(text(buy, R.id.cash_coupon)));
        assertEquals(LocalDate.now().plusDays(1) + "开始计息", text(buy, R.id.product_estab_date));
        type(buy, R.id.product_start_money, "10000");
        assertEquals("20元", text(buy, R.id.cash_coupon));
        password(buy, R.id.account_pwd, "246810");
        buy.findViewById(R.id.automatic_next_layout).performClick();
        buy.findViewById(R.id.buy_button).performClick();
        Activity order = nextStarted(buy, AppIntmentDatilActivity.class);
        assertEquals(Arrays.asList("交易成功", "10,000.00", "已支付成功，等待产品起息"),
                Arrays.asList(text(order, R.id.invest_status), text(order, R.id.invest_moeny), text(order, R.id.invest_status_info)));
        assertEquals("20元", text(order, R.id.intment_cash_coupon));
        assertEquals(20020.0, SERVER.account(BUYER, 8).get("balance"));
        // a new holding of today's period, rolled over at maturity as chosen
        assertEquals(Arrays.asList(801L, 10000.0, 1), Arrays.asList(holdingsHeld().get(2).get("productId"),
                holdingsHeld().get(2).get("amount"), holdingsHeld().get(2).get("expireMode")));
    }

    @Test
    public void secondMinshengProductIsBoughtWithinItsQuota() {
        BuyCmbcDhbProductActivity buy = minshengBuyScreen("民生定活宝2号");
        waitFor(() -> "30,000.00".equals(text(buy, R.id.account_blance)));
        type(buy, R.id.product_start_money, "2500");
        password(buy, R.id.account_pwd, "246810");
        assertTrue(buy.findViewById(R.id.buy_button).isEnabled());
        buy.findViewById(R.id.buy_button).performClick();
        assertEquals("交易成功", text(nextStarted(buy, AppIntmentDatilActivity.class), R.id.invest_status));
        built.get(main).pause().resume();
        meTab(main).findViewById(R.id.recommend_dhb_content).performClick();
        Activity flexible = next(main, ProductInvestActivity.class);
        View shown = flexible.findViewById(R.id.invest_record_recyclerview);
        waitFor(() -> texts(shown).containsAll(Arrays.asList("民生定活宝2号(" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + "期)", "2,500.00")));
    }

    /**
     * From the selected-products tab's Minsheng tab, the product's detail and its buy screen,
     * once the risk test that a first buy at Minsheng asks for is passed.
     */
    private BuyCmbcDhbProductActivity minshengBuyScreen(String product) {
        logIn(BUYER, "abc123");
        main = startApp();
        View tab = ProductsTest.selectedTab(main);
        waitFor(() -> ProductsTest.find(tab, "民生银行") != null && ProductsTest.find(tab, "民生银行").isShown());
        ProductsTest.tap(tab, "民生银行");
        String row = "民生银行 · " + product + "(" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + "期)";
        Activity detail = ProductsTest.open(main, tab, row, ShowDhbProductActivity.class);
        detail.findViewById(R.id.buy_button).performClick();
        Dialog risk = waitForDialog(null);
        assertEquals("首次在线购买民生银行定活宝理财产品需完成风险测评！", text(risk.getWindow().getDecorView(), R.id.message));
        risk.findViewById(R.id.confirm_btn).performClick();
        PufaWebViewActivity test = nextStarted(detail, PufaWebViewActivity.class);
        follow(test, link(test, "稳健型"));
        returnResult(detail, test);
        return nextStarted(detail, BuyCmbcDhbProductActivity.class);
    }

    @Test
    public void guangfaProductIsBoughtWithThePayPassword() {
        BuyCgfbProductActivity buy = guangfaBuyScreen();
        type(buy, R.id.product_start_money, "5000");
        type(buy, R.id.account_pwd, "123456");
        buy.findViewById(R.id.buy_button).performClick();
        Activity order = nextStarted(buy, AppIntmentDatilActivity.class);
        assertEquals(Arrays.asList("交易成功", "5,000.00", "广发银行 · 广发薪加薪"), Arrays.asList(text(order, R.id.invest_status),
                text(order, R.id.invest_moeny), text(order, R.id.intment_product_name)));
        assertEquals(15000.0, SERVER.account(BUYER, 14).get("balance"));
        // back on the main screen, the Me tab follows
        built.get(main).pause().resume();
        View me = meTab(main);
        me.findViewById(R.id.mine_means_icon).performClick();
        waitFor(() -> "105,000.00".equals(text(me, R.id.account_number)) && "20,000.00".equals(text(me, R.id.dhb_number)));
        assertEquals(Arrays.asList("125,000.00", "20,000.00"), Arrays.asList(text(me, R.id.amount_means_number), text(me, R.id.dhb_number)));
    }

    @Test
    public void newUserSeesTheCouponsGivenAtSignUp() {
        Activity list = ProductsTest.fixedTermSection(startApp());
        Activity detail = ProductsTest.open(list, list.getWindow().getDecorView(), "浦发银行 · 浦发财富班车180天", ShowProductActivity.class);
        detail.findViewById(R.id.buy_button).performClick();
        Activity login = next(detail, HomeLoginActivity.class);
        type(login, R.id.phone_num_et, "13700000008");
        login.findViewById(R.id.send_msg_code).performClick();
        waitFor(() -> SERVER.lastCode("13700000008") != null);
        type(login, R.id.code_et, SERVER.lastCode("13700000008"));
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        returnResult(detail, login);
        built.get(detail).pause().resume();
        Dialog given = waitForDialog(null);
        RecyclerView coupons = (RecyclerView) given.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("10", "满1000元可用"), row(coupons, 0).subList(0, 2));
        assertEquals(Arrays.asList("30", "满1万元可用"), row(coupons, 1).subList(0, 2));
        given.findViewById(R.id.icon_finsh).performClick();
        assertFalse(given.isShowing());
    }

    // ------------------------------------------------------------------ holdings

    @Test
    public void holdingsOfEachGroupOpenWithTheirOrders() {
        logIn("13800000001", "abc123");
        Activity main = startApp();
        View me = meTab(main);
        me.findViewById(R.id.recommend_current_content).performClick();
        Activity cash = next(main, ProductInvestActivity.class);
        RecyclerView funds = holdings(cash, 2);
        assertEquals(Arrays.asList("浦发现金宝", "10,000.00", "昨日收益+0.89元", "累计收益+8.92元"), texts(funds.getChildAt(1)));
        funds.getChildAt(1).performClick();
        assertEquals(CurrentDatilActivity.class.getName(), shadowOf(cash).getNextStartedActivity().getComponent().getClassName());
        me.findViewById(R.id.recommend_finance_content).performClick();
        Activity fixed = next(main, ProductInvestActivity.class);
        RecyclerView rows = holdings(fixed, 2);
        fixed.findViewById(R.id.mine_means_icon).performClick();
        // the group's total, yesterday's and all earnings as the Me tab shows them, then its holding
        String earning = LocalDate.now().plusDays(4).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
        assertEquals(Arrays.asList("定期理财", "50,000.00", "5.75", "172.60", "待起息", "将于" + earning + "开始计息",
                "浦发利多多公司稳利90天", "50,000.00"), texts(fixed.getWindow().getDecorView()).subList(0, 8));
        rows.getChildAt(1).performClick();
        Activity holding = next(fixed, MyInvestmentDetailActivity.class);
        waitFor(() -> holding.findViewById(R.id.order_detail_layout).getVisibility() == View.VISIBLE);
        assertEquals("浦发银行 · 浦发利多多公司稳利90天", text(holding, R.id.product_name));
        // its one order
        assertEquals(Arrays.asList("50,000.00元", "红包：0元"), texts(holding.findViewById(R.id.recycler_view)).subList(0, 2));
    }

    @Test
    public void dailyHoldingIsPartlyRedeemed() {
        Activity holding = holding(2);
        waitFor(() -> holding.findViewById(R.id.ransom_button_layout).isEnabled());
        holding.findViewById(R.id.ransom_button_layout).performClick();
        Activity ransom = next(holding, ProductRansomActivity.class);
        waitFor(() -> "可赎回金额：5000.00元".equals(text(ransom, R.id.ransom_ammount)));
        type(ransom, R.id.ransom_money, "2000");
        ransom.findViewById(R.id.buy_button).performClick();
        PufaWebViewActivity bank = nextStarted(ransom, PufaWebViewActivity.class);
        assertTrue(browse(url(bank)).contains("赎回2000.00元至浦发银行电子账户"));
        follow(bank, link(bank, "确认赎回"));
        returnResult(ransom, bank);
        waitFor(ransom::isFinishing);
        returnResult(holding, ransom);
        waitFor(() -> text(holding, R.id.investment_number).startsWith("3,000."));
        ProductsTest.tap(holding.getWindow().getDecorView(), "赎回记录");
        RecyclerView notes = (RecyclerView) holding.findViewById(R.id.tiantian_recycler_view);
        assertEquals(1, notes.getAdapter().getItemCount());
        RecyclerView.ViewHolder note = notes.getAdapter().createViewHolder(notes, notes.getAdapter().getItemViewType(0));
        notes.getAdapter().bindViewHolder(note, 0);
        List<String> shown = texts(note.itemView);
        assertEquals(Arrays.asList("2000元", "赎回至浦发银行电子账户"), Arrays.asList(shown.get(0), shown.get(2)));
        assertEquals(62000.0, SERVER.account(BUYER, 7).get("balance"));
        assertEquals(3000.0, holdingsHeld().get(0).get("amount"));
    }

    @Test
    public void maturityChoiceOfAFlexibleHoldingIsChanged() {
        Activity holding = holding(1);
        waitFor(() -> holding.findViewById(R.id.order_detail_layout).getVisibility() == View.VISIBLE);
        assertTrue(text(holding, R.id.change_expire_mode).startsWith("到期后取出至民生银行电子账户"));
        holding.findViewById(R.id.change_expire).performClick();
        Activity change = next(holding, UpdateDhbInvestmentActivity.class);
        change.findViewById(R.id.automatic_next_layout).performClick();
        change.findViewById(R.id.buy_button).performClick();
        waitFor(change::isFinishing);
        assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
        returnResult(holding, change);
        assertEquals("到期后自动买入下一期（到期后本金及收益继续封闭365天，收益不间断）", text(holding, R.id.change_expire_mode));
        assertEquals(1, holdingsHeld().get(1).get("expireMode"));
    }

    // ------------------------------------------------------------------ the app's own rules

    @Test
    public void amountsUnderTheMinimumOrAboveTheBalanceAreRefused() {
        PufaBuyProductActivity buy = pufaBuyScreen("50000");
        type(buy, R.id.product_start_money, "40000");
        ((TextView) buy.findViewById(R.id.product_start_money)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("起购金额为50000.0元", ShadowToast.getTextOfLatestToast());
        assertFalse(buy.findViewById(R.id.buy_button).isEnabled());
        type(buy, R.id.product_start_money, "70000");
        assertFalse(buy.findViewById(R.id.buy_button).isEnabled());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.balance_recharge).getVisibility());
        settle(200);
        assertEquals(2, orders().size());
    }

    @Test
    public void clearingTheAmountDisablesTheBuyButton() {
        // the amount from the income trial
        amountCleared(pufaBuyScreen("50000"));
        BuyCmbcDhbProductActivity minsheng = minshengBuyScreen("民生定活宝");
        waitFor(() -> "30,000.00".equals(text(minsheng, R.id.account_blance)));
        type(minsheng, R.id.product_start_money, "10000");
        password(minsheng, R.id.account_pwd, "246810");
        amountCleared(minsheng);
        // 浦发天天盈2号, once signed for and assessed
        ProductsTest.tap(ProductsTest.selectedTab(main), "浦发银行");
        BuyTiantianProductActivity tiantian = tiantianBuyScreen(main);
        waitFor(() -> "60,000.00".equals(text(tiantian, R.id.account_balance)));
        type(tiantian, R.id.product_start_money, "3000");
        amountCleared(tiantian);
    }

    /** 浦发天天盈2号's buy screen, once the user has signed for it and taken the risk test. */
    private static BuyTiantianProductActivity tiantianBuyScreen(Activity main) {
        Activity detail = ProductsTest.open(main, ProductsTest.selectedTab(main), "浦发银行 · 浦发天天盈2号", ShowPufaTianTianProductActivity.class);
        detail.findViewById(R.id.product_buy_layout).performClick();
        Dialog sign = waitForDialog(null);
        assertEquals("首次购买浦发银行高端理财产品需签约", text(sign.getWindow().getDecorView(), R.id.message));
        sign.findViewById(R.id.confirm_btn).performClick();
        PufaWebViewActivity signing = nextStarted(detail, PufaWebViewActivity.class);
        follow(signing, link(signing, "同意并签约"));
        returnResult(detail, signing);
        Dialog risk = waitForDialog(sign);
        assertEquals("首次在线购买浦发银行高端理财产品需完成风险测评", text(risk.getWindow().getDecorView(), R.id.message));
        risk.findViewById(R.id.confirm_btn).performClick();
        PufaWebViewActivity test = nextStarted(detail, PufaWebViewActivity.class);
        follow(test, link(test, "平衡型"));
        returnResult(detail, test);
        return nextStarted(detail, BuyTiantianProductActivity.class);
    }

    /** On the buy screen, which takes the amount shown, the user clears the amount: buying is off. */
    private static void amountCleared(Activity buy) {
        assertTrue(buy.findViewById(R.id.buy_button).isEnabled());
        type(buy, R.id.product_start_money, "");
        assertFalse(buy.getClass().getSimpleName(), buy.findViewById(R.id.buy_button).isEnabled());
    }

    @Test
    public void p2pProductWithoutABranchAssessmentShowsTheNearbyBranches() {
        Activity detail = p2pBuyTapped();
        Dialog branch = waitForDialog(null);
        assertTrue(text(branch.getWindow().getDecorView(), R.id.message).startsWith("根据监管相关要求，首次购买浦发银行理财产品，需至浦发银行网点进行风险评估。"));
        branch.findViewById(R.id.confirm_btn).performClick();
        assertEquals(AllSubBankListActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void branchAssessmentEarnsTheBonusOfferedOnTheProduct() {
        Activity detail = p2pBuyTapped();
        Dialog branch = waitForDialog(null);
        assertTrue(text(branch.getWindow().getDecorView(), R.id.message).contains("将赠送您20元红包"));
        branch.findViewById(R.id.cancel_btn).performClick();
        SERVER.assessAtBranch("13800000001");
        detail.findViewById(R.id.buy_button).performClick();
        Dialog reward = waitForDialog(branch);
        assertEquals("20", text(reward.getWindow().getDecorView(), R.id.cash_coupon_number));
        List<Map<String, Object>> coupons = (List<Map<String, Object>>) SERVER.investments("13800000001").get("coupons");
        assertEquals("风险评估奖励", coupons.get(coupons.size() - 1).get("comment"));
    }

    /** 小张, with no assessment at a Pufa branch, taps buy on a Pufa P2P product; its detail. */
    private static Activity p2pBuyTapped() {
        logIn("13800000001", "abc123");
        Activity main = startApp();
        waitFor(() -> app().getAccountInfo() != null);
        Activity detail = ProductsTest.open(main, ProductsTest.selectedTab(main), "浦发银行 · 靠浦e投月月盈", ShowProductActivity.class);
        detail.findViewById(R.id.buy_button).performClick();
        return detail;
    }

    @Test
    public void wrongPayPasswordBuysNothing() {
        BuyCgfbProductActivity buy = guangfaBuyScreen();
        type(buy, R.id.product_start_money, "5000");
        type(buy, R.id.account_pwd, "654321");
        buy.findViewById(R.id.buy_button).performClick();
        waitFor(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(buy, R.id.account_pwd));
        assertEquals(20000.0, SERVER.account(BUYER, 14).get("balance"));
        assertEquals(2, orders().size());
    }

    // ------------------------------------------------------------------ helpers

    /** The main screen the app opened. */
    private Activity main;

    private static FinancingApplication app() {
        return (FinancingApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * From the home's fixed-term section, 浦发财富班车180天's income trial for the amount, then its
     * buy button: the buy screen once it has the balance.
     */
    private static PufaBuyProductActivity pufaBuyScreen(String amount) {
        logIn(BUYER, "abc123");
        Activity main = startApp();
        waitFor(() -> app().getAccountInfo() != null);
        Activity list = ProductsTest.fixedTermSection(main);
        Activity detail = ProductsTest.open(list, list.getWindow().getDecorView(), "浦发银行 · 浦发财富班车180天", ShowProductActivity.class);
        detail.findViewById(R.id.income_trial_button).performClick();
        Dialog trial = waitForDialog(null);
        ((TextView) trial.findViewById(R.id.product_start_money)).setText(amount);
        trial.findViewById(R.id.amount_buy).performClick();
        PufaBuyProductActivity buy = next(detail, PufaBuyProductActivity.class);
        waitFor(() -> "60000.00".equals(text(buy, R.id.account_balance)) && "2张".equals(text(buy, R.id.cash_coupon)));
        return buy;
    }

    private BuyCgfbProductActivity guangfaBuyScreen() {
        logIn(BUYER, "abc123");
        main = startApp();
        return TestFinancingApplication.guangfaBuyScreen(main);
    }

    /** The group's list of holdings, once it shows its header and its rows (the empty list's row has no text). */
    private static RecyclerView holdings(Activity list, int rows) {
        RecyclerView shown = ((LoadMoreRecyclerView) list.findViewById(R.id.invest_record_recyclerview)).getRefreshableView();
        waitFor(() -> shown.getAdapter().getItemCount() == rows && shown.getChildCount() == rows
                && !texts(shown.getChildAt(rows - 1)).isEmpty());
        return shown;
    }

    /** From the Me tab's flexible group, the holding in the row. */
    private static Activity holding(int row) {
        logIn(BUYER, "abc123");
        Activity main = startApp();
        meTab(main).findViewById(R.id.recommend_dhb_content).performClick();
        Activity flexible = next(main, ProductInvestActivity.class);
        holdings(flexible, 3).getChildAt(row).performClick();
        return next(flexible, MyInvestmentDetailActivity.class);
    }

    private static WebView web(Activity page) {
        return (WebView) page.findViewById(R.id.campaign_rule);
    }

    /** The address the screen's WebView was told to load. */
    private static String url(Activity page) {
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    /** The address of the page's link with that text. */
    private static String link(Activity page, String text) {
        String url = url(page);
        Matcher m = Pattern.compile("href=\"([^\"]*)\">" + text + "<").matcher(browse(url));
        assertTrue(text, m.find());
        return url.substring(0, url.indexOf('/', "http://".length())) + m.group(1).replace("&amp;", "&");
    }

    /** Follows a link as the WebView does: where the page sends the browser goes to the screen's WebViewClient. */
    private static void follow(PufaWebViewActivity page, String link) {
        shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), browse(link));
        waitFor(page::isFinishing);
    }

    /** On the bank's payment page, types the pay password and sends the form. */
    private static void pay(PufaWebViewActivity bank, String page, String password) {
        String token = page.replaceAll("(?s).*name=\"token\" value=\"([^\"]*)\".*", "$1");
        String url = url(bank);
        shadowOf(web(bank)).getWebViewClient().shouldOverrideUrlLoading(web(bank),
                browse(url.substring(0, url.indexOf("/bank/")) + "/bank/pufa/pay?token=" + token + "&password=" + password));
    }

    /** The order the bank's page returned to, once loaded (the app waits two seconds for a new one). */
    private static Activity orderDetail(PufaWebViewActivity bank) {
        Activity order = nextStarted(bank, AppIntmentDatilActivity.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> !text(order, R.id.invest_status).isEmpty());
        return order;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> orders() {
        return (List<Map<String, Object>>) SERVER.investments(BUYER).get("orders");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> coupons() {
        return (List<Map<String, Object>>) SERVER.investments(BUYER).get("coupons");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> holdingsHeld() {
        return (List<Map<String, Object>>) SERVER.investments(BUYER).get("holdings");
    }
}
