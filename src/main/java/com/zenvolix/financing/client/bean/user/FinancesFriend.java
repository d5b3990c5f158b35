/*
 * Client-side user record that adds a friend flag and a relation state to the base user fields. An
 * instance is filled either by the copy constructor, which duplicates each field by reference, or
 * by InitValueByDB, which reads one cursor row. The text in the user_types, friend_type and r_type
 * columns is turned back into enum values by comparing it with each constant's name(), so the row
 * must hold those exact names for a match.
 */
package com.zenvolix.financing.client.bean.user;

import static com.zenvolix.financing.type.CommonRelationType.UserType.UserTypeClient;
import static com.zenvolix.financing.type.CommonRelationType.UserType.UserTypeManager;

import android.database.Cursor;

import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.type.CommonRelationType.FriendType;
import com.zenvolix.financing.type.CommonRelationType.RelationType;

/**
 * [客户对理财师]
 */
public class FinancesFriend extends User {

    private static final long serialVersionUID = 1L;

    /**
     * Column names that InitValueByDB reads the friend flag and the relation state from, so the
     * query that builds the cursor must expose columns with these names.
     */
    public static final String FRIEND_TYPE = "friend_type";
    public static final String R_TYPE = "r_type";

    /**
     * Set from the friend_type column by InitValueByDB, where any text other than yes_friend
     * becomes no_friend.
     */
    protected FriendType friendType;

    /**
     * Null on a fresh object until set, and InitValueByDB leaves it untouched when r_type matches
     * none of the listed constants.
     */
    protected RelationType relationType;

    public FinancesFriend() {
        super();
    }

    /**
     * Copies each inherited and local field one by one, sharing the same String and enum
     * references with other. A field added to User or to this class must also be added here, or
     * copies will silently lose it.
     */
    public FinancesFriend(FinancesFriend other) {
        this.userId = other.userId;
        this.address = other.address;
        this.avatarUrl = other.avatarUrl;
        this.birthday = other.birthday;
        this.gender = other.gender;
        this.phoneNumber = other.phoneNumber;
        this.status = other.status;
        this.twoDimenCode = other.twoDimenCode;
        this.userName = other.userName;
        this.userNickname = other.userNickname;
        this.userRemark = other.userRemark;
        this.requestRemark = other.requestRemark;
        this.usertype = other.usertype;
        this.friendType = other.friendType;
        this.relationType = other.relationType;
    }

    /**
     * Fills the base fields straight from the row instead of calling super, taking the phone
     * number from client_phone_number. The user_types, friend_type and r_type values must be
     * non-null, since equals is called on each of them.
     */
    @Override
    public void InitValueByDB(Cursor cur) {
        setUserId(cur.getInt(cur.getColumnIndex("user_id")));
        setUserName(cur.getString(cur.getColumnIndex("user_name")));
        setPhoneNumber(cur.getString(cur.getColumnIndex("client_phone_number")));
        setGender(cur.getString(cur.getColumnIndex("gender")));
        setAddress(cur.getString(cur.getColumnIndex("address")));
        setBirthday(cur.getString(cur.getColumnIndex("birthday")));
        setTwoDimenCode(cur.getString(cur.getColumnIndex("two_dimen_code")));
        setAvatarUrl(cur.getString(cur.getColumnIndex("avatar_url")));
        // Only an exact match on UserTypeClient's name gives a client, and every other value gives
        // a manager. For example "UserTypeClient" yields UserTypeClient, while "client" or
        // "usertypeclient" yields UserTypeManager.
        final String mUserType =
                cur.getString(cur.getColumnIndex("user_types"));
        if (mUserType.equals(UserTypeClient.name())) {
            setUsertype(UserTypeClient);
        } else {
            setUsertype(UserTypeManager);
        }
        setUserNikename(cur.getString(cur.getColumnIndex("nick_name")));
        setUserRemark(cur.getString(cur.getColumnIndex("user_remark")));
        setRequestRemark(cur.getString(cur.getColumnIndex("re_remark")));
        final String mFriendType =
                cur.getString(cur.getColumnIndex(FRIEND_TYPE));
        final String mRelationtype =
                cur.getString(cur.getColumnIndex(R_TYPE));
        // Only the exact name yes_friend counts as a friend, and any other text, an empty string
        // included, becomes no_friend.
        if (mFriendType.equals(FriendType.yes_friend.name())) {
            setFriendType(FriendType.yes_friend);
        } else {
            setFriendType(FriendType.no_friend);
        }
        // Checks the ten known relation names in turn. Text matching none of them, such as an
        // empty string, leaves relationType as it was.
        if (mRelationtype.equals(RelationType.friend_status_accept.name())) {
            setRelationType(RelationType.friend_status_accept);
        } else if (mRelationtype.equals(RelationType.friend_status_acceptedbyfriend.name())) {
            setRelationType(RelationType.friend_status_acceptedbyfriend);
        } else if (mRelationtype.equals(RelationType.friend_status_add.name())) {
            setRelationType(RelationType.friend_status_add);
        } else if (mRelationtype.equals(RelationType.friend_status_apply.name())) {
            setRelationType(RelationType.friend_status_apply);
        } else if (mRelationtype.equals(RelationType.friend_status_delete.name())) {
            setRelationType(RelationType.friend_status_delete);
        } else if (mRelationtype.equals(RelationType.friend_status_friendinaddressbook.name())) {
            setRelationType(RelationType.friend_status_friendinaddressbook);
        } else if (mRelationtype.equals(RelationType.friend_status_reserved.name())) {
            setRelationType(RelationType.friend_status_reserved);
        } else if (mRelationtype.equals(RelationType.friend_status_waitforaccept.name())) {
            setRelationType(RelationType.friend_status_waitforaccept);
        } else if (mRelationtype.equals(RelationType.unknown_friend.name())) {
            setRelationType(RelationType.unknown_friend);
        } else if (mRelationtype.equals(RelationType.friend_status_deletedByFriend.name())) {
            setRelationType(RelationType.friend_status_deletedByFriend);
        }
    }

    public FriendType getFriendType() {
        return friendType;
    }

    public void setFriendType(FriendType friendType) {
        this.friendType = friendType;
    }

    public RelationType getRelationType() {
        return relationType;
    }

    public void setRelationType(RelationType relationType) {
        this.relationType = relationType;
    }
}
