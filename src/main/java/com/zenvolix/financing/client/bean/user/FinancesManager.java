/*
 * Manager record as seen from the client side, adding a friend flag, a relation state and an added
 * date to the base manager fields. Two loaders read one cursor row. InitValueByDB layers these
 * extras over the base Manager loader, while InitUserValueByDB fills each field itself from a
 * client-table row. setDate stores "0" for a missing date, and compareTo parses date as a number,
 * so a sort by natural order puts the smallest date value first.
 */
package com.zenvolix.financing.client.bean.user;

import static com.zenvolix.financing.type.CommonRelationType.UserType.UserTypeClient;
import static com.zenvolix.financing.type.CommonRelationType.UserType.UserTypeManager;

import android.database.Cursor;

import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.type.CommonRelationType.FriendType;
import com.zenvolix.financing.type.CommonRelationType.RelationType;

/**
 * 助理师成员
 */
public class FinancesManager extends Manager implements
        Comparable<FinancesManager> {

    private static final long serialVersionUID = 1L;

    /**
     * Column names read by both loaders. R_ADD_DATE supplies the text that compareTo later parses.
     */
    public static final String FRIEND_TYPE = "friend_type";
    public static final String R_TYPE = "r_type";
    public static final String R_ADD_DATE = "date";

    protected FriendType friendType;

    protected RelationType relationType;

    /**
     * Public, so code can assign it without going through setDate. That is why compareTo still has
     * to treat a null, empty or non-numeric value as 0.
     */
    public String date;

    public String getDate() {
        return date;
    }

    /**
     * Turns a null or empty date into "0" so compareTo can parse it. Any other text, even
     * non-numeric, is kept as given.
     */
    public void setDate(String date) {
        if (date == null || "".equals(date)) {
            this.date = "0";
        } else {
            this.date = date;
        }
    }

    public FinancesManager() {
        super();
    }

    /**
     * Copies each base and local field by reference, including date, which is assigned directly
     * rather than passed through setDate. A field added to Manager, User or this class must also
     * be added here to survive a copy.
     */
    public FinancesManager(FinancesManager manager) {
        this.userId = manager.userId;
        this.address = manager.address;
        this.avatarUrl = manager.avatarUrl;
        this.birthday = manager.birthday;
        this.gender = manager.gender;
        this.phoneNumber = manager.phoneNumber;
        this.status = manager.status;
        this.twoDimenCode = manager.twoDimenCode;
        this.userName = manager.userName;
        this.userNickname = manager.userNickname;
        this.userRemark = manager.userRemark;
        this.requestRemark = manager.requestRemark;
        this.realName = manager.realName;
        this.relatiedMillionTime = manager.relatiedMillionTime;
        this.specialSubject = manager.specialSubject;
        this.mSpecialSubjectId = manager.mSpecialSubjectId;
        this.usertype = manager.usertype;
        this.managerType = manager.managerType;
        this.bankId = manager.bankId;
        this.branchId = manager.branchId;
        this.serviceLevel = manager.serviceLevel;
        this.managerWorkStartTime = manager.managerWorkStartTime;
        this.certificate = manager.certificate;
        this.managerPhoneNumber = manager.managerPhoneNumber;
        this.managerCode = manager.managerCode;
        this.friendType = manager.friendType;
        this.relationType = manager.relationType;
        this.date = manager.date;
    }

    /**
     * Calls super first so the base Manager loader reads its columns, then reads user type, nick
     * name, user remark, date, and friend and relation state. Where the base loader sets any of
     * these same fields, the values read here win. The user_types, friend_type and r_type values
     * must be non-null, since equals is called on them.
     */
    @Override
    public void InitValueByDB(Cursor cur) {
        super.InitValueByDB(cur);
        // Only an exact UserTypeClient name yields a client, and any other text yields
        // UserTypeManager.
        final String mUserType =
                cur.getString(cur.getColumnIndex("user_types"));
        if (mUserType.equals(UserTypeClient.name())) {
            setUsertype(UserTypeClient);
        } else {
            setUsertype(UserTypeManager);
        }
        setUserNikename(cur.getString(cur.getColumnIndex("nick_name")));
        setUserRemark(cur.getString(cur.getColumnIndex("user_remark")));
        // Goes through setDate, so a null or empty date column is stored as "0".
        setDate(cur.getString(cur.getColumnIndex(R_ADD_DATE)));
        final String mFriendType =
                cur.getString(cur.getColumnIndex(FRIEND_TYPE));
        final String mRelationtype =
                cur.getString(cur.getColumnIndex(R_TYPE));
        // Any friend_type text other than yes_friend becomes no_friend.
        if (mFriendType.equals(FriendType.yes_friend.name())) {
            setFriendType(FriendType.yes_friend);
        } else {
            setFriendType(FriendType.no_friend);
        }
        // Relation text that matches none of the ten names leaves relationType unchanged, which is
        // null on a freshly built object.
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

    /**
     * 取客户表数据
     * 
     * @param cur
     */
    public void InitUserValueByDB(Cursor cur) {
        // Does not call super, so this loader alone fills every field from a client-table row.
        // Columns looked up with getColumnIndexOrThrow must exist or an IllegalArgumentException
        // is thrown. The others use getColumnIndex, which returns -1 for a missing column.
        // user_types, friend_type and r_type must be non-null, since equals is called on them.
        final String mUserType =
                cur.getString(cur.getColumnIndex("user_types"));
        if (mUserType.equals(UserTypeClient.name())) {
            setUsertype(UserTypeClient);
        } else {
            setUsertype(UserTypeManager);
        }

        setUserId(cur.getInt(cur.getColumnIndexOrThrow("user_id")));
        setUserName(cur.getString(cur.getColumnIndexOrThrow("user_name")));
        setPhoneNumber(cur.getString(cur.getColumnIndexOrThrow("client_phone_number")));
        setGender(cur.getString(cur.getColumnIndexOrThrow("gender")));
        setAddress(cur.getString(cur.getColumnIndexOrThrow("address")));
        setBirthday(cur.getString(cur.getColumnIndexOrThrow("birthday")));
        setAvatarUrl(cur.getString(cur.getColumnIndexOrThrow("avatar_url")));
        // The real name is read from the plain name column of this row.
        setRealName(cur.getString(cur.getColumnIndexOrThrow("name")));
        setUserRemark(cur.getString(cur.getColumnIndex("user_remark")));
        setUserNikename(cur.getString(cur.getColumnIndexOrThrow("nick_name")));

        // These four columns use getColumnIndex rather than getColumnIndexOrThrow, unlike the
        // block above.
        setRelatiedMillionTime(cur.getString(cur.getColumnIndex("related_milliontime")));
        setRequestRemark(cur.getString(cur.getColumnIndex("re_remark")));
        setSpecialSubject(cur.getString(cur.getColumnIndex("special_subject")));
        setmSpecialSubjectId(cur.getString(cur.getColumnIndex("special_subject_id")));

        // Normalized through setDate the same way as in InitValueByDB, so an empty date becomes
        // "0".
        setDate(cur.getString(cur.getColumnIndex(R_ADD_DATE)));
        final String mFriendType =
                cur.getString(cur.getColumnIndex(FRIEND_TYPE));
        final String mRelationtype =
                cur.getString(cur.getColumnIndex(R_TYPE));
        if (mFriendType.equals(FriendType.yes_friend.name())) {
            setFriendType(FriendType.yes_friend);
        } else {
            setFriendType(FriendType.no_friend);
        }
        // Same ten-way name match as in InitValueByDB. Unmatched text leaves relationType
        // unchanged.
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

    /**
     * Orders by the numeric value of date. Each side's parse is guarded separately, so a null,
     * empty or non-numeric date on either object counts as 0 instead of throwing. For example,
     * dates "1500" and "200" give 1300 > 0 and return 1. "abc" against "5" gives 0 - 5 and returns
     * -1. "0" against "" both parse to 0 and return 0.
     */
    @Override
    public int compareTo(FinancesManager another) {
        long mValue = 0;
        long dValue = 0;
        try {
            mValue = Long.parseLong(date);
        } catch (Exception e) {
        }
        try {
            dValue = Long.parseLong(another.date);
        } catch (Exception e) {
        }
        // Only the sign of the difference is returned, so callers get 1, 0 or -1 rather than the
        // gap itself.
        if (mValue - dValue > 0) {
            return 1;
        } else if (mValue - dValue == 0) {
            return 0;
        }
        return -1;
    }

}
