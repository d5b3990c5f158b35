package com.zenvolix.financing.bean.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvolix.financing.type.CommonRelationType;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user of the app as the local "user" table and the server's user JSON hold it; Manager,
 * Customer and FinancesFriend extend it.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    protected int userId;
    protected String userName;
    protected String phoneNumber;
    protected String gender;
    protected String address;
    protected String birthday;
    protected String twoDimenCode;
    protected String avatarUrl;
    protected CommonRelationType.UserType usertype = CommonRelationType.UserType.UserTypeClient;
    protected String userNickname;
    protected String userRemark;
    protected CommonRelationType.FriendType status = CommonRelationType.FriendType.no_friend;
    protected String realName;
    protected String idNo;
    protected String relatiedMillionTime;
    protected String requestRemark;
    protected String specialSubject;
    protected String mSpecialSubjectId;
    protected boolean affiliation;
    protected String sortLettersforUser;

    public void InitValueByJson(JSONObject json) {
        if (json == null) {
            return;
        }
        setUserId(json.optInt("id"));
        setPhoneNumber(json.optString("phone"));
        setGender(json.optString("gender"));
        setAddress(json.optString("address"));
        setBirthday(json.optString("birthDate"));
        setAvatarUrl(json.optString("profileURL"));
        setUsertype(json.optInt("type") == 2 ? CommonRelationType.UserType.UserTypeManager
                : CommonRelationType.UserType.UserTypeClient);
        setUserNikename(json.optString("nickName"));
        setRealName(json.optString("name"));
    }

    public void InitValueByDB(Cursor cursor) {
        setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
        setPhoneNumber(cursor.getString(cursor.getColumnIndex("client_phone_number")));
        setGender(cursor.getString(cursor.getColumnIndex("gender")));
        setAddress(cursor.getString(cursor.getColumnIndex("address")));
        setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
        setTwoDimenCode(cursor.getString(cursor.getColumnIndex("two_dimen_code")));
        setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatar_url")));
        String type = cursor.getString(cursor.getColumnIndex("user_types"));
        setUsertype(CommonRelationType.UserType.UserTypeClient.name().equals(type)
                ? CommonRelationType.UserType.UserTypeClient : CommonRelationType.UserType.UserTypeManager);
        setUserNikename(cursor.getString(cursor.getColumnIndex("nick_name")));
        setUserRemark(cursor.getString(cursor.getColumnIndex("user_remark")));
        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex >= 0) {
            setRealName(cursor.getString(nameIndex));
        }
        int affiliationIndex = cursor.getColumnIndex("affiliation");
        if (affiliationIndex >= 0) {
            affiliation = cursor.getInt(affiliationIndex) == 1;
        }
    }

    public ContentValues saveContentValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", getUserId());
        values.put("user_name", userName);
        values.put("client_phone_number", phoneNumber);
        values.put("gender", gender);
        values.put("address", address);
        values.put("birthday", birthday);
        values.put("two_dimen_code", twoDimenCode);
        values.put("avatar_url", avatarUrl);
        values.put("user_types", usertype == null ? null : usertype.name());
        values.put("nick_name", userNickname);
        values.put("user_remark", userRemark);
        values.put("status", status == null ? null : status.name());
        values.put("name", realName);
        values.put("related_milliontime", relatiedMillionTime);
        return values;
    }

    /** The remark, else the nickname, else the phone number. */
    public String getDisplayName() {
        if (userRemark != null && userRemark.length() > 0) {
            return userRemark;
        }
        if (userNickname != null && userNickname.length() > 0) {
            return userNickname;
        }
        return phoneNumber;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getTwoDimenCode() {
        return twoDimenCode;
    }

    public void setTwoDimenCode(String twoDimenCode) {
        this.twoDimenCode = twoDimenCode;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public CommonRelationType.UserType getUsertype() {
        return usertype;
    }

    public void setUsertype(CommonRelationType.UserType usertype) {
        this.usertype = usertype;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNikename(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public CommonRelationType.FriendType getStatus() {
        return status;
    }

    public void setStatus(CommonRelationType.FriendType status) {
        this.status = status;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getRelatiedMillionTime() {
        return relatiedMillionTime;
    }

    public void setRelatiedMillionTime(String relatiedMillionTime) {
        this.relatiedMillionTime = relatiedMillionTime;
    }

    public String getRequestRemark() {
        return requestRemark;
    }

    public void setRequestRemark(String requestRemark) {
        this.requestRemark = requestRemark;
    }

    public String getSpecialSubject() {
        return specialSubject;
    }

    public void setSpecialSubject(String specialSubject) {
        this.specialSubject = specialSubject;
    }

    public String getmSpecialSubjectId() {
        return mSpecialSubjectId;
    }

    public void setmSpecialSubjectId(String specialSubjectId) {
        this.mSpecialSubjectId = specialSubjectId;
    }

    /** Whether this manager is one of the user's own (the "affiliation" column). */
    public boolean getAffiliation() {
        return affiliation;
    }

    public String getSortLettersforUser() {
        return sortLettersforUser;
    }

    public void setSortLettersforUser(String sortLetters) {
        this.sortLettersforUser = sortLetters;
    }

    /** The real name that orders carry, else the display name. */
    public String getOrderUserName() {
        return realName != null && realName.length() > 0 ? realName : getDisplayName();
    }
}
