/*
 * Holds one group chat message as a serializable value made of group id, text, chat type and
 * timestamp, with plain getters and setters and no other logic.
 */
package com.zenvolix.financing.client.bean.chat;

import java.io.Serializable;

public class ChatGroupMsg  implements Serializable {
    private String mGroupId;
    private String mContent;
    private int mChatType;
    private long mTimeStamp;

    /**
     * Leaves every field at its default, with null strings and a zero type and timestamp, until
     * the setters fill them.
     */
    public ChatGroupMsg(){

    }
    public ChatGroupMsg(String mGroupId,String mContent,int mChatType,long mTimeStamp){
        super();
        this.mGroupId = mGroupId;
        this.mContent = mContent;
        this.mChatType = mChatType;
        this.mTimeStamp = mTimeStamp;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        this.mGroupId = groupId;
    }

    public int getChatType() {
        return mChatType;
    }

    public void setChatType(int type) {
        this.mChatType = type;
    }
    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }
    public long getTimeStamp(){
        return mTimeStamp;
    }
    public void setTimeStamp(long timestamp){
        this.mTimeStamp = timestamp;
    }
}
