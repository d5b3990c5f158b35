package com.zenvolix.financing.client.protocol.bean;

/**
 * Progress of an upload: code is the total number of bytes, count the number the server has
 * acknowledged so far (count * 100 / code is the percentage; code 0 means nothing to send).
 */
public class RequestInfo {
    private int code;
    private int count;

    /**
     * For an upload, code is file_size and count the offset after the chunk; (20000, 8192) is 8192
     * * 100 / 20000 = 40%.
     */
    public RequestInfo(int code, int count) {
        this.code = code;
        this.count = count;
    }

    public int getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }
}
