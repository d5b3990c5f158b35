package com.zenvolix.financing.client.business;

import static com.zenvolix.financing.client.TestFinancingApplication.SERVER;
import static com.zenvolix.financing.client.TestFinancingApplication.logIn;
import static com.zenvolix.financing.client.TestFinancingApplication.startApp;
import static com.zenvolix.financing.client.TestFinancingApplication.text;
import static com.zenvolix.financing.client.TestFinancingApplication.waitFor;
import static com.zenvolix.financing.client.TestFinancingApplication.waitForDialog;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.fenvanex.android.licaiclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** What the remaining screens need to open and work: a profile without a birth date. */
@RunWith(RobolectricTestRunner.class)
public class RestTest {

    @Test
    public void birthDateIsPickedFromTodayWhenNoneIsSet() {
        logIn("13800000002", "abc123");
        Activity info = MineTest.profile(startApp());
        waitFor(() -> "立即设置".equals(text(info, R.id.myProfile_birth_tv)));
        info.findViewById(R.id.my_birth_rl).performClick();
        AlertDialog wheel = (AlertDialog) waitForDialog(null);
        ViewGroup wheels = (ViewGroup) ((ViewGroup) wheel.findViewById(android.R.id.custom)).getChildAt(0);
        NumberPicker year = (NumberPicker) wheels.getChildAt(0);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), year.getValue());
        year.setValue(1990);
        wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(info, R.id.myProfile_birth_tv).startsWith("1990-"));
        assertEquals(text(info, R.id.myProfile_birth_tv) + " 00:00:00", SERVER.user("13800000002").get("birthDate"));
    }
}
