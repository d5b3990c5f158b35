/*
 * Groups enums for friend relation states, friendship and user kinds, and maps a user kind to a
 * numeric string code.
 */
package com.zenvolix.financing.type;

/**
 * 通用的好友关系状态码。<br>
 * 特定的好友关系状态码需要分别定义。
 *
 */
public class CommonRelationType {
    /**
     * 通用的好友状态
     */
    public enum RelationType {

        // 非法状态
        unknown_friend,

        // 好友接受申请
        friend_status_accept,

        // 对方申请加自己为好友
        friend_status_apply,

        // 删除好友
        friend_status_delete,

        // 被好友删除
        friend_status_deletedByFriend,

        // 加人申请已经发送，但是还没有接收
        friend_status_add,

        // 等待对方接受
        friend_status_waitforaccept,

        // 被对方接受
        friend_status_acceptedbyfriend,

        // 已经在通讯录中了
        friend_status_friendinaddressbook,

        // 被保留的状态
        friend_status_reserved
    }

    /**
     * 将用户类型转换成数字表示
     */
    public static String toCode(UserType type) {
        // Client, manager and assistant map to "1", "2" and "3". Every other kind, including
        // contact, service and unknown, maps to "0". A null type throws NullPointerException
        // because equals is called on it.
        if (type.equals(UserType.UserTypeClient))
            return "1";
        else if (type.equals(UserType.UserTypeManager))
            return "2";
        else if (type.equals(UserType.UserTypeLicaiAssistant))
            return "3";
        else
            return "0";
    }

    public enum FriendType {

        // 不是好友
        no_friend,

        // 是好友
        yes_friend,
    }

    /**
     * toCode compares constants by identity, not by ordinal, so reordering these values does not
     * change the codes.
     */
    public static enum UserType {
        UserTypeClient,             // 客户
        UserTypeManager,            // 机构
        UserTypeLicaiAssistant,     // 理财助理
        UserTypecontact,            // 电话簿联系人类型
        UserTypeservice,            // 系统消息类型
        UserTypeunknown,            // 未知类型
        UserType,
    }
}
