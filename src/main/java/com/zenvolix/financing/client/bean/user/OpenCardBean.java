/*
 * Plain serializable value holder for a result flag, a URL, two account-related flags and a
 * class-name tag. It has no logic: each field has only a getter and setter, the booleans read
 * false until set and the strings read null. It can be passed wherever a Serializable object is
 * accepted.
 */
package com.zenvolix.financing.client.bean.user;

import java.io.Serializable;

public class OpenCardBean implements Serializable {

    private boolean isResult;
    private String url;

    private boolean isMyAccount;

    private boolean isBindingSaveCard;

    private String classNameTag;

    public boolean isMyAccount() {
        return isMyAccount;
    }

    public void setMyAccount(boolean isMyAccount) {
        this.isMyAccount = isMyAccount;
    }

    public boolean isBindingSaveCard() {
        return isBindingSaveCard;
    }

    public void setBindingSaveCard(boolean isBindingSaveCard) {
        this.isBindingSaveCard = isBindingSaveCard;
    }

    public String getClassNameTag() {
        return classNameTag;
    }

    public void setClassNameTag(String classNameTag) {
        this.classNameTag = classNameTag;
    }

    public boolean isResult() {
        return isResult;
    }

    public void setResult(boolean isResult) {
        this.isResult = isResult;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
