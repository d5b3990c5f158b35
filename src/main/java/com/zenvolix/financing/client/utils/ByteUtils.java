/*
 * Packs numbers into big-endian byte arrays and reads them back, and slices fixed offsets of a
 * package byte array into numeric ids for a short log label. It also converts between strings,
 * byte lists and UTF-8 byte arrays.
 */
package com.zenvolix.financing.client.utils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class ByteUtils {
    /**
     * Writes the low byteNums bytes of num, most significant first, and drops higher bits. For
     * num=258 and byteNums=2, the shifts are 8 then 0, giving {1, 2}.
     */
    public static byte[] numberToByte(long num, int byteNums) {
        byte[] byteNum = new byte[byteNums];
        for (int ix = 0; ix < byteNums; ++ix) {
            int offset = (byteNums - 1) * 8 - ix * 8;
            byteNum[ix] = (byte) (num >>> offset);
        }

        return byteNum;
    }

    /**
     * Reads bytes 10 to 13 as a big-endian number.
     */
    public static long getPkgId(byte[] utfPkg) {
        return ByteUtils.byteToNumber(Arrays.copyOfRange(utfPkg, 10, 14));
    }

    /**
     * Reads bytes 4 to 7 as a big-endian number.
     */
    public static long getSkyId(byte[] utfPkg) {
        return ByteUtils.byteToNumber(Arrays.copyOfRange(utfPkg, 4, 8));
    }

    /**
     * Reads bytes 16 to 19 as a big-endian number.
     */
    public static long getSessionId(byte[] utfPkg) {
        return ByteUtils.byteToNumber(Arrays.copyOfRange(utfPkg, 16, 20));
    }

    public static String getSimplePkgInfo(byte[] utfPkg) {
        // The length check of 20 keeps every slice below in range, since the highest one ends at
        // index 20.
        if (utfPkg == null || utfPkg.length < 20) {
            return "Illegal-utf-package {" + Arrays.toString(utfPkg) + "}";
        } else {
            // Builds "skyId-pkgIdHex@sessionIdHex", with the first part in decimal.
            return ByteUtils.getSkyId(utfPkg) + "-" +
                    Long.toHexString(ByteUtils.getPkgId(utfPkg)) + "@" +
                    Long.toHexString(ByteUtils.getSessionId(utfPkg));
        }
    }

    /**
     * Returns an empty array if the encoding lookup fails.
     */
    public static byte[] getBytes(String data) {
        byte[] bytes = new byte[0];
        try {
            bytes = data.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Shifts in each byte, masked to 0 to 255, most significant first. {0,1,0,5} gives 1*65536+5 =
     * 65541, which main prints.
     */
    public static long byteToNumber(byte[] data) {
        int re = 0;

        for (int ix = 0; ix < data.length; ++ix) {
            re = (re << 8) | (data[ix] & 0x0ff);
        }

        return re;
    }

    public static byte[] copyArray(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }

    public static String getString(List<Byte> list) throws UnsupportedEncodingException {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            bytes[i] = list.get(i);
        }
        return new String(bytes, "utf-8");
    }

    /**
     * Returns "" if the encoding lookup fails.
     */
    public static String getString(byte[] bytes) {
        String result = "";
        try {
            result = new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void main(String[] args) {
        byte[] test = new byte[]{0, 1, 0, 5};
        long a = ByteUtils.byteToNumber(test);
        System.out.println(a);
    }

}
