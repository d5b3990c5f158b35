/*
 * Builds the app's event notifications as intents and sends them, one method per event. Every
 * method except sendLoginSuccessBroadcast goes through LocalBroadcastManager, so only receivers
 * registered with that manager in this process get them. Login success goes out through
 * Context.sendBroadcast instead. The action strings and extra keys are the contract with the
 * receivers, so renaming one breaks them without any error.
 */
package com.zenvolix.financing.client.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvolix.financing.client.bean.chat.ChatGroupMsg;

/**
 * <p>
 * 包名: com.zenvolix.financing.client.controller
 * </p>
 * <p>
 * 类说明：广播发射器
 * </p>
 */
public class BroadcastSender {
    private Context context;
    /**
     * Obtained once from the context passed to the constructor and used by every local sender.
     */
    private LocalBroadcastManager localBroadcastManager;

    public BroadcastSender(Context context) {
        this.context = context;
        localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
    }

    /**
     * 发送消息聊天页面聊天信息消息
     */
    public void sendMessageChatBroadcast() {
        Intent intent = new Intent("com.zenvolix.message_chat");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 更新未读消息数
     */
    public void sendModuleUnreadBroadcast(int position) {
        Intent intent = new Intent("update_module_unread");
        // Receivers read the position under module_ordinal.
        intent.putExtra("module_ordinal", position);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 接受添加为好友请求广播
     */
    public void sendAddFriendRequestBroadcast() {
        Intent intent = new Intent("receive_add_friend_request");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 被好友删除广播
     */
    public void sendDeletedByFriendBroadcast() {
        Intent intent = new Intent("deleted_by_friend");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 接受经理人加入请求广播
     */
    public void sendAddByManagerRequestBroadcast() {
        Intent intent = new Intent("receive_add_by_manager_request");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 登录成功广播
     */
    public void sendLoginSuccessBroadcast(boolean loginStatus) {
        Intent intent = new Intent();
        intent.putExtra("login_status", loginStatus);
        intent.setAction("com.zenvolix.financing.action.LOGIN_SUCCESS");
        // Sent as an ordinary context broadcast, so a receiver registered only with the local
        // manager never sees it.
        context.sendBroadcast(intent);
    }

    /**
     * 登录冲突广播
     */
    public void sendLoginConflictBroadcast() {
        Intent intent = new Intent("com.zenvolix.financing.client.LOGIN_CONFLICT");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 创建经理人订单广播
     */
    public void sendManagerOrderBroadcast(String managerId, String orderId) {
        Intent intent = new Intent("manager_order");
        intent.putExtra("managerId", managerId);
        intent.putExtra("orderId", orderId);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 接收来自于直播间的消息广播
     */
    public void sendLiveRoomMsgBroadcast(ChatGroupMsg message){
        Intent intent = new Intent("live_room_msg");
        // This putExtra overload requires ChatGroupMsg to be Serializable or Parcelable; receivers
        // read it back under the message key.
        intent.putExtra("message", message);
        localBroadcastManager.sendBroadcast(intent);
    }

    public void sendSocketStatusBroadcast(String messageStatus) {
        Intent intent = new Intent();
        intent.setAction("com.zenvolix.message_socket_status");
        // The status text travels under status_info.
        intent.putExtra("status_info" , messageStatus);
        localBroadcastManager.sendBroadcast(intent);
    }
}
