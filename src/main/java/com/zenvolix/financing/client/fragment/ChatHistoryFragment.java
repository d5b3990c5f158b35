/*
 * Shows the signed-in user's conversations, newest first, and keeps the list current from local
 * chat storage, broadcasts and a single manager lookup. onAttach must run first, because it
 * supplies the context, the two chat stores and the controller that onCreate, onCreateView and
 * every list load rely on. onCreateView registers the receivers, builds the list through initViews
 * and only then calls loadManager, which needs the adapter that initViews creates. Chats are read
 * from ChatListDb, kept only if their friend is known to the controller, and sorted by time. Chat
 * and request broadcasts, resuming and becoming visible all rerun that same refreshList path. The
 * socket state is kept in connectionStatus, and the adapter reads it back through getNetworkState.
 */
package com.zenvolix.financing.client.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.adapter.ChatListAdapter;
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.bean.chat.ChatListDb;
import com.zenvolix.financing.client.bean.chat.ChattingRecordDb;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.controller.BadgeCountHelper;
import com.zenvolix.financing.client.controller.BroadcastSender;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.ModuleController;
import com.zenvolix.financing.client.controller.UserRelationController;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.utils.LogManager;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.type.CommonRelationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Display all conversations in chat history.
 */
public class ChatHistoryFragment extends BaseFragment implements ChatListAdapter.NetworkStatusProvider{

    //UI
    private Context context;
    private View rootView;
    private RecyclerView chatList;
    private ChatListAdapter adapter;
    private TextView emptyView;
    private TextView friendsDot;
    private TextView managersDot;
    private InputMethodManager inputMethodManager;

    private Handler handler = null;
    // Store
    private ChattingRecordDb chatFriendStore;
    private ChatListDb chatStore;

    private UserRelationController userFetcher;
    private Manager manager;
    private boolean isFirstLoad = true;
    private FinancingApplication app;
    private BadgeCountHelper badgeCounter;
    private Controller controller;
    /**
     * Socket state code handed to the adapter: 0 until initViews copies the application's value or
     * a status broadcast arrives, then 256 or 512 from statusToCode, or 0 for any other status
     * string.
     */
    private int connectionStatus = 0;

    //receiver
    ManagerRequestReceiver managerRequestReceiver;
    FriendRequestReceiver friendRequestReceiver;
    BroadcastReceiver loginReceiver;
    BroadcastReceiver chatReceiver;


    /**
     * Receives the page start and end events below; when it is unset, those events are dropped.
     */
    PageStatisticsCallback pageListener;
    @Override
    protected boolean skipStatistic() {
        return true;
    }

    public void setPageListener(PageStatisticsCallback callback) {
        pageListener = callback;
    }

    @Override
    protected void sendPageStart() {
        if (pageListener != null) {
            pageListener.requestSendPageStart(getPageString());
        }
    }

    @Override
    protected void sendPageEnd() {
        if (pageListener != null) {
            pageListener.requestSendPageEnd(getPageString());
        }
    }

    /**
     * The fully qualified class name, com.zenvolix.financing.client.fragment.ChatHistoryFragment,
     * serves as the page name for both start and end events.
     */
    @Override
    protected String getPageString() {
        return this.getClass().getName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Everything set here is needed later: onCreate builds BadgeCountHelper from context, and
        // loadChats returns null while chatStore is still unset.
        if (activity != null) {
            chatStore = new ChatListDb(activity);
            chatFriendStore = new ChattingRecordDb(activity);
            userFetcher = new UserRelationController(activity);
            context = activity;
            controller = Controller.getInstance();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is available here because onAttach has already run; this manager is used
        // by the list's touch listener to hide the keyboard.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        badgeCounter = new BadgeCountHelper(context);
        IntentFilter messageFilter = new IntentFilter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_chat_history, container, false);
        // The application object supplies the login state, account user, city id and socket status
        // that loadManager and initViews read.
        app = (FinancingApplication)context.getApplicationContext();
        handler=new Handler();
        // One local receiver handles both chat updates and socket status changes. It is
        // unregistered in onDestroyView, since it is registered with each new view.
        IntentFilter intentFilter = new IntentFilter("com.zenvolix.message_chat");
        intentFilter.addAction("com.zenvolix.message_socket_status");
        chatReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A chat broadcast rebuilds the list from storage. A socket status broadcast only
                // recodes the status and redraws the rows after 200 ms, so the adapter reads the
                // new value through getNetworkState; for example, status_connected stores 512
                // before the redraw.
                if(intent.getAction().equals("com.zenvolix.message_chat")){
                    reloadChats();
                }else if(intent.getAction().equals("com.zenvolix.message_socket_status")){
                    String status=intent.getStringExtra("status_info");
                    connectionStatus=statusToCode(status);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataChanged();
                        }
                    }, 200);
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(chatReceiver, intentFilter);
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each login success broadcast reruns the manager lookup for the newly signed-in
                // account.
                loadManager();
            }
        };
        IntentFilter filter = new IntentFilter("com.zenvolix.financing.action.LOGIN_SUCCESS");
        if (getActivity() != null) {
            // Registered on the activity rather than through LocalBroadcastManager, so it receives
            // app-wide broadcasts with this action; it is removed in onDestroy.
            getActivity().registerReceiver(loginReceiver, filter);
        }

        // Manager and friend request broadcasts both end in reloadChats; these two receivers stay
        // registered until onDestroy.
        managerRequestReceiver = new ManagerRequestReceiver();
        IntentFilter managerRequestFilter = new IntentFilter();
        managerRequestFilter.addAction("receive_add_by_manager_request");
        LocalBroadcastManager.getInstance(context).registerReceiver(managerRequestReceiver, managerRequestFilter);

        friendRequestReceiver = new FriendRequestReceiver();
        IntentFilter friendRequestFilter = new IntentFilter();
        friendRequestFilter.addAction("receive_add_friend_request");
        LocalBroadcastManager.getInstance(context).registerReceiver(friendRequestReceiver, friendRequestFilter);

        // initViews must run before loadManager, because loadManager's else branch calls
        // adapter.setManager directly.
        initViews();
        loadManager();
        return rootView;
    }

    @Override
    public int getNetworkState() {
        return connectionStatus;
    }


    /**
     * Asks the server for a recommended manager only when the user is logged in and the controller
     * holds no manager for that user; otherwise it clears the manager shown by the adapter. A
     * successful result is saved through the controller, so later calls find it locally and skip
     * the request.
     */
    public void loadManager(){
        // 获取经纪人信息
        double lg_value = 0.0;
        double la_value = 0.0;
        // 获取经纪人信息，先取本地，没有再到服务器获取
        if(app.isLoggedIn() && controller.queryManagersByUser(app.getAccountUser().getUserId()).size() == 0){
            Map<String, String> param = new HashMap<String, String>();
            // LocationX fills the first half of the coordinate and LocationY the second. If
            // parsing fails, a short toast is shown and any unparsed value stays 0.0. With X
            // "31.2" and Y "121.4", the coordinate sent is "31.2,121.4".
            try{
                la_value = Double.valueOf(app.getAccountUser().getLocationX());
                lg_value = Double.valueOf(app.getAccountUser().getLocationY());
            }catch(Exception e){
                Toast.makeText(context, "gps\u4f4d\u7f6e\u9519\u8bef", Toast.LENGTH_SHORT).show();
            }
            param.put("cityId", app.getCityId().toString());
            param.put("coordinate", la_value + "," + lg_value);
            param.put("bankId", 7 + "");
            param.put("coordinateType",String.valueOf(2));
            // The "get_manager" tag lets onDestroy cancel this request if it is still pending.
            mHttpService.getRecommendManagerV2(param, "get_manager", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String url, JSONObject response) {
                    if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                        JSONObject jsonSessionObj = JsonResponses.getData(response);
                        if (jsonSessionObj.has("userInfo")) {
                            manager = new Manager();
                            manager.InitValueByJson(jsonSessionObj.optJSONObject("userInfo"));
                            controller.saveUser(manager);
                            controller.saveManager(manager);
                        }
                    }
                    // This runs on every success callback, even one without userInfo; in that case
                    // the manager field keeps whatever it held before, possibly null, and the
                    // adapter receives that value.
                    if(adapter != null)adapter.setManager(manager);
                }

                // Errors are ignored, so the adapter keeps the manager it already has.
                @Override
                public void onError(String url, VolleyError error) {
                }

                @Override
                public String[] getErrorArgs(String url, ApiErrorInfo errorInfo) {
                    return new String[0];
                }
            });
        }else{
            adapter.setManager(null);
        }
    }

    public void initViews() {
        // Seeds the status before the adapter is built, so the first rows render with the
        // application's current socket state.
        connectionStatus = app.getSocketStatus();
        chatList = (RecyclerView) rootView.findViewById(R.id.chatHistory_lv);
        chatList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false));
        emptyView = (TextView) rootView.findViewById(R.id.chatHistory_tv);
        // The adapter receives this fragment as its NetworkStatusProvider and takes its first
        // chats straight from loadChats. refreshList at the end of this method sets the same data
        // again and toggles the empty view.
        adapter = new ChatListAdapter(getActivity(), R.layout.row_chat_history, loadChats(),this);
        chatList.setAdapter(adapter);
        adapter.setItemClickListener(new ChatListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions are translated through getChatIndex before the chat list is indexed.
                // Only users with a non-negative id open ChatActivity; other users get an error
                // toast. The chat record status reset runs on its own thread so the click does not
                // wait for it, and the unread broadcast is sent in both cases.
                Chat chat = adapter.getChats().get(adapter.getChatIndex(position));
                if(chat.getUser().getUserId() >= 0){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            controller.resetChatRecordStatus();
                        }
                    }).start();
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("user_id", chat.getFriendid() + "");
                    intent.putExtra("avatar_url", "");
                    // ChatActivity receives the friend id as a string and an empty avatar URL; the
                    // chat object itself is passed through the application.
                    app.setChat(chat);
                    startActivity(intent);
                }else{
                    ToastUtil.showToast(getActivity(), getString(R.string.chathistory_error_operate), Toast.LENGTH_SHORT);
                }
                new BroadcastSender(context).sendModuleUnreadBroadcast(ModuleController.Module.chatStatus.ordinal());
            }
        });
        registerForContextMenu(chatList);
        chatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch when a view holds focus and the soft input mode
                // is not hidden. Returning false leaves the event to the list, so scrolling and
                // clicks still work.
                if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        && getActivity().getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity()
                                    .getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        adapter.setDeleteListener(new ChatListAdapter.DeleteListener() {
            @Override
            public void onDelete(int position) {
                deleteChat(position);
            }
        });
        friendsDot = (TextView) rootView.findViewById(R.id.friends_dot);
        managersDot = (TextView) rootView.findViewById(R.id.managers_dot);
        // Each dot is shown only when its pending request count is above zero; the null checks
        // cover a layout that lacks these views.
        int friendReuqestCount = badgeCounter.getAddFriendCount();
        if(friendsDot != null){
            if (friendReuqestCount > 0) {
                friendsDot.setVisibility(View.VISIBLE);
            } else {
                friendsDot.setVisibility(View.GONE);
            }
        }
        int managerReuqestCount = badgeCounter.getAddManagerCount();
        if(managersDot != null){
            if (managerReuqestCount > 0) {
                managersDot.setVisibility(View.VISIBLE);
            } else {
                managersDot.setVisibility(View.GONE);
            }
        }

        refreshList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recomputes both request dots whenever a started activity returns, using the same rule as
        // initViews.
        int friendReuqestCount = badgeCounter.getAddFriendCount();
        if(friendsDot != null){
            if (friendReuqestCount > 0) {
                friendsDot.setVisibility(View.VISIBLE);
            } else {
                friendsDot.setVisibility(View.GONE);
            }
        }
        int managerReuqestCount = badgeCounter.getAddManagerCount();
        if(managersDot != null){
            if (managerReuqestCount > 0) {
                managersDot.setVisibility(View.VISIBLE);
            } else {
                managersDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null before onAttach has set chatStore. A chat whose friend is not yet known to the
     * controller is left out, and that friend's user info is fetched. Each successful fetch calls
     * refreshList, which reloads everything and includes the chat if the controller now knows the
     * user.
     */
    public List<Chat> loadChats() {
        if (chatStore == null) {
            return null;
        }
            List<Chat> storedChats = chatStore.queryChatList();
            LogManager.LogShow("ChatHistoryFragment", "chat history size = " + storedChats.size());
            List<Chat> chats = new ArrayList<Chat>();
            for (int i = 0; i < storedChats.size(); i++) {
                if( controller.queryUser(storedChats.get(i).getFriendid()) != null) {
                    chats.add(storedChats.get(i));
                }else{
                    userFetcher.fetchUserInfo(storedChats.get(i).getFriendid(), new UserRelationController.UserInfoCallback() {
                        @Override
                        public void onUserLoaded(User u) {
                            refreshList();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }
            return sortChats(chats);
    }


    /**
     * Sorts in place, newest first. The comparator returns 1 when rhs is later, so times 100 and
     * 200 come out as 200 then 100; equal times compare as 0.
     */
    private List<Chat> sortChats(List<Chat> chats) {
        Collections.sort(chats, new Comparator<Chat>() {
            @Override
            public int compare(Chat lhs, Chat rhs) {
                return compareByTime(lhs, rhs);
            }

            public int compareByTime(Chat lhs, Chat rhs) {
                Long rhsTime = rhs.getTime();
                Long lhsTime = lhs.getTime();
                return rhsTime.equals(lhsTime) ? 0 : (rhsTime > lhsTime ? 1 : -1);
            }
        });
        return chats;
    }

    /**
     * A null list, which only happens before onAttach, leaves the views untouched. An empty list
     * shows the empty view and hides the list without passing anything to the adapter. Any other
     * list replaces the adapter's chats and triggers a redraw.
     */
    private void refreshList() {
        List<Chat> chatList = loadChats();
        if (chatList == null) {
            return;
        } else if (chatList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            this.chatList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            this.chatList.setVisibility(View.VISIBLE);
            adapter.setChats(chatList);
            adapter.notifyDataChanged();
        }
    }

    /**
     * Clears the manager only when the user is logged out or a manager is already stored. The case
     * that would need a server request does nothing here and is left to loadManager.
     */
    private void refreshManager(){
        if(app.isLoggedIn() && controller.queryManagersByUser(app.getAccountUser().getUserId()).size()==0){

        }else{
            adapter.setManager(null);
        }
    }

    public void reloadChats() {
        refreshList();
    }

    /**
     * Rereads storage on every resume, so changes made while the fragment was paused appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList();
        refreshManager();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(chatReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHttpService.cancelAll("get_manager");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(managerRequestReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(friendRequestReceiver);
        if (getActivity() != null)
            getActivity().unregisterReceiver(loginReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            reloadChats();
        }
    }

    /**
     * Resolves the chat the same way a click does. Chats with the assistant user type are kept.
     * For any other user, the chat row and that friend's stored records are deleted, and a
     * manager's temporary chat is also dropped from ChatMessageManager. The list and the unread
     * state are then refreshed.
     */
    public void deleteChat(int position) {
        final Chat chat = adapter.getChats().get(adapter.getChatIndex(position));

        User user = controller.queryUser(chat.getFriendid());

        if(user.getUsertype() != CommonRelationType.UserType.UserTypeLicaiAssistant){
            chatStore.deleteChatById(chat.getChatId());
            if(user.getUsertype().equals(CommonRelationType.UserType.UserTypeManager))
                ChatMessageManager.getInstance().removeTempChat(user);
            chatFriendStore.deleteRecordsByFriend(chat.getFriendid());
            refreshList();
            new BroadcastSender(context).sendModuleUnreadBroadcast(ModuleController.Module.chatStatus.ordinal());
        }
    }




    /**
     * Both request receivers recheck the action before reloading, and each is registered only for
     * its own action.
     */
    class ManagerRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("receive_add_by_manager_request")) {
                reloadChats();
            }
        }
    }

    class FriendRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("receive_add_friend_request")) {
                reloadChats();
            }
        }
    }
    /**
     * Maps the socket status string to the code stored in connectionStatus: status_connecting
     * gives 256, status_connected gives 512, and every other string gives 0.
     */
    private int statusToCode(String status) {
        // returned status define represents application socket service status
        int retStatus = 0;
        switch (status) {
            case "status_connecting":
                retStatus = 256;
                break;
            case "status_connected":
                retStatus = 512;
                break;
            case "status_unknowhost":
            case "status_unconnected":
            default:
                break;
        }
        return retStatus;
    }
}
