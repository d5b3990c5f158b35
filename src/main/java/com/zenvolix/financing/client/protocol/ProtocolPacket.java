/*
 * Converts string maps to and from a byte payload where every key and every value is followed by
 * the two-byte separator 0xC0 0x80, and reads and writes big-endian shorts and ints. toBytes sizes
 * a buffer with computeEncodedSize and then fills it with writeMap, while decodePayload walks a
 * received payload back into a list of maps on the bean. Subclasses supply the socket worker
 * through createThread, and startThread stops any earlier worker before starting a new one.
 */
package com.zenvolix.financing.client.protocol;

import android.util.Log;

import com.zenvolix.financing.client.protocol.bean.PacketBean;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

//协议数据 转化为 对应的socket数据 <->
public abstract class ProtocolPacket {

    //缓冲区
    protected RequestQueue2 requestQueue = new RequestQueue2();

    protected void reset() {
        requestQueue.clear();
    }

    //启动socket收发线程
    protected Thread workerThread = null;

    /**
     * Any existing worker is interrupted and dropped first, so workerThread only ever refers to
     * the newest thread.
     */
    protected void startThread(String host, int port) {
        Log.i("ProtocolPacket", "startThread " + host + ":" + port);
        if (workerThread != null) {
            stopThread();
        }
        workerThread = createThread(host, port);
        workerThread.start();
    }

    protected void stopThread() {
        Log.i("ProtocolPacket", "stopThread ");
        if (workerThread != null) {
            // Interrupting only sets the thread's interrupt flag, so the worker's own code decides
            // when it actually ends.
            workerThread.interrupt();
            workerThread = null;
        }
    }

    public abstract Thread createThread(String host, int port);

    /**
     * Writes val most significant byte first and returns 4, the count of bytes written; for
     * example, 0x01020304 becomes 01 02 03 04, so dst needs four free bytes from offset.
     */
    protected int writeInt(byte[] dst, int offset, int val) {
        int size = 0;
        byte b;
        b = (byte) ((val >> 24) & 0xFF);

        dst[offset + size++] = b;
        b = (byte) ((val >> 16) & 0xFF);

        dst[offset + size++] = b;
        b = (byte) ((val >> 8) & 0xFF);

        dst[offset + size++] = b;
        b = (byte) (val & 0xFF);

        dst[offset + size++] = b;
        return size;
    }

    protected int writeShort(byte[] dst, int offset, short val) {
        int size = 0;
        byte b;
        b = (byte) ((val >> 8) & 0xFF);
        dst[offset + size++] = b;
        b = (byte) (val & 0xFF);
        dst[offset + size++] = b;
        return size;
    }

    /**
     * The masks keep the low byte from sign-extending: bytes 0x01 0xFF give 0x100 + 0xFF = 511
     * rather than a smaller value.
     */
    protected short readShort(byte[] src, int offset) {
        int size = 0;
        short val = 0;
        short b;
        b = (short) ((src[offset + size++] << 8) & 0xFF00);
        val += b;
        b = (short) ((src[offset + size++]) & 0x00FF);
        val += b;
        return val;
    }

    /**
     * Each byte is shifted into place and masked before being added, so bytes 00 00 01 80 yield
     * 0x100 + 0x80 = 384.
     */
    protected int readInt(byte[] src, int offset) {
        int size = 0;
        int val = 0;
        int i;
        i = (src[offset + size++] << 24) & 0xFF000000;
        val += i;
        i = (src[offset + size++] << 16) & 0x00FF0000;
        val += i;
        i = (src[offset + size++] << 8) & 0x0000FF00;
        val += i;
        i = (src[offset + size++]) & 0x000000FF;
        val += i;
        return val;
    }

    /**
     * Null values are written as empty strings, and the return value is the byte count; for
     * example, {"a":"b"} writes 61 C0 80 62 C0 80 and returns 6.
     */
    protected int writeMap(Map<String, String> map, byte[] data, int offset) {
        int size = 0;
        Set<String> keySet = map.keySet();
        for (String strKey : keySet) {
            String strValue = map.get(strKey);
            if (strValue == null) strValue = "";
            byte[] bKey = strKey.getBytes();
            System.arraycopy(bKey, 0, data, offset + size, bKey.length);
            size += bKey.length;

            data[offset + size++] = (byte) 0xC0;
            data[offset + size++] = (byte) 0x80;

            byte[] bValue = strValue.getBytes();
            System.arraycopy(bValue, 0, data, offset + size, bValue.length);
            size += bValue.length;

            data[offset + size++] = (byte) 0xC0;
            data[offset + size++] = (byte) 0x80;
        }
        return size;
    }

    protected void decodePayload(PacketBean bean, byte[] payload, int size) {
        int sSizeKey = 0;
        int sSizeValue = 0;
        int nIndex = 0;

        if (size < 0 || bean == null) {
            return;
        }

        // One spare byte leaves room for the terminating '\0' even when a single key fills the
        // whole payload.
        byte[] csKey = new byte[size + 1];
        byte[] csValue = new byte[size + 1];
        LinkedList<Map<String, String>> listHeaders = bean.getHeaders();
        Map<String, String> hmHeader = new HashMap<String, String>();

        // A separator check needs two bytes, so a lone trailing byte is never read.
        while (nIndex + 1 < size) {
            //每次读取一组数据
            sSizeKey = 0;
            sSizeValue = 0;
            //数据key
            while (nIndex + 1 < size && (payload[nIndex] != (byte) 0xC0
                    || payload[nIndex + 1] != (byte) 0x80)) {
                csKey[sSizeKey++] = payload[nIndex++];
            }

            csKey[sSizeKey] = '\0';
            // Skips the 0xC0 0x80 separator that ended the key.
            nIndex += 2;
            boolean bRead = false;
            // With an empty key, the value bytes are still skipped but the pair is dropped.
            if (sSizeKey != 0) {
                bRead = true;
            }

            //数据value
            while (nIndex + 1 < size && (payload[nIndex] != (byte) 0xC0
                    || payload[nIndex + 1] != (byte) 0x80)) {
                if (bRead) {
                    csValue[sSizeValue++] = payload[nIndex];
                }
                nIndex++;
            }
            if (bRead) {
                csValue[sSizeValue] = '\0';
            }

            nIndex += 2;
            if (bRead) {
                String strKey = new String(csKey, 0, sSizeKey).trim();
                String strValue = new String(csValue, 0, sSizeValue).trim();
                Log.d("ProtocolPacket", "strKey:" + strKey + " strValue:" + strValue);

                // A key seen twice marks the start of a new header group: the current map is
                // closed and added to the list, and the pair holding the repeated key opens the
                // new map.
                if (!hmHeader.keySet().contains(strKey)) {
                    hmHeader.put(strKey, strValue);
                } else {
                    listHeaders.add(hmHeader);
                    hmHeader = new HashMap<String, String>();
                    hmHeader.put(strKey, strValue);
                }
            }
        }

        // The last group is added only if it holds entries, so an empty payload adds nothing to
        // the list.
        if (hmHeader.keySet().size() != 0) {
            listHeaders.add(hmHeader);
        }

    }

    /**
     * Adds the UTF-8 length of each key and value plus 4 for their two separators, skipping null
     * keys and counting null values as empty; for example, {"a":"b"} gives 1 + 1 + 4 = 6.
     */
    protected int computeEncodedSize(Map<String, String> map) {
        //第一遍遍历，计算量，第二遍才进行写
        int size = 0;
        if (map != null) {
            Set<String> keySet = map.keySet();
            if (keySet != null) {
                for (String strKey : keySet) {
                    String strValue = map.get(strKey);
                    if (strKey != null) {
                        if (strValue == null) strValue = "";
                        try {
                            size += strKey.getBytes("UTF-8").length;
                            size += strValue.getBytes("UTF-8").length;
                            size += 4;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        return size;
    }

    //复合字典类型-》字节流转换
    protected byte[] toBytes(Map<String, String> map) {
        byte[] data = null;
        // The first pass only sizes the array, and writeMap then fills it in a second pass.
        int size = computeEncodedSize(map);
        data = new byte[size];
        size = writeMap(map, data, 0);
        return data;
    }


}
