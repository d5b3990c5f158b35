package com.zenvolix.financing.client.business.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.SupportAndFeedbackActivity;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import org.json.JSONObject;

/**
 * 设置: the entries to the settings screens of the Me tab, and logging out.
 */
public class MySettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Returning false means this screen does not skip the statistic hook of the base activity.
     */
    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);

        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.commonbar);
        titleBar.setLeftButtonStyle(CommonTitleBar.CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_BACKBUTTON);
        titleBar.getLeftButton().setOnClickListener(this);

        // Every entry shares this activity as its listener. An id added here needs its own case in
        // onClick, or a tap on it reaches the default case and closes the screen.
        int[] entries = {R.id.setting_password_layout, R.id.setting_preference_layout, R.id.setting_feedback_layout,
                R.id.setting_agreement_layout, R.id.setting_join_us_layout, R.id.setting_collaborate_layout,
                R.id.setting_help_layout};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
        Button logout = (Button) findViewById(R.id.setting_logout_btn);
        logout.setOnClickListener(this);
        // The button is hidden without a session, so logout() is only reachable while logged in.
        logout.setVisibility(mApplication.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_password_layout:
                // A user who signed up with an SMS code has no password yet and sets one first.
                startActivity(new Intent(this, mApplication.getAccountUser().getSetPassword()
                        ? ChangePasswordActivity.class : SetPasswordActivity.class));
                break;
            case R.id.setting_preference_layout:
                startActivity(new Intent(this, MyFinancialPreferenceActivity.class));
                break;
            case R.id.setting_feedback_layout:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.setting_agreement_layout:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.setting_join_us_layout:
                startActivity(new Intent(this, JoinUsActivity.class));
                break;
            case R.id.setting_collaborate_layout:
                startActivity(new Intent(this, CollaborateActivity.class));
                break;
            case R.id.setting_help_layout:
                startActivity(new Intent(this, SupportAndFeedbackActivity.class));
                break;
            case R.id.setting_logout_btn:
                logout();
                break;
            // The title bar's back button is the only other view with this listener, so it lands
            // here.
            default:
                finish();
                break;
        }
    }

    /** Ends the session on the server, then here whatever the server answered. */
    private void logout() {
        showProgressDialog();
        // Success and error both end in loggedOut(), so the local session is cleared even when the
        // server call fails.
        mHttpService.exitLogin(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                loggedOut();
            }

            @Override
            public void onError(String tag, VolleyError error) {
                loggedOut();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                return null;
            }
        });
    }

    private void loggedOut() {
        // The session is cleared before the broadcast, so anything reacting to it finds no session
        // left.
        closeProgressDialog();
        mApplication.clearSession();
        mBroadcastController.sendLoginSuccessBroadcast(false);
        finish();
    }
}
