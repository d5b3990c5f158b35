/*
 * Stores one queued operation (the acting user, a command code and the friend data it concerns)
 * and converts it between a FriendInfoBean, a SQLite row in the pending_process table, and Java
 * serialization. saveContentValues and initValueByDB use the same nine column-name constants, so
 * each key written is the key read back.
 */
package com.zenvolix.financing.client.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class PendingProcess implements Serializable {

	/**
	 * Column names shared by saveContentValues and initValueByDB; renaming one changes the stored
	 * column, and it must match the table the rows go into.
	 */
	public static final String DB_TABLE_NAME = "pending_process";
	public static final String KEY_PENDING_USERID = "userid";
	public static final String KEY_PENDING_COMMAND = "command";
	public static final String KEY_PENDING_UID = "uid";
	public static final String KEY_PENDING_REMARK = "remark";
	public static final String KEY_PENDING_UUID = "uuid";
	public static final String KEY_PENDING_STATUS = "status";
	public static final String KEY_PENDING_TIMESTAMP = "timestamp";
	public static final String KEY_PENDING_MSGTYPE = "msgtype";
	public static final String KEY_PENDING_CONTENT = "content";

	private String mUserId;// 用于制定当前的操作用户
	private int mCommand;// 执行的命令
	private String mRemark;// 添加对象的备注信息
	private String mUid;// 用户ID
	private String mUuid;// 关系ID
	private String mStatus;// 好友请求状态
	private String mTimestamp;// 时间戳
	private String mMsgType;// 消息类型
	private String mContent;// 消息内容

	/**
	 * @return the mUserId
	 */
	public String getUserId() {
		return mUserId;
	}

	/**
	 * @param mUserId
	 *            the mUserId to set
	 */
	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	/**
	 * @return the mCommand
	 */
	public int getCommand() {
		return mCommand;
	}

	/**
	 * @param command
	 *            the mCommand to set
	 */
	public void setCommand(int command) {
		this.mCommand = command;
	}

	/**
	 * @return the mUid
	 */
	public String getUid() {
		return mUid;
	}

	/**
	 * @param mUid
	 *            the mUid to set
	 */
	public void setUid(String mUid) {
		this.mUid = mUid;
	}

	/**
	 * @return the mRemark
	 */
	public String getRemark() {
		return mRemark;
	}

	/**
	 * @param mRemark
	 *            the mRemark to set
	 */
	public void setRemark(String mRemark) {
		this.mRemark = mRemark;
	}

	/**
	 * @return the mUuid
	 */
	public String getUuid() {
		return mUuid;
	}

	/**
	 * @param uuid
	 *            the mUuid to set
	 */
	public void setUuid(String uuid) {
		this.mUuid = uuid;
	}

	/**
	 * @return the mStatus
	 */
	public String getStatus() {
		return mStatus;
	}

	/**
	 * @param status
	 *            the mStatus to set
	 */
	public void setStatus(String status) {
		this.mStatus = status;
	}

	/**
	 * @return the mTimestamp
	 */
	public String getTimestamp() {
		return mTimestamp;
	}

	/**
	 * @param timestamp
	 *            the mTimestamp to set
	 */
	public void setTimestamp(String timestamp) {
		this.mTimestamp = timestamp;
	}

	/**
	 * @return the mMsgType
	 */
	public String getMsgType() {
		return mMsgType;
	}

	/**
	 * @param mMsgType
	 *            the mMsgType to set
	 */
	public void setMsgType(String mMsgType) {
		this.mMsgType = mMsgType;
	}

	/**
	 * @return the mContent
	 */
	public String getContent() {
		return mContent;
	}

	/**
	 * @param mContent
	 *            the mContent to set
	 */
	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	/**
	 * Sets only the user id; every other string stays null and the command stays 0 until the
	 * setters or initValueByDB fill them.
	 */
	public PendingProcess(String userId) {
		mUserId = userId;
	}

	/**
	 * Copies seven friend fields from bean. bean must not be null, since its getters are called
	 * straight away.
	 */
	public PendingProcess(String userId, int command, FriendInfoBean bean) {
		mUserId = userId;
		mCommand = command;
		this.mRemark = bean.getRemark();
		this.mUuid = bean.getUuid();
		this.mUid = bean.getUid();
		this.mStatus = bean.getStatus();
		this.mTimestamp = bean.getTimestamp();
		this.mMsgType = bean.getMsgType();
		this.mContent = bean.getContent();
	}

	/**
	 * Builds a fresh FriendInfoBean from the seven friend fields, the reverse of the
	 * three-argument constructor. userId and command are not carried over, so a round trip from
	 * bean to PendingProcess and back returns the same seven values.
	 */
	public FriendInfoBean getFriendInfoBean() {
		FriendInfoBean bean = new FriendInfoBean();
		bean.setRemark(this.getRemark());
		bean.setUuid(this.getUuid());
		bean.setUid(this.getUid());
		bean.setStatus(this.getStatus());
		bean.setTimestamp(this.getTimestamp());
		bean.setMsgType(this.getMsgType());
		bean.setContent(this.getContent());
		return bean;
	}

	/**
	 * Puts all nine fields under their column keys, ready for an insert or update. Null strings
	 * are stored as null values, and the command is stored as an Integer.
	 */
	public ContentValues saveContentValues() {
		ContentValues saveConValues = new ContentValues();
		saveConValues.put(KEY_PENDING_USERID, getUserId());
		saveConValues.put(KEY_PENDING_COMMAND, getCommand());
		saveConValues.put(KEY_PENDING_UID, getUid());
		saveConValues.put(KEY_PENDING_REMARK, getRemark());
		saveConValues.put(KEY_PENDING_UUID, getUuid());
		saveConValues.put(KEY_PENDING_STATUS, getStatus());
		saveConValues.put(KEY_PENDING_TIMESTAMP, getTimestamp());
		saveConValues.put(KEY_PENDING_MSGTYPE, getMsgType());
		saveConValues.put(KEY_PENDING_CONTENT, getContent());
		return saveConValues;
	}

	/**
	 * Reads the cursor's current row by column name, so the cursor must already sit on a row and
	 * include all nine columns, though their order in the query does not matter. Every field,
	 * including the user id, is overwritten.
	 */
	public void initValueByDB(Cursor c) {
		setUserId(c.getString(c.getColumnIndex(KEY_PENDING_USERID)));
		setCommand(c.getInt(c.getColumnIndex(KEY_PENDING_COMMAND)));
		setUid(c.getString(c.getColumnIndex(KEY_PENDING_UID)));
		setRemark(c.getString(c.getColumnIndex(KEY_PENDING_REMARK)));
		setUuid(c.getString(c.getColumnIndex(KEY_PENDING_UUID)));
		setStatus(c.getString(c.getColumnIndex(KEY_PENDING_STATUS)));
		setTimestamp(c.getString(c.getColumnIndex(KEY_PENDING_TIMESTAMP)));
		setMsgType(c.getString(c.getColumnIndex(KEY_PENDING_MSGTYPE)));
		setContent(c.getString(c.getColumnIndex(KEY_PENDING_CONTENT)));
	}
}
