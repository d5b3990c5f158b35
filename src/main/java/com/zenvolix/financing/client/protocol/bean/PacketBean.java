package com.zenvolix.financing.client.protocol.bean;

import java.util.LinkedList;
import java.util.Map;

/**
 * A decoded packet payload: the key/value groups that ProtocolPacket.decodePayload reads, one map
 * per group, in the order they arrived.
 */
public class PacketBean {
    /**
     * Empty when the payload has no groups; null only if setHeaders is given null.
     */
    private LinkedList<Map<String, String>> headers = new LinkedList<Map<String, String>>();

    public LinkedList<Map<String, String>> getHeaders() {
        return headers;
    }

    public void setHeaders(LinkedList<Map<String, String>> headers) {
        this.headers = headers;
    }
}
