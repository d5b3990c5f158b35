/*
 * Represents one message in a chat and maps it to and from the "chatrecordlist" table. A record is
 * either text, built by the shorter field constructor, or a file message that also carries length,
 * file name and path. Every constructor needs a Context, because the base constructor reads the
 * signed-in account's user id from the application object. saveContentValues writes the stored
 * columns and InitValueByDB reads them back from a cursor row; mProgress and mIsLoading live only
 * in memory and are never written.
 */
package com.zenvolix.financing.client.bean.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvolix.financing.client.FinancingApplication;

import java.io.Serializable;

public class ChattingRecord implements Serializable {
    /**
     * Fixed stream version for Java serialization; changing it makes previously serialized records
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 7677602929914863483L;

    public static final String DB_TABLE_NAME = "chatrecordlist";

    public static final String KEY_CHATRECORD_ID = "_id";
    public static final String KEY_CHATRECORD_MYUSERID = "msflyid";//客户端用户id
    public static final String KEY_CHATRECORD_FRIENDID = "friendid";
    public static final String KEY_CHATRECORD_NAME = "name";
    public static final String KEY_CHATRECORD_CONTENT = "content";
    public static final String KEY_CHATRECORD_TYPE = "type";
    public static final String KEY_CHATRECORD_TIME = "time";
    public static final String KEY_CHATRECORD_FILELENGTH = "filelength";
    public static final String KEY_CHATRECORD_FILENAME = "fname";
    public static final String KEY_CHATRECORD_FPATH = "fpath";
    public static final String KEY_CHATRECORD_STATUS = "status";
    public static final String KEY_CHATRECORD_DIRECT = "direct";//谁发的
    public static final String KEY_CHATRECORD_SERVER_ID = "server_id";

    public static final String KEY_CHATRECORD_ICON = "icon";
    public static final String KEY_CHATRECORD_IS_READ = "is_read"; //是否已读
    public static final String KEY_CHATRECORD_MESSAGE = "message";
    public static final String KEY_CHATRECORD_IS_PLAYED = "is_played"; //是否已播放
    /**
     * A record made with the Context-only constructor keeps mStatus 0, which is the same number as
     * SEND_SUCCESS.
     */
    public static final int SEND_SUCCESS = 0;
    public static final int SEND_INPROGRESS = 1;
    public static final int SEND_FAIL = 2;
    public static final int LOADING_DEFAULT = 0;
    public static final int LOADING_FAIL = 1;
    /**
     * mDirect defaults to DIRECT_RECEIVE, so a record made with the Context-only constructor
     * counts as incoming.
     */
    public static final int DIRECT_RECEIVE = 0;
    public static final int DIRECT_SEND = 1;
    /**
     * Transfer progress kept only in memory; saveContentValues does not write it, so a record
     * rebuilt from the database has 0.
     */
    public int mProgress = 0;
    public int mChatRecordId;
    public int mAcUsrId;//客户端用户id
    public int mFriendId;
    public String mName;//用户名
    public String mContent;
    public long mTime;
    public int mFilelength = 0;
    public int mType = 0;
    public int mStatus = 0;
    public int mDirect = DIRECT_RECEIVE;
    /**
     * Held only in memory; a record rebuilt from the database starts at 0, the value of
     * LOADING_DEFAULT.
     */
    private int mIsLoading;
    /**
     * Read and played flags are ints stored in the is_read and is_played columns; both field
     * constructors leave them at 0.
     */
    private int mIsRead;
    private int mIsPlayed;
    public String mMessage;
    public String mFname;
    public String mFpath;

    /**
     * Takes the account user from FinancingApplication and converts its id to an int. The
     * application context must be a FinancingApplication or the cast throws ClassCastException,
     * and an account user must be present when the record is built.
     */
    public ChattingRecord(Context context) {
        mAcUsrId = Integer.valueOf(((FinancingApplication) (context.getApplicationContext())).getAccountUser().getUserId());
    }

    public int getIsLoading() {
        return mIsLoading;
    }

    public void setIsLoading(int isLoading) {
        mIsLoading = isLoading;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setIsRead(int isRead) {
        this.mIsRead = isRead;
    }

    public int isRead() {
        return mIsRead;
    }

    public int isPlayed() {
        return mIsPlayed;
    }

    public void setIsPlayed(int isPlayed) {
        this.mIsPlayed = isPlayed;
    }

    /**
     * 初始化文本信息
     */
    public ChattingRecord(Context context, int friendId, String userName, int type, String content, String message,
                        long time, int status, int direct) {
        // Runs the base constructor first so mAcUsrId is set from the account before the message
        // fields; file name and path stay null and mFilelength stays 0.
        this(context);
        this.mFriendId = friendId;
        this.mName = userName;
        this.mType = type;
        this.mContent = content;
        this.mTime = time;
        this.mStatus = status;
        this.mDirect = direct;
        this.mIsRead = 0;
        this.mMessage = message;
    }

    /**
     * 初始化文件信息
     */
    public ChattingRecord(Context context, int friendId, String userName, int type, String content, String message,
                        long time, int filelength, String fname, String fpath, int status, int direct) {
        // Besides the text fields this form records the file's length, name and path, and starts
        // the record unread and unplayed.
        this(context);
        this.mFriendId = friendId;
        this.mName = userName;
        this.mType = type;
        this.mContent = content;
        this.mTime = time;
        this.mFilelength = filelength;
        this.mFname = fname;
        this.mFpath = fpath;
        this.mStatus = status;
        this.mDirect = direct;
        this.mIsRead = 0;
        this.mIsPlayed = 0;
        this.mMessage = message;
    }

    public int getChatRecordId() {
        return mChatRecordId;
    }

    public void setChatRecordId(int chatRecordId) {
        this.mChatRecordId = chatRecordId;
    }

    public int getAcUsrId() {
        return mAcUsrId;
    }

    public void setAcUsrId(int acUsrId) {
        this.mAcUsrId = acUsrId;
    }

    public int getFriendid() {
        return mFriendId;
    }

    public void setFriendid(int friendid) {
        this.mFriendId = friendid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public int getFilelength() {
        return mFilelength;
    }

    public void setFilelength(int filelength) {
        this.mFilelength = filelength;
    }

    public String getFname() {
        return mFname;
    }

    public void setFname(String fname) {
        this.mFname = fname;
    }

    public String getFpath() {
        return mFpath;
    }

    public void setFpath(String fpath) {
        this.mFpath = fpath;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getDirect() {
        return mDirect;
    }

    public void setDirect(int direct) {
        this.mDirect = direct;
    }

    /**
     * Builds the column map for one stored message. Every persisted field is written, nulls
     * included, and ContentValues keeps a null as SQL NULL. With includeId false the map leaves
     * _id out, so an insert lets the table fill it.
     */
    public ContentValues saveContentValues(boolean includeId) {
        ContentValues cv = new ContentValues();
        if (includeId) cv.put(KEY_CHATRECORD_ID, this.getChatRecordId());
        cv.put(KEY_CHATRECORD_MYUSERID, this.getAcUsrId());
        cv.put(KEY_CHATRECORD_FRIENDID, this.getFriendid());
        cv.put(KEY_CHATRECORD_NAME, this.getName());
        cv.put(KEY_CHATRECORD_TYPE, this.getType());
        cv.put(KEY_CHATRECORD_CONTENT, this.getContent());
        cv.put(KEY_CHATRECORD_TIME, this.getTime());
        cv.put(KEY_CHATRECORD_FILELENGTH, this.getFilelength());
        cv.put(KEY_CHATRECORD_FILENAME, this.getFname());
        cv.put(KEY_CHATRECORD_FPATH, this.getFpath());
        cv.put(KEY_CHATRECORD_STATUS, this.getStatus());
        cv.put(KEY_CHATRECORD_DIRECT, this.getDirect());
        cv.put(KEY_CHATRECORD_IS_READ, this.isRead());
        cv.put(KEY_CHATRECORD_MESSAGE, this.getMessage());
        cv.put(KEY_CHATRECORD_IS_PLAYED, this.isPlayed());
        return cv;
    }

    /**
     * Fills the fields from the row the cursor is positioned on, and each named column must be
     * present in the cursor. msflyid is not read, so mAcUsrId keeps the account id set by the
     * constructor.
     */
    public void InitValueByDB(Cursor cursor) {
        this.setChatRecordId(cursor.getInt(cursor.getColumnIndex(KEY_CHATRECORD_ID)));
        this.setFriendid(cursor.getInt(cursor.getColumnIndex(KEY_CHATRECORD_FRIENDID)));
        this.setName(cursor.getString(cursor.getColumnIndex(KEY_CHATRECORD_NAME)));
        this.setType(cursor.getInt(cursor.getColumnIndex(KEY_CHATRECORD_TYPE)));
        this.setContent(cursor.getString(cursor.getColumnIndex(KEY_CHATRECORD_CONTENT)));
        this.setTime(cursor.getLong(cursor.getColumnIndex(KEY_CHATRECORD_TIME)));
        this.setFilelength(cursor.getInt(cursor.getColumnIndex(KEY_CHATRECORD_FILELENGTH)));
        this.setFname(cursor.getString(cursor.getColumnIndex(KEY_CHATRECORD_FILENAME)));
        this.setFpath(cursor.getString(cursor.getColumnIndex(KEY_CHATRECORD_FPATH)));
        // Status is fetched as text and parsed, so "2" becomes 2 (SEND_FAIL), while a NULL or
        // non-numeric value throws NumberFormatException and stops the load.
        this.setStatus(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_CHATRECORD_STATUS))));
        this.setDirect(cursor.getInt(cursor.getColumnIndex(KEY_CHATRECORD_DIRECT)));
        this.setMessage(cursor.getString(cursor.getColumnIndex(KEY_CHATRECORD_MESSAGE)));
        this.setIsRead(cursor.getInt(cursor.getColumnIndex(KEY_CHATRECORD_IS_READ)));
        this.setIsPlayed(cursor.getInt(cursor.getColumnIndex(KEY_CHATRECORD_IS_PLAYED)));
    }
}
