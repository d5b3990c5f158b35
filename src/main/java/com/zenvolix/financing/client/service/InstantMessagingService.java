/*
 * Runs the chat connection as an Android service: while a user is logged in it keeps a chat socket
 * and a file channel up, turns incoming socket events into local chat and relation records, and
 * gives bound clients methods to send. startChatService, called from onCreate or the binder,
 * schedules reconnect every minute and registers a connectivity receiver. reconnect starts a
 * 3-second retry timer that calls connectTp, which checks the session over HTTP before creating
 * the chat protocol object and authenticating. Protocol callbacks arrive in onMessage, which
 * updates the shared connecting, authing and connected flags, handles friend events and stores
 * messages through saveChat or saveChatWithFile. stopChatService cancels both timers, unregisters
 * the receiver and drops both protocol objects.
 */
package com.zenvolix.financing.client.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.volley.VolleyError;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.chat.MessageType;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.BusinessMainActivity;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.bean.FriendInfoBean;
import com.zenvolix.financing.client.bean.PendingProcess;
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.bean.chat.ChatGroupMsg;
import com.zenvolix.financing.client.bean.chat.ChatListDb;
import com.zenvolix.financing.client.bean.chat.ChattingRecord;
import com.zenvolix.financing.client.bean.chat.ChattingRecordDb;
import com.zenvolix.financing.client.bean.message.TextMessageBean;
import com.zenvolix.financing.client.bean.user.UserAndManagerRelationShip;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.storage.StoragePaths;
import com.zenvolix.financing.client.controller.BadgeCountHelper;
import com.zenvolix.financing.client.controller.BroadcastSender;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.PendingProcessStore;
import com.zenvolix.financing.client.controller.UrlActionHandler;
import com.zenvolix.financing.client.controller.UserRelationController;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.protocol.TpChatProtocol;
import com.zenvolix.financing.client.protocol.TpFileProtocol;
import com.zenvolix.financing.client.protocol.bean.ResponseListener;
import com.zenvolix.financing.client.protocol.bean.TpResponse;
import com.zenvolix.financing.client.utils.HttpDownloader;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.financing.utils.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service passes itself as the message handler to both protocol constructors. onMessage and
 * the methods that change connection state are synchronized on this instance, and work that starts
 * activities or tears down the connection is posted to the main looper.
 */
public class InstantMessagingService extends Service implements TpChatProtocol.MessageHandler {
    private static final String LOG_TAG = InstantMessagingService.class.getSimpleName();

    private Context context;
    private FinancingApplication application;

    private UserRelationController friendController;
    private Controller controller;
    private PendingProcessStore pendingProcessController;
    private BroadcastSender chatNotifier;
    private BadgeCountHelper relationCounter;

    private ChatListDb chatDao;
    private ChattingRecordDb chattingRecordDao;

    /**
     * Holds one of "status_unknowhost", "status_connecting" or "status_connected", the only values
     * this class assigns. notifyStatus broadcasts it and the binder's getConnectStatus returns it.
     */
    private String connectStatus = "status_unknowhost";
    /**
     * connectTp proceeds only while all three flags are false. connecting is set when an attempt
     * starts, authing once the socket connect and authenticate are issued, and connected when
     * onMessage gets 350 or 338; disconnectTp clears all three.
     */
    private boolean connecting = false;
    private boolean connected = false;
    private boolean authing = false;

    /**
     * Minute timer from startChatService; each tick calls reconnect, with the first tick running
     * immediately.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Short retry burst built by reconnect: a tick every 3 seconds, giving up after 36 counted
     * ticks.
     */
    private Timer reconnectTimer;
    private TimerTask reconnectTask;
    /**
     * Ticks counted in the current burst; reset to 0 when a burst starts and when it gives up.
     */
    private int reconnectCount;

    /**
     * Non-null exactly while the receiver is registered, so startChatService registers it at most
     * once and stopChatService unregisters it at most once.
     */
    private BroadcastReceiver networkReceiver = null;

    /**
     * True between startChatService and stopChatService. connectTp and its HTTP callback refuse to
     * connect when it is false, which stops a late session check from reopening a stopped service.
     */
    private boolean running = false;

    /**
     * Refreshed from the application on each startChatService; supplies the chat and file
     * endpoints and the session key.
     */
    public AccountUser accountUser;
    /**
     * Null whenever no connection exists; disconnectTp nulls both, and connectTp builds new ones
     * only when they are null.
     */
    public TpChatProtocol tpChat;
    public TpFileProtocol tpFile;

    /**
     * Read by the binder's readiness checks together with isConnected.
     */
    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Both branches post to the main looper, and the runnable sends only if the status is still
     * the current connectStatus, so a status replaced before the runnable runs is dropped.
     * "status_connecting" is held back 200 ms: if connectTp sets it and the HTTP error handler
     * sets "status_unknowhost" 50 ms later, the delayed runnable sees a mismatch and sends
     * nothing, so short attempts do not flash a connecting state. Other statuses are posted
     * without delay.
     */
    private void notifyStatus(final String status) {
        if (status.equals("status_connecting")) {
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status.equals(connectStatus))
                        chatNotifier.sendSocketStatusBroadcast(connectStatus);
                }
            }, 200);
        } else {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (status.equals(connectStatus))
                        chatNotifier.sendSocketStatusBroadcast(connectStatus);
                }
            });
        }
    }

    /**
     * Returns true only when an active network exists and its state is CONNECTED; no active
     * network, or one still connecting, counts as unavailable.
     */
    private boolean isNetworkAvailable(Context com) {
        ConnectivityManager connectivity = (ConnectivityManager) com.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * Disconnects whichever protocol objects exist, then nulls both and resets all three flags so
     * the next connectTp passes its guard, and publishes "status_unknowhost". Calling it with
     * nothing connected only resets the flags and publishes the status.
     */
    private synchronized void disconnectTp() {
        if (tpChat != null) {
            tpChat.disconnect();
            Log.d(LOG_TAG, "tp_data_stop");
        }

        if (tpFile != null) {
            tpFile.disconnect();
            Log.d(LOG_TAG, "tp_file_stop");
        }

        // Nulling is required: connectTp's success callback creates a new TpChatProtocol only when
        // tpChat is null, and otherwise just logs and makes no new connection.
        tpChat = null;
        tpFile = null;

        connected = false;
        connecting = false;
        authing = false;
        connectStatus = "status_unknowhost";
        notifyStatus(connectStatus);
    }

    /**
     * Cancels HTTP requests tagged "check_login", the same tag connectTp cancels before each
     * session check, and then tears down the socket state.
     */
    private synchronized void stopAllChats() {
        Log.d(LOG_TAG, "stopAllChatActivity");
        FinancingHttpClient.getInstance().cancelAll("check_login");
        disconnectTp();
    }

    /**
     * Posted to the main looper because it tears down the connection and starts an activity. The
     * session is cleared after the connection is stopped, and BusinessMainActivity opens with the
     * "session_expired" extra; FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
     * from a Service context.
     */
    private synchronized void onSessionExpired() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stopAllChats();
                application.clearSession();
                Intent handleIntent = new Intent(getApplicationContext(), BusinessMainActivity.class);
                handleIntent.putExtra("session_expired", true);
                handleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(handleIntent);
            }
        });
    }

    /**
     * Opens BusinessMainActivity with the "login_conflict" extra. It does not post to the main
     * looper itself; its only caller here, case 345 in onMessage, already runs inside a
     * main-looper runnable.
     */
    private synchronized void onLoginConflict() {
        Intent handleIntent = new Intent(getApplicationContext(), BusinessMainActivity.class);
        handleIntent.putExtra("login_conflict", true);
        handleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(handleIntent);
    }

    /**
     * Starts one connection attempt. The guard makes repeated calls from the retry timer no-ops
     * while an attempt is in flight or a connection exists. The session is checked over HTTP
     * first; a successful check creates the chat protocol object, connects and authenticates,
     * while any other response leads to onSessionExpired.
     */
    private synchronized void connectTp() {
        if (application.isLoggedIn() && running && !connecting && !connected && !authing) {
            connecting = true;
            connectStatus = "status_connecting";
            notifyStatus(connectStatus);

            // Cancelling first leaves at most one session check queued under this tag.
            FinancingHttpClient.getInstance().cancelAll("check_login");
            FinancingHttpClient.getInstance().checkLogin(new ApiClient.ApiCallback() {
                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                    return null;
                }

                @Override
                public void onSuccess(String tag, JSONObject response) {
                    // State is checked again because login, running or the connection may have
                    // changed while the request was pending, for example if stopChatService ran in
                    // between. connecting is not checked, since this attempt set it itself.
                    if (!application.isLoggedIn() || !running || connected || authing || connected)
                        return;

                    // Both conditions must hold; a response that passes isSuccess but carries a
                    // non-zero status is also treated as an expired session.
                    if (JsonResponses.isSuccess(response) && JsonResponses.getStatus(response) == 0) {
                        Log.d(LOG_TAG, "session 有效，开始连接");
                        if (tpChat == null) {
                            Log.d(LOG_TAG, "正式开始连接");
                            tpChat = new TpChatProtocol(accountUser, InstantMessagingService.this);
                            // authing is raised before connect and authenticate so that no other
                            // connectTp call passes the guard; onMessage 350 or 338 clears it on
                            // success, and disconnectTp clears it on failure.
                            authing = true;
                            // The port is held as a string and parsed here; a non-numeric port
                            // throws NumberFormatException.
                            tpChat.connect(accountUser.getChatIP(), Integer.valueOf(accountUser.getChatPort()));
                            Log.d(LOG_TAG, "session key present:" + (accountUser.getSessionKey() != null));
                            Log.d(LOG_TAG, "start auth time" + new DateTime(application.getElapsedTime()).toString("hh:mm:ss"));

                            // authenticate is issued right after connect, and success comes back
                            // asynchronously as onMessage case 350 or 338.
                            tpChat.authenticate(accountUser.getSessionKey());
                        } else {
                            // An existing tpChat is kept, and no connect or authenticate is issued
                            // on this pass.
                            Log.d(LOG_TAG, "重连异常，前一次的TpChat对象没有清除");
                        }

                        // tpFile is only constructed here; this method never calls connect on it.
                        if (tpFile == null) {
                            tpFile = new TpFileProtocol(accountUser, InstantMessagingService.this);
                        } else {
                            Log.d(LOG_TAG, "重连异常，前一次TpFile对象没有清除");
                        }
                    } else {
                        Log.d(LOG_TAG, "Session 过期");
                        onSessionExpired();
                    }
                }

                @Override
                public void onError(String tag, VolleyError error) {
                    Log.d(LOG_TAG, "当前网络不给力，将当前连接结束");
                    // Only an attempt that has not reached authentication is reset. Clearing
                    // connecting lets the next retry tick call connectTp again, and publishing
                    // "status_unknowhost" overrides the pending connecting broadcast.
                    if (!authing && !connected) {
                        connectStatus = "status_unknowhost";
                        notifyStatus(connectStatus);

                        connecting = false;
                    }
                }
            });
        }
    }

    /**
     * application must be set and chatNotifier built before startChatService runs, because
     * startChatService reads the account user from the application and its posted status runnable
     * sends through chatNotifier.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        application = (FinancingApplication) getApplication();
        friendController = new UserRelationController(this);
        controller = Controller.getInstance();
        pendingProcessController = new PendingProcessStore();

        chatNotifier = new BroadcastSender(context);
        relationCounter = new BadgeCountHelper(context);

        chatDao = new ChatListDb(context);
        chattingRecordDao = new ChattingRecordDb(context);

        startChatService();
    }

    /**
     * stopChatService cancels both timers, unregisters the network receiver and disconnects, so
     * nothing keeps calling into the destroyed service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy()");
        stopChatService();
    }

    /**
     * Each bind returns a new LocalBinder; all of them act on this one service instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * Receives protocol events keyed by msg.what. Events are ignored while no user is logged in.
     * Cases read "beanMapList" and "resultdata" from the message bundle; either may be null, and
     * each case checks the one it uses. Codes not listed fall through the switch with no effect.
     */
    @Override
    public synchronized void onMessage(Message msg) {
        Log.i(LOG_TAG, "communicateService:" + msg.what);
        if (!application.isLoggedIn()) {
            return;
        }

        // Unchecked cast: the bundle must hold a List of string maps under "beanMapList", or the
        // cast throws ClassCastException.
        final List<Map<String, String>> beanList = (List<Map<String, String>>) msg.getData().getSerializable("beanMapList");
        final TpResponse result = (TpResponse) msg.getData().getSerializable("resultdata");

        Log.i(LOG_TAG, "communicateService:msg " + msg);
        Log.i(LOG_TAG, "communicateService:beanList " + beanList);
        FriendInfoBean mFriendInfoBean;
        UserAndUserRelationShip ship;
        switch (msg.what) {
            // socket closed, stopped or failed
            case 100:
            case 101:
            case 104:
            case 333:
            case 500: {
                Log.d(LOG_TAG, "socket error:" + new DateTime(application.getElapsedTime()).toString("hh:mm:ss") + " msg:" + msg.what);
                // The teardown is posted instead of run inline; until the runnable runs, the flags
                // keep their old values. Once disconnectTp has run, all flags are false and the
                // next reconnect call can start a new retry burst.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        disconnectTp();
                    }
                });

                break;
            }
            // Cases 350 and 338 do the same work: they end the attempt, mark the connection live,
            // ask the server for queued chat messages and publish "status_connected". While
            // connected is true, each retry tick returns without counting.
            case 350: {
                Log.d(LOG_TAG, "connect ok 2");
                Log.d(LOG_TAG, "auth success" + new DateTime(application.getElapsedTime()).toString("hh:mm:ss"));
                authing = false;
                connecting = false;
                connected = true;
                // tpChat can already be null if a posted disconnectTp ran first.
                if (tpChat != null)
                    tpChat.fetchChatMessages();

                connectStatus = "status_connected";
                notifyStatus(connectStatus);

                break;
            }
            case 338: {
                Log.d(LOG_TAG, "connect ok 1");
                Log.d(LOG_TAG, "auth success" + new DateTime(application.getElapsedTime()).toString("hh:mm:ss"));
                authing = false;
                connecting = false;
                connected = true;
                if (tpChat != null)
                    tpChat.fetchChatMessages();

                connectStatus = "status_connected";
                notifyStatus(connectStatus);

                break;
            }

            // Only logs the outcome from the result's error code; nothing is stored.
            case 340: {
                if (result != null) {
                    if (result.getErrCode() == 0) {
                        Log.i(LOG_TAG, "请求好友发送成功");
                    } else {
                        Log.i(LOG_TAG, "请求好友发送不成功");
                    }
                }
                break;
            }
            // Needs a non-empty bean list and a result; only the first map is used. When the error
            // code is non-zero or the uid is empty, nothing is done. The uid is parsed with
            // Integer.valueOf without a catch, so a non-numeric uid throws here.
            case 341: {
                if (beanList != null && beanList.size() > 0 && result != null) {
                    FriendInfoBean bean = new FriendInfoBean();
                    bean.transferData(beanList.get(0));
                    if (result.getErrCode() == 0 && !bean.getUid().equals("")) {
                        Log.d(LOG_TAG, "对方同意了好友请求");

                        Integer id = Integer.valueOf(bean.getUid());
                        final User mContact = controller.queryUser(id);

                        // onReceiveFriend looks the user up again through controller.queryUser and
                        // writes nothing when the user is missing, so an unknown contact is
                        // fetched first. If the fetch fails, onFailure does nothing and the event
                        // is dropped.
                        if (mContact == null) {
                            friendController.fetchUserInfo(Integer.parseInt(bean.getUid()), new UserRelationController.UserInfoCallback() {
                                @Override
                                public void onUserLoaded(User mUser) {
                                    // After loading: check for updates, record the accepted
                                    // friendship, raise the manager or client badge counter by one
                                    // and broadcast the matching request, then send
                                    // "cmd_type_agreefriend" with the friend's id.
                                    application.checkForUpdate();
                                    onReceiveFriend(bean);
                                    if (mUser != null) {
                                        if (mUser.getUsertype().equals(CommonRelationType.UserType.UserTypeManager)) {
                                            relationCounter.setAddManagerCount(relationCounter.getAddManagerCount() + 1);
                                            chatNotifier.sendAddByManagerRequestBroadcast();
                                        } else if (mUser.getUsertype().equals(CommonRelationType.UserType.UserTypeClient)) {
                                            relationCounter.setAddFriendCount(relationCounter.getAddFriendCount() + 1);
                                            chatNotifier.sendAddFriendRequestBroadcast();
                                        }
                                    }
                                    Intent intent = new Intent("com.zenvolix.message_cmd_chat");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("cmd_info", "cmd_type_agreefriend");
                                    bundle.putString("friend_id", bean.getUid());
                                    intent.putExtras(bundle);
                                    sendBroadcast(intent, null);
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                        } else {
                            // Same steps as the callback above, run at once because the contact is
                            // already stored locally.
                            application.checkForUpdate();

                            onReceiveFriend(bean);

                            if (mContact != null) {
                                if (mContact.getUsertype().equals(CommonRelationType.UserType.UserTypeManager)) {
                                    relationCounter.setAddManagerCount(relationCounter.getAddManagerCount() + 1);
                                    chatNotifier.sendAddByManagerRequestBroadcast();
                                } else if (mContact.getUsertype().equals(CommonRelationType.UserType.UserTypeClient)) {
                                    relationCounter.setAddFriendCount(relationCounter.getAddFriendCount() + 1);
                                    chatNotifier.sendAddFriendRequestBroadcast();
                                }
                            }

                            Intent intent = new Intent();
                            intent.setAction("com.zenvolix.message_cmd_chat");
                            Bundle bundle = new Bundle();
                            bundle.putString("cmd_info", "cmd_type_agreefriend");
                            // Uses the stored contact's id, the same id parsed from the bean uid
                            // above.
                            bundle.putString("friend_id", String.valueOf(mContact.getUserId()));
                            intent.putExtras(bundle);

                            sendBroadcast(intent, null);
                        }
                    }
                } else {
                    Log.i(LOG_TAG, "对方拒绝了您的好友请求");
                }
                break;
            }

            // A pending-process record is saved before any handling and removed only after
            // onReceiveFriendRequest has run. If the user fetch fails or the process dies first,
            // the record stays, and resendPendingProcesses (the binder's reloadPending) replays it
            // later.
            case 342: {
                if (beanList != null && beanList.size() > 0) {
                    FriendInfoBean bean = new FriendInfoBean();
                    bean.transferData(beanList.get(0));

                    pendingProcessController.savePendingProcess(application.getAccountUser().getUserId(), 342, bean);

                    Integer id;
                    // A non-numeric uid leaves the case here; the pending record saved above stays
                    // in the store.
                    try {
                        id = Integer.parseInt(bean.getUid());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        break;
                    }

                    final User mContact = controller.queryUser(id);
                    if (mContact == null) {
                        // Unknown sender: fetch first, since onReceiveFriendRequest writes nothing
                        // unless controller.queryUser finds the user.
                        friendController.fetchUserInfo(Integer.parseInt(bean.getUid()), new UserRelationController.UserInfoCallback() {
                            @Override
                            public void onUserLoaded(User mUser) {
                                application.checkForUpdate();
                                onReceiveFriendRequest(bean);
                                pendingProcessController.removePendingProcess(application.getAccountUser().getUserId(),
                                        342, bean);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    } else {
                        application.checkForUpdate();

                        onReceiveFriendRequest(bean);
                        pendingProcessController.removePendingProcess(application.getAccountUser().getUserId(), 342, bean);
                    }

                }
                break;
            }


            case 343: {
                if (result != null) {
                    if (result.getErrCode() == 0) {
                        Log.i(LOG_TAG, "删除好友成功");
                    } else {
                        Log.i(LOG_TAG, "删除好友失败");
                    }
                }
                break;
            }
            // Marks the relation as friend_status_deletedByFriend. An existing relation whose type
            // is not no_friend is set to yes_friend, while a no_friend one keeps its type. When no
            // relation exists, a new one is inserted as yes_friend. Then the deletion broadcast
            // and a "cmd_type_redeletedfriend" command with the friend id are sent.
            case 344: {
                if (beanList != null && beanList.size() > 0) {
                    FriendInfoBean bean = new FriendInfoBean();
                    bean.transferData(beanList.get(0));
                    String reFriendId = bean.getUid();

                    ship = controller.queryUserRelation(accountUser.getUserId(), reFriendId);
                    if (ship != null) {
                        if (!ship.getFriend_type().equals(CommonRelationType.FriendType.no_friend)) {
                            ship.setFriend_type(CommonRelationType.FriendType.yes_friend);
                        }
                        ship.setR_type(CommonRelationType.RelationType.friend_status_deletedByFriend);
                        controller.updateUserRelation(ship);
                    } else {
                        UserAndUserRelationShip ship2 = new UserAndUserRelationShip();
                        ship2.setUser_id(Integer.valueOf(accountUser.getUserId()));
                        // parseInt throws NumberFormatException for a non-numeric uid, so no
                        // relation is inserted and no broadcast is sent.
                        ship2.setFriend_id(Integer.parseInt(reFriendId));
                        ship2.setFriend_type(CommonRelationType.FriendType.yes_friend);
                        ship2.setR_type(CommonRelationType.RelationType.friend_status_deletedByFriend);
                        controller.insertUserRelation(ship2);
                    }

                    chatNotifier.sendDeletedByFriendBroadcast();
                    Intent mIntent = new Intent();
                    Log.i(LOG_TAG, "PlayTalkService msg.what:" + msg.what);
                    mIntent.setAction("com.zenvolix.message_cmd_chat");
                    Bundle mbBundle = new Bundle();
                    mbBundle.putString("cmd_info", "cmd_type_redeletedfriend");
                    mbBundle.putString("friend_id", reFriendId);

                    mIntent.putExtras(mbBundle);
                    sendBroadcast(mIntent, null);
                }
                break;
            }

            case 345: {
                // Runs on the main looper: the connection is torn down and the session cleared
                // before the conflict screen opens and the conflict broadcast goes out. Timers and
                // the network receiver stay registered; reconnect and connectTp both check
                // application.isLoggedIn before acting.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        stopAllChats();

                        application.clearSession();
                        onLoginConflict();
                        chatNotifier.sendLoginConflictBroadcast();
                    }
                });

                break;
            }

            case 346:
                // Re-fetches the changed user and, once loaded, sends an ordered broadcast with
                // the bean under "cmd_content", so receivers get it one at a time by priority. A
                // null uid is skipped, a non-numeric uid is caught and logged, and a failed fetch
                // sends nothing.
                if (beanList != null && beanList.size() > 0) {
                    mFriendInfoBean = new FriendInfoBean();
                    mFriendInfoBean.transferData(beanList.get(0));
                    if (mFriendInfoBean.getUid() != null) {
                        try {
                            friendController.fetchUserInfo(Integer.parseInt(mFriendInfoBean.getUid().trim()), new UserRelationController.UserInfoCallback() {
                                @Override
                                public void onUserLoaded(User mUser) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.zenvolix.message_cmd_chat");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("cmd_info", "cmd_type_friendinfochange");
                                    bundle.putSerializable("cmd_content", mFriendInfoBean);
                                    intent.putExtras(bundle);
                                    sendOrderedBroadcast(intent, null);
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;
            case 339: {
                // Each batch is processed on its own new thread, so two batches can overlap;
                // saveMessageByType and ensureSourceUser are synchronized on the service, so their
                // bodies do not run at the same time.
                if (beanList != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean savedPrivate = false;
                            for (int i = 0; i < beanList.size(); i++) {

                                TextMessageBean bean = new TextMessageBean();

                                bean.transferData(beanList.get(i));
                                // Only an isGroupMsg of exactly "0" counts as private; any other
                                // value, including null, takes the group branch.
                                boolean privateMessage = "0".equals(bean.getIsGroupMsg());
                                if (privateMessage) {
                                    if (bean.getMsgType() != null && MessageType.getChatType(bean.getMsgType())
                                            .equals(MessageType.ChatType.ChatMsgTypeFinanceAssistant)
                                            && !StringUtils.isEmpty(bean.getMessage())) {
                                        String content = bean.getMessage();
                                        try {
                                            // Content that is not valid JSON is logged, and the
                                            // message is then saved like any other private
                                            // message.
                                            JSONObject json = new JSONObject(content);
                                            String action = json.optString("action");
                                            // assistant messages of type 10 with action 13 are not stored
                                            if (json.optString("type").equals("10") && action.equals("13")) {
                                                continue;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Stores the message first, then makes sure the sender is
                                    // known locally, which can trigger a user fetch.
                                    saveMessageByType(bean);
                                    ensureSourceUser(bean);

                                    // One chat-list broadcast is sent per batch, after the last
                                    // entry is handled, instead of one per message.
                                    savedPrivate = true;
                                } else {
                                    try {
                                        // Group messages are not stored; each is turned into a
                                        // ChatGroupMsg and broadcast. A non-numeric type or
                                        // timestamp, or any other exception, drops only that
                                        // message and the loop continues.
                                        int msgType = Integer.parseInt(bean.getMsgType());
                                        long timestamp = Long.parseLong(bean.getTimestamp());
                                        ChatGroupMsg groupMsg = new ChatGroupMsg(bean.getGroupId(), bean.getMessage(), msgType, timestamp);
                                        chatNotifier.sendLiveRoomMsgBroadcast(groupMsg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (savedPrivate)
                                chatNotifier.sendMessageChatBroadcast();
                        }
                    }).start();
                }
                break;
            }
        }
    }

    /**
     * Skips system-push messages. For other types with a source uid that is not stored locally,
     * the user is fetched and the chat list broadcast is sent again on load so the list can show
     * the sender. Without a source uid, or with a known sender, only checkForUpdate runs.
     * Integer.valueOf throws on a non-numeric source uid.
     */
    private synchronized void ensureSourceUser(TextMessageBean bean) {
        MessageType.ChatType type = MessageType.getChatType(bean.getMsgType());
        if (type != MessageType.ChatType.ChatMsgTypeSystemPush) {
            if (!StringUtils.isEmpty(bean.getSourceUid())) {
                final User contact = controller.queryUser(Integer.valueOf(bean.getSourceUid()));
                if (contact == null) {
                    friendController.fetchUserInfo(Integer.parseInt(bean.getSourceUid()), new UserRelationController.UserInfoCallback() {
                        @Override
                        public void onUserLoaded(User mContact) {
                            application.checkForUpdate();
                            chatNotifier.sendMessageChatBroadcast();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });

                } else {
                    application.checkForUpdate();
                }
            } else {
                application.checkForUpdate();
            }
        }
    }

    /**
     * Sends each message to the handler for its chat type; types not named in the chain are not
     * stored. Most handlers save synchronously, but audio is saved later by a download thread, and
     * system push is handed to UrlActionHandler without being stored.
     */
    private synchronized void saveMessageByType(TextMessageBean bean) {
        Log.i(LOG_TAG, "PlayTalkService msg.what: 根据类型保存数据");
        Log.i(LOG_TAG, "saveDbChat: type -->" + bean.getMsgType() + "type-->" + bean.getMessage() + "time-->" + bean.getTimestamp());
        MessageType.ChatType type = MessageType.getChatType(bean.getMsgType());

        if (type == MessageType.ChatType.ChatMsgTypeText) {
            onReceiveText(bean);
        } else if (type == MessageType.ChatType.ChatMsgTypeProduct) {
            // The product handler gets the product type code and an empty preview string, so the
            // chat list shows no text for products.
            int productType = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeProduct);
            onReceiveProduct(Integer.valueOf(((FinancingApplication) context.getApplicationContext()).getAccountUser().getUserId()), productType, "", bean);
        } else if (type == MessageType.ChatType.ChatMsgTypePerson) {
            String name = "[推荐理财经理]";
            onReceiveManager(name, bean);
        } else if (type == MessageType.ChatType.ChatMsgTypeImage) {
            onReceiveImage(bean);
        } else if (type == MessageType.ChatType.ChatMsgTypeAudio) {
            // Both "im_file1" and "im_file2" in the message are rewritten to "imfile" before the
            // message is used as the download path.
            bean.setMessage(bean.getMessage().replace("im_file1", "imfile"));
            bean.setMessage(bean.getMessage().replace("im_file2", "imfile"));
            // Audio is saved only once its file has downloaded; the callback then sends a
            // chat-list broadcast of its own, separate from the one sent after the batch loop.
            downloadAudio(bean, new InstantMessageCallback() {
                @Override
                public void onAudioSaved() {
                    chatNotifier.sendMessageChatBroadcast();
                }

                @Override
                public void onAudioFailed() {
                }
            });
        } else if (type == MessageType.ChatType.ChatMsgTypeFinanceAssistant) {
            onReceiveAssistant(bean);
        } else if (type == MessageType.ChatType.ChatMsgTypeLinkAccount) {
            onReceiveLinkAccount(bean);
        } else if (type == MessageType.ChatType.ChatMsgTypeLinkPurchase) {
            onReceiveLinkPurchase(bean);
        } else if (type == MessageType.ChatType.ChatMsgTypeRiskWarning) {
            onReceiveRiskWarning(bean);
        } else if (type == MessageType.ChatType.ChatMsgRedEnvelope) {
            onReceiveRedEnvelope(bean);
        } else if (type == MessageType.ChatType.ChatMsgTypeSystemPushUI) {
            onReceiveSystemPushUI(bean);
        } else if (type == MessageType.ChatType.ChatMsgTypeSystemPush) {
            onReceiveSystemPush(bean);
        } else if (type == MessageType.ChatType.ChatMsgTypeRegisterPush) {
            onReceiveRegisterPush(bean);
        } else if (type == MessageType.ChatType.ChatMsgTypeCurrent) {
            onReceiveCurrent(bean);
        } else if (type == MessageType.ChatType.ChatMsgTypeCoordinate) {
            onReceiveCoordinate(bean);
        }
    }

    /**
     * Called by the minute timer. It acts only when a user is logged in and no attempt or
     * connection exists. It then cancels any earlier burst and starts a new one that runs at once
     * and every 3 seconds after. A cancelled Timer cannot schedule again, so a new Timer is made
     * each time.
     */
    private synchronized void reconnect() {
        Log.d(LOG_TAG, "call Reconnect");
        Log.d(LOG_TAG, "Service is Started");
        if (application.isLoggedIn()) {
            Log.d(LOG_TAG, "User has login");
            if (!connected && !connecting && !authing) {
                if (reconnectTask != null) {
                    reconnectTask.cancel();
                    reconnectTask = null;
                }
                if (reconnectTimer != null) {
                    reconnectTimer.cancel();
                    reconnectTimer = null;
                }
                reconnectTimer = new Timer();
                reconnectCount = 0;

                // retries every 3 seconds, gives up after 36 attempts
                reconnectTask = new TimerTask() {
                    @Override
                    public void run() {
                        // While connected, a tick returns without counting or cancelling, so the
                        // burst timer keeps running until the next reconnect call or
                        // stopChatService cancels it.
                        if (connected) {
                            Log.d(LOG_TAG, "reconnettimer action: connected return");
                        } else if (reconnectCount >= 36)
                        {
                            Log.d(LOG_TAG, "reconnettimer action:exceed try times");
                            reconnectTask.cancel();
                            reconnectTimer.cancel();
                            reconnectTask = null;
                            reconnectTimer = null;
                            reconnectCount = 0;
                            connecting = false;
                        } else {
                            Log.d(LOG_TAG, "reconnettimer action:recreateTpChat");
                            // The tick counts even when the call is skipped because an attempt is
                            // in flight, so a slow attempt still uses up the 36 ticks.
                            if (!connecting && !connected) {
                                connectTp();
                            }

                            reconnectCount++;
                        }
                    }
                };

                reconnectTimer.schedule(reconnectTask, 0, 3 * 1000);
            } else {
                Log.d(LOG_TAG, "status is not ok");
                if (connected)
                    Log.d(LOG_TAG, "Connected");
                if (connecting)
                    Log.d(LOG_TAG, "Connecting");
                if (authing)
                    Log.d(LOG_TAG, "Authing");
            }
        }

    }

    /**
     * Handed out by onBind; every method reads or drives the outer service's fields. The send
     * methods do nothing when the needed protocol object is null, and in that case the listener is
     * never called.
     */
    public class LocalBinder extends Binder {
        /**
         * Ready means the protocol object exists, connected is true and no attempt is in flight.
         */
        public boolean isTpChatReady() {
            return tpChat != null && isConnected() && !isConnecting();
        }

        public boolean isTpFileReady() {
            return tpFile != null && isConnected() && !isConnecting();
        }

        public void sendTpTextWithExtra(String to, String type, String content, String groupId, ResponseListener listener) {
            if (tpChat != null)
                tpChat.sendGroupChatMessage(to, type, content, groupId, listener);
        }

        public void sendTpText(String to, String type, String content, ResponseListener listener) {
            if (tpChat != null)
                tpChat.sendChatMessage(to, type, content, listener);
        }

        public void sendTpFile(int fromUid, String path, int type, int toUid, int groupId, ResponseListener listener) {
            if (tpFile != null)
                tpFile.sendFile(fromUid, path, type, toUid, groupId, listener);
        }

        public void sendTpMessage(String content, ResponseListener listener) {
            if (tpChat != null)
                tpChat.changeFriendsInfo(content, listener);
        }

        public String getConnectStatus() {
            return connectStatus;
        }

        /**
         * Replays stored friend-request records through resendPendingProcesses.
         */
        public void reloadPending() {
            resendPendingProcesses();
        }

        /**
         * Calling this again while running replaces the minute timer, and the network receiver is
         * not registered a second time.
         */
        public void startChat() {
            startChatService();
        }

        public void stopChat() {
            stopChatService();
        }

        public boolean isRunning() {
            return running;
        }
    }

    /**
     * Registered for CONNECTIVITY_ACTION by startChatService. Both branches send a heartbeat on an
     * existing tpChat when no attempt is in flight; only the offline branch also publishes
     * "status_unknowhost".
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isNetworkAvailable(context)) {
                Log.d(LOG_TAG, "网络未连接");
                connectStatus = "status_unknowhost";
                notifyStatus(connectStatus);

                if (!connecting && tpChat != null)
                    tpChat.sendHeartbeat();
            } else {
                Log.d(LOG_TAG, "网络已连接");
                if (!connecting && tpChat != null)
                    tpChat.sendHeartbeat();
            }
        }
    }

    /**
     * Marks the service running, resets the published status, reloads the account user so a start
     * after a new login uses the current account, and replaces the minute timer. The old timer and
     * task are cancelled first because neither can be reused once cancelled; the new timer's first
     * tick runs at once.
     */
    public synchronized void startChatService() {
        Log.i(LOG_TAG, "startChatServiceImpl");
        running = true;
        connectStatus = "status_unknowhost";
        notifyStatus(connectStatus);
        accountUser = application.getAccountUser();

        if (timer != null)
            timer.cancel();
        if (timerTask != null)
            timerTask.cancel();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                InstantMessagingService.this.reconnect();
            }
        };

        timer.schedule(timerTask, 0, 60 * 1000);

        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
        }
    }

    /**
     * Quits tpChat, cancels both timers, unregisters the receiver and clears running before
     * stopAllChats, so a session check still in flight is refused by its running check.
     * stopAllChats then disconnects and nulls both protocol objects.
     */
    public synchronized void stopChatService() {
        Log.i(LOG_TAG, "stopChatServiceImpl");

        if (tpChat != null)
            tpChat.quit();

        if (timerTask != null)
            timerTask.cancel();
        if (timer != null)
            timer.cancel();

        if (reconnectTask != null)
            reconnectTask.cancel();
        if (reconnectTimer != null)
            reconnectTimer.cancel();

        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        running = false;
        stopAllChats();
    }

    /**
     * Stores an incoming friend request. Nothing happens if the sender is not in the local store.
     * Clients get a user relation; other users get a manager relation, but only if a Manager
     * record exists. In both cases the badge counters rise only when no relation exists or the
     * existing one is not already in the apply state, so a repeated request is not counted twice.
     * The relation is then written as no_friend in the apply state.
     */
    private void onReceiveFriendRequest(FriendInfoBean mfriendInfoBean) {
        Log.d(LOG_TAG, "onReceiveFriendRequest");
        User mUser = controller.queryUser((Integer.parseInt(mfriendInfoBean.getUid())));

        AccountUser currentUser = application.getAccountUser();
        boolean isFirst = false;
        if (mUser != null) {
            // String concatenation turns a null remark into the text "null".
            mUser.setRequestRemark(mfriendInfoBean.getRemark() + "");
            Log.d(LOG_TAG, "getRemark:" + mfriendInfoBean.getRemark());
            controller.saveUser(mUser);
            if (mUser.getUsertype().equals(CommonRelationType.UserType.UserTypeClient)) {
                UserAndUserRelationShip ship = controller.queryUserRelation(currentUser.getUserId(), mUser.getUserId() + "");
                if (ship == null) {
                    ship = new UserAndUserRelationShip();
                    relationCounter.setAddFriendCount(relationCounter.getAddFriendCount() + 1);
                    relationCounter.setNewFriendCount(relationCounter.getNewFriendCount() + 1);
                    chatNotifier.sendAddFriendRequestBroadcast();

                } else if (!ship.getR_type().equals(CommonRelationType.RelationType.friend_status_apply)) {
                    relationCounter.setAddFriendCount(relationCounter.getAddFriendCount() + 1);
                    relationCounter.setNewFriendCount(relationCounter.getNewFriendCount() + 1);
                    chatNotifier.sendAddFriendRequestBroadcast();
                }
                // Covers a counter that is still 0 after the checks above, for example a relation
                // already in the apply state after the counters were cleared: the counter is set
                // to 1 and one broadcast is sent.
                if (relationCounter.getAddFriendCount() == 0) {
                    isFirst = true;
                    relationCounter.setAddFriendCount(relationCounter.getAddFriendCount() + 1);
                }
                if (relationCounter.getNewFriendCount() == 0) {
                    isFirst = true;
                    relationCounter.setNewFriendCount(relationCounter.getNewFriendCount() + 1);
                }

                if (isFirst) {
                    isFirst = false;
                    chatNotifier.sendAddFriendRequestBroadcast();
                }

                ship.setUser_id(Integer.parseInt(currentUser.getUserId()));
                ship.setFriend_id(mUser.getUserId());
                ship.setFriend_type(CommonRelationType.FriendType.no_friend);
                ship.setR_type(CommonRelationType.RelationType.friend_status_apply);
                // The relation date is the application's elapsed time as a string, not the
                // request's timestamp.
                ship.setDate(application.getElapsedTime() + "");
                controller.insertUserRelation(ship);

            } else {
                Manager manager = controller.queryManager(mUser.getUserId());
                if (manager != null) {
                    UserAndManagerRelationShip ship = controller.queryManagerRelation(currentUser.getUserId(), manager.getUserId() + "");
                    if (ship == null) {
                        ship = new UserAndManagerRelationShip();

                        relationCounter.setAddManagerCount(relationCounter.getAddManagerCount() + 1);
                        relationCounter.setNewManagerCount(relationCounter.getNewManagerCount() + 1);
                        chatNotifier.sendAddByManagerRequestBroadcast();

                    } else if (!ship.getR_type().equals(CommonRelationType.RelationType.friend_status_apply)) {
                        relationCounter.setAddManagerCount(relationCounter.getAddManagerCount() + 1);
                        relationCounter.setNewManagerCount(relationCounter.getNewManagerCount() + 1);
                        chatNotifier.sendAddByManagerRequestBroadcast();
                    }

                    // Same zero-counter rule as the client branch, applied to the manager
                    // counters.
                    if (relationCounter.getAddManagerCount() == 0) {
                        isFirst = true;
                        relationCounter.setAddManagerCount(relationCounter.getAddManagerCount() + 1);
                    }
                    if (relationCounter.getNewManagerCount() == 0) {
                        isFirst = true;
                        relationCounter.setNewManagerCount(relationCounter.getNewManagerCount() + 1);
                    }

                    if (isFirst) {
                        isFirst = false;
                        chatNotifier.sendAddByManagerRequestBroadcast();
                    }

                    ship.setUser_id(Integer.parseInt(currentUser.getUserId()));
                    ship.setManager_id(manager.getUserId());
                    ship.setFriend_type(CommonRelationType.FriendType.no_friend);
                    ship.setR_type(CommonRelationType.RelationType.friend_status_apply);
                    ship.setDate(application.getElapsedTime() + "");
                    controller.insertManagerRelation(ship);
                }
            }

        }
    }

    /**
     * Records a friendship the other side accepted. Nothing happens if the user is not stored
     * locally. Managers and clients each get their relation upserted as yes_friend with the
     * accepted state and the bean's timestamp. Then, for message types "1", "2" and "4", a fixed
     * greeting is saved as the first chat line. Long.valueOf throws on a non-numeric timestamp.
     */
    private void onReceiveFriend(FriendInfoBean mfriendInfoBean) {
        Log.d(LOG_TAG, "receiveFriend");
        User mUser = controller.queryUser(Integer.valueOf(mfriendInfoBean.getUid()));

        if (mUser != null) {
            if (mUser.getUsertype().equals(CommonRelationType.UserType.UserTypeManager)) {
                UserAndManagerRelationShip ship = controller.queryManagerRelation(application.getAccountUser().getUserId(), mUser.getUserId() + "");
                if (ship == null) {
                    ship = new UserAndManagerRelationShip();
                }
                ship.setUser_id(Integer.parseInt(application.getAccountUser().getUserId()));
                ship.setManager_id(mUser.getUserId());
                ship.setFriend_type(CommonRelationType.FriendType.yes_friend);
                ship.setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
                ship.setDate(mfriendInfoBean.getTimestamp());
                controller.insertManagerRelation(ship);

            } else if (mUser.getUsertype().equals(CommonRelationType.UserType.UserTypeClient)) {
                UserAndUserRelationShip ship = controller.queryUserRelation(application.getAccountUser().getUserId(), mUser.getUserId() + "");
                if (ship == null) {
                    ship = new UserAndUserRelationShip();
                }
                ship.setUser_id(Integer.parseInt(application.getAccountUser().getUserId()));
                ship.setFriend_id(mUser.getUserId());
                ship.setFriend_type(CommonRelationType.FriendType.yes_friend);
                ship.setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
                ship.setDate(mfriendInfoBean.getTimestamp());
                controller.insertUserRelation(ship);

            }


            // A null message type, or any type other than "1", "2" or "4", saves no greeting.
            if (mfriendInfoBean.getMsgType() != null) {
                if (mfriendInfoBean.getMsgType().equals("1")) {
                    int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeText);
                    saveChat(mUser.getUserId(), "我通过了你的验证请求，现在我们来分享理财心得吧。", type, "我通过了你的验证请求，现在我们来分享理财心得吧。", Long.valueOf(mfriendInfoBean.getTimestamp()));
                } else if (mfriendInfoBean.getMsgType().equals("2")) {
                    int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeText);
                    saveChat(mUser.getUserId(), "我添加了你为我的好友，现在我们来分享理财心得吧。", type, "我添加了你为我的好友，现在我们来分享理财心得吧。", Long.valueOf(mfriendInfoBean.getTimestamp()));

                } else if (mfriendInfoBean.getMsgType().equals("4")) {
                    User user = mUser;
                    if (user.getUsertype() == CommonRelationType.UserType.UserTypeClient) {
                        int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeText);
                        saveChat(mUser.getUserId(), "我已添加了你为我的财友，现在一起来分享理财心得吧。", type, "我已添加了你为我的财友，现在一起来分享理财心得吧。", Long.valueOf(mfriendInfoBean.getTimestamp()));
                    } else if (user.getUsertype() == CommonRelationType.UserType.UserTypeManager) {
                        // For a manager with bank data, the reminder text is built from the bank
                        // name, branch name and the user's display name. Without bank data, or
                        // without a Manager record, the fixed greeting is used, still with the
                        // reminder chat type.
                        Manager manager = controller.queryManager(user.getUserId());
                        if (manager != null) {
                            BankSub sub = manager.getmBankSerialize();
                            String text = "我已添加了你为我的财友，现在一起来分享理财心得吧。";
                            if (sub != null) {
                                text = sub.getBankName() + sub.getBankSubName() + user.getDisplayName() + "已添加你为客户，和他聊聊吧。";
                            }

                            int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeRemindInfo);
                            saveChat(mUser.getUserId(), text, type, text, Long.valueOf(mfriendInfoBean.getTimestamp()));
                        } else {

                            int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeRemindInfo);
                            saveChat(mUser.getUserId(), "我已添加了你为我的财友，现在一起来分享理财心得吧。", type, "我已添加了你为我的财友，现在一起来分享理财心得吧。", Long.valueOf(mfriendInfoBean.getTimestamp()));
                        }
                    }

                }
            }
        }
    }

    /**
     * The message text is both the record content and the list preview.
     */
    public void onReceiveText(TextMessageBean bean) {
        int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeText);
        saveChat(Integer.valueOf(bean.getSourceUid()), bean.getMessage(), type, bean.getMessage(), Long.valueOf(bean.getTimestamp()));
    }

    /**
     * Only JSON content whose "type" is 1 is saved. optInt returns 0 for a missing key, so such
     * messages, other types and invalid JSON are all dropped without a log.
     */
    public void onReceiveLinkAccount(TextMessageBean bean) {
        int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeLinkAccount);
        String content = bean.getMessage();
        try {
            JSONObject json = new JSONObject(content);
            int linkType = json.optInt("type");
            if (linkType == 1)
                saveChat(Integer.valueOf(bean.getSourceUid()), bean.getMessage(), type, "您收到了一个开户邀请", Long.valueOf(bean.getTimestamp()));
        } catch (JSONException e) {
        }

    }

    /**
     * Keeps the raw message as content and shows a fixed label as the chat-list preview; the
     * handlers below follow the same pattern with their own labels.
     */
    public void onReceiveLinkPurchase(TextMessageBean bean) {
        int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeLinkPurchase);
        saveChat(Integer.valueOf(bean.getSourceUid()), bean.getMessage(), type, "您收到了一条交易购买链接", Long.valueOf(bean.getTimestamp()));
    }

    public void onReceiveRiskWarning(TextMessageBean bean) {
        int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeRiskWarning);
        saveChat(Integer.valueOf(bean.getSourceUid()), bean.getMessage(), type, "风险提示", Long.valueOf(bean.getTimestamp()));
    }

    public void onReceiveRedEnvelope(TextMessageBean bean) {
        int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgRedEnvelope);
        saveChat(Integer.valueOf(bean.getSourceUid()), bean.getMessage(), type, "[增收劵红包]", Long.valueOf(bean.getTimestamp()));
    }

    public void onReceiveSystemPushUI(TextMessageBean bean) {
        int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeSystemPushUI);
        saveChat(Integer.valueOf(bean.getSourceUid()), bean.getMessage(), type, "[系统消息]", Long.valueOf(bean.getTimestamp()));
    }

    /**
     * Not stored: the message content goes to UrlActionHandler with the service context.
     */
    public void onReceiveSystemPush(TextMessageBean bean) {
        String content = bean.getMessage();
        UrlActionHandler.getInstance().handleUrl(content, context);
    }

    public void onReceiveRegisterPush(TextMessageBean bean) {
        int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeRegisterPush);
        saveChat(Integer.valueOf(bean.getSourceUid()), bean.getMessage(), type, "[系统消息]", Long.valueOf(bean.getTimestamp()));
    }

    public void onReceiveCurrent(TextMessageBean bean) {
        int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeCurrent);
        saveChat(Integer.valueOf(bean.getSourceUid()), bean.getMessage(), type, "[收到货币基金产品]", Long.valueOf(bean.getTimestamp()));
    }

    public void onReceiveCoordinate(TextMessageBean bean) {
        int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeCoordinate);
        saveChat(Integer.valueOf(bean.getSourceUid()), bean.getMessage(), type, "[银行网点位置]", Long.valueOf(bean.getTimestamp()));
    }

    /**
     * The attached bytes are turned into a string with ISO-8859-1, which maps each byte to exactly
     * one character, so the bytes can be recovered by encoding with the same charset. ISO-8859-1
     * is a required charset on every Java platform, so the catch does not run in practice. The
     * rewritten message is stored as the record's fileName and the byte string as its filePath.
     */
    public void onReceiveImage(TextMessageBean bean) {
        int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeImage);
        String file = "";
        try {
            file = new String(bean.getFileData(), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        bean.setMessage(bean.getMessage().replace("im_file1", "imfile"));
        bean.setMessage(bean.getMessage().replace("im_file2", "imfile"));
        saveChatWithFile(Integer.valueOf(bean.getSourceUid()), "[图片]", type, "[图片]", Long.valueOf(bean.getTimestamp()), bean.getMessage(), file);
    }

    /**
     * The stored preview is the content argument; the sender id comes from the bean.
     */
    public void onReceiveProduct(int uid, int type, String content, TextMessageBean bean) {
        Log.d(LOG_TAG, "onReceiveProduct productType:" + type + " shareText:" + content);
        saveChat(Integer.valueOf(bean.getSourceUid()), bean.getMessage(), type, content, Long.valueOf(bean.getTimestamp()));
    }

    public void onReceiveManager(String content, TextMessageBean bean) {
        Log.d(LOG_TAG, "onReceiveManager shareText:" + content);
        int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypePerson);
        saveChat(Integer.valueOf(bean.getSourceUid()), bean.getMessage(), type, content, Long.valueOf(bean.getTimestamp()));
    }

    /**
     * The chat type stored is the bean's message type parsed directly, not a code looked up from
     * the enum.
     */
    public void onReceiveAssistant(TextMessageBean bean) {
        Log.i(LOG_TAG, "onReceiveAssistant: text" + bean.getMessage());
        saveChat(Integer.valueOf(bean.getSourceUid()), bean.getMessage(), Integer.parseInt(bean.getMsgType()), "[系统消息]", Long.valueOf(bean.getTimestamp()));
    }

    /**
     * Starts one thread per audio message; the callback is called from that thread.
     */
    public void downloadAudio(TextMessageBean bean, InstantMessageCallback callback) {
        Thread audioDownloadThread = new AudioDownloadThread(bean, callback);
        audioDownloadThread.start();
    }

    /**
     * Replays stored 342 records, found by the account's user id; other commands are skipped. A
     * record is deleted only after onReceiveFriendRequest runs, so a failed fetch keeps it for the
     * next call. A non-numeric uid returns from the whole method, leaving any later records for a
     * later call.
     */
    private void resendPendingProcesses() {
        if (application.isLoggedIn()) {
            UserRelationController userController = new UserRelationController(context);
            final PendingProcessStore processStore = new PendingProcessStore();
            List<PendingProcess> pendingProcesses = processStore.queryPendingProcesses(application.getAccountUser().getUserId());
            for (int i = 0; i < pendingProcesses.size(); i++) {
                final PendingProcess process = pendingProcesses.get(i);
                switch (process.getCommand()) {
                    case 342: {
                        final FriendInfoBean friendInfo = process.getFriendInfoBean();
                        Integer id;
                        try {
                            id = Integer.parseInt(friendInfo.getUid());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            return;
                        }

                        final User mContact = controller.queryUser(id);
                        if (mContact == null) {
                            userController.fetchUserInfo(Integer.parseInt(friendInfo.getUid()), new UserRelationController.UserInfoCallback() {
                                @Override
                                public void onUserLoaded(User mUser) {
                                    application.checkForUpdate();
                                    onReceiveFriendRequest(friendInfo);
                                    processStore.deletePendingProcess(process);
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                        } else {
                            application.checkForUpdate();
                            onReceiveFriendRequest(friendInfo);
                            processStore.deletePendingProcess(process);

                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Downloads one audio message from the account's file server into the "fromaudio/" folder
     * under the audio directory, named by the current elapsed time plus ".amr". The same elapsed
     * time, not the message timestamp, becomes the record time.
     */
    class AudioDownloadThread extends Thread {
        private TextMessageBean bean;
        private InstantMessageCallback callback;

        public AudioDownloadThread(TextMessageBean bean, InstantMessageCallback callback) {
            this.bean = bean;
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpDownloader downloader = new HttpDownloader();
            long timestamp = application.getElapsedTime();
            File mfile = downloader.downFile(bean.getMessage() , StoragePaths.audioDir + "fromaudio/", timestamp + ".amr",
                    application.getAccountUser().getFileIP(), application.getAccountUser().getFilePort());

            // A null file from the downloader means nothing is saved and no callback is made.
            if (mfile != null) {
                String filePath = "";
                String duration = "";
                try {
                    filePath = mfile.getCanonicalPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The duration in milliseconds is rounded up to whole seconds: 2300 ms gives
                // ceil(2.3) = 3. An IOException leaves the duration as an empty string, and the
                // record is still saved.
                try {
                    duration = String.valueOf((int) Math.ceil(SystemUtils.getAudioDuration(mfile) / 1000.0));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                int type = MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeAudio);
                saveChatWithFile(Integer.valueOf(bean.getSourceUid()), "[声音]", type, "[声音]", timestamp, duration, filePath);

                if (callback != null)
                    callback.onAudioSaved();
            }
        }
    }

    /**
     * onAudioSaved is called by AudioDownloadThread after the record is written.
     */
    public interface InstantMessageCallback {
        public void onAudioSaved();

        public void onAudioFailed();
    }

    /**
     * Upserts the single chat-list row for this friend (one per uid, named "friend"+uid) and
     * appends a record. The message is the list preview text.
     */
    public void saveChat(int uid, String content, int chatType, String message, long timestamp) {
        // The account user id must be numeric, or Integer.valueOf throws.
        int userId = Integer.valueOf(application.getAccountUser().getUserId());
        String chatName = "friend" + uid;

        // The row is found by friend id alone; an existing row gets the newest preview, time and
        // type, so it always shows the latest message.
        Chat dbChat = chatDao.getChatByFriendId(uid);
        if (dbChat == null) {
            Chat chat = new Chat(userId, chatType, uid, chatName, message, timestamp);
            chatDao.addChat(chat);

        } else {
            dbChat.setMessage(message);
            dbChat.setTime(timestamp);
            dbChat.setType(chatType);
            chatDao.updateChat(dbChat);
        }

        // content becomes the record body and message its preview; records saved here are marked
        // as received and sent successfully.
        ChattingRecord record = new ChattingRecord(this.application, uid, chatName, chatType, content, message, timestamp, ChattingRecord.SEND_SUCCESS, ChattingRecord.DIRECT_RECEIVE);
        chattingRecordDao.insertRecord(record);
    }

    /**
     * Like saveChat, but the record also carries fileName (an audio duration or image message) and
     * filePath (a file path or image data).
     */
    public void saveChatWithFile(int uid, String content, int chatType, String message, long timestamp, String fileName, String filePath) {
        int userId = Integer.valueOf(application.getAccountUser().getUserId());
        String chatName = "friend" + uid;

        // Same upsert of the chat-list row as in saveChat.
        Chat dbChat = chatDao.getChatByFriendId(uid);
        if (dbChat == null) {
            Chat chat = new Chat(userId, chatType, uid, chatName, message, timestamp);
            chatDao.addChat(chat);
        } else {
            dbChat.setMessage(message);
            dbChat.setTime(timestamp);
            dbChat.setType(chatType);
            chatDao.updateChat(dbChat);
        }

        // Differs from saveChat only in the extra arguments, which carry fileName and filePath
        // into the record.
        ChattingRecord record = new ChattingRecord(this.application, uid, chatName, chatType, content, message, timestamp,
                0, fileName, filePath, ChattingRecord.SEND_SUCCESS, ChattingRecord.DIRECT_RECEIVE);
        chattingRecordDao.insertRecord(record);
    }
}
