package com.zenvolix.financing.client.activity;

import static com.zenvolix.financing.client.TestFinancingApplication.SERVER;
import static com.zenvolix.financing.client.TestFinancingApplication.built;
import static com.zenvolix.financing.client.TestFinancingApplication.logIn;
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
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.fenvanex.android.licaiclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sticky.headers.StickyHeaderAdapter;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.business.product.RoutePlanActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.dialogs.TaxiPaymentDialog;
import com.zenvolix.financing.client.ui.CommonTitleBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The chauffeur car to a bank branch (order, driver, cancel, pay, rate), my trips, a bank's branches
 * with the route to one, and choosing the city. The device stands in central Shanghai (People's Square).
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiTest {

    @After
    public void restoreDevices() {
        PayTask.setResultStatus(null);
        System.clearProperty("amap.location");
    }

    // ------------------------------------------------------------------ the car

    @Test
    public void carFromASearchedPlaceToABranchIsCancelledThenAnotherIsPaidAndRated() {
        logIn("13800000001", "abc123");
        Activity taxi = taxiScreen(startApp());
        waitFor(() -> "人民广场".equals(text(taxi, R.id.taxi_start_address)));

        // start: a place found by its name; destination: a branch among the banks' branches
        taxi.findViewById(R.id.taxi_start_address).performClick();
        Activity start = next(taxi, SelectTaxiStartActivity.class);
        ((EditText) start.findViewById(R.id.search_key)).setText("博物馆");
        row(start, R.id.recycler_view, "上海博物馆").performClick();
        returnResult(taxi, start);
        assertEquals("上海博物馆", text(taxi, R.id.taxi_start_address));
        toBranch(taxi, "上海人民广场支行");
        // payable, the full fare struck through, the platform's 5.00 off and the 9折 discount
        assertEquals(Arrays.asList("舒适型专车", "10.28", "16.98元", "平台专享立减", "-5.00", "云帆专享9.0折,", "-1.70"),
                texts(taxi.findViewById(R.id.map_estimate_price_layout)).subList(0, 7));

        taxi.findViewById(R.id.call_car_button).performClick();
        until(() -> "王师傅".equals(text(taxi, R.id.driver_name)));
        assertEquals(Arrays.asList("司机即将到达，请您提前到路边等候", "王师傅", "4.9", "沪A·D1234", "黑色 别克GL8", "联系司机", "取消订单"),
                texts(taxi.findViewById(R.id.driver_info_layout)));
        taxi.findViewById(R.id.cancel_order).performClick();
        Activity cancel = next(taxi, CancelStorkeActivity.class);
        cancel.findViewById(R.id.cancle_button).performClick();
        assertEquals("请选择取消订单的理由", ShadowToast.getTextOfLatestToast());
        cancel.findViewById(R.id.cancel_code4_layput).performClick();
        cancel.findViewById(R.id.cancle_button).performClick();
        waitFor(cancel::isFinishing);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        returnResult(taxi, cancel);
        assertEquals(View.VISIBLE, taxi.findViewById(R.id.map_bottom_layout).getVisibility());
        Map<String, Object> cancelled = SERVER.taxiOrders("13800000001").get(0);
        assertEquals(4, cancelled.get("status"));
        assertEquals("司机太远，不愿等待", cancelled.get("cancelReason"));

        // a second car, from where the device is, rides to the end, is paid and rated
        waitFor(() -> "人民广场".equals(text(taxi, R.id.taxi_start_address)));
        toBranch(taxi, "上海人民广场支行");
        taxi.findViewById(R.id.call_car_button).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof TaxiPaymentDialog);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("王师傅车费", "10.55", "17.28元", "17.28元"), texts(pay.getWindow().getDecorView()).subList(0, 4));
        PayTask.setResultStatus("9000");
        pay.findViewById(R.id.pay_button).performClick();
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        until(() -> taxi.findViewById(R.id.storke_rating_layout).getVisibility() == View.VISIBLE);
        ((RatingBar) taxi.findViewById(R.id.storke_rating_bar)).setRating(5);
        taxi.findViewById(R.id.rating_txt1).performClick();
        taxi.findViewById(R.id.submit_rating).performClick();
        waitFor(() -> "提交评价成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> rated = SERVER.taxiOrders("13800000001").get(1);
        assertEquals(Arrays.asList(6, 5, "准时到达,", 1055L),
                Arrays.asList(rated.get("status"), rated.get("score"), rated.get("evaluation"), rated.get("payFee")));
        assertEquals(View.VISIBLE, taxi.findViewById(R.id.map_bottom_layout).getVisibility());
    }

    @Test
    public void withNoCarFreeTheScreenWaitsForOne() {
        // Hangzhou's one driver is on his way to a first user, whose screen is then left
        System.setProperty("amap.location", "30.274,120.155");
        logIn("13800000001", "abc123");
        Activity first = taxiScreen(startApp());
        toBranch(first, "杭州武林支行");
        first.findViewById(R.id.call_car_button).performClick();
        until(() -> "陈师傅".equals(text(first, R.id.driver_name)));
        built.get(first).pause();

        logIn("13800000002", "abc123");
        Activity taxi = taxiScreen(startApp());
        toBranch(taxi, "杭州武林支行");
        taxi.findViewById(R.id.call_car_button).performClick();
        until(() -> "正在为您寻找车辆,请等待".equals(text(taxi, R.id.taxi_start_address)));
        assertEquals(View.VISIBLE, taxi.findViewById(R.id.waiting_orders).getVisibility());
        assertEquals(View.GONE, taxi.findViewById(R.id.map_bottom_layout).getVisibility());
    }

    @Test
    public void orderingWithoutTheAgreementIsRefused() {
        logIn("13800000001", "abc123");
        Activity taxi = taxiScreen(startApp());
        waitFor(() -> "人民广场".equals(text(taxi, R.id.taxi_start_address)));
        toBranch(taxi, "上海静安支行");
        taxi.findViewById(R.id.select_xiyi).performClick();
        taxi.findViewById(R.id.call_car_button).performClick();
        assertEquals("请同意云帆银行专车服务使用协议", ShadowToast.getTextOfLatestToast());
        settle(300);
        assertTrue(SERVER.taxiOrders("13800000001").isEmpty());
    }

    @Test
    public void aCityWithoutTheServiceOffersNoCar() {
        System.setProperty("amap.location", "39.9087,116.3975");
        logIn("13800000001", "abc123");
        Activity taxi = taxiScreen(startApp());
        waitFor(() -> "该城市暂未开通银行专车服务".equals(text(taxi, R.id.start_text)));
        assertEquals("该城市暂未开通银行专车服务,敬请期待。", text(taxi, R.id.taxi_end_address));
        assertFalse(taxi.findViewById(R.id.taxi_end_address).isEnabled());
    }

    // ------------------------------------------------------------------ my trips

    @Test
    public void myTripsShowTheTripsAndAnUnpaidOneIsPaidFromItsDetail() {
        logIn("13800000002", "abc123");
        Activity taxi = taxiScreen(startApp());
        taxi.findViewById(R.id.my_storke).performClick();
        Activity trips = next(taxi, MyStorkeActivity.class);
        View paid = row(trips, R.id.recycler_view, "上海火车站");
        assertEquals(Arrays.asList("上海火车站", "上海人民广场支行", "18.93元", "已完成"), texts(paid).subList(1, 5));
        View unpaid = row(trips, R.id.recycler_view, "徐家汇");
        assertEquals(Arrays.asList("徐家汇", "上海静安支行", "25.65元", "待支付"), texts(unpaid).subList(1, 5));

        unpaid.performClick();
        Activity detail = next(trips, MyStorkeDetailActivity.class);
        assertEquals(Arrays.asList("李师傅", "4.7", "沪B·E5678", "白色 大众帕萨特", "联系司机", "25.65", "元  费用明细", "立即支付"),
                texts(detail.findViewById(R.id.commonbar).getRootView()).subList(0, 8));
        detail.findViewById(R.id.price_info_layout).performClick();
        Activity fees = next(detail, TaxiChargeDetailsActivity.class);
        assertEquals(Arrays.asList("起步价", "14.00元", "里程费(5.4公里)", "13.59元", "时长费(13分钟)", "6.47元", "云帆专享9.0折",
                "-3.41元", "平台专享立减", "-5.00元", "合计", "25.65", "计价规则"), texts(fees.findViewById(R.id.commonbar).getRootView()));
        shadowOf(detail).getNextStartedActivityForResult();  // the fee page, which returns no result

        detail.findViewById(R.id.pay_order).performClick();
        Dialog pay = waitForDialog(null);
        PayTask.setResultStatus("9000");
        pay.findViewById(R.id.pay_button).performClick();
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, detail.findViewById(R.id.pay_order).getVisibility());
        assertEquals(7, SERVER.taxiOrders("13800000002").get(0).get("status"));
        ((CommonTitleBar) detail.findViewById(R.id.commonbar)).getLeftButton().performClick();
        returnResult(trips, detail);
        waitFor(() -> texts(row(trips, R.id.recycler_view, "徐家汇")).contains("已完成"));
    }

    // ------------------------------------------------------------------ branches

    @Test
    public void aBanksBranchesNearMeAndTheRouteToOne() {
        logIn("13800000001", "abc123");
        startApp();
        // as a product's detail opens the bank's branches (its branch link)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllSubBankListActivity.class)
                .putExtra("bank_id", "7").putExtra("isTaxi", true);
        Activity branches = Robolectric.buildActivity(AllSubBankListActivity.class, intent).setup().get();
        View nearest = row(branches, R.id.subbankList_lv, "上海人民广场支行");
        assertEquals(Arrays.asList("上海人民广场支行", "上海市黄浦区西藏中路268号", "437m", "导航", "专车"), texts(nearest));
        assertEquals(Arrays.asList("上海陆家嘴支行", "上海市浦东新区陆家嘴环路1000号", "2.69Km", "导航", "专车"),
                texts(row(branches, R.id.subbankList_lv, "上海陆家嘴支行")));

        nearest.findViewById(R.id.navi_button).performClick();
        Activity route = next(branches, RoutePlanActivity.class);
        String url = shadowOf((android.webkit.WebView) route.findViewById(R.id.web_view)).getLastLoadedUrl();
        // from where I am (in the route page's coordinates) to the branch
        assertTrue(url, url.endsWith("/html/route/naviRoute.html?type=1&longitude1=121.480237&latitude1=31.236335"
                + "&longitude2=121.4762&latitude2=31.2337"));
        route.findViewById(R.id.walk).performClick();
        assertTrue(shadowOf((android.webkit.WebView) route.findViewById(R.id.web_view)).getLastLoadedUrl().contains("?type=2&"));

        nearest.findViewById(R.id.taxi_button).performClick();
        Activity taxi = next(branches, FinanceTaxiActivity.class);
        waitFor(() -> taxi.findViewById(R.id.map_estimate_price_layout).getVisibility() == View.VISIBLE);
        assertEquals("上海人民广场支行", text(taxi, R.id.taxi_end_address));
        assertEquals("10.55", text(taxi, R.id.actual_price));
    }

    // ------------------------------------------------------------------ the city

    @Test
    @Config(qualifiers = "h320dp")  // a screen too short for the whole list
    @SuppressWarnings("unchecked")
    public void aCityChosenWithTheIndexBarIsFollowedByTheHome() {
        Activity main = startApp();
        Activity cities = cityScreen(main);
        waitFor(() -> "上海".equals(text(cities, R.id.gps_city_tv)));
        View sideBar = cities.findViewById(R.id.sidebar);
        float y = sideBar.getHeight() * (7 + 0.5f) / 27;  // "H", the 8th of A-Z and #
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        frame();
        RecyclerView list = ((PullToRefreshRecyclerView) cities.findViewById(R.id.city_list_rv)).getRefreshableView();
        View first = list.getLayoutManager().findViewByPosition(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("杭州", text(first, R.id.city_name_tv));
        // the group's header drawn above it
        StickyHeaderAdapter<RecyclerView.ViewHolder> headers = (StickyHeaderAdapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder header = headers.onCreateHeaderViewHolder(list);
        headers.onBindHeaderViewHolder(header, list.getChildAdapterPosition(first));
        assertEquals("H", text(header.itemView, R.id.header_char));
        first.performClick();
        assertTrue(cities.isFinishing());
        settle(100);
        assertEquals("杭州", text(main, R.id.city_name_tv));
        assertEquals(5, app().getCityId().intValue());
    }

    @Test
    public void citySearchFindsNoUnknownCityAndPicksAKnownOne() {
        Activity main = startApp();
        Activity cities = cityScreen(main);
        waitFor(() -> Controller.getInstance().queryCities().size() == 6);
        ((CommonTitleBar) cities.findViewById(R.id.common_title_bar)).getRightButton().performClick();
        Activity search = next(cities, SelectCitySearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.search_edit);
        box.setText("火星");
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.city_recycler_view).getVisibility());
        box.setText("州");
        frame();
        RecyclerView found = (RecyclerView) search.findViewById(R.id.city_recycler_view);
        assertEquals(Arrays.asList("广州", "杭州"), texts(found));
        found.getChildAt(0).performClick();
        returnResult(cities, search);
        assertTrue(cities.isFinishing());
        settle(100);
        assertEquals("广州", text(main, R.id.city_name_tv));
    }

    // ------------------------------------------------------------------ helpers

    static FinancingApplication app() {
        return (FinancingApplication) RuntimeEnvironment.getApplication();
    }

    /** Lets the views lay out what changed (a frame passes). */
    static void frame() {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
    }

    /** Taps the home's car entrance and returns the car screen. */
    static Activity taxiScreen(Activity main) {
        main.findViewById(R.id.taxi_entrance).performClick();
        return next(main, FinanceTaxiActivity.class);
    }

    static Activity cityScreen(Activity main) {
        main.findViewById(R.id.city_name_layout).performClick();
        Activity cities = next(main, SelectCityActivity.class);
        row(cities, R.id.city_list_rv, "北京");
        return cities;
    }

    /** The row of the screen's list with a text ending in the given one, once shown. */
    static View row(Activity activity, int list, String shown) {
        RecyclerView rows = ((PullToRefreshRecyclerView) activity.findViewById(list)).getRefreshableView();
        View[] found = new View[1];
        waitFor(() -> {
            frame();
            for (int i = 0; i < rows.getChildCount(); i++) {
                for (String text : texts(rows.getChildAt(i))) {
                    if (text.endsWith(shown)) found[0] = rows.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Picks the branch as the destination and waits for the estimate. */
    static void toBranch(Activity taxi, String branch) {
        taxi.findViewById(R.id.taxi_end_address).performClick();
        Activity end = next(taxi, SelectTaxiStartActivity.class);
        row(end, R.id.recycler_view, branch).performClick();
        waitFor(end::isFinishing);
        returnResult(taxi, end);
        waitFor(() -> taxi.findViewById(R.id.map_estimate_price_layout).getVisibility() == View.VISIBLE);
        assertEquals(branch, text(taxi, R.id.taxi_end_address));
    }

    /** Lets time pass, a second at a time (the screen asks for its order every 5 seconds), until the condition holds. */
    static void until(BooleanSupplier condition) {
        waitFor(() -> {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }
}
