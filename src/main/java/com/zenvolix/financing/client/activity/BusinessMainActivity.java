package com.zenvolix.financing.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.controller.InitController;
import com.zenvolix.financing.client.controller.ModuleController;
import com.zenvolix.financing.client.controller.UrlActionHandler;
import com.zenvolix.financing.client.ui.CustomViewPager;
import com.zenvolix.financing.widget.ViewPagerIconTabs;

/**
 * The main screen: one tab per ModuleController.Module, in that order, under ViewPagerIconTabs.
 */
public class BusinessMainActivity extends BaseFragmentActivity {

    private static final String EXTRA_INIT_MODULE = "init_module_oridnal";

    private CustomViewPager viewPager;
    private ViewPagerIconTabs tabs;
    private ModuleController moduleController;

    /** Opens the main screen on the tab of the module with the given ordinal. */
    public static Intent createIntent(Context context, int moduleOrdinal) {
        Intent intent = new Intent(context, BusinessMainActivity.class);
        intent.putExtra(EXTRA_INIT_MODULE, moduleOrdinal);
        // CLEAR_TOP drops the screens above an existing main screen. When that screen is reused,
        // the extras arrive through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_main);
        viewPager = (CustomViewPager) findViewById(R.id.main_view_pager);
        tabs = (ViewPagerIconTabs) findViewById(R.id.main_tabs);

        moduleController = ModuleController.getInstance(this);
        ViewPagerIconTabs.IconTabPagerAdapter adapter =
                new ViewPagerIconTabs.IconTabPagerAdapter(getSupportFragmentManager());
        adapter.addTabs(moduleController.getTabItems());
        // A limit of the module count keeps every tab's page alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(moduleController.getCount());
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);
        // Tab 0 is shown first; handleIntent may move to another tab right after.
        tabs.setCurrentItem(0);

        handleIntent(getIntent());
        InitController.getInstance(this).checkUpgrade();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see these extras instead of the launching ones.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The module ordinal extra takes precedence over "start_action_id"; -1 is used when
        // neither is present.
        int module = intent.getIntExtra(EXTRA_INIT_MODULE, intent.getIntExtra("start_action_id", -1));
        // After a purchase the myInfoStatus tab is shown, whatever module was asked for.
        if (intent.getBooleanExtra("buy_product", false)) {
            module = ModuleController.Module.myInfoStatus.ordinal();
        }
        showModule(module);

        if (intent.getBooleanExtra("session_expired", false)) {
            Toast.makeText(this, R.string.error_msg_invalid_session, Toast.LENGTH_SHORT).show();
        }

        String shareAction = intent.getStringExtra("share_action");
        if (shareAction != null && !shareAction.isEmpty()) {
            // The handler is a shared instance, so the activity and main flag are set again before
            // each use.
            UrlActionHandler handler = UrlActionHandler.getInstance();
            handler.setActivity(this);
            handler.setMainFlag(1);
            handler.handleUrl(shareAction, this);
        }
    }

    /** Shows the tab of the module with the given ordinal; does nothing for one with no tab. */
    public void showModule(int moduleOrdinal) {
        int position = moduleController.getTabPosition(moduleOrdinal);
        if (position >= 0) {
            tabs.setCurrentItem(position);
        }
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }
}
