package com.zenvolix.financing.client.protocol.bean;

/**
 * Progress of an upload: the bytes the server has acknowledged so far out of the total
 * (sentBytes * 100 / totalBytes is the percentage; totalBytes 0 means nothing to send).
 */
public class UploadProgress {
    private int totalBytes;
    private int sentBytes;

    public UploadProgress(int totalBytes, int sentBytes) {
        this.totalBytes = totalBytes;
        this.sentBytes = sentBytes;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public int getSentBytes() {
        return sentBytes;
    }
}
