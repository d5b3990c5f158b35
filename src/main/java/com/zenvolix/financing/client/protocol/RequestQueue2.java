/*
 * Holds outgoing chat requests in FIFO order for a socket thread to send. Callers append with
 * enqueue or enqueueRequest. The sender keeps inspecting the head with peekRequest and removes it
 * once it is answered or has timed out. Changes to the list lock on the list itself, and enqueue
 * numbers each request so a reply can be matched back to it.
 */
package com.zenvolix.financing.client.protocol;

import com.zenvolix.financing.client.protocol.bean.UploadProgress;
import com.zenvolix.financing.client.protocol.bean.ResponseListener;
import com.zenvolix.financing.client.protocol.bean.TransportMessage;

import java.util.Iterator;
import java.util.LinkedList;

// 待发送请求队列
public class RequestQueue2 {
    private LinkedList<TransportMessage> requests = new LinkedList<>();
    /**
     * Static, so every queue instance shares one counter; pre-incremented, so the first request
     * gets 1, then 2, 3 and so on.
     */
    private static int sequenceNo = 0;

    public void enqueue(int command, int timeout, byte[] body, ResponseListener callback, UploadProgress progress){
        TransportMessage packet = createRequest(command, timeout, body, callback);
        packet.setProgress(progress);
        packet.setSequenceNo(++sequenceNo);
        synchronized(requests){
            requests.addLast(packet);
        }
    }
    /**
     * Appends the message unchanged and gives it no sequence number.
     */
    public void enqueueRequest(TransportMessage packet) {
        synchronized(requests) {
            requests.addLast(packet);
        }
    }
    private TransportMessage createRequest(int command, int timeout, byte[] body, ResponseListener callback) {
        TransportMessage request = new TransportMessage();
        request.setCommand(command);
        request.setTimeout(timeout);
        request.setBody(body);
        request.setListener(callback);
        if (body != null)
            request.setBodyLength(body.length);
        return request;
    }

    public boolean remove(TransportMessage request){
        synchronized(requests){
            if(requests != null)
                requests.remove(request);
            return false;
        }
    }

    public void clear(){
        synchronized(requests){
            if (requests != null)
                requests.clear();
        }
    }

    public boolean isEmpty(){
        return requests.size() ==0;
    }

    /**
     * Returns the oldest request without removing it, or null when empty; every call returns the
     * same head until something removes it.
     */
    public TransportMessage peekRequest() {
        synchronized (requests) {
            if (requests != null) {
                Iterator<TransportMessage> iterator = requests.iterator();
                if (iterator.hasNext()) {
                    return iterator.next();
                }
            }
            return null;
        }
    }
}
