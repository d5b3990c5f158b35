/*
 * Holds one chat message as Serializable state. transferData fills it from a string map such as a
 * push payload. Only keys present in the map are copied, and "data" is Base64-decoded into raw
 * bytes. Action, manager level and assistant type are set only through their setters.
 */
package com.zenvolix.financing.client.bean.message;

import android.util.Base64;
import android.util.Log;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Every field is a String or a byte array, so the whole object can be written by Java
 * serialization.
 */
public class TextMessageBean implements Serializable{
    private String mSourceUid;
    private String mUuid;
    private String mMessage;
    private String mMsgType;
    private String mTimestamp;
    private String mStatus;
    private String mAction;
    private String mManagerLevel;
    /**
     * Raw bytes produced by Base64-decoding the "data" entry.
     */
    private byte[] mFileData;
    private String mAssistantType;
    private String mGroupId;
    private String mIsGroupMsg;
    private String mUType;

    public String getSourceUid() {
        return mSourceUid;
    }

    public void setSourceUid(String srcUid) {
        this.mSourceUid = srcUid;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        this.mUuid = uuid;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getMsgType() {
        return mMsgType;
    }

    public void setMsgType(String type) {
        this.mMsgType = type;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    public String getManagerLevel() {
        return mManagerLevel;
    }

    public void setManagerLevel(String managerLevel) {
        this.mManagerLevel = managerLevel;
    }

    /**
     * Returns the stored array itself, so changes made by the caller change this bean.
     */
    public byte[] getFileData() {
        return mFileData;
    }

    public void setFileData(byte[] fData) {
        this.mFileData = fData;
    }


    public String getAssistantType() {
        return mAssistantType;
    }

    public void setAssistantType(String type) {
        this.mAssistantType = type;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        this.mGroupId = groupId;
    }

    public String getIsGroupMsg() {
        return mIsGroupMsg;
    }

    public void setIsGroupMsg(String isGroupMsg) {
        this.mIsGroupMsg = isGroupMsg;
    }

    public String getUType() {
        return mUType;
    }

    public void setUType(String uType) {
        this.mUType = uType;
    }

    /**
     * The map must not be null. Presence is tested with contains, so a key mapped to null still
     * sets its field to null, while an absent key leaves the field unchanged.
     */
    public void transferData(Map<String, String> data) {
        Set<String> set = data.keySet();
        // Logs only the key names, not their values.
        Log.d("TextMessageBean", set.toString());
        if (set.contains("source_uid")) {
            setSourceUid(data.get("source_uid"));
        }
        if (set.contains("uuid")) {
            setUuid(data.get("uuid"));
        }
        if (set.contains("message")) {
            setMessage(data.get("message"));
        }
        // The map key "type" fills the message-type field.
        if (set.contains("type")) {
            setMsgType(data.get("type"));
        }
        if (set.contains("timestamp")) {
            setTimestamp(data.get("timestamp"));
        }
        if (set.contains("status")) {
            setStatus(data.get("status"));
        }
        if (set.contains("data")) {
            // Malformed Base64 makes decode throw IllegalArgumentException, which ends the method
            // before utype, is_group_msg and group_id are copied.
            setFileData(Base64.decode(data.get("data"), Base64.DEFAULT));
        }
        if (set.contains("utype")) {
            setUType(data.get("utype"));
        }
        if (set.contains("is_group_msg")) {
            setIsGroupMsg(data.get("is_group_msg"));
        }
        if (set.contains("group_id")) {
            setGroupId(data.get("group_id"));
        }

    }

}
