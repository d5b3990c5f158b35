package com.zenvolix.financing.client.protocol.bean;

/**
 * The header fields of one packet of the 20-byte frame ('T' 'P', short 16, int uid, short payload
 * length, int command, short 0, int sequence number), plus the decoded payload of PacketBean.
 */
public class ImPacket extends PacketBean {
    // e.g. 0x10003 auth
    private int command;
    private int senderUid;
    // reserved short, 0
    private short reserved;
    // sequence number that pairs a reply with its request
    private int sequenceNo;

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(int senderUid) {
        this.senderUid = senderUid;
    }

    public short getReserved() {
        return reserved;
    }

    public void setReserved(short reserved) {
        this.reserved = reserved;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }
}
