package com.zenvolix.financing.client.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads what the app keeps between screens once the app or a user session starts: the start
 * screen's ad, the user's account at the bank and the user's special subjects; checks for a newer
 * client.
 */
public class InitController {
    /**
     * A single instance built on the application context, so it holds no activity.
     */
    private static InitController instance;

    private final FinancingApplication application;
    private boolean accountLoaded;

    private InitController(FinancingApplication application) {
        this.application = application;
    }

    public static synchronized InitController getInstance(Context context) {
        if (instance == null) {
            // The context's application must be a FinancingApplication, or the cast throws
            // ClassCastException.
            instance = new InitController((FinancingApplication) context.getApplicationContext());
        }
        return instance;
    }

    /** Loads what a session still lacks. */
    public void initIfNeeded() {
        // The account is fetched until one load succeeds. Special subjects check their own expiry,
        // and banks load only while the application's list is empty.
        if (!accountLoaded) {
            loadAccount();
        }
        loadSpecialSubject();
        if (application.getBanks().isEmpty()) {
            loadBanks();
        }
    }

    /** Forgets what was loaded for the user who logged out. */
    public void resetInitFlags() {
        // Only the account flag is reset. Special subjects and banks rely on their own checks.
        accountLoaded = false;
    }

    /** Fetches the start screen's ad once the saved one is older than its expiry. */
    public void loadAdIcon() {
        final Controller controller = Controller.getInstance();
        // No request while the saved ad has not expired.
        if (!controller.isAdIconExpired(application)) {
            return;
        }
        FinancingHttpClient.getInstance().getAd(new HashMap<String, String>(), "get_ad", new Callback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response)) {
                    controller.saveAdIconJson(application, JsonResponses.getData(response).toString());
                    // The time is recorded only after a success, so a failed load is tried again
                    // on the next call.
                    controller.recordAdIconTime(application);
                }
            }
        });
    }

    /** Fetches the logged-in user's account at the bank (bank 7), as the login screen does. */
    public void loadAccount() {
        if (!application.isLoggedIn()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("bankId", String.valueOf(7));
        FinancingHttpClient.getInstance().getAccount(params, "get_account", new Callback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                JSONObject data = JsonResponses.getData(response);
                // A reply needs status 0 in its data. Otherwise accountLoaded stays false and the
                // next initIfNeeded asks again.
                if (JsonResponses.isSuccess(response) && data.optInt("status") == 0) {
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.initByJson(data.optJSONObject("accountInfo"));
                    application.setAccountInfo(accountInfo);
                    accountLoaded = true;
                }
            }
        });
    }

    /** Fetches the banks the app lists (kept in the application until the session ends). */
    public void loadBanks() {
        FinancingHttpClient.getInstance().getBankList(new Callback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                // A null data object leaves the application's banks unchanged.
                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null) {
                    application.setBanks(Bank.initByJsonList(JsonResponses.getData(response)));
                }
            }
        });
    }

    /** Asks the server for the newest client; the application's upgrade receiver shows it if newer. */
    public void checkUpgrade() {
        FinancingHttpClient.getInstance().updateVersion(new Callback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response)) {
                    // A local broadcast, seen only in this process. The action and extra names
                    // must match the receiver's.
                    Intent intent = new Intent("update_upgrade_info");
                    intent.putExtra("upgrade_info", Controller.parseUpdate(JsonResponses.getData(response)));
                    LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                }
            }
        });
    }

    /** Fetches the user's special subjects once the saved ones have expired. */
    public void loadSpecialSubject() {
        // Does nothing when no user is logged in or when the saved subjects have not expired.
        if (!application.isLoggedIn() || !application.isSpecialSubjectExpired()) {
            return;
        }
        FinancingHttpClient.getInstance().getMySpecialSubjects(new HashMap<String, String>(), "get_my_special_subjects", new Callback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response)) {
                    application.setSpecialSubjectJson(JsonResponses.getData(response).toString());
                    // Saved only after a success, so a failure leaves the subjects expired and
                    // they are fetched again next time.
                    application.saveSpecialSubjectTime();
                }
            }
        });
    }

    /**
     * Errors are ignored, and no error-message arguments are given.
     */
    private abstract static class Callback implements ApiClient.ApiCallback {
        @Override
        public void onError(String tag, VolleyError error) {
        }

        @Override
        public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
            return null;
        }
    }
}
