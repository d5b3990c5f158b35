package com.zenvolix.financing.client.protocol.bean;

import java.io.Serializable;

/**
 * The result handed to listeners and, as "resultdata", to the service's handler: the id the
 * result belongs to and the server's error code (0 = success).
 */
public class TpResponse implements Serializable {
    /**
     * For uploads: CMD_UPLOAD on a timeout, CMD_UPLOAD_REPLY on a reply, 0 from failAll.
     */
    private int subId;
    /**
     * A bare new TpResponse also holds 0, so the result code must be checked first.
     */
    private int errCode;

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    @Override
    public String toString() {
        return "TpResponse{subId=" + subId + ", errCode=" + errCode + "}";
    }
}
