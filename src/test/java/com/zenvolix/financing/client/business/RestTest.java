package com.zenvolix.financing.client.business;

import static com.zenvolix.financing.client.TestFinancingApplication.SERVER;
import static com.zenvolix.financing.client.TestFinancingApplication.logIn;
import static com.zenvolix.financing.client.TestFinancingApplication.meTab;
import static com.zenvolix.financing.client.TestFinancingApplication.next;
import static com.zenvolix.financing.client.TestFinancingApplication.row;
import static com.zenvolix.financing.client.TestFinancingApplication.startApp;
import static com.zenvolix.financing.client.TestFinancingApplication.text;
import static com.zenvolix.financing.client.TestFinancingApplication.waitFor;
import static com.zenvolix.financing.client.TestFinancingApplication.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.fenvanex.android.licaiclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenvolix.financing.client.activity.AppIntmentDatilActivity;
import com.zenvolix.financing.client.business.appointment.MyAppointmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** What the remaining screens need to open and work: a profile without a birth date, an order without a manager. */
@RunWith(RobolectricTestRunner.class)
public class RestTest {

    @Test
    public void birthDateIsPickedFromTodayWhenNoneIsSet() {
        logIn("13800000002", "abc123");
        Activity info = MineTest.profile(startApp());
        // A profile without a birth date shows "立即设置" in its place.
        waitFor(() -> "立即设置".equals(text(info, R.id.myProfile_birth_tv)));
        info.findViewById(R.id.my_birth_rl).performClick();
        AlertDialog wheel = (AlertDialog) waitForDialog(null);
        // The pickers sit in the first child of the dialog's custom view, with the year first.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) wheel.findViewById(android.R.id.custom)).getChildAt(0);
        NumberPicker year = (NumberPicker) wheels.getChildAt(0);
        // With no birth date set, the year picker starts at the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), year.getValue());
        year.setValue(1990);
        wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(info, R.id.myProfile_birth_tv).startsWith("1990-"));
        // The server keeps the picked date followed by a midnight time.
        assertEquals(text(info, R.id.myProfile_birth_tv) + " 00:00:00", SERVER.user("13800000002").get("birthDate"));
    }

    @Test
    public void orderWithoutAManagerShowsNoChatLink() {
        logIn("13800000001", "abc123");
        Activity main = startApp();
        meTab(main).findViewById(R.id.mine_investment_layout).performClick();
        Activity list = next(main, MyAppointmentActivity.class);
        RecyclerView rows = ((PullToRefreshRecyclerView) list.findViewById(R.id.ointent_process_list)).getRefreshableView();
        // The row is bound first, so that a view holder exists for position 0.
        row(rows, 0);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_view).performClick();
        Activity order = next(list, AppIntmentDatilActivity.class);
        waitFor(() -> "PO5001".equals(text(order, R.id.intment_order_id)));
        assertEquals("待申购", text(order, R.id.invest_status));
        // isShown also fails when a parent is hidden, so either way of hiding the chat link
        // passes.
        assertFalse(order.findViewById(R.id.chat_manager).isShown());
        assertFalse(order.findViewById(R.id.manager_name).isShown());
    }
}
