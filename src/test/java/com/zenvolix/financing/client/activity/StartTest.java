package com.zenvolix.financing.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.zenvolix.financing.client.TestFinancingApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsGuideThenMain() {
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        TestFinancingApplication.settle(500);
        Intent guide = shadowOf(loading.get()).getNextStartedActivity();
        assertEquals(FirstShowViewPagerActivity.class.getName(), guide.getComponent().getClassName());
    }
}
