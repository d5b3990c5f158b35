/*
 * Row model for the relational_u_u table, which links a user id to a friend id with a friend flag,
 * a relation state and a date. saveContentValues turns a relationship into ContentValues, writing
 * both enums by name(). InitValueByDB reads such a row back by matching those same names. As a
 * result, a saved relationship reloads with the same ids, friend type and relation type, as long
 * as its relation type is one of the ten names matched.
 */
package com.zenvolix.financing.client.bean.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvolix.financing.type.CommonRelationType.FriendType;
import com.zenvolix.financing.type.CommonRelationType.RelationType;

import java.io.Serializable;

/**
 * 用户关系
 */
public class UserAndUserRelationShip implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Table name that callers pair with the column names below when they store or query these
     * rows.
     */
    public static final String DB_TABLE_NAME = "relational_u_u";

    /**
     * Column names shared by saveContentValues and InitValueByDB. Renaming one changes both the
     * write and the read side.
     */
    public static final String R_USER_ID = "user_id";
    public static final String R_FRIEND_ID = "friend_id";
    public static final String FRIEND_TYPE = "friend_type";
    public static final String R_ADD_DATE = "date";
    public static final String R_TYPE = "r_type";

    // 邀请者ID
    public int user_id;

    // 受邀好友ID
    public int friend_id;

    // 理财师与客户之间的理财与客户之间的好友关系 类型
    public FriendType friend_type;

    // 时间
    public String date;

    // 关系类型
    public RelationType r_type = RelationType.unknown_friend;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(int friend_id) {
        this.friend_id = friend_id;
    }

    public FriendType getFriend_type() {
        return friend_type;
    }

    public void setFriend_type(FriendType friend_type) {
        this.friend_type = friend_type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public RelationType getR_type() {
        return r_type;
    }

    public void setR_type(RelationType r_type) {
        this.r_type = r_type;
    }


    /**
     * Reads from the argument rather than from this instance, so it can be called on any instance.
     * friend_type has no default and must be set before saving, since name() is called on it.
     * r_type starts as unknown_friend, so it can be saved without being set. A null date is stored
     * as a null value.
     */
    public ContentValues saveContentValues(UserAndUserRelationShip ship) {

        ContentValues values = new ContentValues();
        values.put(R_USER_ID, ship.getUser_id());
        values.put(R_FRIEND_ID, ship.getFriend_id());
        values.put(FRIEND_TYPE, ship.getFriend_type().name());
        values.put(R_TYPE, ship.getR_type().name());
        values.put(R_ADD_DATE, ship.getDate());
        return values;
    }


    /**
     * Fills this instance from the current cursor row. The friend_type and r_type text must be
     * non-null, since equals is called on it.
     */
    public void InitValueByDB(Cursor cur) {
        setUser_id(cur.getInt(cur.getColumnIndex(R_USER_ID)));
        setFriend_id(cur.getInt(cur.getColumnIndex(R_FRIEND_ID)));
        final String mFriendType = cur.getString(cur.getColumnIndex(FRIEND_TYPE));
        final String mRelationtype = cur.getString(cur.getColumnIndex(R_TYPE));
        // Any friend_type other than exactly yes_friend becomes no_friend.
        if (mFriendType.equals(FriendType.yes_friend.name())) {
            setFriend_type(FriendType.yes_friend);
        } else {
            setFriend_type(FriendType.no_friend);
        }
        // Tries the ten known relation names in turn. Unmatched text leaves r_type at its current
        // value, which is unknown_friend on a new object.
        if (mRelationtype.equals(RelationType.friend_status_accept.name())) {
            setR_type(RelationType.friend_status_accept);
        } else if (mRelationtype.equals(RelationType.friend_status_acceptedbyfriend.name())) {
            setR_type(RelationType.friend_status_acceptedbyfriend);
        } else if (mRelationtype.equals(RelationType.friend_status_add.name())) {
            setR_type(RelationType.friend_status_add);
        } else if (mRelationtype.equals(RelationType.friend_status_apply.name())) {
            setR_type(RelationType.friend_status_apply);
        } else if (mRelationtype.equals(RelationType.friend_status_delete.name())) {
            setR_type(RelationType.friend_status_delete);
        } else if (mRelationtype.equals(RelationType.friend_status_friendinaddressbook.name())) {
            setR_type(RelationType.friend_status_friendinaddressbook);
        } else if (mRelationtype.equals(RelationType.friend_status_reserved.name())) {
            setR_type(RelationType.friend_status_reserved);
        } else if (mRelationtype.equals(RelationType.friend_status_waitforaccept.name())) {
            setR_type(RelationType.friend_status_waitforaccept);
        } else if (mRelationtype.equals(RelationType.unknown_friend.name())) {
            setR_type(RelationType.unknown_friend);
        } else if (mRelationtype.equals(RelationType.friend_status_deletedByFriend.name())) {
            setR_type(RelationType.friend_status_deletedByFriend);
        }
    }
}
