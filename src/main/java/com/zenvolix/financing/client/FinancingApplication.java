/*
 * Holds process-wide state for the app and runs its start-up. onCreate does its setup only in the
 * process whose name matches a fixed name. There it initializes the database, controller, URL,
 * share, calendar, HTTP and chat singletons in that order, logging any ReInitException. It then
 * binds the chat service and registers local-broadcast receivers for upgrade info and socket
 * status. In-memory fields such as banks, cities, account info, current product and ad data are
 * shared through getters and setters. City choice, favorites, history cities, cached JSON and
 * flags are written to SharedPreferences with a synchronous commit. The user is loaded from
 * ObjectStore at start, saved on each setAccountUser and blanked by clearSession.
 */
package com.zenvolix.financing.client;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alivc.player.AccessKey;
import com.alivc.player.AccessKeyCallback;
import com.alivc.player.AliVcMediaPlayer;
import com.igexin.sdk.PushManager;
import com.soldalix.android.androidcommon.util.CommonLib;
import com.soldalix.android.androidcommon.util.ObjectStore;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.bean.City;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.bean.Option;
import com.zenvolix.financing.client.bean.Update;
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.bean.product.FundProduct;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.controller.BadgeCountHelper;
import com.zenvolix.financing.client.controller.BroadcastSender;
import com.zenvolix.financing.client.controller.CalendarHelper;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.InitController;
import com.zenvolix.financing.client.controller.ShareHelper;
import com.zenvolix.financing.client.controller.UrlActionHandler;
import com.zenvolix.financing.client.database.ClientDatabase;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.storage.StorageFlags;
import com.zenvolix.financing.client.utils.SharedPreferencesUtils;
import com.zenvolix.financing.client.utils.UpgradeManager;
import com.zenvolix.financing.exception.ReInitException;
import com.zenvolix.financing.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class FinancingApplication extends Application {
    private static final String TAG = FinancingApplication.class.getSimpleName();
    /**
     * Assigned in onCreate; getInstance hands back this stored instance once onCreate has run.
     */
    private static FinancingApplication financingContext = null;

    public List<Bank> getBanks() {
        return banks;
    }

    /**
     * Replaces the contents in place rather than the list reference, so lists earlier returned by
     * getBanks see the new data. The first bank with id 7 is then moved to index 0, e.g. ids [3,
     * 7, 9] become [7, 3, 9]. The loop breaks right after the move because removing and inserting
     * shifts the indexes.
     */
    public void setBanks(List<Bank> banks) {
        this.banks.clear();
        this.banks.addAll(banks);
        for(int i=0;i<this.banks.size();i++){
            Bank b = this.banks.get(i);
            // The null checks come before the comparison because the id is compared by unboxing,
            // which would throw on a null id.
            if(b!=null && b.getBankId()!=null && b.getBankId()==7){
                this.banks.remove(i);
                this.banks.add(0, b);
                break;
            }
        }
    }

    private List<Bank> banks = new ArrayList<Bank>();
    private List<Bank> bankCache = new ArrayList<Bank>();//用来保存银行信息

    private List<Bank> supportBanks = new ArrayList<Bank>();
    private List<City> allCities = new ArrayList<City>();
    private List<Bank> selectedBanks = new ArrayList<Bank>();
    private List<City> hotCities = new ArrayList<City>();
    private boolean ready;
    private City currentCity;

    /**
     * Written only by the receiver set up in registerSocketReceiver, from its status broadcasts.
     */
    private int socketStatus = 0x0000;//连接聊天服务器的状态

    /**
     * Measured on the getElapsedTime clock, so it is only compared with values from that same
     * source.
     */
    private long lastClickTime = 0;//用来判断快速点击

    /**
     * 增加首页浮层广告
     */
    private JSONObject adData = null;

    public void setAdData(JSONObject json) {
        adData = json;
    }

    public JSONObject getAdData() {
        return adData;
    }

    /**
     * Builds a new FundProduct from the ad JSON entry keyed by the product code; returns null when
     * no ad data is set or the code is not a key.
     */
    public FundProduct getAdItem(String productCode) {
        FundProduct fp = null;
        if (adData != null && adData.has(productCode)) {
            fp = new FundProduct();
            fp.parseJson(adData.optJSONObject(productCode));
        }

        return fp;
    }

    private String minAmount = String.valueOf(Double.MAX_VALUE);
    private String maxAmount = String.valueOf(Double.MAX_VALUE);


    private FragmentActivity topActivity;


    public static FinancingApplication getInstance() {
        if (financingContext == null) {
            financingContext = new FinancingApplication();
        }

        return financingContext;
    }

    private AccountInfo accountInfo;


    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    private int pendingCount;

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int count){
        pendingCount = count;
    }

    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public FragmentActivity getTopActivity() {
        return topActivity;
    }

    public void setTopActivity(FragmentActivity topActivity) {
        this.topActivity = topActivity;
    }

    private Chat chat;
    private SharedPreferences configPrefs;

    private long startTime;     // 启动的时间


    @Override
    public void onCreate() {
        Log.d(TAG, "FinancingApplication onCreate");
        super.onCreate();
        // Assigned before the process check, so getInstance returns this object in every process,
        // though only the main process runs the setup below.
        financingContext = this;
        // isMainProcess compares running process names against a fixed name; in any other process
        // the fields set below, including configPrefs and accountUser, stay unset.
        if (isMainProcess()) {
            MobclickAgent.openActivityDurationTrack(false);
            try {
                ClientDatabase.init(this);
            } catch (ReInitException e) {
                e.printStackTrace();
            }
            try {
                Controller.init(this);
            } catch (ReInitException e) {
                e.printStackTrace();
            }
            try {
                UrlActionHandler.init(this);
            } catch (ReInitException e) {
                e.printStackTrace();
            }
            try {
                ShareHelper.create(this);
            } catch (ReInitException e) {
                e.printStackTrace();
            }
            try {
                CalendarHelper.initialize(this);
            } catch (ReInitException e) {
                e.printStackTrace();
            }
            try {
                FinancingHttpClient.init(this);
            } catch (ReInitException e) {
                e.printStackTrace();
            }
            try {
                ChatMessageManager.init(this);
            } catch (ReInitException e) {
                e.printStackTrace();
            }


            // Placed after all the init calls, so the chat service is bound once the database,
            // controller and HTTP client have been set up.
            ChatMessageManager.getInstance().bindChatService();

            IntentFilter filter = new IntentFilter();
            filter.addAction("update_upgrade_info");
            LocalBroadcastManager.getInstance(this).registerReceiver(new UpgradeReceiver(), filter);

            // Resets prog_active to false on every start in the main process; getActiveState
            // defaults to true only when the key was never written.
            setActiveState(false);
            setReady(true);


            CommonLib.init(this);

            // setCurrentCity and isCityUnset both read this field, so they rely on this assignment
            // having run.
            configPrefs = getSharedPreferences("config", MODE_PRIVATE);

            // Restores the saved city by id, falling back to id 2 when none was saved; if no
            // listed city matches, currentCity stays null and getCityId and getCityName return
            // their defaults.
            List<City> cities = Controller.getInstance().queryCities();
            if (cities != null) {
                int cityId = configPrefs.getInt("city_id", 2);//默认为上海
                for (City c : cities) {
                    if (c.getId() == cityId) {
                        currentCity = c;
                        break;
                    }
                }
            }

            try {
                // Loads the user persisted by setAccountUser; on either reflection exception
                // accountUser stays null, so isLoggedIn returns false.
                accountUser = (AccountUser) ObjectStore.load(this, AccountUser.class);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            //初始化aliMediaPlayer内部的参数
            initVideoPlayer();

            registerSocketReceiver();

        }
    }

    /**
     * Initializes the media player with a callback that builds a new AccessKey each time one is
     * requested.
     */
    private void initVideoPlayer(){
        //-----------初始化阿里云--------------
        AliVcMediaPlayer.init(getApplicationContext(), "video_live", new AccessKeyCallback() {
            @Override
            public AccessKey getAccessToken() {
                AccessKey accessKey = new AccessKey("YOUR_ACCESS_KEY_ID",
                        "YOUR_ACCESS_KEY_SECRET");
                return accessKey;
            }
        });
    }


    public int getSocketStatus() {
        return socketStatus;
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent in-process through it arrive
     * here.
     */
    private void registerSocketReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.zenvolix.message_chat");
        intentFilter.addAction("com.zenvolix.message_socket_status");

        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The receiver also listens for "com.zenvolix.message_chat", but only the socket
                // status action changes state here.
                if (action.equals("com.zenvolix.message_socket_status")){
                    String status = intent.getStringExtra("status_info");
                    // Overwritten on every status broadcast, so getSocketStatus reflects only the
                    // latest one.
                    socketStatus = parseSocketStatus(status);
                }
            }
        }, intentFilter);

    }

    // 连接中为256, 已连接为512, 其余为0
    private int parseSocketStatus(String status) {
        int res = 0x0000;

        switch (status) {
        case "status_connecting":
            res = 256;
            break;

        case "status_connected":
            res = 512;
            break;
        }

        return res;
    }

    /**
     * Called from UpgradeReceiver; shows the dialog over the activity last stored with
     * setTopActivity, and does nothing when the intent carries no upgrade_info.
     */
    private void showUpgradeDialog(Intent intent) {
        Update upgradeInfo = (Update) intent.getSerializableExtra("upgrade_info");
        if (upgradeInfo != null) {
            UpgradeManager upgradeManager = new UpgradeManager(this, upgradeInfo);
            upgradeManager.showResultDialog(getTopActivity(), true);
        }
    }

    /**
     * Scans the running app processes for one whose name equals the fixed name; returns false when
     * none match.
     */
    private boolean isMainProcess() {
        boolean mainProcess = false;
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
            if (info.processName.equals("com.fenvanex.android.licaiclient")) {
                mainProcess = true;
                break;
            }
        }
        return mainProcess;
    }


    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public void setAllCities(List<City> allCities) {
        this.allCities = allCities;
    }

    public void setSelectedBanks(List<Bank> selectedBanks) {
        this.selectedBanks = selectedBanks;
    }

    /** The banks a card can be bound from, for a user with no account yet. */
    public List<Bank> getSupportBanks() {
        return supportBanks;
    }

    public void setSupportBanks(List<Bank> supportBanks) {
        this.supportBanks = supportBanks;
    }

    public List<Bank> getSelectedBanks() {
        return selectedBanks;
    }


    public void setHotCities(List<City> hotCities) {
        this.hotCities = hotCities;
    }

    public List<City> getHotCities() {
        return hotCities;
    }


    /**
     * Reads prog_active from system_config, which is a separate preferences file from config.
     */
    public Boolean getActiveState() {
        final SharedPreferences prefs = getSharedPreferences("system_config", Context.MODE_PRIVATE);
        return prefs.getBoolean("prog_active", true);
    }

    public void setActiveState(final Boolean b) {
        final SharedPreferences.Editor edit = getSharedPreferences("system_config", Context.MODE_PRIVATE).edit();
        edit.putBoolean("prog_active", b);
        edit.commit();
    }

    /**
     * With no current city this returns id 2, the same fallback onCreate uses.
     */
    public Integer getCityId() {
        return currentCity == null ? 2 : currentCity.getId();
    }

    public String getCityName() {
        return currentCity == null ? "上海" : currentCity.getName();
    }

    /**
     * Ignores cities with id 0 or below. Otherwise it updates memory, saves both id and name to
     * config so onCreate restores the city by id on the next start, and marks cityChanged.
     */
    public void setCurrentCity(City city) {
        if (city.getId() > 0) {
            currentCity = city;

            SharedPreferences.Editor editor = configPrefs.edit();
            editor.putInt("city_id", city.getId());
            editor.putString("city_name", city.getName());
            editor.commit();

            cityChanged = true;
        }
    }

    /**
     * Uses -1 as the default, unlike onCreate's 2, so it tells whether a city id was ever saved;
     * on first launch it returns true even though getCityId returns 2.
     */
    public boolean isCityUnset() {
        return configPrefs.getInt("city_id", -1) == -1;
    }

    private boolean cityChanged = false;


    private ProductInterface currentProduct;

    public ProductInterface getCurrentProduct() {
        return currentProduct;
    }

    public void setCurrentProduct(ProductInterface product) {
        currentProduct = product;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Gives milliseconds since the value passed to setStartTime; while startTime is still 0 this
     * equals the current epoch time.
     */
    public long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    // 用户是否已经登录
    public boolean isLoggedIn() {
        // True only for a user whose trimmed id is neither empty nor -1 and whose session key is
        // non-empty. After clearSession the id is -1 and the key empty, so this returns false.
        return (getAccountUser() != null) &&
                (getAccountUser().getUserId() != null) && !getAccountUser().getUserId().trim().equals("") && !getAccountUser().getUserId().trim().equals("-1") &&
                (getAccountUser().getSessionKey() != null) && !getAccountUser().getSessionKey().equals("");

    }

    private AccountUser accountUser;

    public AccountUser getAccountUser() {
        return accountUser;
    }

    /**
     * Saves through ObjectStore first and assigns the field only if saving did not throw, keeping
     * memory and storage in step. The log line reads the user id, so the user passed in must not
     * be null.
     */
    public void setAccountUser(AccountUser accountUser) {
        try {
            ObjectStore.save(this, accountUser);
            this.accountUser = accountUser;
            Log.d("FinancingApplication", "accountuserid" + this.accountUser.getUserId());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    // 清除用户信息
    public synchronized void clearSession() {

        Log.d(TAG, "clearSession");
        // The push alias is built from the id before the fields are reset, because the id is
        // overwritten with -1 below; it is unbound only when a user exists.
        AccountUser currentUser = this.accountUser;
        String alias = currentUser != null ? "mslc" + currentUser.getUserId() : null;
        if (alias != null && alias.length() > 0) {
            PushManager.getInstance().unBindAlias(this, alias, true);// 注销用户时解绑个推别名
            Log.d("bindalias", "unbindalias:" + alias);
        }
        // The user object is kept and blanked rather than dropped, then saved through
        // setAccountUser, so the cleared state survives a restart and isLoggedIn turns false.
        if (currentUser != null) {
            currentUser.setProfileURL("");
            currentUser.setUserName("");
            currentUser.setNickName("");
            currentUser.setSessionKey("");
            currentUser.setName("");
            currentUser.setIdNum("");
            currentUser.setUserId("-1");
            // 清除通知相关的消息
            currentUser.setNewAppointNum("0");
            currentUser.setNewInvestNum("0");
            currentUser.setAddFriendNum("0");
            currentUser.setAddManagerNum("0");
            currentUser.setNewFriendNum("0");
            currentUser.setNewManagerNum("0");
            currentUser.setNewCouponNum("0");
            // 清除别名绑定相关的信息
            currentUser.setAliasBinded("0");
            setAccountUser(currentUser);
        }

        InitController.getInstance(this).resetInitFlags();

        setAccountInfo(null);

        // Clears the shared list in place, so any holder of the list from getBanks sees it empty.
        getBanks().clear();
        // 清除缓存专题的信息
        setSpecialSubjectJson("");
        // A time of 0 makes isSpecialSubjectExpired return true on the next check, so the subjects
        // count as stale.
        setSpecialSubjectTime(0);
        clearFavoriteSubjects();
        
        ChatMessageManager.getInstance().stopChatService();

    }

    public void initControllers() {
        Log.d(TAG, "FinancingApplication onCreate");
        new BadgeCountHelper(this);
        new BroadcastSender(this);
    }

    /**
     * Writes each Option as an object with five keys into one JSON string; if a put throws, the
     * entries added so far are still saved.
     */
    public void saveFavoriteSubjects(ArrayList<Option> favoriteList) {

        JSONArray array = new JSONArray();
        try {
            for(Option option : favoriteList){
                JSONObject jo = new JSONObject();
                jo.put("groupId", option.groupId);
                jo.put("itemId", option.itemId);
                jo.put("subjectTitle", option.subjectTitle);
                jo.put("subjectMessage", option.subjectMessage);
                jo.put("subjectUrl", option.subjectUrl);
                array.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = getSharedPreferences("favorite_subjects", Context.MODE_PRIVATE).edit();
        editor.putString("favorite_subjects", array.toString());
        editor.commit();
    }

    public void clearFavoriteSubjects(){
        SharedPreferences.Editor editor = getSharedPreferences("favorite_subjects", Context.MODE_PRIVATE).edit();
        editor.putString("favorite_subjects", "");
        editor.commit();
    }

    /**
     * Reads back what saveFavoriteSubjects wrote. After clearFavoriteSubjects the stored value is
     * an empty string, which fails to parse and yields an empty list, as does any other parse
     * error. Missing keys come back as 0 or an empty string through optInt and optString.
     */
    public ArrayList<Option> loadFavoriteSubjects() {
        SharedPreferences prefs = getSharedPreferences("favorite_subjects", Context.MODE_PRIVATE);
        String json = prefs.getString("favorite_subjects", "[]");

        ArrayList<Option> favoriteList = new ArrayList<Option>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                Option option = new Option();
                option.groupId = jo.optInt("groupId");
                option.itemId = jo.optInt("itemId");
                option.subjectTitle = jo.optString("subjectTitle");
                option.subjectMessage = jo.optString("subjectMessage");
                option.subjectUrl = jo.optString("subjectUrl");

                favoriteList.add(option);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favoriteList;
    }


    /**
     * Stores ids as one comma-separated string, e.g. cities with ids 2 and 5 give "2,5"; an empty
     * list stores an empty string.
     */
    public void saveHistoryCities(List<City> cities) {

        String flat = "";
        for (int i = 0; i < cities.size(); i++) {
            flat += cities.get(i).getId();
            if (i != cities.size() - 1) {
                flat += ",";
            }
        }
        SharedPreferences.Editor editor = getSharedPreferences("history_cities", Context.MODE_PRIVATE).edit();
        editor.putString("history_cities", flat);
        editor.commit();
    }

    /**
     * Maps saved ids back to City objects from the controller's list, keeping the saved order and
     * dropping ids with no match. An empty stored string splits into a single empty id that
     * matches nothing, giving an empty list.
     */
    public List<City> loadHistoryCities() {
        SharedPreferences prefs = getSharedPreferences("history_cities", Context.MODE_PRIVATE);
        String flat = prefs.getString("history_cities", "");
        String[] cityIds = flat.split(",");
        List<City> allCities = Controller.getInstance().queryCities();
        List<City> historyCities = new ArrayList<City>();
        if (allCities != null) {
            for (int i = 0; i < cityIds.length; i++) {

                for (City city : allCities) {
                    if (cityIds[i].equals(String.valueOf(city.getId()))) {
                        historyCities.add(city);
                        break;
                    }
                }
            }
        }

        return historyCities;
    }

    /**
     * Registered in onCreate for the update_upgrade_info local broadcast.
     */
    private class UpgradeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            showUpgradeDialog(intent);
        }
    }


    /**
     * Debounces taps, then may vibrate the device depending on flags from StorageFlags and on
     * SystemUtils.isFastClick.
     */
    public void checkForUpdate() {
        long curClickTime = getElapsedTime();
        //如果点击的间隔小于1秒,忽略此次点击
        if (curClickTime - lastClickTime < 1000) {
            lastClickTime = curClickTime;
        } else {
            lastClickTime = curClickTime;

            // With path version 1 and isFastClick true, the media-version check and the vibration
            // run 1.5 s later on a daemon Timer thread; otherwise they run at once.
            if (1 == StorageFlags.getPathVersion(this)) {
                if (SystemUtils.isFastClick()) {
                    // 延时1.5秒后再执行
                    TimerTask ttask = new TimerTask() {
                        @Override
                        public void run() {
                            if (1 == StorageFlags.getMediaVersion(FinancingApplication.this)) {
                                // 震动
                                SystemUtils.vibrate(FinancingApplication.this);
                            }
                        }
                    };
                    Timer timer = new Timer(true);
                    timer.schedule(ttask, 1500);
                } else {
                    if (1 == StorageFlags.getMediaVersion(this)) {
                        SystemUtils.vibrate(this);
                    }
                }

            } else {
                if (1 == StorageFlags.getMediaVersion(this)) {
                    SystemUtils.vibrate(this);
                }
            }
        }

    }

    /**
     * The special-subject JSON and its save time live in the config preferences, and clearSession
     * resets both.
     */
    public void setSpecialSubjectJson(String json) {
        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putString("my_specialsubject_json", json);
        editor.commit();
    }

    public String getSpecialSubjectJson() {
        SharedPreferences prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        return prefs.getString("my_specialsubject_json", "");
    }

    public void saveSpecialSubjectTime() {
        setSpecialSubjectTime(System.currentTimeMillis());
    }

    public void setSpecialSubjectTime(long time) {
        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putLong("my_specialsubject_time", time);
        editor.commit();
    }

    /**
     * Expired once more than 2 hours (7,200,000 ms) have passed since the saved time. A check at
     * saved time + 7,200,001 ms gives true. With no saved time, the default of 0 makes it true at
     * any current time.
     */
    public boolean isSpecialSubjectExpired() {
        SharedPreferences prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        long time1 = prefs.getLong("my_specialsubject_time", 0);
        long time2 = System.currentTimeMillis();
        long y = 2 * 60 * 60 * 1000;

        return time2 - y > time1;

    }

    /**
     * The key is suffixed with the current user id, so each user has separate flags and
     * accountUser must be set; an unset flag reads as hidden (true).
     */
    public void setAccountHidden(boolean isHide) {
        SharedPreferencesUtils.putBoolean(this, "my_account_is_hide" + accountUser.getUserId(), isHide);
    }

    public boolean isAccountHidden() {
        return SharedPreferencesUtils.getBoolean(this, "my_account_is_hide" + accountUser.getUserId(), true);
    }

    public void setInvestmentHidden(boolean isHide) {
        SharedPreferencesUtils.putBoolean(this, "my_investment_is_hide" + accountUser.getUserId(), isHide);
    }

    public boolean isInvestmentHidden() {
        return SharedPreferencesUtils.getBoolean(this, "my_investment_is_hide" + accountUser.getUserId(), true);
    }

    public void setAdFloatJson(String floatJson) {
        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putString("ad_float_json", floatJson);
        editor.commit();
    }

    /**
     * Returns null when the stored string is missing, empty or not a JSON object: the constructor
     * throws and the empty catch falls through to the null return.
     */
    public JSONObject getAdFloatJson() {
        SharedPreferences prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        JSONObject ad = null;
        try {
            String adJson = prefs.getString("ad_float_json", "");
            return new JSONObject(adJson);
        } catch (JSONException e) {
        }

        return ad;
    }

    // Cached reply of the product share-image request (ProductSharIconActivity), kept like the
    // special-subject cache: it expires 2 hours after it was saved.
    public void saveShareImageData(String json) {
        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putString("share_image_json", json);
        editor.commit();
    }

    public String getShareImageData() {
        SharedPreferences prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        return prefs.getString("share_image_json", "");
    }

    public void saveShareImageTime(long time) {
        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putLong("share_image_time", time);
        editor.commit();
    }

    /**
     * With no saved time, the default of 0 makes this return true, so a cache that was never timed
     * counts as stale.
     */
    public boolean isShareImageExpired() {
        SharedPreferences prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        long time = prefs.getLong("share_image_time", 0);
        return System.currentTimeMillis() - 2 * 60 * 60 * 1000 > time;
    }
}
