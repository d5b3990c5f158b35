package com.zenvolix.financing.client.activity;

import static com.zenvolix.financing.client.TestFinancingApplication.SERVER;
import static com.zenvolix.financing.client.TestFinancingApplication.logIn;
import static com.zenvolix.financing.client.TestFinancingApplication.signInFromMeTab;
import static com.zenvolix.financing.client.TestFinancingApplication.next;
import static com.zenvolix.financing.client.TestFinancingApplication.settle;
import static com.zenvolix.financing.client.TestFinancingApplication.startApp;
import static com.zenvolix.financing.client.TestFinancingApplication.text;
import static com.zenvolix.financing.client.TestFinancingApplication.texts;
import static com.zenvolix.financing.client.TestFinancingApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.github.mikephil.charting.charts.LineChart;
import com.joanzapata.pdfview.PDFView;
import com.zenvolix.financing.client.business.product.ProductDetailInfoActivity;
import com.zenvolix.financing.client.business.product.ProductDetailInfoPuFaActivity;
import com.zenvolix.financing.client.business.product.ProductSpecificationActivity;
import com.zenvolix.financing.client.business.product.RoutePlanActivity;
import com.zenvolix.financing.client.business.product.ShowDhbProductActivity;
import com.zenvolix.financing.client.business.product.ShowProductActivity;
import com.zenvolix.financing.client.controller.UrlActionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

/**
 * Product lists and details as the home and selected-products tabs open them, with the user
 * located in Shanghai near Pufa's Lujiazui branch (a tall screen shows whole lists).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ProductsTest {

    @Before
    public void locateNearLujiazui() {
        System.setProperty("amap.location", "31.2380,121.5000");
    }

    @After
    public void unlocate() {
        System.clearProperty("amap.location");
    }

    // ------------------------------------------------------------------ lists

    @Test
    public void homeSectionOpensAllItsProducts() {
        Activity list = fixedTermSection(startApp());
        waitFor(() -> names(list).size() == 4);
        // on sale first, higher rate first; the one not yet on sale last, with its sale time
        assertEquals(Arrays.asList("浦发银行 · 浦发新客专享理财", "浦发银行 · 浦发财富班车180天", "浦发银行 · 浦发利多多公司稳利90天",
                "浦发银行 · 浦发季季盈"), names(list));
        assertEquals("定期理财", titleOf(list, R.id.common_title_bar));
    }

    @Test
    public void selectedTabOpensABanksProductsUnderItsBanner() {
        Activity main = startApp();
        Activity list = banksProducts(main, 2);
        waitFor(() -> names(list).size() == 3);
        assertEquals(Arrays.asList("广发银行 · 广发稳利宝", "广发银行 · 广发季季红", "广发银行 · 广发月月享"), names(list));
        // the bank's banner row keeps its 750:300 ratio, the product rows below it
        RecyclerView rows = find(list.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> rows.getChildCount() == 4);
        View banner = rows.getChildAt(0);
        assertEquals(rows.getWidth() * 300 / 750, banner.getHeight());
    }

    @Test
    public void minshengTabShowsOnceSignedInFromTheMeTab() {
        Activity main = startApp();
        View tab = selectedTab(main);
        assertNull(find(tab, "民生银行"));
        signInFromMeTab(main, "13800000002");
        selectedTab(main);
        waitFor(() -> find(tab, "民生银行") != null);
    }

    // ------------------------------------------------------------------ details

    @Test
    public void fixedTermProductShowsItsTermsManagerAndBranchRoute() {
        logIn("13800000001", "abc123");
        Activity main = startApp();
        Activity detail = open(main, main.findViewById(R.id.hot_layout), "浦发财富班车180天", ShowProductActivity.class);
        waitFor(() -> "浦发王经理在线".equals(text(detail, R.id.manager_online_info)));
        assertTerms(detail, "4.55", "180", "5万");
        assertEquals("在售产品", titleOf(detail, R.id.product_detail_commonbar));
        // the quota left, as the server holds it now
        assertEquals("850万", text(detail, R.id.product_raise_bal));
        assertEquals("上海陆家嘴支行", text(detail, R.id.subbank_name));
        detail.findViewById(R.id.subbank_info_layout).performClick();
        Activity route = next(detail, RoutePlanActivity.class);
        String url = shadowOf((WebView) route.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("&longitude2=121.4998&latitude2=31.2397"));
    }

    @Test
    public void p2pProductDetailInfoShowsItsProject() {
        Activity main = startApp();
        View tab = selectedTab(main);
        Activity detail = open(main, tab, "浦发银行 · 靠浦e投月月盈", ShowProductActivity.class);
        assertTerms(detail, "6.00", "30", "1000");
        detail.findViewById(R.id.product_detail).performClick();
        Activity info = next(detail, ProductDetailInfoPuFaActivity.class);
        List<String> shown = texts(info.getWindow().getDecorView());
        for (String expected : new String[] {"靠浦e投月月盈", "2027-03-31", "浦发银行上海分行", "补充企业流动资金"}) {
            assertTrue(expected + " in " + shown, shown.stream().anyMatch(t -> t.contains(expected)));
        }
    }

    @Test
    public void banksProductDetailInfoOpensItsSpecification() {
        Activity main = startApp();
        Activity list = banksProducts(main, 2);
        Activity detail = open(list, list.getWindow().getDecorView(), "广发银行 · 广发稳利宝", ShowProductActivity.class);
        assertTerms(detail, "4.30", "91", "5万");
        detail.findViewById(R.id.product_detail).performClick();
        Activity info = next(detail, ProductDetailInfoActivity.class);
        assertEquals("GF1404", text(info, R.id.product_code_tv));
        assertEquals("4.3%", text(info, R.id.product_yield_tv));
        assertEquals("投资于银行间债券市场", text(info, R.id.product_description_tv));
        info.findViewById(R.id.ll_product_sepecification).performClick();
        Activity spec = next(info, ProductSpecificationActivity.class);
        String fetched = completeDownload(spec);
        assertEquals(SERVER.baseUrl() + "/doc/spec/GF1404.pdf", fetched);
        PDFView pdf = (PDFView) spec.findViewById(R.id.pdfView);
        waitFor(() -> pdf.getPageCount() == 1);
    }

    @Test
    public void flexibleProductShowsSevenDayRateChartAndIssuer() {
        logIn("13800000001", "abc123");
        Activity main = startApp();
        View tab = selectedTab(main);
        waitFor(() -> find(tab, "民生银行") != null && find(tab, "民生银行").isShown());
        tap(tab, "民生银行");
        String row = "民生银行 · 民生定活宝(" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + "期)";
        Activity detail = open(main, tab, row, ShowDhbProductActivity.class);
        LineChart chart = (LineChart) detail.findViewById(R.id.chart);
        waitFor(() -> chart.getData() != null && "民生加银基金管理有限公司".equals(text(detail, R.id.product_publisher)));
        assertTerms(detail, "4.00", "365", "1000");
        // a month of daily yields, then three months
        assertEquals(30, chart.getData().getXVals().size());
        detail.findViewById(R.id.three_month).performClick();
        assertEquals(90, chart.getData().getXVals().size());
        assertEquals("养老保障管理产品", text(detail, R.id.product_type));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("《民生定活宝产品合同》"));
        // no Minsheng manager in Shanghai: the nearest branch instead
        assertEquals("暂无银行经理在线", text(detail, R.id.manager_online_info));
        assertEquals("上海陆家嘴支行", text(detail, R.id.subbank_name));
    }

    @Test
    public void tiantianProductShowsItsTermsAndManager() {
        logIn("13800000001", "abc123");
        Activity main = startApp();
        View tab = selectedTab(main);
        Activity detail = open(main, tab, "浦发银行 · 浦发天天利", ShowPufaTianTianProductActivity.class);
        waitFor(() -> "浦发王经理在线".equals(text(detail, R.id.manager_online_info)));
        assertTerms(detail, "3.50", "1", "1");
        assertEquals("购买", text(detail, R.id.product_buy));
        assertEquals("+0.20%", text(detail, R.id.interest_rate));
    }

    @Test
    public void guangfaProductShowsItsYieldChart() {
        logIn("13800000001", "abc123");
        Activity main = startApp();
        waitFor(() -> texts(main.findViewById(R.id.hot_layout)).contains("浦发热销"));
        ((ViewGroup) main.findViewById(R.id.bank_show)).getChildAt(2).performClick();
        Activity detail = open(main, main.findViewById(R.id.hot_layout), "广发薪加薪", ShowGuanFaProductActivity.class);
        LineChart chart = (LineChart) detail.findViewById(R.id.chart);
        waitFor(() -> chart.getData() != null && texts(detail.getWindow().getDecorView()).contains("上海静安支行"));
        assertTerms(detail, "3.80", "一个月", "1000");
        assertEquals("在售产品", titleOf(detail, R.id.commonbar));
        assertEquals(30, chart.getData().getXVals().size());
        detail.findViewById(R.id.three_month).performClick();
        assertEquals(90, chart.getData().getXVals().size());
    }

    // ------------------------------------------------------------------ campaign URL commands

    @Test
    public void productsForACouponFromAUrlCommand() {
        Activity main = startApp();
        UrlActionHandler.getInstance().handleUrl("mslcaction://interestProductList", main);
        Activity list = next(main, InterestProdustListActivity.class);
        waitFor(() -> names(list).size() == 3);
        assertEquals(Arrays.asList("广发银行 · 广发物华添宝", "浦发银行 · 浦发利多多公司稳利90天", "浦发银行 · 浦发天天利"), names(list));
        assertTrue(texts(list.getWindow().getDecorView()).contains("0.25%"));
    }

    // ------------------------------------------------------------------ the app's rules

    @Test
    public void productNotYetOnSaleCannotBeBought() {
        Activity list = fixedTermSection(startApp());
        Activity detail = open(list, list.getWindow().getDecorView(), "浦发银行 · 浦发季季盈", ShowProductActivity.class);
        assertEquals("预售产品", titleOf(detail, R.id.product_detail_commonbar));
        assertFalse(detail.findViewById(R.id.buy_button).isEnabled());
    }

    // ------------------------------------------------------------------ helpers

    /** The detail screen's rate, term and minimum. */
    static void assertTerms(Activity detail, String rate, String term, String minimum) {
        assertEquals(Arrays.asList(rate, term, minimum), Arrays.asList(text(detail, R.id.expected_rate),
                text(detail, R.id.product_duration), text(detail, R.id.product_start_money)));
    }

    static String titleOf(Activity activity, int titleBar) {
        return texts(activity.findViewById(titleBar)).get(0);
    }

    /** The product names the screen's rows show (the bank, a dot, the product). */
    static List<String> names(Activity activity) {
        return texts(activity.getWindow().getDecorView()).stream().filter(t -> t.contains(" · ")).collect(java.util.stream.Collectors.toList());
    }

    /** From the home tab, opens all products of its fixed-term (定期理财) section. */
    static Activity fixedTermSection(Activity main) {
        return open(main, main.getWindow().getDecorView(), "全部定期理财产品", ShowProductListActivity.class);
    }

    /** Taps the selected-products tab and returns its page. */
    static View selectedTab(Activity main) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        ((ViewGroup) tabs.getChildAt(tabs.getChildCount() - 1)).getChildAt(1).performClick();
        settle(200);
        return ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":" + 1).getView();
    }

    /** From the selected-products tab, swipes to the bank card at the position and taps it. */
    static Activity banksProducts(Activity main, int position) {
        selectedTab(main);
        RecyclerView banks = (RecyclerView) main.findViewById(R.id.concur_bank_list);
        waitFor(() -> banks.getAdapter().getItemCount() == 3);
        banks.scrollToPosition(position);
        settle(200);
        banks.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(main, SalesBankActivity.class);
    }

    /**
     * Plays the system's download service for the screen's one download: fetches the file, writes
     * it where asked and announces it done. Returns the address fetched.
     */
    static String completeDownload(Activity activity) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = 0;
        while (shadowOf(manager).getRequest(id) == null) id++;
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
        File target = new File(request.getDestination().getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return request.getUri().toString();
    }

    static View find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Waits for the row to show under the view, taps it and builds the screen it opens. */
    public static <T extends Activity> T open(Activity from, View root, String row, Class<T> type) {
        waitFor(() -> find(root, row) != null);
        tap(root, row);
        return next(from, type);
    }

    /** Taps the shown text where a user would: on the nearest view that takes taps. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }
}
