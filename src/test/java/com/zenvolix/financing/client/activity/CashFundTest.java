package com.zenvolix.financing.client.activity;

import static com.zenvolix.financing.client.TestFinancingApplication.SERVER;
import static com.zenvolix.financing.client.TestFinancingApplication.cashFundDetail;
import static com.zenvolix.financing.client.TestFinancingApplication.cashFundList;
import static com.zenvolix.financing.client.TestFinancingApplication.next;
import static com.zenvolix.financing.client.TestFinancingApplication.returnResult;
import static com.zenvolix.financing.client.TestFinancingApplication.rows;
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
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The cash funds: the list, a fund's detail with its chart and event, signing, pay-in, redemption, records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class CashFundTest {

    @Test
    public void theListOpensTwoFundsWithTheirRatesChartsAndEvent() {
        ShowCurrentListActivity list = cashFundList("13800000001");
        assertEquals(Arrays.asList("浦发现金宝", "3.2560", "随存随取", "0.8921", "元", "万份收益",
                "浦发天添盈", "2.9870", "T+0快速赎回", "0.8184", "元", "万份收益"), texts(rows(list)));

        CurrentDatilActivity first = cashFundDetail(list, 0);
        // the manager card: the bank's manager in the user's city (no position known) and the branch
        waitFor(() -> "浦发王经理在线".equals(text(first, R.id.manager_online_info)) && !text(first, R.id.current_event).isEmpty());
        assertEquals("上海陆家嘴支行", text(first, R.id.subbank_name));
        assertEquals(Arrays.asList("3.2560%", "0.8921元", "10,000.00", "首购加息0.5%  查看详情》"), Arrays.asList(
                text(first, R.id.rate_number), text(first, R.id.income_number), text(first, R.id.hold_ammount),
                text(first, R.id.current_event)));
        // the last seven days' rates, ending at today's; a month of them on the month tab
        waitFor(() -> chart(first).size() == 7);
        assertEquals(3.256f, chart(first).get(6), 0.00001f);
        first.findViewById(R.id.one_month).performClick();
        assertEquals(30, chart(first).size());
        assertEquals("手指移至下方曲线上，可查看近一个月年化(%)", text(first, R.id.chart_text));
        first.findViewById(R.id.income_layout).performClick();
        assertEquals(0.8921f, chart(first).get(29), 0.00001f);

        CurrentDatilActivity second = cashFundDetail(list, 1);
        assertEquals(Arrays.asList("浦发天添盈", "2.9870%", "0.00"), Arrays.asList(text(second, R.id.title_bar_title_text),
                text(second, R.id.rate_number), text(second, R.id.hold_ammount)));
        waitFor(() -> chart(second).size() == 7);
        assertEquals(2.987f, chart(second).get(6), 0.00001f);
        // no event runs for it: the line goes once the event reply is in
        waitFor(() -> second.findViewById(R.id.current_event).getVisibility() == View.GONE);
    }

    @Test
    public void signTheContractThenPayInAndSeeItInTheRecords() throws Exception {
        CurrentDatilActivity fund = cashFundDetail(cashFundList("13800000001"), 1);
        fund.findViewById(R.id.turn_in).performClick();
        Dialog ask = waitForDialog(null);
        assertEquals("首次购买活期理财产品需签约", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> shadowOf(fund).peekNextStartedActivity() != null);
        PufaWebViewActivity page = next(fund, PufaWebViewActivity.class);
        assertEquals(true, SERVER.cashFund("13800000001", 3).get("signed"));
        finishOnThePage(page);
        returnResult(fund, page);
        // the detail reloads under its loading dialog
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        fund.findViewById(R.id.turn_in).performClick();
        CurrentTurnInActivity in = next(fund, CurrentTurnInActivity.class);
        waitFor(() -> "可用余额1234.56元".equals(text(in, R.id.bank_withdraw_explain)));
        ((EditText) in.findViewById(R.id.recharge_amount)).setText("500");
        in.findViewById(R.id.ok_button).performClick();
        waitFor(() -> shadowOf(in).peekNextStartedActivity() != null);
        CurrentTurnResultActivity result = next(in, CurrentTurnResultActivity.class);
        assertEquals(Arrays.asList("转入", "500.00元", "浦发天添盈", "转入成功", "开始计息", LocalDate.now().plusDays(1).toString()),
                Arrays.asList(text(result, R.id.turn_type), text(result, R.id.turn_amount), text(result, R.id.current_name),
                        text(result, R.id.turn_apply), text(result, R.id.turn_to_account), text(result, R.id.turn_to_account_time)));
        result.findViewById(R.id.ok_button).performClick();
        returnResult(in, result);
        returnResult(fund, in);
        waitFor(() -> "500.00".equals(text(fund, R.id.hold_ammount)));

        Map<String, Object> held = SERVER.cashFund("13800000001", 3);
        assertEquals(500.0, held.get("hold"));
        assertEquals(734.56, held.get("balance"));
        List<String> records = records(fund);
        assertEquals(Arrays.asList("转入", "+500.00", "交易成功"), Arrays.asList(records.get(0), records.get(1), records.get(3)));
        assertTrue(records.get(2).startsWith(LocalDate.now().toString()));
    }

    @Test
    public void redeemPartFastAndPartOrdinary() {
        CurrentDatilActivity fund = cashFundDetail(cashFundList("13800000001"), 0);
        CurrentTurnResultActivity fast = redeem(fund, "3000", true);
        assertEquals(Arrays.asList("转出", "3000.00元", "快速转出申请已受理,正在处理中", "3-5分钟之后(已实际到账时间为准)"), Arrays.asList(
                text(fast, R.id.turn_type), text(fast, R.id.turn_amount), text(fast, R.id.turn_apply), text(fast, R.id.turn_to_account_time)));
        waitFor(() -> "7,000.00".equals(text(fund, R.id.hold_ammount)));

        CurrentTurnResultActivity ordinary = redeem(fund, "2000", false);
        assertEquals("普通转出申请已受理", text(ordinary, R.id.turn_apply));
        waitFor(() -> "5,000.00".equals(text(fund, R.id.hold_ammount)));

        // the fast one is in the e-account already, the ordinary one is on its way
        Map<String, Object> held = SERVER.cashFund("13800000001", 1);
        assertEquals(5000.0, held.get("hold"));
        assertEquals(4234.56, held.get("balance"));
        List<String> records = records(fund);
        assertEquals(Arrays.asList("转出(普通到账)", "-2000.00", "处理中", "转出(快速到账)", "-3000.00", "交易成功", "转入", "+10000.00", "交易成功"),
                Arrays.asList(records.get(0), records.get(1), records.get(3), records.get(4), records.get(5), records.get(7),
                        records.get(8), records.get(9), records.get(11)));
    }

    // ------------------------------------------------------------------ the app's own checks

    @Test
    public void aFastRedemptionAboveTodaysCapIsRefusedByTheApp() {
        CurrentDatilActivity fund = cashFundDetail(cashFundList("13800000001"), 0);
        fund.findViewById(R.id.turn_out).performClick();
        waitFor(() -> shadowOf(fund).peekNextStartedActivity() != null);
        CurrentTurnOutActivity out = next(fund, CurrentTurnOutActivity.class);
        assertEquals("本次最多可转出5000.00元，持有10000.00元", text(out, R.id.bank_withdraw_explain));
        ((EditText) out.findViewById(R.id.recharge_amount)).setText("6000");
        assertFalse(out.findViewById(R.id.ok_button).isEnabled());
        assertEquals(View.VISIBLE, out.findViewById(R.id.single_lowest).getVisibility());
        // an ordinary redemption may take the whole holding
        out.findViewById(R.id.ordinary_out_layout).performClick();
        ((EditText) out.findViewById(R.id.recharge_amount)).setText("6000");
        assertTrue(out.findViewById(R.id.ok_button).isEnabled());
    }

    @Test
    public void aPayInAboveTheBalanceIsRefusedByTheApp() {
        CurrentDatilActivity fund = cashFundDetail(cashFundList("13800000001"), 0);
        fund.findViewById(R.id.turn_in).performClick();
        CurrentTurnInActivity in = next(fund, CurrentTurnInActivity.class);
        ((EditText) in.findViewById(R.id.recharge_amount)).setText("1234.57");
        assertFalse(in.findViewById(R.id.ok_button).isEnabled());
        assertEquals(View.VISIBLE, in.findViewById(R.id.single_lowest).getVisibility());
        assertEquals(1234.56, SERVER.cashFund("13800000001", 1).get("balance"));
    }

    @Test
    public void withoutAnEAccountTheUserIsAskedToOpenOne() {
        CurrentDatilActivity fund = cashFundDetail(cashFundList("13800000002"), 0);
        fund.findViewById(R.id.turn_in).performClick();
        Dialog ask = waitForDialog(null);
        assertEquals("购买需先开通浦发银行电子账户，是否立即开通浦发银行账户？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        assertEquals("立即开户", ((TextView) ask.findViewById(R.id.confirm_btn)).getText().toString());
        assertEquals(false, SERVER.cashFund("13800000002", 1).get("signed"));
    }

    // ------------------------------------------------------------------ helpers

    /** The chart's values, as it draws them. */
    private static List<Float> chart(Activity detail) {
        List<Float> out = new ArrayList<Float>();
        LineChart chart = (LineChart) detail.findViewById(R.id.chart);
        if (chart.getData() != null) {
            for (Entry e : chart.getData().getDataSet().getYVals()) {
                out.add(e.getVal());
            }
        }
        return out;
    }

    /** On the bank's contract page, follows its link back to the app. */
    private static void finishOnThePage(PufaWebViewActivity page) throws Exception {
        WebView web = (WebView) page.findViewById(R.id.campaign_rule);
        String html;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String link = html.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        waitFor(page::isFinishing);
    }

    /** From the fund's detail, redeems the amount fast or ordinarily; the result page's OK leads back to the detail. */
    private static CurrentTurnResultActivity redeem(CurrentDatilActivity fund, String amount, boolean fast) {
        fund.findViewById(R.id.turn_out).performClick();
        // the detail may first load the user's account at the fund's bank
        waitFor(() -> shadowOf(fund).peekNextStartedActivity() != null);
        CurrentTurnOutActivity out = next(fund, CurrentTurnOutActivity.class);
        if (!fast) {
            out.findViewById(R.id.ordinary_out_layout).performClick();
        }
        ((EditText) out.findViewById(R.id.recharge_amount)).setText(amount);
        out.findViewById(R.id.ok_button).performClick();
        waitFor(() -> shadowOf(out).peekNextStartedActivity() != null);
        CurrentTurnResultActivity result = next(out, CurrentTurnResultActivity.class);
        result.findViewById(R.id.ok_button).performClick();
        returnResult(out, result);
        returnResult(fund, out);
        return result;
    }

    private static List<String> records(CurrentDatilActivity fund) {
        fund.findViewById(R.id.current_info).performClick();
        CurrentInfoActivity info = next(fund, CurrentInfoActivity.class);
        waitFor(() -> rows(info).getChildCount() == rows(info).getAdapter().getItemCount() && !texts(rows(info)).contains("暂无交易记录"));
        return texts(rows(info));
    }
}
