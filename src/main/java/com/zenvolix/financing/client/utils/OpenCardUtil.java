/*
 * Decides which bank account-opening screen to show for the logged-in user and launches it from a
 * stored source Activity. initAttribute stores the Activity and OpenCardBean, then
 * requestAccountInfo fetches the account while a loading dialog is shown. Its callback dismisses
 * the dialog and either launches the first-type screen directly or passes parsed AccountInfo to
 * handleAccountInfo. handleAccountInfo picks the first- or second-type screen from the account id
 * and bound card type. The activity, cardBean and loadingDialog fields are the shared state, so
 * initAttribute must run before any of the private steps.
 */
package com.zenvolix.financing.client.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.CmbcOpenAccountOneActivity;
import com.zenvolix.financing.client.activity.CmbcOpenAccountTwoActivity;
import com.zenvolix.financing.client.activity.PufaWebViewActivity;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.bean.user.OpenCardBean;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.LoadingDialogManager;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 开户工具类
 */
public class OpenCardUtil {
    /**
     * Both singletons are captured once, when the class is initialised.
     */
    private static final FinancingApplication application = FinancingApplication.getInstance();
    private static final FinancingHttpClient httpManager = FinancingHttpClient.getInstance();
    /**
     * Shared by the show and dismiss helpers and by the back-key listener; null means no dialog is
     * currently showing.
     */
    private Dialog loadingDialog;
    private Activity activity;
    private OpenCardBean cardBean;
    /**
     * These type codes select which screen startOpenAccountActivity opens.
     */
    private int accountOneType = 1;
    private int accountTwoType = 2;

    /**
     * 判断用户是否登录，是否绑卡的状态
     *
     * @return true 未登录或未绑卡时
     */
    public static boolean isAccountStatus() {
        // Returns true when there is no account info, the account id is 0, or the bound card type
        // is -1, and false otherwise.
        AccountInfo accountInfo = application.getAccountInfo();
        if (null == accountInfo || 0 == accountInfo.getAccountId() || -1 == accountInfo.getBindedCardType()) {
            return true;
        }
        return false;
    }


    public void initAttribute(Activity activity, OpenCardBean bean) {
        // Both toasts are shown for any failed check, whichever of the three it was.
        if (activity == null || bean == null || TextUtils.isEmpty(bean.getClassNameTag())) {
            PrintUtil.toast(application, "源Activity不能为空。");
            PrintUtil.toast(application, "OpenCardBean不能为空。");
            return;
        }
        // Nothing happens for a logged-out user. The fields are set before the request because its
        // callback reads them.
        if (application.isLoggedIn()) {
            this.activity = activity;
            cardBean = bean;
            requestAccountInfo();
        }

    }

    /**
     * 获取账户信息
     */
    private synchronized void requestAccountInfo() {
        // Every callback path below dismisses this dialog, so it never outlives the request.
        showLoadingDialog();
        final AccountInfo accountInfo = new AccountInfo();
        Map<String, String> params = new HashMap<>();
        // The bank id is sent as a fixed value.
        params.put("bankId", "7");   //银行ID
        httpManager.getAccount(params, "get_account",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String where, JSONObject response) {
                        dismissLoadingDialog();
                        JSONObject data = JsonResponses.getData(response);
                        // A missing or empty data object ends the flow silently, with no screen
                        // opened.
                        if (!response.has("data") || data == null ||
                                data.toString().equals("")) {
                            return;
                        }
                        //非开户用户，只能进入一类户开户
                        if (data.optInt("status") != 0) {
                            startOpenAccountActivity(accountOneType);
                        } else {
                            accountInfo.initByJson(JsonResponses.getData(response).optJSONObject("accountInfo"));
                            handleAccountInfo(accountInfo);
                        }
                    }

                    @Override
                    public String[] getErrorArgs(String where, ApiErrorInfo error) {
                        // On an API-level error the dialog is only dismissed and no error
                        // arguments are supplied.
                        dismissLoadingDialog();
                        return new String[0];
                    }

                    @Override
                    public void onError(String where, VolleyError e) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(application, e.getMessage(), Toast.LENGTH_SHORT);

                    }
                });
    }


    /**
     * 根据accountInfo的信息启动开户Activity
     */
    private void handleAccountInfo(AccountInfo accountInfo) {
        // A null activity means initAttribute never stored one, so nothing can be launched.
        if (accountInfo == null || activity == null) {
            return;
        }
        // For example, accountId 42 with bindedCardType 1 is stored in the application and opens
        // the second-type screen, while accountId 42 with any other card type opens nothing.
        if (accountInfo.getAccountId() == 0) {
            // 开通一类户
            startOpenAccountActivity(accountOneType);
        } else {
            application.setAccountInfo(accountInfo);
            if (accountInfo.getBindedCardType() == 1) {
                // 开通二类户
                startOpenAccountActivity(accountTwoType);
            }
        }
    }

    private void startOpenAccountActivity(int type) {
        if (activity == null && cardBean == null) {
            return;
        }
        Intent intent = null;
        // A type other than the two codes leaves intent null, and the method returns without
        // launching anything.
        if (type == accountOneType) {
            intent = new Intent(activity, CmbcOpenAccountOneActivity.class);
        } else if (type == accountTwoType) {
            intent = new Intent(activity, CmbcOpenAccountTwoActivity.class);
        }
        if (intent == null) {
            return;
        }
        // The bean's isResult flag decides whether the launch uses startActivityForResult with
        // request code 1001, which the source Activity's onActivityResult must check.
        intent.putExtra("mCardBean", cardBean);
        if (cardBean.isResult()) {
            activity.startActivityForResult(intent, 1001);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 显示加载中的对话框
     */
    private void showLoadingDialog() {
        // Reusing an existing dialog keeps repeated calls from stacking several dialogs.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogManager.getInstance().createDialog(activity, "加载中...");
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Back dismisses and clears the dialog. Returning true consumes every key, so
                    // Back never reaches the underlying activity while the dialog is up.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                    return true;
                }
            });
            loadingDialog.show();
        }
    }

    /**
     * 取消加载中的对话框
     */
    private void dismissLoadingDialog() {
        // Clearing the field lets the next showLoadingDialog create a fresh dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    //如为一类户，bindingSavingCard为false，二类户为true
    public void back_ac(Context mContext, AccountInfo accountInfo, boolean bindingSavingCard) {
        // Inside PufaWebViewActivity nothing is launched. Elsewhere, a bound card type of 1 shows
        // the prompt and starts the second-type screen in saving-card mode, with the intent built
        // from the activity stored by initAttribute.
        if (!(mContext instanceof PufaWebViewActivity) && accountInfo.getBindedCardType() == 1) {
            Toast.makeText(mContext, "请绑定储蓄卡", Toast.LENGTH_SHORT).show();
            Intent payIntent = new Intent(activity, CmbcOpenAccountTwoActivity.class);
            payIntent.putExtra("isBindingSaveCard", true);
            mContext.startActivity(payIntent);
        }
    }
}
