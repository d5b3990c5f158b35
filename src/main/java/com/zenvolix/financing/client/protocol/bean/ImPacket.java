package com.zenvolix.financing.client.protocol.bean;

/**
 * The header fields of one packet of the 20-byte frame ('T' 'P', short 16, int uid, short payload
 * length, int command, short 0, int sequence number), plus the decoded payload of PacketBean.
 */
public class ImPacket extends PacketBean {
    // command, e.g. 0x10003 auth
    private int version;
    // sender uid
    private int length;
    // reserved short, 0
    private short command;
    // sequence number that pairs a reply with its request
    private int status;

    /**
     * Matched against CMD_UPLOAD_REPLY, and getStatus against the request's sequence number.
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
