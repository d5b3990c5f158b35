/*
 * Interprets links tapped inside the app. A mslcaction URL is split into an action name and query
 * parameters, then sent on to a screen opener, a friend or manager request, an order-status update
 * or a local broadcast; plain http or https links open in CampaignActivity. handleUrl must run
 * first, because it binds the Context and builds the controller, database and broadcast helpers
 * that every other method reads, including the public addManagerById, sendManagerRequest,
 * openCampaign and updateOrderStatus. Lookups try the local Controller store before calling
 * FinancingHttpClient. The optional host activity only supplies progress dialogs around those
 * requests.
 */
package com.zenvolix.financing.client.controller;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolix.financing.bean.chat.MessageType;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.AppIntmentDatilActivity;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.InterestProdustListActivity;
import com.zenvolix.financing.client.addcontact.AddFriendsVerificationActivity;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.bean.chat.ChatListDb;
import com.zenvolix.financing.client.bean.chat.ChattingRecord;
import com.zenvolix.financing.client.bean.chat.ChattingRecordDb;
import com.zenvolix.financing.client.bean.user.UserAndManagerRelationShip;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.dialogs.AddFriendDialog;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.exception.ReInitException;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.type.CommonRelationType;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is created by init and fetched through getInstance; its state is rebound on
 * every handleUrl call, so it reflects the most recent caller's Context.
 */
public class UrlActionHandler {
    /**
     * Optional; when null, requests run without a progress dialog, which is why every show and
     * close call is guarded.
     */
    private BaseFragmentActivity activity;

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives true from sendManagerRequest once the server answers with a data object, whatever
     * status that object carries.
     */
    public interface ResultCallback{
        void onResult(boolean result);
    }
    private ResultCallback callback;
    private Context context;
    private FinancingApplication application;
    /**
     * The fields from here through unreadCounter stay null until handleUrl runs, and each call
     * replaces them with new instances.
     */
    protected Controller controller;
    private BroadcastSender orderNotifier;
    private UserRelationController userLoader;
    protected ChatListDb chatStore;
    private ChattingRecordDb chattingRecordStore;
    private BadgeCountHelper unreadCounter;

    public void setActivity(BaseFragmentActivity activity) {
        this.activity = activity;
    }


    /**
     * Null until init succeeds, so getInstance returns null before that.
     */
    private static UrlActionHandler instance = null;

    public void setMainFlag(int mainFlag) {
        this.mainFlag = mainFlag;
    }

    /**
     * Passed to CampaignActivity as the ismain extra only when nonzero.
     */
    private int mainFlag=0;                         // 是否作为mainActivity调用Campaign

    /**
     * Allows one initialisation per process: a second call throws ReInitException instead of
     * replacing the instance. The context argument is not stored here; handleUrl supplies it
     * later.
     */
    public static synchronized void init(Context context) throws ReInitException {
        if (instance != null)
            throw new ReInitException();
        instance = new UrlActionHandler();
    }

    public static UrlActionHandler getInstance() {
        return instance;
    }


    /**
     * A null or empty URL, or one with any other prefix, does nothing; an unknown mslcaction
     * action also falls through every branch without feedback.
     */
    public void handleUrl(String url, Context context)
    {
        // The helpers are rebuilt here so they use this call's Context; the asynchronous callbacks
        // started below keep reading these same fields.
        this.context = context;
        controller = Controller.getInstance();
        this.application = (FinancingApplication) this.context.getApplicationContext();
        orderNotifier = new BroadcastSender(this.context);
        userLoader = new UserRelationController(this.context);
        chatStore = new ChatListDb(this.context);
        chattingRecordStore = new ChattingRecordDb(this.context);
        unreadCounter = new BadgeCountHelper(this.context);

        if(url != null && !url.isEmpty()) {
            if(url.startsWith("mslcaction")) {
                Map<String, String> param = new HashMap<String, String>();
                // parseAction fills param with the query pairs as raw strings; only the name is
                // URL-decoded, later, in addFriend and addManager.
                String action = parseAction(url, param);
                // 点击网页图片信息跳转
                if ("link".equals(action)) {
                    // The url parameter is passed on exactly as it appeared in the query, without
                    // decoding.
                    openCampaign(param.get("url"));
                }else
                if ("interestProductList".equals(action)) {
                    openProductList();
                } else
                /*
                * 查看产品详情
                */
                if (action.equals("showProductDetail")){
                    // Integer.valueOf throws NumberFormatException when productId is missing or
                    // not numeric, and nothing here catches it.
                    openProduct(Integer.valueOf(param.get("productId")));
                } else
                /*
                * 接受计划
                */
                if ("orderAccept".equals(action)) {
                    FinancingApplication application = (FinancingApplication) this.context.getApplicationContext();
                    // Raises the application's pending counter by one for each accepted order.
                    application.setPendingCount(application.getPendingCount() + 1);
                    try {
                        // Stores the two ids as a small JSON string in the session id, e.g.
                        // {"managerId":"7","orderId":"9"}; a missing parameter is null, and
                        // org.json's put with a null value leaves that key out.
                        JSONObject jobj = new JSONObject();
                        jobj.put("managerId", param.get("managerId"));
                        jobj.put("orderId", param.get("orderId"));
                        application.setSessionId(jobj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sends the same manager and order ids out through BroadcastSender.
                    orderNotifier.sendManagerOrderBroadcast(param.get("managerId"), param.get("orderId"));
                } else
                /*
                * 添加理财经理
                */
                if ("addManager".equals(action)) {
                    String userId = param.get("userId");
                    // A missing or empty userId is ignored without any feedback.
                    if(userId==null || userId.isEmpty()){
                    } else {
                        // addManager passes true and shows a confirmation dialog first, while the
                        // addManager2 branch below passes false and sends the request straight
                        // away.
                        addManager(userId, param.get("name"), true);
                    }
                } else if("addManager2".equals(action)){
                    String userId = param.get("userId");
                    if(userId==null || userId.isEmpty()){
                    } else {
                        addManager(userId, param.get("name"), false);
                    }
                } else if ("addFriend".equals(action)) {
                    String userId = param.get("userId");
                    if(userId==null || userId.isEmpty()){
                    } else {
                        addFriend(userId, param.get("name"));
                    }
                } else
                /*
                * 订单更新
                 */
                if("orderStatusUpdate".equals(action)){
                    // All three parameters arrive as raw strings; updateOrderStatus does its own
                    // null and number checks.
                    updateOrderStatus(param.get("managerId"), param.get("orderNo"), param.get("status"));
                } else
                /*
                * 到订单
                 */
                if("go2Order".equals(action)){
                    openInvestment(param.get("investmentId"));
                }

            } else if(url.startsWith("http:") || url.startsWith("https:")) {
                openCampaign(url);
            }
        }
    }

    /**
     * Fetches the investment from the server and, on success, opens its detail screen with the
     * parsed Investment as an extra.
     */
    private void openInvestment(String investmentId){
        if(activity != null){
            activity.showProgressDialog();
        }

        Map<String, String> params = new HashMap<>();
        params.put("investmentId", investmentId);

        FinancingHttpClient.getInstance().getInvestment(params, "get_Investment", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String action, JSONObject json) {
                // A null body, or one without an investment object, only shows a toast with no
                // text.
                if(json == null || json.optJSONObject("investment") == null){
                    ToastUtil.showToast(context, "", Toast.LENGTH_SHORT);
                } else {
                    Investment investment = new Investment();
                    investment.initFromJson(json.optJSONObject("investment"));

                    Intent intent = new Intent(context, AppIntmentDatilActivity.class);
                    intent.putExtra("investment", investment);
                    context.startActivity(intent);
                }

                if(activity != null){
                    activity.closeProgressDialog();
                }
            }

            @Override
            public String[] getErrorArgs(String action, ApiErrorInfo errorInfo) {
                if(activity != null){
                    activity.closeProgressDialog();
                }

                ToastUtil.showToast(context, errorInfo.getMessage(), Toast.LENGTH_SHORT);
                return new String[0];
            }

            @Override
            public void onError(String action, VolleyError error) {
                if(activity != null){
                    activity.closeProgressDialog();
                }

                Controller.showNetworkError(context, error);
            }
        });

        // These badge counters are cleared right after the request is queued, not in the
        // callbacks, so they reset whether or not the fetch later succeeds.
        unreadCounter.setNewAppointCount(0);
        unreadCounter.setHistoryAppointCount(0);
        unreadCounter.setNewInvestCount(0);
    }

    /**
     * Handles the addFriend action for an ordinary user. An existing friend opens the chat, and a
     * pending request shows a waiting toast; otherwise a confirmation dialog leads to the
     * verification screen.
     */
    private void addFriend(final String userId, String  name){
        String  userName = name;
        try{
            // Decodes the name as form-encoded UTF-8, so Tom%20Lee or Tom+Lee both become Tom Lee;
            // if decoding throws, the raw name is kept.
            userName = userName == null ? null : java.net.URLDecoder.decode(userName, "UTF-8");
        }catch (UnsupportedEncodingException e) {
        }

        // The ids are compared as strings, so "07" and "7" count as different users.
        if(userId.equals(application.getAccountUser().getUserId())) {
            ToastUtil.showToast(application.getApplicationContext(), "不能添加自己为好友！", Toast.LENGTH_SHORT);
            return;
        }

        // Reads the locally stored relation; null means no record, which leads to the dialog
        // branch.
        UserAndUserRelationShip relationShip = controller.queryUserRelation(application.getAccountUser().getUserId(), String.valueOf(userId));
        if(relationShip != null && relationShip.getFriend_type() == CommonRelationType.FriendType.yes_friend){
            openChat(userId);
        } else if(relationShip != null && relationShip.getR_type() == CommonRelationType.RelationType.friend_status_waitforaccept ){
            ToastUtil.showToast(application.getApplicationContext(), "已添加，等待对方验证", Toast.LENGTH_SHORT);
        } else {
            AddFriendDialog.AddFriendDialogBuilder dialogBuilder = new AddFriendDialog.AddFriendDialogBuilder();
            // The last argument 0 selects the dialog variant for a user; addManager passes 1.
            AddFriendDialog addFriendDialog = dialogBuilder.create(context, userName, 0);
            dialogBuilder.setConfirmListener(new AddFriendDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Integer.parseInt throws on a non-numeric userId. A cached User skips the
                    // network; otherwise the user is fetched first.
                    User user = UrlActionHandler.this.controller.queryUser(Integer.parseInt(userId));
                    if(user != null){
                        Intent intent = new Intent(context, AddFriendsVerificationActivity.class);
                        intent.putExtra("user", user);
                        context.startActivity(intent);
                    } else {
                        if(activity != null){
                            activity.showProgressDialog();
                        }

                        // On failure only the progress dialog is closed, and the user gets no
                        // message.
                        userLoader.fetchUserInfo(Integer.valueOf(userId), new UserRelationController.UserInfoCallback() {
                            @Override
                            public void onUserLoaded(User user) {
                                Intent intent = new Intent(context, AddFriendsVerificationActivity.class);
                                intent.putExtra("user", user);
                                context.startActivity(intent);
                                if(activity != null){
                                    activity.closeProgressDialog();
                                }
                            }

                            @Override
                            public void onFailure() {
                                if(activity != null){
                                    activity.closeProgressDialog();
                                }
                            }
                        });
                    }
                }
            });

            addFriendDialog.show();
        }
    }

    /**
     * Opens the chat screen for this user with an empty avatar URL and backtrack set to false.
     */
    private void openChat(String userId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("avatar_url", "");
        intent.putExtra("backtrack", false);
        context.startActivity(intent);
    }

    /**
     * needVerify is true for addManager and false for addManager2. In both cases an existing
     * friend relation opens the chat instead of sending anything.
     */
    private void addManager(final String userId, String userName, boolean needVerify) {
        try{
            userName = userName == null ? null : java.net.URLDecoder.decode(userName, "UTF-8");
        }catch (UnsupportedEncodingException e){
        }
        // Uses the same string-based self check as addFriend.
        if(userId.equals(application.getAccountUser().getUserId())) {
            ToastUtil.showToast(application.getApplicationContext(), "不能添加自己为好友！", Toast.LENGTH_SHORT);
            return;
        }

        UserAndManagerRelationShip relationShip = controller.queryManagerRelation(application.getAccountUser().getUserId(), String.valueOf(userId));
        if(relationShip != null && relationShip.getFriend_type() == CommonRelationType.FriendType.yes_friend){
            openChat(userId);
        } else if(needVerify){
                    AddFriendDialog.AddFriendDialogBuilder dialogBuilder = new AddFriendDialog.AddFriendDialogBuilder();
                    AddFriendDialog addFriendDialog = dialogBuilder.create(context, userName, 1);
                    dialogBuilder.setConfirmListener(new AddFriendDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            addManagerById(userId);
                        }
                    });

                    addFriendDialog.show();
        } else {
            // The addManager2 path: no dialog, and the request is sent immediately.
            addManagerById(userId);
        }
    }

    /**
     * Resolves the manager from the local store, fetching user info first when it is not there,
     * and then sends the friend request.
     */
    public void addManagerById(final String userId){
        // parseInt throws for a non-numeric userId before any request is made.
        Manager manager = controller.queryManager(Integer.parseInt(userId));
        if(manager != null){
            sendManagerRequest(manager);
        } else {
            if(activity != null){
                activity.showProgressDialog();
            }

            userLoader.fetchUserInfo(Integer.valueOf(userId), new UserRelationController.UserInfoCallback() {
                @Override
                public void onUserLoaded(User user) {
                    // The loaded User itself is not used; the manager is read again from the local
                    // store after the fetch.
                    Manager manager = controller.queryManager(Integer.parseInt(userId));

                    sendManagerRequest(manager);
                    if(activity != null){
                        activity.closeProgressDialog();
                    }
                }

                @Override
                public void onFailure() {
                    if(activity != null){
                        activity.closeProgressDialog();
                    }
                }
            });
        }
    }


    /**
     * Posts a friend request carrying the target's id, with the current user's nickname as the
     * comment. It then maps the server's status field to a toast and to local relation and chat
     * state.
     */
    public void sendManagerRequest(final Manager manager) {
        if(activity != null){
            activity.showProgressDialog();
        }

        // Both values are turned into strings by concatenation, so a null nickname is sent as the
        // text null.
        Map map = new HashMap<>();
        map.put("userId", "" + manager.getUserId());
        map.put("comment", "" + application.getAccountUser().getNickName());
        FinancingHttpClient.getInstance().addFriendRequest(map, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String action, JSONObject json) {
                // The dialog is closed before parsing, so every branch below leaves it closed.
                if(activity != null){
                    activity.closeProgressDialog();
                }

                if (JsonResponses.isSuccess(json)) {
                    JSONObject responseJson = JsonResponses.getData(json);

                    if (responseJson != null) {
                        String managerAddResult = "";
                        // Statuses 403, 400 and 401 share one toast path with different messages:
                        // 403 means already friends, 401 a missing target and 400 an attempt to
                        // add oneself.
                        if (responseJson.optString("status").equals("403")
                                || responseJson.optString("status").equals("400")
                                || responseJson.optString("status").equals("401")){
                            if (responseJson.optString("status").equals("403")) {
                                // For 403 the local relation is updated by user type: a manager
                                // gets a UserAndManagerRelationShip and a client gets a
                                // UserAndUserRelationShip. Both are marked yes_friend and
                                // accepted, with the app's elapsed time as the date.
                                if (manager.getUsertype().equals(CommonRelationType.UserType.UserTypeManager)) {
                                    UserAndManagerRelationShip relationShip = controller.queryManagerRelation(application.getAccountUser().getUserId(), ""+manager.getUserId());
                                    // A missing relation is created fresh so the insert below
                                    // still records the friendship.
                                    if (relationShip == null) {
                                        relationShip = new UserAndManagerRelationShip();
                                    }
                                    // parseInt assumes the account user id is numeric.
                                    relationShip.setUser_id(Integer.parseInt(application.getAccountUser().getUserId()));
                                    relationShip.setManager_id(manager.getUserId());
                                    relationShip.setFriend_type(CommonRelationType.FriendType.yes_friend);
                                    relationShip.setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
                                    relationShip.setDate(String.valueOf(application.getElapsedTime()));
                                    controller.insertManagerRelation(relationShip);
                                    managerAddResult = "和目标用户已经是好友关系";
                                } else if (manager.getUsertype().equals(CommonRelationType.UserType.UserTypeClient)) {
                                    UserAndUserRelationShip userRelationShip = controller.queryUserRelation(application.getAccountUser().getUserId(), ""+manager.getUserId());
                                    if (userRelationShip == null) {
                                        userRelationShip = new UserAndUserRelationShip();
                                    }
                                        userRelationShip.setUser_id(Integer.parseInt(application.getAccountUser().getUserId()));
                                        userRelationShip.setFriend_id(manager.getUserId());
                                        userRelationShip.setFriend_type(CommonRelationType.FriendType.yes_friend);
                                        userRelationShip.setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
                                        userRelationShip.setDate(String.valueOf(application.getElapsedTime()));
                                        controller.insertUserRelation(userRelationShip);
                                    managerAddResult = "和目标用户已经是好友关系";
                                } else {
                                    managerAddResult = "和目标用户已经是好友关系";
                                }
                            }else if (responseJson.optString("status").equals("401")) {
                                managerAddResult = "目标用户不存在";
                            } else if( responseJson.optString("status").equals("400")){
                                managerAddResult = "不能添加自己为好友";
                            } else {
                                managerAddResult = "添加经理失败";
                            }

                            Toast.makeText(context.getApplicationContext(), managerAddResult, Toast.LENGTH_SHORT).show();
                        } else if (responseJson.optString("status").equals("0")) {
                            Toast.makeText(context.getApplicationContext(), "添加理财经理成功", Toast.LENGTH_SHORT).show();
                            // The relation date here is currentTimeMillis minus the application
                            // start time, e.g. a start of 1000 and a current time of 5000 store
                            // "4000"; the 403 path uses getElapsedTime instead.
                            long date = System.currentTimeMillis();
                            long duration = date - application.getStartTime();
                            // A new UserRelationController built on the application context is
                            // used here, not the userLoader field.
                            UserRelationController userLoader = new UserRelationController(context.getApplicationContext());
                            userLoader.saveManagerRelation(manager, CommonRelationType.RelationType.friend_status_acceptedbyfriend, "" + duration);

                            long time = application.getElapsedTime();
                            // Keeps one chat row per friend id: an existing row gets the new
                            // message and time, otherwise a remind-info chat keyed friend<id> is
                            // added.
                            Chat chat = chatStore.getChatByFriendId(Integer.valueOf(manager.getUserId()));
                            String gender = manager.getGender();
                            String msg = "";
                            if (gender != null && gender.equals(Boolean.valueOf(gender.equals("2")))) {
                                msg += "";
                            } else {
                                msg += "";
                            }
                            msg += "为私人理财经理,现在开始聊天吧";

                            if (chat == null) {
                                chat = new Chat(Integer.valueOf(application.getAccountUser().getUserId()),
                                        MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeRemindInfo),
                                        manager.getUserId(), "friend" + manager.getUserId(), msg, time);
                                chatStore.addChat(chat);
                            } else {
                                chat.setMessage(msg);
                                chat.setTime(time);
                                chatStore.updateChat(chat);
                            }
                        }

                        // Reached for every status once data is present, including the 4xx
                        // statuses and any status other than 0 that matched no branch.
                        if(UrlActionHandler.this.callback != null){
                            callback.onResult(true);
                        }
                    } else {
                        Toast.makeText(context.getApplicationContext(), "添加经理失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), "添加经理失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            @Override
            public String[] getErrorArgs(String action, ApiErrorInfo errorInfo) {
                if(activity != null){
                    activity.closeProgressDialog();
                }

                ToastUtil.showToast(context, errorInfo.getMessage(), Toast.LENGTH_SHORT);
                return null;
            }

            @Override
            public void onError(String action, VolleyError error) {
                // Network failures go to Controller.showNetworkError with the application context,
                // and the callback is not invoked.
                Controller.showNetworkError(context.getApplicationContext(), error);

                if(activity != null){
                    activity.closeProgressDialog();
                }
            }
        });
    }

    /*
    * 打开指定url
     */
    public void openCampaign(String url) {
        // Public so callers can open a page directly, but it still needs the context bound by
        // handleUrl.
        Intent intent = new Intent(context, CampaignActivity.class);
        if(mainFlag!=0)
            intent.putExtra("ismain", mainFlag);
        intent.putExtra("url", url);
        // NEW_TASK lets this start from a non-Activity Context, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void openProductList() {
        Intent intent = new Intent(context, InterestProdustListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens a financial product, using the stored copy when the local store has one and otherwise
     * fetching it by id.
     */
    private void openProduct(int productId){
        FinancesProduct financesProduct = (FinancesProduct) controller.queryProduct(ProductInterface.ProductType.FinancesProductType, productId);
        if(financesProduct == null){
            Map<String, String> param = new HashMap<String, String>();
            param.put("id", String.valueOf(productId));
                if (activity != null) {
                    activity.showProgressDialog();
                }

                FinancingHttpClient.getInstance().getProductDetail(param, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String action, JSONObject json) {
                        if(activity != null){
                            activity.closeProgressDialog();
                        }
                        // Requires both a success flag and a data object; if either is missing, a
                        // toast with no text is shown.
                        if(JsonResponses.isSuccess(json) && JsonResponses.hasData(json)){
                            JSONObject productJson = JsonResponses.getData(json);
                            FinancesProduct product = new FinancesProduct();
                            if(productJson.has("product")){
                                product.InitValueByJson(productJson.optJSONObject("product"), ((FinancingApplication)context.getApplicationContext()).getCityId());
                                // Only products with a non-negative id are cached, but the product
                                // screen opens either way.
                                if(product.getProductId() >= 0){
                                    controller.saveProduct(product);
                                }
                                ProductController.openProduct(context, product);
                            } else {
                                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public String[] getErrorArgs(String action, ApiErrorInfo errorInfo) {
                        if(activity != null){
                            activity.closeProgressDialog();
                        }

                        ToastUtil.showToast(context, errorInfo.getMessage(), Toast.LENGTH_SHORT);
                        return null;
                    }

                    @Override
                    public void onError(String action, VolleyError error) {
                        Controller.showNetworkError(context, error);
                        if(activity != null){
                            activity.closeProgressDialog();
                        }
                    }
                });
        } else {
            ProductController.openProduct(context, financesProduct);
        }
    }

    public String parseAction(String url, Map<String, String> param) {
        String action;
        if(url.contains("?")) {
            // The action is trimmed of surrounding spaces; the query string is trimmed as a whole,
            // not pair by pair.
            action = url.substring(13, url.indexOf("?")).trim();
            String params = url.substring(url.indexOf("?") + 1).trim();
            String[] pairs = params.split("&");

            for(String item : pairs) {
                // Each pair is split at its first '=' only, so a=b=c stores key a with value b=c,
                // and a later duplicate key overwrites the earlier one. A pair with no '=' has no
                // second element and throws ArrayIndexOutOfBoundsException.
                param.put(item.split("=", 2)[0], item.split("=", 2)[1]);
            }
        } else {
            // Without a query, the rest of the string is the action and param is left unchanged.
            action = url.substring(13);
        }
        return action;
    }

    /**
     * Writes a new orderStatus into the stored chat record that carries this order number, then
     * sends the chat broadcast.
     */
    public void updateOrderStatus(String managerId, String orderNo, String status){
        // A null orderNo does nothing.
        if(orderNo != null){
            int orderStatus;
            // managerId and status must both parse as ints; otherwise the method logs the error
            // and returns without touching any record.
            try {
                // only validates that managerId is numeric
                Integer.parseInt(managerId);
                orderStatus = Integer.parseInt(status);
            } catch (Exception e){
                e.printStackTrace();
                return;
            }

           // Only records with this manager as the friend and record type 28 are scanned.
           List<ChattingRecord> purchaseRecords = chattingRecordStore.getRecordsByFriendAndType(Integer.parseInt(managerId), 28);
            if (purchaseRecords.size() > 0) {
                for (int index = 0; index < purchaseRecords.size(); index++) {
                    ChattingRecord chattingRecord = purchaseRecords.get(index);
                    if (chattingRecord != null) {
                        try {
                            // Record content is expected to be JSON; a record that fails to parse
                            // is logged and skipped, and the search goes on.
                            JSONObject jobj = new JSONObject(chattingRecord.getContent());
                            // For example, with orderNo A1 and status "3", the first record whose
                            // orderNo is A1 gets orderStatus 3.
                            if(orderNo.equals(jobj.optString("orderNo"))){
                                jobj.put("orderStatus", orderStatus);
                                chattingRecord.setContent(jobj.toString());
                                chattingRecordStore.updateRecord(chattingRecord);

                                orderNotifier.sendMessageChatBroadcast();
                                // Stops at the first match, so each call updates at most one
                                // record and sends at most one broadcast.
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
