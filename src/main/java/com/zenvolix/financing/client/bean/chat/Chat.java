/*
 * Models one entry in the conversation list and moves it between memory and the "chatlist" table.
 * Every constructor first runs Chat(int), which fixes the account user id, sets name and message
 * to "" and sets time to 0; the longer forms then overwrite fields. saveContentValues turns the
 * fields into a column map for writing, and InitValueByDB fills them back from a cursor row. The
 * attached User, Manager and record list travel in neither direction.
 */
package com.zenvolix.financing.client.bean.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;

import java.io.Serializable;
import java.util.List;

public class Chat implements Serializable {
    public static final String DB_TABLE_NAME = "chatlist";

    /**
     * Messages of this conversation; no constructor sets it, so it stays null until
     * setChattingRecordList is called.
     */
    public List<ChattingRecord> mChattingRecordList;

    public List<ChattingRecord> getChattingRecordList() {
        return mChattingRecordList;
    }

    public void setChattingRecordList(List<ChattingRecord> chattingRecordList) {
        mChattingRecordList = chattingRecordList;
    }

    /**
     * Column names shared by saveContentValues and InitValueByDB; renaming one changes the schema
     * both sides expect.
     */
    public static final String KEY_CHAT_ID = "_id";
    public static final String KEY_CHAT_MYUSERID = "msflyid";//客户端用户id
    public static final String KEY_CHAT_TYPE = "type";
    public static final String KEY_CHAT_FRIENDID = "friendid";
    public static final String KEY_CHAT_NAME = "name";
    public static final String KEY_CHAT_TIME = "time";
    public static final String KEY_CHAT_MSG = "msg";
    public static final String KEY_CHAT_COUNT = "count";

    private int mChatId;
    private int mAcUserId;//客户端用户id
    private int mType;
    private int mFriendId;
    private String mName;
    private String mMessage;
    private long mTime;

    private User mUser;
    private Manager mManager;

    /**
     * Base of the constructor chain: mChatId, mType and mFriendId keep their default 0 unless a
     * longer constructor sets them.
     */
    public Chat(int mAcUserId) {
        this.mName = "";
        this.mMessage = "";
        this.mTime = 0;
        this.mAcUserId = mAcUserId;
    }

    /**
     * The time arrives here as an int and is widened to long when stored.
     */
    public Chat(int mAcUserId, int mFriendId, int mTime) {
        this(mAcUserId);
        this.mFriendId = mFriendId;
        this.mTime = mTime;
    }

    /**
     * Stamps the entry with the current wall-clock time in milliseconds and leaves the message as
     * the empty string set by the base constructor.
     */
    public Chat(int mAcUserId, int mType, int mFriendId, String mName) {
        this(mAcUserId);
        this.mType = mType;
        this.mFriendId = mFriendId;
        this.mName = mName;
        this.mTime = System.currentTimeMillis();
    }

    /**
     * 正常初始化
     */
    public Chat(int mAcUserId, int mType, int mFriendId, String mName, String mMessage, long mTime) {
        this(mAcUserId);
        this.mType = mType;
        this.mFriendId = mFriendId;
        this.mName = mName;
        this.mMessage = mMessage;
        this.mTime = mTime;
    }

    /**
     * 正常初始化
     */
    public Chat(int mAcUserId, int mChatId, int mType, int mFriendId, String mName,
                String mMessage, long mTime) {
        this(mAcUserId);
        this.mChatId = mChatId;
        this.mType = mType;
        this.mFriendId = mFriendId;
        this.mName = mName;
        this.mMessage = mMessage;
        this.mTime = mTime;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getAcUserId() {
        return mAcUserId;
    }

    public void setAcUserId(int mAcUserId) {
        this.mAcUserId = mAcUserId;
    }

    public int getChatId() {
        return mChatId;
    }

    public void setChatId(int mChatId) {
        this.mChatId = mChatId;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }



    public long getTime() {
        return mTime;
    }

    public void setTime(long mTime) {
        this.mTime = mTime;
    }

    public int getFriendid() {
        return mFriendId;
    }

    public void setFriendid(int mFriendId) {
        this.mFriendId = mFriendId;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public Manager getManager() {
        return mManager;
    }

    public void setManager(Manager manager) {
        this.mManager = manager;
    }

    /**
     * Reads the row the cursor is positioned on, and each column looked up here must be in the
     * cursor's projection. The msflyid column is not read: setAcUserId is handed the current
     * field, so the account user id stays as given to the constructor.
     */
    public void InitValueByDB(Cursor cursor) {
        setChatId(cursor.getInt(cursor.getColumnIndex(KEY_CHAT_ID)));
        setAcUserId(mAcUserId);
        setType(cursor.getInt(cursor.getColumnIndex(KEY_CHAT_TYPE)));
        setFriendid(cursor.getInt(cursor.getColumnIndex(KEY_CHAT_FRIENDID)));
        setName(cursor.getString(cursor.getColumnIndex(KEY_CHAT_NAME)));
        setTime(cursor.getLong(cursor.getColumnIndex(KEY_CHAT_TIME)));
        setMessage(cursor.getString(cursor.getColumnIndex(KEY_CHAT_MSG)));

    }

    /**
     * Builds the column map for the chatlist table. With includeId false the map has no _id, so an
     * insert leaves that column to the table; with true the current mChatId is written, which is 0
     * when it was never set.
     */
    public ContentValues saveContentValues(boolean includeId) {
        ContentValues cv = new ContentValues();
        if (includeId)
            cv.put(KEY_CHAT_ID, getChatId());
        cv.put(KEY_CHAT_MYUSERID, getAcUserId());
        cv.put(KEY_CHAT_TYPE, this.getType());
        cv.put(KEY_CHAT_FRIENDID, getFriendid());
        cv.put(KEY_CHAT_NAME, getName());
        cv.put(KEY_CHAT_TIME, getTime());

        cv.put(KEY_CHAT_MSG, getMessage());
        return cv;
    }

}
