package com.zenvolix.financing.client.protocol.bean;

/**
 * Called with the result code of a request (e.g. 100 error, 333 timeout, 415 upload progress),
 * its response, and an extra object (the reply packet, or the UploadProgress of an upload).
 */
public interface ResponseListener {
    void onResponse(int cmd, TpResponse response, Object extra);
}
