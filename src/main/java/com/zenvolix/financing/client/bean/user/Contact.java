/*
 * Holds one address-book contact and builds a ContentValues row for the contacts table from it,
 * using the KEY_ constants as column names.
 */
package com.zenvolix.financing.client.bean.user;

import android.content.ContentValues;

import java.io.Serializable;

public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String DB_TABLE_NAME = "contacts";
    public static final String KEY_NAME = "name";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_REMARK = "remark";
    public static final String KEY_IS_DELETED = "is_deleted";

    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NICKNAME = "nick_name";

    protected String mPhoneNumber;//电话号码(手机)联系人的key
    /**
     * The Integer fields may stay null; ContentValues then stores a null for them rather than 0.
     */
    protected Integer mUserId;// 用户ID
    protected String mName;//联系人名称
    protected Integer mDeleted;//是否删除
    protected String mRemark;// 备注
    private String mNickName;// 用户昵称

    /**
     * Name, phone number and remark come from the contact argument, while user id, deleted flag
     * and nick name come from this. Passing another instance therefore mixes the two objects'
     * values into one row; c.saveContentValues(c) keeps them together.
     */
    public ContentValues saveContentValues(Contact contact) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_PHONE_NUMBER, contact.getPhoneNumber());
        values.put(KEY_REMARK, contact.getRemark());
        values.put(KEY_USER_ID, this.getUserId());
        values.put(KEY_IS_DELETED, this.getDeleted());
        values.put(KEY_USER_NICKNAME, this.getNickName());
        return values;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    public Integer getUserId() {
        return mUserId;
    }

    public void setUserId(Integer user_id) {
        this.mUserId = user_id;
    }

    public Integer getDeleted() {
        return mDeleted;
    }

    public void setDeleted(Integer deleted) {
        this.mDeleted = deleted;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public String getNickName() {
        return mNickName;
    }

}
