package com.zenvolix.financing.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.TestFinancingApplication;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.ServerTimeSyncer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's local database as it opens at start, and its signed requests to the server. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreAndServerTest {

    @Test
    public void databaseOpensWithEveryUpgradeStep() {
        ClientDatabase db = ClientDatabase.getInstance();
        // contacts.is_deleted is the last column upgradeSchema adds; it stops at the first failure.
        Cursor cursor = db.rawQuery("select is_deleted from contacts", null);
        assertTrue(cursor.getColumnIndex("is_deleted") >= 0);
        cursor.close();

        User user = new User();
        user.setUserId(42);
        user.setUserNikename("Ann");
        user.setPhoneNumber("13800000042");
        Controller.getInstance().saveUser(user);
        User stored = Controller.getInstance().queryUser(42);
        assertEquals("Ann", stored.getUserNickname());
    }

    @Test
    public void signedRequestSetsTheServerClock() {
        FinancingApplication app = (FinancingApplication) RuntimeEnvironment.getApplication();
        app.setStartTime(-1);
        new ServerTimeSyncer(app).syncServerTime();
        TestFinancingApplication.waitFor(() -> app.getStartTime() != -1);
        // The server answers in whole seconds, so its clock reads at most a second behind plus the
        // time the reply took.
        assertEquals(System.currentTimeMillis(), app.getElapsedTime(), 2000);
        assertNotEquals(-1, app.getStartTime());
    }
}
