/*
 * Shared base for the client's fragment activities: onCreate sets up the application object,
 * controller singletons and per-activity database helpers that subclasses use, and registers one
 * local broadcast receiver for manager-order and invalid-session events. The lifecycle callbacks
 * track whether the app as a whole is in the foreground. onStop marks it inactive when the app
 * goes to the background, and the next onResume of any subclass reruns the foreground setup: time
 * sync, AMap location, chat connection and city list. A location reading is stored on the account
 * user and, while no city is set, turned into a city through the server. Subclasses also get
 * progress, coupon and city-message dialogs, and must say through skipStatistic whether their page
 * is counted in analytics.
 */
package com.zenvolix.financing.client.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.soldalix.android.androidcommon.util.AppStatusHelper;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.City;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.bean.CashCoupon;
import com.zenvolix.financing.client.bean.chat.ChatListDb;
import com.zenvolix.financing.client.bean.chat.ChattingRecordDb;
import com.zenvolix.financing.client.dialogs.CashCouponListDialog;
import com.zenvolix.financing.client.dialogs.ManagerOrderDialog;
import com.zenvolix.financing.client.controller.BroadcastSender;
import com.zenvolix.financing.client.controller.CityRegistry;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.InitController;
import com.zenvolix.financing.client.controller.ServerTimeSyncer;
import com.zenvolix.financing.client.controller.UserRelationController;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.ui.LoadingDialogManager;
import com.zenvolix.financing.client.utils.FileUtils;
import com.zenvolix.financing.client.utils.SharedPreferencesUtils;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseFragmentActivity extends FragmentActivity {

    private final String TAG = BaseFragmentActivity.class.getSimpleName();

    protected Context mContext;
    protected FinancingApplication mApplication;
    protected Controller mController;
    protected FinancingHttpClient mHttpService;
    protected ChatListDb mChatListDb;
    protected ChattingRecordDb mChatRecordListDb;
    protected ServerTimeSyncer mSystemController;
    protected BroadcastSender mBroadcastController;

    private UserRelationController mFriendController;

    /**
     * Null whenever no progress dialog is open. showProgressDialog creates one only while this is
     * null, and every dismissal path resets it, so the next call builds a fresh dialog.
     */
    private Dialog mProgressDialog;
    private CashCouponListDialog mCashCouponDialog;
    public static final String KEY_TITLE_TEXT = "titletext";
    private BroadcastReceiver mReceiver;

    /**
     * The manager-order dialog last built. showManagerOrder opens a new one only when this is null
     * or no longer showing, so repeated broadcasts do not stack dialogs.
     */
    private ManagerOrderDialog dialog;

    private final String TAG_GET_UNSCORED_INVESTMENT = "tag_get_unscored_investment";

    protected boolean mAllowFeedback = true;

    /**
     * Hook for subclasses. The location listener calls it after a usable reading has been stored
     * and any city lookup started, just before the location client is stopped.
     */
    protected void onLocationSucess() {
    }

    @Override
    public Resources getResources() {
        // Rebuilds the configuration from defaults on every call, so values such as the font scale
        // go back to their defaults (font scale 1) and text size does not follow the system
        // font-size setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


    /*************************** 城市选择核心方法 *****************************/
    private int mRetryTimes;

    private Dialog mMessageDialog = null;

    /**
     * Held while the location client is created or torn down, so start and stop never act on a
     * half-built client; mRetryTimes is reset under it too.
     */
    private Object mLocLocker = new Object();

    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Counts every callback in mRetryTimes, which startAMLocate and stopAMLocate reset to 0.
     * Callbacks 1 to 10 raise it to 10 and the eleventh stops location, so with the 2000 ms
     * interval a client that never gets a usable reading gives up after about twenty seconds.
     * Callbacks with a null location or an error code still count toward that limit.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (mRetryTimes >= 10) {
                stopAMLocate();
            } else {
                mRetryTimes++;
                if (null != location) {
                    if (location.getErrorCode() == 0) {
                        Double x = location.getLatitude();
                        Double y = location.getLongitude();
                        // A reading where both coordinates equal Double.MIN_VALUE is ignored
                        // without stopping, so the client keeps polling until the retry limit.
                        if (!(x.equals(Double.MIN_VALUE) && y.equals(Double.MIN_VALUE))) {
                            // Coordinates are saved as strings on the account user, latitude as X
                            // and longitude as Y, then written back through the application. With
                            // no account user, the reading is used only for the city lookup and
                            // the subclass hook.
                            AccountUser user = mApplication.getAccountUser();
                            if (user != null) {
                                user.setLocationX(String.valueOf(x));
                                user.setLocationY(String.valueOf(y));
                                mApplication.setAccountUser(user);
                            }
                            // The server lookup runs only while the application reports no city
                            // set, so an existing city is left in place.
                            if (mApplication.isCityUnset()) {
                                getCurrentCity(x, y);
                            }
                            onLocationSucess();
                            Log.d(TAG, "gps get success");
                            // Polling ends after the first usable reading; the next startAMLocate
                            // builds a new client.
                            stopAMLocate();
                        }
                    } else {
                        Log.e("AmapError", "location Error, ErrCode:"
                                + location.getErrorCode() + ", errInfo:"
                                + location.getErrorInfo());
                    }
                }
            }
        }
    };

    /**
     * The previous client is stopped and destroyed first, so repeated calls (one per return to the
     * foreground) never leave two clients polling.
     */
    protected void startAMLocate() {
        stopAMLocate();
        synchronized (mLocLocker) {

            mLocationClient = new AMapLocationClient(mApplication);
            mLocationClient.setLocationListener(locationListener);
            // Reset before startLocation, so the new client gets the full ten callbacks.
            mRetryTimes = 0;
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(2000);
            //设置是否返回地址信息
            mLocationOption.setNeedAddress(true);
            //设置网络请求超时时间
            mLocationOption.setHttpTimeOut(20000);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        }
    }

    /**
     * With no client it only resets the counter. It is called from the listener itself, from
     * startAMLocate and from onStop when the app goes to the background.
     */
    private void stopAMLocate() {
        synchronized (mLocLocker) {
            mRetryTimes = 0;
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                // onDestroy releases the client, and the reference is then dropped so a later
                // start creates a new one.
                mLocationClient.onDestroy();
                mLocationClient = null;
                mLocationOption = null;
            }
        }
    }


    /**
     * Sends the reading as a "latitude,longitude" string; for example 31.23 and 121.47 become
     * "31.23,121.47". A success response's data.city is stored as the current city. Network errors
     * and unsuccessful responses are ignored, which leaves the city unset, so a later reading
     * triggers the lookup again.
     */
    private void getCurrentCity(double latitude, double longitude) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("coordinate", latitude + "," + longitude);
        mHttpService.getCityForCoordinate(params, new ApiClient.ApiCallback() {
            @Override
            public void onError(String tag, VolleyError error) {

            }

            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response)) {
                    City city = new City();
                    final JSONObject data = JsonResponses.getData(response);
                    if (data != null) {
                        city.parseJson(data.optJSONObject("city"));
                        mApplication.setCurrentCity(city);
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                return null;
            }
        });
    }

    /**
     * Shows the city's message in a confirm dialog, one at a time: while mMessageDialog is
     * non-null, further calls do nothing. Both buttons clear the field. The cancel button also
     * writes show_message_<city id> = false to the private "config" preferences, e.g.
     * show_message_12 for city 12. This method does not read that flag itself.
     */
    protected void showMessageDialog(final City city) {
        if (mMessageDialog == null) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
            builder.setCancelButton("不再提醒",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 将偏好设置设置成false，表明该地区下次不再显示message弹窗
                            SharedPreferences mSharedPreferences = getSharedPreferences(
                                    "config", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mSharedPreferences
                                    .edit();
                            editor.putBoolean("show_message_" + city.getId(),
                                    false);
                            editor.apply();
                            dialog.dismiss();
                            mMessageDialog = null;
                        }
                    });
            builder.setConfirmButton("我知道了",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mMessageDialog = null;
                        }
                    });
            builder.setMessage(city.getMessage());
            builder.setTitle("平台说明");
            mMessageDialog = builder.create();
            mMessageDialog.show();
        }
    }

    /**
     * Does nothing while a dialog is already open. The key listener returns true for every key, so
     * no key reaches the activity while the dialog shows. Back dismisses it and clears the field,
     * so the next call creates a new dialog.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {

            mProgressDialog = LoadingDialogManager.getInstance().createDialog(mContext, "加载中...");

            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }
                    return true;
                }
            });
            mProgressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One call removes this receiver from both filters registered in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Coupons are stored per user under "<userId>cashCouponJson" as a JSON array; user 42, for
     * instance, reads "42cashCouponJson". When the list is non-empty and no coupon dialog is
     * showing, the dialog opens and the stored string is blanked, so the same coupons appear only
     * once. If parsing throws, the string stays and is tried again on the next onResume.
     */
    private void showCashCouponDialog() {

        if (mApplication.isLoggedIn() && mApplication.getAccountUser() != null) {
            String cashCouponJson = SharedPreferencesUtils.getString(mContext,
                    mApplication.getAccountUser().getUserId() + "cashCouponJson");
            if (cashCouponJson != null && !cashCouponJson.isEmpty()) {
                try {
                    List<CashCoupon> cashCouponLsit = CashCoupon.getCashCouponLsit(new JSONArray(cashCouponJson));
                    if (cashCouponLsit.size() > 0) {
                        if (mCashCouponDialog == null || (!mCashCouponDialog.isShowing())) {
                            mCashCouponDialog = new CashCouponListDialog(mContext, cashCouponLsit);
                            mCashCouponDialog.show();
                            SharedPreferencesUtils.putString(mContext,
                                    mApplication.getAccountUser().getUserId() + "cashCouponJson", "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        mApplication = (FinancingApplication) getApplicationContext();
        mController = Controller.getInstance();
        mHttpService = FinancingHttpClient.getInstance();
        // The database and controller helpers are created per activity, while Controller and
        // FinancingHttpClient come from shared instances.
        mChatListDb = new ChatListDb(BaseFragmentActivity.this);
        mChatRecordListDb = new ChattingRecordDb(BaseFragmentActivity.this);
        mSystemController = new ServerTimeSyncer(BaseFragmentActivity.this);
        mBroadcastController = new BroadcastSender(BaseFragmentActivity.this);
        mFriendController = new UserRelationController(this);

        IntentFilter filter = new IntentFilter("manager_order");
        // 注册失效session消息广播
        IntentFilter invalidSessionFilter = new IntentFilter("com.zenvolix.financing.client.INVALID_SESSION_API");

        // Every live activity built on this base registers its own receiver, so each one gets each
        // broadcast; the class-name checks below decide which activity reacts to a manager order.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String topClassName = FileUtils.getTopActivity(mContext).trim();
                String selfClassName = mContext.getClass().toString().trim();
                String mainClassName = BusinessMainActivity.class.toString().trim();
                String loadingClassName = LoadingActivity.class.toString().trim();
                // Class.toString() gives "class " plus the qualified name. Cutting the first 6
                // characters leaves the bare name, e.g. "class a.b.BusinessMainActivity" becomes
                // "a.b.BusinessMainActivity", which is the form compared against the top-activity
                // name.
                if (mainClassName != null && mainClassName.length() > 6) {
                    mainClassName = mainClassName.substring(6);
                }
                if (loadingClassName != null && loadingClassName.length() > 6) {
                    loadingClassName = loadingClassName.substring(6);
                }
                if ("manager_order".equals(intent.getAction())) {
                    if (selfClassName != null && topClassName != null) {

                        // LoadingActivity and FirstShowViewPagerActivity never react. This
                        // comparison runs before selfClassName loses its prefix, so both sides
                        // carry "class ".
                        if (!selfClassName.equals(LoadingActivity.class.toString().trim()) && !selfClassName.equals(FirstShowViewPagerActivity.class.toString()
                                .trim())) {
                            // Clears the pending manager id kept in the session-id slot, so
                            // onCreate of a later activity does not show the same order again.
                            mApplication.setSessionId("");
                            if (selfClassName != null && selfClassName.length() > 6) {
                                selfClassName = selfClassName.substring(6);
                            }
                            // The activity on top shows the order. Otherwise BusinessMainActivity
                            // shows it while LoadingActivity is on top, since LoadingActivity
                            // itself is excluded above.
                            if (selfClassName.equals(topClassName)) {
                                try {
                                    String managerId = intent.getStringExtra("managerId");
                                    showManagerOrder(managerId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (selfClassName.equals(mainClassName) && topClassName.equals(loadingClassName)) {
                                    try {
                                        String managerId = intent.getStringExtra("managerId");
                                        showManagerOrder(managerId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else if ("com.zenvolix.financing.client.INVALID_SESSION_API"
                        .equals(intent.getAction())) {
                    // session失效，通知重新登录
                    if (mApplication.isLoggedIn()) {
                        // The expired-session event is acted on only while logged in. The session
                        // is then cleared, pending "check_login" requests are cancelled, and
                        // BusinessMainActivity is started with session_expired=true. Conflict and
                        // login-success(false) broadcasts follow.
                        mApplication.clearSession();
                        // 当Session失效时切换到主页
                        FinancingHttpClient.getInstance().cancelAll(
                                "check_login");
                        Intent mainIntent = new Intent(getApplicationContext(),
                                BusinessMainActivity.class);
                        mainIntent.putExtra("session_expired", true);
                        // CLEAR_TOP closes any activities stacked above an existing
                        // BusinessMainActivity instead of adding a second one.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                        mBroadcastController.sendLoginConflictBroadcast();
                        mBroadcastController.sendLoginSuccessBroadcast(false);
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,
                invalidSessionFilter);

        // Pending-order path. If the session-id slot holds JSON with a non-empty managerId, e.g.
        // {"managerId":"7"}, the slot is cleared first and then the order is shown, so it appears
        // once. Text that is not JSON is caught and left in place.
        String selfClassName = mContext.getClass().toString().trim();
        if (!selfClassName.equals(LoadingActivity.class.toString().trim()) && !selfClassName.equals(FirstShowViewPagerActivity.class.toString()
                .trim())) {

            if (mApplication.getSessionId() != null && !mApplication.getSessionId().isEmpty()) {
                try {
                    JSONObject managerIdJson = new JSONObject(mApplication.getSessionId());
                    String managerId = managerIdJson.optString("managerId");
                    if (managerId != null && !managerId.isEmpty()) {
                        mApplication.setSessionId("");
                        showManagerOrder(managerId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens only when no manager-order dialog is showing, and resets the pending count to 0. A
     * manager already known to mController is shown at once. Otherwise the user is fetched by id
     * and the manager queried again by the returned user id before showing; a failed fetch shows
     * nothing. A non-numeric id throws NumberFormatException to the caller.
     */
    private void showManagerOrder(String managerId) {
        if (dialog == null || !dialog.isShowing()) {
            Manager manager = mController.queryManager(Integer
                    .parseInt(managerId));
            mApplication.setPendingCount(0);
            if (manager != null) {
                ManagerOrderDialog.ManagerOrderBuilder builder = new ManagerOrderDialog.ManagerOrderBuilder(
                        mContext);
                builder.setManager(manager);
                dialog = builder.build();
                dialog.show();
            } else {
                mFriendController.fetchUserInfo(
                        Integer.parseInt(managerId),
                        new UserRelationController.UserInfoCallback() {
                            @Override
                            public void onUserLoaded(User user) {
                                Manager manager = mController.queryManager(user.getUserId());
                                ManagerOrderDialog.ManagerOrderBuilder builder = new ManagerOrderDialog.ManagerOrderBuilder(mContext);
                                builder.setManager(manager);
                                dialog = builder.build();
                                dialog.show();
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records this as the application's top activity each time it becomes visible.
        mApplication.setTopActivity(this);
    }

    /**
     * 1.同步服务器时间
     * 2.启动定位
     * 3.定位
     * 4.连接长连接
     */
    private void initAfterResumeApplication() {
        // 同步系统时间
        mSystemController.syncServerTime();
        // 定位
        startAMLocate();
        // 长连接
        InitController.getInstance(getApplication()).initIfNeeded();
        // The chat link is reconnected, and the service is started only if it is not already
        // running, since onStop stops it when the app goes to the background.
        ChatMessageManager.getInstance().reconnect();
        if (!ChatMessageManager.getInstance().isChatServiceWorking()) {
            ChatMessageManager.getInstance().startChatService();
        }
        NotificationManager notification_manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears the notification with id 0 now that the app is in front.
        notification_manager.cancel(0);
        CityRegistry.loadAvailableCities();
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟手动统计页面
        if (!skipStatistic())
            MobclickAgent.onPageStart(this.getClass().toString());
        MobclickAgent.onResume(this);

        // Runs on every resume, so stored coupons appear on whichever screen the user returns to.
        showCashCouponDialog();

        //百度移动统计
        if ("_360".equals(
                "baidu")) {
            StatService.onResume(mContext);
        }
        // onStop sets the active flag to false when the app goes to the background, so this block
        // runs once per return to the foreground, in whichever activity resumes first. The flag is
        // set before the setup, so another activity resuming later does not repeat it.
        if (!mApplication.getActiveState()) {
            Log.d(TAG, this.getClass().getSimpleName() + " from background");
            mApplication.setActiveState(true);
            initAfterResumeApplication();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //百度移动统计
        if ("_360".equals(
                "baidu")) {
            StatService.onPause(mContext);
        }
        //友盟手动统计页面
        if (!skipStatistic())
            MobclickAgent.onPageEnd(this.getClass().toString());
        MobclickAgent.onPause(this);
    }

    /**
     * Return true to keep this page out of the manual page-start and page-end analytics;
     * session-level onResume and onPause are still reported.
     */
    protected abstract boolean skipStatistic();

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, getLocalClassName() + " call onStop");
        // AppStatusHelper decides whether the whole app, not just this activity, has left the
        // foreground. Only then are "updata_version" requests cancelled, the active flag cleared
        // so the next onResume reruns the foreground setup, the chat service stopped and location
        // stopped.
        boolean gotoBk = AppStatusHelper.getInstance(getApplicationContext()).isBackground();
        if (gotoBk) {
            Log.d(TAG, "go to Background");
            mHttpService.cancelAll("updata_version");
            mApplication.setActiveState(false);

            // 每次退出应用的时候，后台服务停止
            ChatMessageManager.getInstance().stopChatService();
            stopAMLocate();
        }

    }


}
