/*
 * Carries one friend-related message as string fields filled from a key-value map. transferData
 * logs every entry at debug level and then copies the recognised keys into fields. Keys with no
 * matching field are only logged.
 */
package com.zenvolix.financing.client.bean;

import android.util.Log;

import java.io.Serializable;
import java.util.Map;

public class FriendInfoBean implements Serializable{
    
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -7732435214506207206L;

	private String mUid;
	private String mRemark;
	private String mUuid;
	private String mStatus;
	private String mTimestamp;
	private String mMsgType;
	private String mContent;
	
	private static final String TAG = FriendInfoBean.class.getSimpleName();
	
    public String getUid() {
        return mUid;
    }

    public void setUid(String mUid) {
        this.mUid = mUid;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String mRemark) {
        this.mRemark = mRemark;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String mUuid) {
        this.mUuid = mUuid;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String mTimestamp) {
        this.mTimestamp = mTimestamp;
    }
    
    
    public String getMsgType() {
		return mMsgType;
	}

	public void setMsgType(String mMsgType) {
		this.mMsgType = mMsgType;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	/**
	 * Copies a key only when its value is non-null, so a missing key keeps the field's earlier
	 * value rather than clearing it. Calling this twice merges both maps. A null map throws
	 * NullPointerException at entrySet.
	 */
	public void transferData (Map<String, String> data) {
        for (Map.Entry<String, String> entry : data.entrySet()) {
            entry.getKey();
            entry.getValue();
            Log.d(TAG, "key:"+entry.getKey()+" value:"+entry.getValue());
        }
        
        if(data.get("uid") != null) {
            setUid(data.get("uid"));
        }
        
        if(data.get("remark") != null) {
            setRemark(data.get("remark"));
        }
        if(data.get("uuid") != null) {
            setUuid(data.get("uuid"));
        }
        if(data.get("status") != null) {
            setStatus(data.get("status"));
        }
        if(data.get("timestamp") != null) {
            setTimestamp(data.get("timestamp"));
        }
        
        // The map's "type" key fills the message type, not a field named after it.
        if(data.get("type") != null) {
            setMsgType(data.get("type"));
        }
        if(data.get("content") != null) {
            setContent(data.get("content"));
        }
        
    }
}
