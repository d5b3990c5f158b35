package com.zenvolix.financing.client.protocol.bean;

/**
 * A request waiting in RequestQueue2: its command, encoded payload, sequence number and listener.
 */
public class TransportMessage {
    // command
    private int resultCode;
    // ticks left to wait for the reply once sent; 0 = no reply awaited
    private int timeout;
    private byte[] body;
    private int bodyLength;
    private ResponseListener listener;
    private UploadProgress request;
    // sequence number
    private int port;
    // true once the packet has been written to the socket
    private boolean compressed;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }

    public ResponseListener getListener() {
        return listener;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public UploadProgress getRequest() {
        return request;
    }

    public void setRequest(UploadProgress request) {
        this.request = request;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }
}
