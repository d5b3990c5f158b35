package com.zenvolix.financing.client.bean;

import java.io.Serializable;

/**
 * A client release the server offers: its version, download address, change log and whether
 * installing it is forced.
 */
public class Update implements Serializable {
    /**
     * Fixed, so a stored or passed Update still reads back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String versionName;
    private int versionCode;
    private String downloadUrl;
    /**
     * Starts false, so an update is optional unless forced. This is a boxed Boolean, and setForce
     * also accepts null.
     */
    private Boolean force = false;
    private String updateLog;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Boolean getForce() {
        return force;
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }
}
