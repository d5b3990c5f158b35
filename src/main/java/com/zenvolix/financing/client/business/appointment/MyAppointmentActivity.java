/*
 * Shows appointment records in a single-page view pager holding a ProcessingAppointmentFragment,
 * under a title bar with only a back button. The buy_product extra decides where leaving goes:
 * when it is set, both the title back button and the hardware back key open BusinessMainActivity
 * instead of just finishing. On creation the activity clears the stored new and history
 * appointment counts. A RESULT_OK result for request 1001 makes the current fragment refresh.
 */
package com.zenvolix.financing.client.business.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.BusinessMainActivity;
import com.zenvolix.financing.client.controller.BadgeCountHelper;
import com.zenvolix.financing.client.fragment.ProcessingAppointmentFragment;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.ui.CustomViewPager;

public class MyAppointmentActivity extends BaseFragmentActivity {

    // Basic view declaration
    private CommonTitleBar titleBar;
    private CustomViewPager viewPager;


    // Members declaration
    private AppointmentPagerAdapter pagerAdapter;
    /**
     * Most recent fragment made by the pager adapter; it stays null until getItem runs, which is
     * why onActivityResult checks it.
     */
    private ProcessingAppointmentFragment processingFragment;
    private BadgeCountHelper controller;

    /**
     * Read from the launching intent; defaults to false when the extra is absent.
     */
    private boolean buyProduct = false;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    // life cycle callbacks declaration
    @Override
    protected void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myall_appointment);

        // Created before setupViews, which hands it to the view pager.
        pagerAdapter = new AppointmentPagerAdapter(getSupportFragmentManager());

        buyProduct = getIntent().getBooleanExtra("buy_product", false);

        findViews();
        setupViews();
        controller = new BadgeCountHelper(mContext);
        controller.setNewAppointCount(0);
        controller.setHistoryAppointCount(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1001
                && processingFragment != null) {
            processingFragment.refresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so key repeats are ignored; returning true stops
        // the base class from handling the key as well.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (buyProduct) {
                openBusinessMain();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // view pager adapter
    public class AppointmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * There is one title, so the pager has exactly one page.
         */
        private final String[] titles = {"已完成"};

        public AppointmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every item as changed makes the pager re-instantiate its pages whenever
            // the adapter is notified.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Every position yields a new fragment and overwrites processingFragment, so the field
            // tracks the latest one.
            switch (position) {
                case 0:
                    processingFragment = new ProcessingAppointmentFragment();
                    return processingFragment;
                default:
                    processingFragment = new ProcessingAppointmentFragment();
                    return processingFragment;
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    // Helper methods declaration.
    private void openBusinessMain() {
        // Passes buy_product on to the main screen, then finishes this one so that pressing back
        // does not return here.
        Intent intent = new Intent(mContext, BusinessMainActivity.class);
        intent.putExtra("buy_product", true);
        startActivity(intent);
        finish();
    }

    private void findViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.common_title_bar);
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
    }

    private void setupViews() {
        titleBar.hideRightButton();
        titleBar.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyProduct) {
                    openBusinessMain();
                } else {
                    finish();
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
    }
}
