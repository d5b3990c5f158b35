package com.zenvolix.financing.client.protocol;

import android.util.Base64;
import android.util.Log;

import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.protocol.bean.ImPacket;
import com.zenvolix.financing.client.protocol.bean.UploadProgress;
import com.zenvolix.financing.client.protocol.bean.ResponseListener;
import com.zenvolix.financing.client.protocol.bean.TpResponse;
import com.zenvolix.financing.client.protocol.bean.TransportMessage;
import com.zenvolix.financing.client.utils.UUIDUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Uploads chat files (images, voice) to the file server of the login response (imServer.file),
 * over the same 20-byte 'T''P' framing as TpChatProtocol. A file goes out in chunks, one packet
 * each: {uuid, dest_uid, type, group_id, file_name, file_size, offset, data (base64), token,
 * timestamp}. The server answers each chunk, by its sequence number, with {errcode}. After each
 * accepted chunk the listener gets 415 with an UploadProgress (totalBytes = file size,
 * sentBytes = bytes accepted); a refused chunk or a broken connection gives 100, no reply within
 * 45 s gives 333, and the rest of that file is dropped. The socket opens on the first upload and
 * closes when the queue is empty.
 */
public class TpFileProtocol extends ProtocolPacket {
    private static final String TAG = "ProtocolPacket-TpFile";
    private static final int CMD_UPLOAD = 0x10041;
    private static final int CMD_UPLOAD_REPLY = 0x10042;
    // 8 KB of file data is 10924 base64 chars, well inside the short payload length.
    private static final int CHUNK_SIZE = 8192;
    private static final long REPLY_TIMEOUT = 45000L;

    private AccountUser user;
    private int sequenceNo = 0;
    // The upload each queued chunk belongs to.
    private final Map<TransportMessage, Upload> uploads = new HashMap<>();

    private static class Upload {
        ResponseListener listener;
        boolean failed;
    }

    // Results go to each upload's listener, so the handler is not kept.
    public TpFileProtocol(AccountUser user, TpChatProtocol.MessageHandler handler) {
        this.user = user;
    }

    /**
     * Queues the file at path for toUid; type is the chat message type (3 image, 7 voice).
     */
    public synchronized void sendFile(int fromUid, String path, int type, int toUid, int groupId, ResponseListener listener) {
        byte[] content;
        int port;
        try {
            content = readFile(path);
            port = Integer.parseInt(user.getFilePort());
        } catch (IOException | NumberFormatException ex) {
            Log.i(TAG, "sendFile failed: " + ex);
            if (listener != null)
                listener.onResponse(100, new TpResponse(), null);
            return;
        }
        Upload upload = new Upload();
        upload.listener = listener;
        String uuid = UUIDUtils.getUUID();
        String name = new File(path).getName();
        int offset = 0;
        do {
            int len = Math.min(CHUNK_SIZE, content.length - offset);
            Map<String, String> map = new TpHashMap<>();
            map.put("uuid", uuid);
            map.put("dest_uid", String.valueOf(toUid));
            map.put("type", String.valueOf(type));
            map.put("group_id", String.valueOf(groupId));
            map.put("file_name", name);
            map.put("file_size", String.valueOf(content.length));
            map.put("offset", String.valueOf(offset));
            map.put("data", Base64.encodeToString(content, offset, len, Base64.NO_WRAP));
            map.put("token", user.getSessionKey());
            map.put("timestamp", String.valueOf(FinancingApplication.getInstance().getElapsedTime()));
            offset += len;

            // The body is the whole frame, header included.
            TransportMessage request = new TransportMessage();
            request.setCommand(CMD_UPLOAD);
            request.setSequenceNo(++sequenceNo);
            request.setBody(encode(fromUid, request.getCommand(), request.getSequenceNo(), toBytes(map)));
            request.setBodyLength(request.getBody().length);
            request.setListener(listener);
            request.setProgress(new UploadProgress(content.length, offset));
            uploads.put(request, upload);
            requestQueue.enqueueRequest(request);
        } while (offset < content.length);

        if (workerThread == null) {
            startThread(user.getFileIP(), port);
        }
    }

    public synchronized void disconnect() {
        stopThread();
        reset();
        uploads.clear();
    }

    private byte[] encode(int uid, int command, int sequence, byte[] payload) {
        byte[] packet = new byte[20 + payload.length];
        int idx = 0;
        packet[idx++] = (byte) 'T';
        packet[idx++] = (byte) 'P';
        idx += writeShort(packet, idx, (short) 16);
        idx += writeInt(packet, idx, uid);
        idx += writeShort(packet, idx, (short) payload.length);
        idx += writeInt(packet, idx, command);
        idx += writeShort(packet, idx, (short) 0);
        idx += writeInt(packet, idx, sequence);
        System.arraycopy(payload, 0, packet, idx, payload.length);
        return packet;
    }

    private static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[CHUNK_SIZE];
            int n;
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // Takes the head of the queue, dropping chunks of uploads that already failed. Ends the
    // worker (returns null) when nothing is left.
    private synchronized TransportMessage nextRequest(Thread worker) {
        TransportMessage request;
        while ((request = requestQueue.peekRequest()) != null) {
            Upload upload = uploads.get(request);
            if (upload != null && !upload.failed)
                return request;
            requestQueue.remove(request);
            uploads.remove(request);
        }
        if (workerThread == worker)
            workerThread = null;
        return null;
    }

    // Reports one chunk's result; a failure drops the rest of its file.
    private void finish(TransportMessage request, int result, TpResponse response, Object extra) {
        Upload upload;
        synchronized (this) {
            requestQueue.remove(request);
            upload = uploads.remove(request);
            if (upload == null || upload.failed)
                return;
            if (result != 415)
                upload.failed = true;
        }
        if (upload.listener != null)
            upload.listener.onResponse(result, response, extra);
    }

    // Fails every queued upload once and ends the worker.
    private void failAll(Thread worker, int result) {
        List<Upload> failed = new LinkedList<>();
        synchronized (this) {
            TransportMessage request;
            while ((request = requestQueue.peekRequest()) != null) {
                requestQueue.remove(request);
                Upload upload = uploads.remove(request);
                if (upload != null && !upload.failed) {
                    upload.failed = true;
                    failed.add(upload);
                }
            }
            if (workerThread == worker)
                workerThread = null;
        }
        for (Upload upload : failed) {
            if (upload.listener != null)
                upload.listener.onResponse(result, new TpResponse(), null);
        }
    }

    @Override
    public Thread createThread(String host, int port) {
        return new UploadThread(host, port);
    }

    protected class UploadThread extends Thread {
        private String host;
        private int port;

        UploadThread(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void run() {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), 90000);
                OutputStream output = socket.getOutputStream();
                DataInputStream input = new DataInputStream(socket.getInputStream());
                TransportMessage request;
                long sentAt = 0;
                while (!isInterrupted() && (request = nextRequest(this)) != null) {
                    if (!request.isSent()) {
                        output.write(request.getBody(), 0, request.getBodyLength());
                        output.flush();
                        request.setSent(true);
                        sentAt = System.currentTimeMillis();
                    }
                    if (input.available() == 0) {
                        if (System.currentTimeMillis() - sentAt > REPLY_TIMEOUT) {
                            TpResponse response = new TpResponse();
                            response.setSubId(request.getCommand());
                            finish(request, 333, response, null);
                        } else {
                            Thread.sleep(10);
                        }
                        continue;
                    }
                    ImPacket reply = readPacket(input);
                    if (reply == null) {
                        failAll(this, 100);
                        break;
                    }
                    // Anything but the reply to the chunk in flight is skipped.
                    if (reply.getCommand() != CMD_UPLOAD_REPLY || reply.getSequenceNo() != request.getSequenceNo())
                        continue;
                    TpResponse response = new TpResponse();
                    response.setSubId(reply.getCommand());
                    response.setErrCode(-1);
                    for (Map<String, String> map : reply.getHeaders()) {
                        if (map.containsKey("errcode"))
                            response.setErrCode(Integer.parseInt(map.get("errcode").trim()));
                    }
                    if (response.getErrCode() == 0)
                        finish(request, 415, response, request.getProgress());
                    else
                        finish(request, 100, response, reply);
                }
            } catch (InterruptedException ie) {
                // disconnect: the queue is cleared there.
            } catch (IOException | NumberFormatException ex) {
                Log.i(TAG, "Thread throw exception: " + ex);
                failAll(this, 100);
            } finally {
                try {
                    socket.close();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
            Log.i(TAG, "Thread is stopped.");
        }

        // Reads one whole packet; null when the stream is not 'T''P' framing.
        private ImPacket readPacket(DataInputStream input) throws IOException {
            byte[] header = new byte[20];
            input.readFully(header);
            if (header[0] != 'T' || header[1] != 'P' || readShort(header, 2) != 16)
                return null;
            int dataLen = readShort(header, 8) & 0xFFFF;
            byte[] payload = new byte[dataLen];
            input.readFully(payload);
            ImPacket packet = new ImPacket();
            packet.setSenderUid(readInt(header, 4));
            packet.setCommand(readInt(header, 10));
            packet.setReserved(readShort(header, 14));
            packet.setSequenceNo(readInt(header, 16));
            decodePayload(packet, payload, dataLen);
            return packet;
        }
    }
}
