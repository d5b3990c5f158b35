/*
 * Runs a chat session over a raw TCP socket. Public methods such as authenticate, sendChatMessage
 * and sendHeartbeat build a key/value body and append it to requestQueue. A SocketThread loop,
 * about every 200 ms, writes the head request, reads at most one incoming packet and schedules
 * heartbeats. Transport errors and decoded packets go through handleResult, which turns them into
 * internal result codes for dispatchCallback. dispatchCallback then calls the head request's
 * listener, sends confirmations back, or forwards a Message to the MessageHandler. loggedIn,
 * lastReadTime and reconnecting are shared between the socket thread and outside callers, and
 * disconnect stops the thread and drops the handler.
 */
package com.zenvolix.financing.client.protocol;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.protocol.bean.ImPacket;
import com.zenvolix.financing.client.protocol.bean.ResponseListener;
import com.zenvolix.financing.client.protocol.bean.TpResponse;
import com.zenvolix.financing.client.protocol.bean.TransportMessage;
import com.zenvolix.financing.client.utils.UUIDUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TpChatProtocol extends ProtocolPacket {
    /**
     * Receives every result that a listener does not consume; once disconnect nulls it, results
     * 100 and 500 stop the socket thread instead of being reported.
     */
    private MessageHandler handler;
    /**
     * Chooses the code for a successful login reply: 350 when true, 338 when false.
     */
    public Boolean reconnecting = false;
    /**
     * Set by the first decoded packet of any command; the socket thread enqueues heartbeats only
     * while it is true.
     */
    private boolean loggedIn = false;
    /**
     * Milliseconds of the last data seen. Zero means readPacket restarts its 45-second silence
     * window on its next call.
     */
    public long lastReadTime = 0L;
    private AccountUser user;

    public TpChatProtocol(AccountUser user, MessageHandler handler) {
        this.user = user;
        this.handler = handler;
    }

    /**
     * Funnels every outcome into dispatchCallback. -1010 means a timeout, the listed negative
     * codes mean connection or format errors, -1001 means a failed write, and 0 means a decoded
     * packet; any other code is ignored.
     */
    public void handleResult(int result, ImPacket packet, TransportMessage request) {
        Log.i("ProtocolPacket-TpChat", "onRecvPacket result =" + result);
        Log.i("ProtocolPacket-TpChat", "onRecvPacket callback =" + (request == null ? null : request.getListener()));
        // 超时处理优先于出错判断
        if (result == -1010) {
            // For a timeout, subId carries the command of the expired request, or 0 when none was
            // pending, so the switch can tell which kind of request failed.
            TpResponse response = new TpResponse();
            if (request != null)
                response.setSubId(request.getCommand());
            else
                response.setSubId(0);

            // Example: a login request (65539) that times out yields result 104 and then the
            // generic 333; an expired chat message (65569) yields only 333.
            switch(response.getSubId()) {
                case 65537: // 心跳检测超时
                    dispatchCallback(334, response, null, request);
                    break;
                case 65539: // 登录超时
                    dispatchCallback(104, response, null, request);
                    break;
                default:
                    break;
            }
            dispatchCallback(333, response, null, request);
        } else if (result == -1009 || result == -1008 || result == -1007 || result == -1005
                || result == -1004 || result == -1003 || result == -1002 || result == -1000) {
            Calendar calendar = Calendar.getInstance();
            Log.i("ProtocolPacket-TpChat","onRecvPacket error result:"+result + " time:"+calendar.get(Calendar.HOUR_OF_DAY)+ ":" + calendar.get(Calendar.MINUTE)+":" +calendar.get(Calendar.SECOND));

            // All these codes collapse into result 100 with an empty response; with no handler
            // attached, 100 stops the socket thread.
            dispatchCallback(100, new TpResponse(), null, request);
        } else if (result == -1001) {
            // -1001 comes from a failed socket write in sendPacket; result 500 carries no response
            // object.
            dispatchCallback(500, null, null, request);

        } else if (result == 0) {
            if (packet != null) {
                // A null packet with result 0 is dropped without any callback.
                processPacket(packet, request);
            }
        }
    }

    public void connect(String host, int port) {
        startThread(host,port);
    }

    public void disconnect() {
        // The thread is stopped before reset. With the handler then null, later results are no
        // longer forwarded, and codes 100 and 500 call stopThread again.
        stopThread();
        reset();

        if (handler != null) {
            handler = null;
        }
    }

    // --------------------保持链接存活---------------------
    public void sendHeartbeat() {
        Log.i("ProtocolPacket-TpChat", "im check");
        // Timeout 0 makes this fire-and-forget: the sender removes it on the tick it is written,
        // with no timeout callback.
        requestQueue.enqueue(65537, 0, null, null, null);
    }
    public void authenticate(String token){
        Log.i("ProtocolPacket-TpChat", "auth");
        Map<String, String> map = new com.zenvolix.financing.client.protocol.TpHashMap<>();
        map.put("token", token);
        byte[] data = toBytes(map);
        // Timeout 225 counts sender loop ticks of about 200 ms, so a login waits roughly 45
        // seconds before handleResult reports -1010.
        requestQueue.enqueue(65539,
                225,
                data, null,null);
    }

    public void quit(){
        Log.i("ProtocolPacket-TpChat", "im quit");
        // Also timeout 0, so it is dropped once written and no reply is waited for.
        requestQueue.enqueue(65587, 0, null, null, null);
    }

    /**
     * 发送文本信息;
     *
     * @param destUid  接受者id
     * @param type     消息类型；
     * @param content 消息内容；
     */
    public void sendChatMessage(String destUid, String type, String content, ResponseListener callback){
        Log.i("ProtocolPacket-TpChat", "sendChatMessage:"+content+" frid:"+destUid);
        Log.i("ProtocolPacket-TpChat","sendChatMessage callback ="+callback);
        Map<String, String> map = new com.zenvolix.financing.client.protocol.TpHashMap<>();
        map.put("dest_uid", destUid);
        map.put("message", content);
        map.put("type", type);
        map.put("uuid", UUIDUtils.getUUID());
        // Single chats send is_group_msg "0" and group_id "0"; only incoming headers with
        // is_group_msg "0" get a type-1 confirmation in dispatchCallback.
        map.put("is_group_msg", "0");
        map.put("group_id", "0");
        map.put("timestamp",String.valueOf(FinancingApplication.getInstance().getElapsedTime()));
        Log.i("ProtocolPacket-TpChat","sendChatMessage: "+FinancingApplication.getInstance().getElapsedTime());
        byte[] data = toBytes(map);
        // The callback is stored on the request. While this request sits at the head of the queue,
        // it is called for any result dispatched with it, not only for its own reply.
        requestQueue.enqueue(65569,
                225,
                data, callback,null);
    }

    /**
     * 发送群组文本信息；
     *
     * @param destUid  群主id
     * @param type     消息类型；
     * @param content 消息内容；
     * @param groupId    群id；
     */
    public void sendGroupChatMessage(String destUid, String type, String content, String groupId, ResponseListener callback){
        Map<String, String> map = new com.zenvolix.financing.client.protocol.TpHashMap<>();
        map.put("dest_uid", destUid);
        map.put("message", content);
        map.put("type", type);
        map.put("uuid", UUIDUtils.getUUID());
        // Same body as sendChatMessage except for the group flag "1" and the real group id.
        map.put("is_group_msg", "1");
        map.put("group_id", groupId);
        map.put("timestamp",String.valueOf(FinancingApplication.getInstance().getElapsedTime()));
        Log.i("ProtocolPacket-TpChat","sendChatMessage: "+FinancingApplication.getInstance().getElapsedTime());
        byte[] data = toBytes(map);
        requestQueue.enqueue(65569,
                225,
                data, callback,null);
    }

    public void fetchChatMessages(){
        Log.i("ProtocolPacket-TpChat", "getChatMessage");
        // Sent with timeout 0, so the queue does not hold it waiting for a reply; any pushed
        // packets come back through readPacket.
        requestQueue.enqueue(65577, 0, null, null, null);
    }

    /**
     * 更改好友信息；
     * @param content 发送格式：[[dest_uid, oper,list_order],[dest_uid, oper,list_order]];
     * */
    public void changeFriendsInfo(String content, ResponseListener callback) {
        Log.i("ProtocolPacket-TpChat", "changeFriendsInfo");
        Map<String, String> map = new com.zenvolix.financing.client.protocol.TpHashMap<>();
        map.put("content", content);
        map.put("uuid",UUIDUtils.getUUID());
        byte[] data = toBytes(map);
        requestQueue.enqueue(65589, 225, data, callback, null);
    }

    // 向服务器回馈确认
    private void sendConfirm(String uuid, String status, int type, ResponseListener callback) {
        Log.i("ProtocolPacket-TpChat", "sendConfirm");
        Map map = new TpHashMap<>();
        map.put("uuid", uuid);
        map.put("type",type+"");
        map.put("status", status);
        byte[] data = toBytes(map);
        // Timeout 0, so a confirm never holds the queue waiting for a reply. It goes behind any
        // pending request and is written only once that request is answered or expires.
        requestQueue.enqueue(65571, 0, data, callback, null);
    }

    @SuppressWarnings("unchecked")
    private void processPacket(ImPacket packet, TransportMessage request) {
        Log.i("ProtocolPacket-TpChat","processPacket : "+packet.getCommand());
        Log.i("ProtocolPacket-TpChat","processPacket callback ="+(request==null? null: request.getListener()));

        Log.i("ProtocolPacket-TpChat", "processPacket: ");
        // Any decoded packet, not only a login reply, marks the session as logged in and so
        // enables heartbeats.
        loggedIn = true;
        TpResponse response = new TpResponse();
        // Here subId carries the packet's sender uid, whereas on timeout it carries the request
        // command.
        response.setSubId(packet.getSenderUid());
        List<Map<String,String>> list ;
        switch (packet.getCommand()) {
            // Login reply: the header list must hold exactly one map with an errcode key, or the
            // result is 101.
            case 65540:
                list = (List<Map<String, String>>)packet.getHeaders();
                //list中数据通常只有一组保存{errcode, 0}
                if (list!=null&&list.size()==1) {
                    Map<String, String> map = list.get(0);
                    if (map.keySet().contains("errcode")) {
                        // Example: headers [{errcode=0}] with reconnecting false give 338 and
                        // restart the read timer; [{errcode=3}] give 101.
                        response.setErrCode(Integer.parseInt(map.get("errcode")));
                        if(response.getErrCode() != 0) {
                            Log.d("ProtocolPacket-TpChat", "auth error");
                            dispatchCallback(101, response, null, request);
                        } else if (reconnecting == true) {
                            dispatchCallback(350, response, null, request);
                            // Zero makes readPacket restart the 45-second silence window, so time
                            // spent waiting for login is not counted.
                            lastReadTime = 0;
                            Log.d("ProtocolPacket-TpChat", "connected1");
                        }
                        else {
                            dispatchCallback(338, response, null, request);
                            lastReadTime = 0;
                            Log.d("ProtocolPacket-TpChat", "connected2");
                        }
                    } else {
                        Log.d("ProtocolPacket-TpChat", "auth no error code");
                        dispatchCallback(101, response, null, request);
                    }
                } else {
                    Log.d("ProtocolPacket-TpChat", "auth result data not correct?:" + list);
                    dispatchCallback(101, response, null, request);
                }
                break;
            // Each remaining command maps to its own result code. The packet is passed on so
            // dispatchCallback can read its headers.
            case 65548:
                Log.i("ProtocolPacket-TpChat","processPacket : 被踢下线");
                Log.i("ProtocolPacket-TpChat","processPacket : onRecvPacket = "+packet.getCommand());
                dispatchCallback(345, response, packet, request);
                break;
            case 65556:
                Log.i("ProtocolPacket-TpChat","processPacket : onRecvPacket = "+packet.getCommand());
                dispatchCallback(340, response, packet, request);
                break;
            case 65570:
                Log.i("ProtocolPacket-TpChat","processPacket : onRecvPacket = "+packet.getCommand());
                dispatchCallback(339, response, packet, request);
                break;
            case 65572:
                Log.i("ProtocolPacket-TpChat","processPacket : onRecvPacket = "+packet.getCommand());
                dispatchCallback(347, response, packet, request);
                break;
            case 65574:
                Log.i("ProtocolPacket-TpChat","processPacket : onRecvPacket = "+packet.getCommand());
                dispatchCallback(348, response, packet, request);
                break;
            case 65576:
                Log.i("ProtocolPacket-TpChat","processPacket : onRecvPacket = "+packet.getCommand());
                dispatchCallback(341, response, packet, request);
                break;
            case 65578:
                Log.i("ProtocolPacket-TpChat","processPacket : onRecvPacket = "+packet.getCommand());
                Log.i("ProtocolPacket-TpChat","processPacket : onRecvPacket receive friend ok ");
                dispatchCallback(342, response, packet, request);
                break;
            case 65586:
                Log.i("ProtocolPacket-TpChat","processPacket : onRecvPacket = "+packet.getCommand());
                dispatchCallback(343, response, packet, request);
                break;
            case 65588:
                Log.i("ProtocolPacket-TpChat","processPacket : onRecvPacket = "+packet.getCommand());
                dispatchCallback(344, response, packet, request);
                break;
            case 65590:
                Log.i("ProtocolPacket-TpChat","processPacket : onRecvPacket = "+packet.getCommand());
                dispatchCallback(349, response, packet, request);
                break;
            case 65592:
                Log.i("ProtocolPacket-TpChat","processPacket : onRecvPacket = "+packet.getCommand());
                dispatchCallback(346, response, packet, request);
                break;
            // Unknown commands give 335 without the packet, so the handler receives no header
            // list.
            default:
                dispatchCallback(335, response, null, request);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void dispatchCallback(int result, TpResponse data, ImPacket packet, TransportMessage request) {
        Log.i("ProtocolPacket-TpChat", "onCallback : result = "+result);
        Log.i("ProtocolPacket-TpChat", "onCallback callback ="+ (request==null? null : request.getListener()));

        // Starts as an empty list, so packet-less results skip the confirm loops; a packet whose
        // headers are null leaves it null, which the loops check.
        List<Map<String,String>> beanMapList =new ArrayList<>();
        if (packet!=null) beanMapList= packet.getHeaders();
            switch(result){
                case 100: // 超时或者错误
                    if(request!=null&&request.getListener()!=null)request.getListener().onResponse(result, data, packet);
                    break;
                case 333:
                    if(request!=null&&request.getListener()!=null)request.getListener().onResponse(result, data, packet);
                    break;
                case 339:
                    if (beanMapList != null) {
                        for (int i = 0; i<beanMapList.size(); i++) {
                            Map<String, String> header = beanMapList.get(i);
                            if (header != null) {
                                // 只对单聊回馈确认
                                if("0".equals(header.get("is_group_msg")) )sendConfirm(header.get("uuid"), header.get("status"),1,null );
                            }
                        }
                    }
                    break;
                case 340:
                    if(request!=null&&request.getListener()!=null)request.getListener().onResponse(result, data, packet);
                    return;
                case 341:
                    if (beanMapList != null) {
                        for (int i = 0; i<beanMapList.size(); i++) {
                            Map<String, String> header = beanMapList.get(i);
                            if (header != null) {
                                // Types 3, 4 and 5 attach the head request's listener to each
                                // confirm; types 1 and 2 send none.
                                sendConfirm(header.get("uuid"), header.get("status"),3,request==null? null : request.getListener());
                            }
                        }
                    }
                    break;
                case 342:
                    if (beanMapList != null) {
                        for (int i = 0; i<beanMapList.size(); i++) {
                            Map<String, String> header = beanMapList.get(i);
                            if (header != null) {
                                sendConfirm(header.get("uuid"), header.get("status"),2, null);
                            }
                        }
                    }
                    break;
                case 343:
                    if(request!=null&&request.getListener()!=null)request.getListener().onResponse(result, data, packet);
                    return;
                case 344:
                    if (beanMapList != null) {
                        for (int i = 0; i < beanMapList.size(); i++) {
                            Map<String, String> header = beanMapList.get(i);
                            sendConfirm(header.get("uuid"), header.get("status"),4, request==null? null : request.getListener());
                        }
                    }
                    break;
                case 346:
                    if (beanMapList != null) {
                        for (int i = 0; i<beanMapList.size(); i++) {
                            Map<String, String> header = beanMapList.get(i);
                            sendConfirm(header.get("uuid"), header.get("status"),5,request==null? null : request.getListener());
                        }
                    }
                    break;
                case 347:
                    if(request!=null&&request.getListener()!=null)request.getListener().onResponse(result, data, packet);
                    return;
                case 348:
                    if(request!=null&&request.getListener()!=null)request.getListener().onResponse(result, data, packet);
                    return;
                case 349:
                    if(request!=null&&request.getListener()!=null)request.getListener().onResponse(result, data, packet);
                    return;
                default:
                    break;
            }
            // The handler gets the code both as message.what and as the "result" extra, plus
            // "resultdata" and "beanMapList" when a response or packet exists.
            if (handler != null) {
                Message message = new Message();
                message.what = result;
                Bundle bundle = new Bundle();
                bundle.putInt("result", result);
                Log.i("ProtocolPacket-TpChat", "onCallback: response -->" + data);
                if (data != null)
                    bundle.putSerializable("resultdata", data);
                if (packet != null)
                    bundle.putSerializable("beanMapList", packet.getHeaders());
                message.setData(bundle);
                try {
                    // Exceptions from the handler are caught and discarded, so they do not leave
                    // dispatchCallback.
                    handler.onMessage(message);
                } catch (Exception ex) {
                }
            } else if (result == 100 || result == 500) {
                // With no handler attached, only results 100 and 500 have an effect: they stop the
                // socket thread.
                stopThread();
            }
    }

    @Override
    public Thread createThread(String host, int port) {
        // Each connection gets its own SocketThread, which holds its socket and streams.
        return new SocketThread(host, port);
    }

    protected class SocketThread extends Thread{
        private String host;
        private int port;
        private Socket socket = null;
        private OutputStream output = null;
        private InputStream input = null;
        /**
         * Reused for every incoming packet. Its 20 bytes hold the fixed header: magic "TP" at 0,
         * header length 16 at 2, user id at 4, data length at 8, command at 10, reserved at 14,
         * sequence number at 16.
         */
        private byte[] header = new byte[20];
        private byte[] payload;
        /**
         * Time the heartbeat window last restarted; compared against 30 seconds on each tick.
         */
        private long lastPulseTime;

        SocketThread(String host, int port){
            this.host = host;
            this.port = port;
            Log.i("ProtocolPacket-TpChat", "Thread is constructed.");
        }

        @Override
        public void run(){
            Log.i("ProtocolPacket-TpChat", "Thread is started.");
            try {
                InetSocketAddress sockaddr = new InetSocketAddress(host, port);
                socket = new Socket();
                // Connect timeout is 90000 ms. An unknown host reports -1008 and any other failure
                // -1003; both end as result 100, and the thread returns without entering the loop.
                socket.connect(sockaddr, 90000);
                output = socket.getOutputStream();
                input = socket.getInputStream();
            }catch (UnknownHostException uhex) {
                uhex.printStackTrace();
                Log.i("ProtocolPacket-TpChat", "Thread throw exception: " + uhex);
                handleResult(-1008, null, null);
                return;
            }catch (Exception ex) {
                ex.printStackTrace();
                Log.i("ProtocolPacket-TpChat", "Thread throw exception: " + ex);
                handleResult(-1003, null, null);
                return;
            }

            Log.i("ProtocolPacket-TpChat", "Thread is connected.");
            lastPulseTime = System.currentTimeMillis();

            while (!isInterrupted()) {
                // The deadline is fixed before the work, so time spent sending and reading comes
                // out of the sleep and a tick lasts about 200 ms.
                long nextTick = System.currentTimeMillis() + 200L;
                if (isInterrupted()) {
                    break;
                }
                // Order per tick: write the head request and age its timeout, then read at most
                // one packet, then check the heartbeat.
                sendRequest();

                if (isInterrupted()) {
                    break;
                }
                readPacket();

                if (isInterrupted()) {
                    break;
                }
                // 每30秒发送一次心跳
                if (System.currentTimeMillis() - lastPulseTime > 30000L) {
                    if (loggedIn==true) {
                        Calendar calendar = Calendar.getInstance();
                        Log.i("ProtocolPacket-TpChat","Pulse: at "+calendar.get(Calendar.HOUR_OF_DAY)+ ":" + calendar.get(Calendar.MINUTE)+":" +calendar.get(Calendar.SECOND) );
                        requestQueue.enqueue(65537, 0, null, null, null);
                    }
                    lastPulseTime = System.currentTimeMillis();
                }

                if (isInterrupted())  {
                    break;
                }
                long start = System.currentTimeMillis();
                try {
                    if (workerThread != null && nextTick > start) {
                        // Sleeps only the time left until nextTick; if the work overran 200 ms,
                        // the next tick starts at once.
                        Thread.sleep(nextTick - start);
                    }
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    // An interrupt during sleep ends the loop, just as the isInterrupted checks
                    // do.
                    break;
                }
            }

            // Output, input and socket are closed in separate try blocks, so a failure closing one
            // still lets the others close. Each reference is nulled either way.
            try {
                if(output != null)output.close();
            } catch(IOException ioex) {
                ioex.printStackTrace();
            } finally {
                output = null;
            }

            try {
                if(input != null)input.close();
            } catch(IOException ioex){
                ioex.printStackTrace();
            } finally {
                input = null;
            }

            try {
                if (socket != null )socket.close();
            } catch(IOException ioex) {
                ioex.printStackTrace();
            } finally {
                socket = null;
            }

            Log.i("ProtocolPacket-TpChat", "Thread is stopped.");
        }

        /**
         * Only the head request is handled. A sent request awaiting a reply blocks everything
         * behind it until it is answered or runs out of ticks.
         */
        private void sendRequest(){
            if(requestQueue != null){
                TransportMessage request = requestQueue.peekRequest();
                //if connected
                if(!socket.isConnected())
                    return;
                if (request != null) {
                    // A failed write leaves isSent false, so the same request is retried on the
                    // next tick; sendPacket has already reported -1001.
                    if (!request.isSent()) {
                        ImPacket msg = new ImPacket();
                        msg.setCommand(request.getCommand());
                        msg.setSenderUid(Integer.valueOf(user.getUserId()));
                        msg.setReserved((short) 0);
                        msg.setSequenceNo(request.getSequenceNo());
                        boolean success = sendPacket(msg, null, request.getBody(), request.getBodyLength(),request);

                        Log.i("ProtocolPacket-TpChat","sendOneRequest command = 0x" + Integer.toHexString(request.getCommand()) + ", sent = " + success);
                        Log.i("ProtocolPacket-TpChat","sendOneRequest callback ="+ request.getListener());
                        Log.i("ProtocolPacket-TpChat","sendOnRequest success = "+ (success? "success": "fail"));
                        request.setSent(success);
                    }
                    if (request.isSent()) {
                        // The timeout counts ticks only once the request is sent. Example: 225
                        // reaches 0 after 225 ticks, about 45 s, which reports -1010 and removes
                        // it. 0 becomes -1 on the first tick and is removed with no callback.
                        request.setTimeout(request.getTimeout() - 1);
                        if (request.getTimeout() == 0) {
                            handleResult(-1010,null, request);
                            requestQueue.remove(request);
                        } else if (request.getTimeout() < 0) {
                            requestQueue.remove(request);
                        }
                    }
            }
        }
        }
        /**
         * Builds one frame of 20 header bytes plus encoded headers plus body. Example: headers of
         * h bytes and a 30-byte body give dataLen h + 30 and a frame of h + 50 bytes.
         */
        protected boolean sendPacket(ImPacket msg, Map<String, String> headers , byte[] body, int bodyLength, TransportMessage request) {
            boolean success = false;
            int headersSize = computeEncodedSize(headers);
            short dataLen =  (short)(headersSize + bodyLength);
            int packetLen = dataLen + 20;
            // With no output stream nothing is written and false is returned, which sendRequest
            // treats as not sent.
            if(output != null) {
                byte[] packet =new byte[packetLen];
                int idx = 0;
                // Fields go in the same order and at the same offsets that readPacket decodes:
                // magic, header length, user id, data length, command, reserved, sequence number.
                packet[idx++]=(byte)'T';
                packet[idx++]=(byte)'P';
                short headerLen = 16;
                idx += writeShort(packet, idx, headerLen);
                int userId = Integer.valueOf(user.getUserId()).intValue();
                idx += writeInt(packet, idx, userId);
                idx += writeShort(packet, idx, dataLen);
                idx +=writeInt(packet,idx,msg.getCommand());
                idx += writeShort(packet, idx, msg.getReserved());//it is short
                idx += writeInt(packet, idx, msg.getSequenceNo());
                if (headers != null) {
                    idx +=writeMap(headers, packet, idx);
                }
                if (body != null && body.length > 0) {
                    // Copies bodyLength bytes, which createRequest set from body.length.
                    System.arraycopy(body, 0, packet, idx, bodyLength);
                }
                try {
                    output.write(packet);
                    output.flush();
                    success = true;
                } catch (IOException ioex) {
                    handleResult(-1001, null, request);
                    ioex.printStackTrace();
                }
            }
            return success;
        }

        /**
         * Loops because one read may return fewer bytes than asked. At end of stream it returns
         * the short count, and callers then drop the packet.
         */
        private int readFully(byte[] buf, int len) throws IOException {
            int total = 0;
            while (total < len) {
                int n = input.read(buf, total, len - total);
                if (n < 0)
                    break;
                total += n;
            }
            return total;
        }

        private void readPacket(){
            // The head request goes with every result from this read, even when the packet answers
            // something else, so its listener may see unrelated results.
            TransportMessage request = requestQueue.peekRequest();
            // 超过45秒未读到数据视为超时
            if(lastReadTime !=0 &&System.currentTimeMillis()- lastReadTime >45000) {
                handleResult(-1010, null, request);
                lastReadTime = 0;
            } else if(lastReadTime ==0) {
                lastReadTime = System.currentTimeMillis();
            }

            int readLen = 0;
            int dataLen = 0;
            if(input != null) {
                try {
                    // available() of 0 means no data yet, so the tick ends without blocking in
                    // read.
                    if (input.available() == 0)
                        return;
                } catch (IOException ioex) {
                    handleResult(-1002, null, request);
                    ioex.printStackTrace();
                    return;
                }
                // Any available data refreshes the silence timer before the header is read.
                lastReadTime = System.currentTimeMillis();
                Log.i("ProtocolPacket-TpChat","lastReadTime:" + lastReadTime);
                try {
                    readLen = readFully(header, 20);
                } catch(IOException ioex){
                    handleResult(-1002, null, request);
                    ioex.printStackTrace();
                    return;
                }

                // A short header, from the stream ending, is discarded with no error reported.
                if(readLen != 20) {
                    Log.i("ProtocolPacket-TpChat","recvPacket readLen = " + readLen);
                    return;
                }
                Log.i("ProtocolPacket-TpChat","recvPacket readLen = " + readLen);
                // The data length is taken from offset 8 before the magic is checked; a negative
                // value ends the read with no error reported.
                dataLen = readShort(header, 8);
                if(dataLen < 0)
                    return;

                payload = new byte[dataLen];
                try {
                    readLen = readFully(payload, dataLen);
                } catch(IOException ioex){
                    handleResult(-1002, null, request);
                    ioex.printStackTrace();
                    return;
                }
                if(readLen != dataLen) {
                    Log.i("ProtocolPacket-TpChat","recvPacket dataLen = " + dataLen + ", readLen = " + readLen);
                    return;
                }
                Log.i("ProtocolPacket-TpChat","recvPacket dataLen = " + dataLen + ", readLen = " + readLen);
                ImPacket packet = new ImPacket();
                // The magic is checked only after the payload is consumed, so a bad frame has
                // already left the stream when -1004 is reported.
                if(header[0] == 'T' && header[1] == 'P') {
                    int headerLen = readShort(header, 2);
                    if(headerLen != 16) {
                        handleResult(-1007, null, request);
                        return;
                    }
                    packet.setCommand(readInt(header, 10));
                    packet.setReserved(readShort(header, 14));
                    packet.setSequenceNo(readInt(header, 16));
                    LinkedList<Map<String,String>> list = new LinkedList<>();
                    packet.setHeaders(list);
                    // A fresh empty header list is attached before decodePayload runs on the
                    // payload.
                    decodePayload(packet, payload, (short) dataLen);
                }else{
                    Log.i("ProtocolPacket-TpChat","recvPacket unknown format");
                    handleResult(-1004, null, request);
                    return;
                }
                // The head request is removed only if the sequence numbers match, it was sent and
                // it still has ticks left. Fire-and-forget requests were already removed when
                // written.
                if(request != null && packet.getSequenceNo() == request.getSequenceNo() && request.getTimeout() > 0 && request.isSent()){
                    Log.i("ProtocolPacket-TpChat","recvPacket remove request");
                    requestQueue.remove(request);
                }
                // The packet is dispatched whether or not it matched the pending request.
                handleResult(0, packet, request);
                return;
            }else{
                return;
            }
        }
    }

    /**
     * Called synchronously from dispatchCallback for every forwarded result; exceptions it throws
     * are discarded there.
     */
    public interface MessageHandler{
        void onMessage(Message message);
    }
}
