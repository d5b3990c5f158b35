package com.zenvolix.financing.client.business.appointment;

import static com.zenvolix.financing.client.TestFinancingApplication.SERVER;
import static com.zenvolix.financing.client.TestFinancingApplication.built;
import static com.zenvolix.financing.client.TestFinancingApplication.guangfaBuyScreen;
import static com.zenvolix.financing.client.TestFinancingApplication.logIn;
import static com.zenvolix.financing.client.TestFinancingApplication.meTab;
import static com.zenvolix.financing.client.TestFinancingApplication.next;
import static com.zenvolix.financing.client.TestFinancingApplication.nextStarted;
import static com.zenvolix.financing.client.TestFinancingApplication.returnResult;
import static com.zenvolix.financing.client.TestFinancingApplication.row;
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
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.fenvanex.android.licaiclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvolix.financing.client.activity.AppIntmentDatilActivity;
import com.zenvolix.financing.client.activity.BusinessMainActivity;
import com.zenvolix.financing.client.activity.BuyCgfbProductActivity;
import com.zenvolix.financing.client.activity.CancelAppointmentActivity;
import com.zenvolix.financing.client.activity.ProductInvestActivity;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.dialogs.ManagerOrderDialog;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.widget.EnvelopeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * My orders, an order's detail, its cancel and its red envelope. 小张 (13800000001) has an order
 * of 浦发财富班车180天 waiting to subscribe (PO5001, five minutes old), one of 浦发利多多公司稳利90天
 * bought a month ago with manager 王经理 (PO5002) and one of 民生定活宝 (PO5003); 小陈
 * (13800000006, pay password 123456) buys 广发薪加薪 from her Guangfa e-account (20,000 yuan) as
 * BuyTest does, next to her two older orders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class OrdersTest {
    private static final String ZHANG = "13800000001", CHEN = "13800000006";

    // ------------------------------------------------------------------ my orders

    @Test
    public void myOrdersFromTheMeTabListEveryOrderNewestFirst() {
        logIn(ZHANG, "abc123");
        Activity main = startApp();
        meTab(main).findViewById(R.id.mine_investment_layout).performClick();
        // 小张 has three orders, and the list must hold all of them before rows are read.
        Activity list = myOrders(main, 3);
        List<Map<String, Object>> orders = orders(ZHANG);
        // Rows are sorted by purchase time, newest first: held orders 0, then 2, then 1.
        assertEquals(shown(orders.get(0), "¥50,000.00元", "浦发财富班车180天", "继续申购"), row(rows(list), 0));
        // For a purchase time such as "yyyy-MM-dd HH:mm:ss", characters 2 to 10 give "yy-MM-dd",
        // and removing the dashes leaves the yyMMdd period label.
        String period = ((String) orders.get(2).get("purchasedTime")).substring(2, 10).replace("-", "");
        assertEquals(shown(orders.get(2), "¥20,000.00元", "民生定活宝(" + period + "期)", "交易成功"), row(rows(list), 1));
        assertEquals(shown(orders.get(1), "¥50,000.00元", "浦发利多多公司稳利90天", "交易成功"), row(rows(list), 2));
    }

    @Test
    public void myOrdersFromAHoldingsGroupListThatGroupsOrders() {
        logIn(ZHANG, "abc123");
        Activity main = startApp();
        meTab(main).findViewById(R.id.recommend_finance_content).performClick();
        Activity fixed = next(main, ProductInvestActivity.class);
        fixed.findViewById(R.id.icon_appoinment).performClick();
        // The fixed-term group lists only its 2 orders; the flexible group lists only 1.
        Activity fixedOrders = myOrders(fixed, 2);
        assertEquals("浦发财富班车180天", row(rows(fixedOrders), 0).get(2));
        assertEquals("浦发利多多公司稳利90天", row(rows(fixedOrders), 1).get(2));
        meTab(main).findViewById(R.id.recommend_dhb_content).performClick();
        Activity flexible = next(main, ProductInvestActivity.class);
        flexible.findViewById(R.id.icon_appoinment).performClick();
        assertTrue(row(rows(myOrders(flexible, 1)), 0).get(2).startsWith("民生定活宝("));
    }

    @Test
    public void myOrdersAfterAPurchaseShowTheNewOrderFirstAndLeaveForTheMainScreen() {
        Activity order = bought();
        ((CommonTitleBar) order.findViewById(R.id.commonbar)).getRightButton().performClick();
        Activity list = myOrders(order, 3);
        // 小陈's new order, held third, is listed first.
        assertEquals(shown(orders(CHEN).get(2), "¥5,000.00元", "广发薪加薪", "交易成功"), row(rows(list), 0));
        ((CommonTitleBar) list.findViewById(R.id.common_title_bar)).getLeftButton().performClick();
        // Leaving the orders screen goes to the main screen and also finishes the list.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(BusinessMainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    // ------------------------------------------------------------------ an order's detail

    @Test
    public void orderWaitingToSubscribeShowsItsStateAndTheTimeLeftToPay() {
        Activity order = zhangsOrder(0);
        assertEquals(Arrays.asList("待申购", "50,000.00", "以银行申购成功返回的实际申购金额为准", "浦发银行 · 浦发财富班车180天", "PO5001"),
                Arrays.asList(text(order, R.id.invest_status), text(order, R.id.invest_moeny), text(order, R.id.invest_status_info),
                        text(order, R.id.intment_product_name), text(order, R.id.intment_order_id)));
        String bought = (String) orders(ZHANG).get(0).get("purchasedTime");
        // Purchase times are held with a space between date and time; swapping it for "T" lets
        // LocalDateTime parse them.
        assertEquals(java.time.LocalDateTime.parse(bought.replace(' ', 'T')).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日 HH:mm")),
                text(order, R.id.intment_trade_date));
        // about 25 of the 30 minutes to pay are left, counted down by the second
        waitFor(() -> text(order, R.id.continue_purches_time).matches("2[45]:\\d\\d后自动续购"));
        String left = text(order, R.id.continue_purches_time);
        // Advancing two seconds must change the countdown, which shows it ticks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(left.equals(text(order, R.id.continue_purches_time)));
        assertEquals(View.VISIBLE, order.findViewById(R.id.canale_purches).getVisibility());
    }

    @Test
    public void orderBoughtWithAManagerOpensTheChatWithHer() {
        Activity order = zhangsOrder(2);
        assertEquals("交易成功", text(order, R.id.invest_status));
        assertEquals(View.VISIBLE, order.findViewById(R.id.chat_manager_layout).getVisibility());
        assertEquals("王芳", text(order, R.id.manager_name));
        order.findViewById(R.id.chat_manager).performClick();
        ChatActivity chat = next(order, ChatActivity.class);
        // 20001 is the manager's user id, which is what the chat is opened with.
        assertEquals("20001", chat.getIntent().getStringExtra("user_id"));
        assertEquals(Arrays.asList("王芳", "浦发银行 上海陆家嘴支行"), texts(chat.getWindow().getDecorView()).subList(0, 2));
    }

    @Test
    public void managerAcceptingAnOrderShowsHerCard() {
        logIn(ZHANG, "abc123");
        Activity main = startApp();
        ChatMessageManager.getInstance().startChatService();
        // The chat service must be connected before the server pushes the acceptance.
        waitFor(() -> "status_connected".equals(ChatMessageManager.getInstance().getConnectionStatus()));
        // the phone's task list, which the app asks for the screen on top
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = main.getComponentName();
        // The app asks the activity manager for the top screen, and the dialog is shown over it;
        // without this task list, no top screen is known.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
        // 5002 is order PO5002, the one bought with the manager.
        SERVER.acceptOrder(5002);
        Dialog accepted = waitForDialog(null);
        assertTrue(accepted instanceof ManagerOrderDialog);
        assertEquals("王芳", text(accepted.getWindow().getDecorView(), R.id.manager_name));
        accepted.findViewById(R.id.go_order).performClick();
        // Tapping go-order opens the chat with the manager's user id.
        assertEquals("20001", shadowOf(main).getNextStartedActivity().getStringExtra("user_id"));
    }

    // ------------------------------------------------------------------ cancel

    @Test
    public void orderIsCancelledWithThePayPasswordAndTheMoneyComesBack() {
        Activity order = bought();
        ((CommonTitleBar) order.findViewById(R.id.commonbar)).getRightButton().performClick();
        Activity list = myOrders(order, 3);
        Activity detail = detail(list, 0);
        Activity cancel = cancelScreen(detail);
        assertEquals(Arrays.asList("广发银行 · 广发薪加薪", "PO7001", "5,000.00元"), Arrays.asList(text(cancel, R.id.product_name),
                text(cancel, R.id.investment_order_no), text(cancel, R.id.investment_amount)));
        type(cancel, R.id.account_pwd, "123456");
        cancel.findViewById(R.id.cancel_button).performClick();
        waitFor(cancel::isFinishing);
        assertEquals("撤销订单成功", ShadowToast.getTextOfLatestToast());
        returnResult(detail, cancel);
        waitFor(() -> "交易撤销".equals(text(detail, R.id.invest_status)));
        assertEquals("您已经撤销该笔交易", text(detail, R.id.invest_status_info));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cancel_time_layout).getVisibility());
        // The balance was 20,000 before the 5,000 purchase, fell to 15,000, and is back at 20,000
        // after cancelling.
        assertEquals(20000.0, SERVER.account(CHEN, 14).get("balance"));
        // Status 5 is cancelled; before the cancel it is 4.
        assertEquals(5, orders(CHEN).get(2).get("status"));
        // back in my orders, the list shows it cancelled
        ((CommonTitleBar) detail.findViewById(R.id.commonbar)).getLeftButton().performClick();
        returnResult(list, detail);
        // Column 4 of a row is the order's state, and it only changes after the detail's result
        // reaches the list.
        waitFor(() -> "交易撤销".equals(row(rows(list), 0).get(4)));
    }

    @Test
    public void wrongPayPasswordCancelsNothing() {
        Activity cancel = cancelScreen(bought());
        type(cancel, R.id.account_pwd, "654321");
        cancel.findViewById(R.id.cancel_button).performClick();
        waitFor(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cancel.isFinishing());
        // The balance stays at 20,000 minus 5,000 = 15,000.
        assertEquals(15000.0, SERVER.account(CHEN, 14).get("balance"));
        assertEquals(4, orders(CHEN).get(2).get("status"));
    }

    @Test
    public void orderWaitingToSubscribeIsCalledOffWithoutAPassword() {
        Activity order = zhangsOrder(0);
        order.findViewById(R.id.canale_purches).performClick();
        // An order still waiting to subscribe is called off from a dialog, with no pay password
        // asked.
        waitForDialog(null).findViewById(R.id.cancel_appointment).performClick();
        waitFor(() -> "交易撤销".equals(text(order, R.id.invest_status)));
        assertEquals("取消申购成功", ShadowToast.getTextOfLatestToast());
        assertEquals(5, orders(ZHANG).get(0).get("status"));
    }

    // ------------------------------------------------------------------ the red envelope

    @Test
    public void redEnvelopeOfANewOrderIsSharedToWeChatOnce() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A package named com.tencent.mm is registered with the package manager so the device
        // appears to have WeChat.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Activity order = bought();
        Dialog envelope = waitForDialog(null);
        assertTrue(envelope instanceof EnvelopeDialog);
        envelope.findViewById(R.id.ok_button).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The count is taken before sharing, so the new request is found at that index.
        int sent = WXAPIFactory.SENT.size();
        share.getContentView().findViewById(R.id.share_layout_wx).performClick();
        waitFor(() -> {
            // Each poll runs the main looper, so the share work that was posted gets to run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return WXAPIFactory.SENT.size() > sent;
        });
        SendMessageToWX.Req req = WXAPIFactory.SENT.get(sent);
        assertEquals("小陈送你一个理财红包", req.message.title);
        assertEquals(SERVER.baseUrl() + "/v2/resources/h5/static/hongbao.html?orderId=7001",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // back on the order, the envelope does not open again
        built.get(order).pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof EnvelopeDialog).count());
    }

    // ------------------------------------------------------------------ helpers

    /** 小陈 buys 5,000 yuan of 广发薪加薪 with her pay password; the order's detail that follows. */
    private static Activity bought() {
        logIn(CHEN, "abc123");
        BuyCgfbProductActivity buy = guangfaBuyScreen(startApp());
        type(buy, R.id.product_start_money, "5000");
        type(buy, R.id.account_pwd, "123456");
        buy.findViewById(R.id.buy_button).performClick();
        // The purchase leads straight into the new order's detail.
        return nextStarted(buy, AppIntmentDatilActivity.class);
    }

    /** From the Me tab of 小张, the detail of the order in my orders' row. */
    private static Activity zhangsOrder(int position) {
        logIn(ZHANG, "abc123");
        Activity main = startApp();
        meTab(main).findViewById(R.id.mine_investment_layout).performClick();
        // 小张's list has three orders.
        return detail(myOrders(main, 3), position);
    }

    /** The orders screen the activity opened, once its list holds that many orders. */
    private static Activity myOrders(Activity from, int count) {
        Activity list = next(from, MyAppointmentActivity.class);
        // The list loads asynchronously; rows are read only once the expected count is reached.
        waitFor(() -> rows(list).getAdapter().getItemCount() == count);
        return list;
    }

    private static RecyclerView rows(Activity list) {
        return ((PullToRefreshRecyclerView) list.findViewById(R.id.ointent_process_list)).getRefreshableView();
    }

    /** Taps the order in the list's row and builds its detail. */
    private static Activity detail(Activity list, int position) {
        // The row is bound first, so that its view holder exists for the tap.
        row(rows(list), position);
        rows(list).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.root_view).performClick();
        return next(list, AppIntmentDatilActivity.class);
    }

    /** Taps the detail's cancel and builds the cancel screen it opens. */
    private static Activity cancelScreen(Activity detail) {
        // The cancel button is expected to read "撤销".
        assertEquals("撤销", text(detail, R.id.cancel_dhb));
        detail.findViewById(R.id.cancel_dhb).performClick();
        return next(detail, CancelAppointmentActivity.class);
    }

    /** What a row shows of the order: the day it was bought, its amount, product, time and state. */
    private static List<String> shown(Map<String, Object> order, String amount, String product, String state) {
        String time = (String) order.get("purchasedTime");
        // From "yyyy-MM-dd HH:mm:ss", characters 0 to 10 give the day and characters 5 on give
        // "MM-dd HH:mm:ss".
        return Arrays.asList(time.substring(0, 10), amount, product, time.substring(5), state);
    }

    /** The user's orders as the stand-in holds them, oldest first. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> orders(String phone) {
        return (List<Map<String, Object>>) SERVER.investments(phone).get("orders");
    }
}
