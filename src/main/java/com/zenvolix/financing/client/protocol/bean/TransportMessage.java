package com.zenvolix.financing.client.protocol.bean;

/**
 * A request waiting in RequestQueue2: its command, encoded payload, sequence number and listener.
 */
public class TransportMessage {
    private int command;
    // ticks left to wait for the reply once sent; 0 = no reply awaited
    private int timeout;
    private byte[] body;
    private int bodyLength;
    private ResponseListener listener;
    private UploadProgress progress;
    private int sequenceNo;
    // true once the packet has been written to the socket
    private boolean sent;

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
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

    public UploadProgress getProgress() {
        return progress;
    }

    public void setProgress(UploadProgress progress) {
        this.progress = progress;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
