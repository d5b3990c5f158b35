/*
 * Packs values into byte arrays in big-endian order and encodes Type-Length-Value records. The
 * WriteValue overloads write 1, 2, 4 or n bytes and return the count, and each TLV_Encode chains
 * them to write tag, length and value from an offset. The int-tag encoders use a 4-byte tag and a
 * 4-byte length, while the short-tag encoders use 2 and 2. Every encoder returns the record size
 * without moving any cursor, so callers add it to their offset themselves.
 */
package com.zenvolix.financing.client.utils;

public class ZenvolixUtil {
	/**
	 * The 8-byte header is the 4-byte type plus the 4-byte length used by the int-tag encoders.
	 */
	public static final int TLV_HEADER_LEN = 8;
	public static final int TLV_TYPE_LEN = 4;
	public static final int TLV_LEN_LEN = 4;
	
	/*
	* 数据处理
	*/
    public static int WriteValue(byte[] data, int offset, short value) {
        // The high byte goes first, e.g. 0x1234 is written as 0x12 then 0x34.
        data[offset + 0] = (byte) ((value >> 8) & 0xFF);
        data[offset + 1] = (byte) (value & 0xFF);
        return 2;
    }
    public static int WriteValue(byte[] data, int offset, byte value) {
        data[offset + 0] = value;
        return 1;
    }
    public static int WriteValue(byte[] data, int offset, int value) {
        data[offset + 0] = (byte) ((value >> 24) & 0xFF);
        data[offset + 1] = (byte) ((value >> 16) & 0xFF);
        data[offset + 2] = (byte) ((value >> 8) & 0xFF);
        data[offset + 3] = (byte) (value & 0xFF);
        return 4;
    }
    /**
     * The whole array is copied, so packet must have bVal.length bytes free from offset.
     */
    public static int WriteValue(byte[] packet, int offset, byte[] bVal) {
        System.arraycopy(bVal, 0, packet, offset, bVal.length);
        return bVal.length;
    }
    
    public static short ReadWordValue(byte[] data, int offset) {
    	// The masks undo sign extension of Java's signed bytes. For example, 0xFF, 0x80 gives
    	// 0xFF00 + 0x80 = 65408, which the cast to short turns into -128.
    	return (short) (((data[offset + 0] << 8) & 0xFF00) + (data[offset + 1] & 0xFF));
    }
    public static int ReadDWordValue(byte[] data, int offset) {
    	// For example, bytes 00 00 01 2C read as 0x0000012C = 300.
    	return ((data[offset + 0] << 24) & 0xFF000000)
    			+ ((data[offset + 1] << 16) & 0x00FF0000)
    			+ ((data[offset + 2] << 8) & 0x0000FF00)
    			+ (data[offset + 3] & 0x000000FF);
    }
    public static byte ReadByteValue(byte[] data, int offset) {
        return data[offset + 0];
    }
    
	/*
	* TLV 组包-编码
	* TLV:  Type-Length-Value 型数据
	*/
	public static int TLV_Encode(byte[] packet, int offset, int tag, int value) {
		int pos = 0;
		int len = 0;
		// A zero tag or a null packet writes nothing and returns 0.
		if (tag == 0 || packet == null) {
			return 0;
		}	
		pos = offset;
		pos += WriteValue(packet, pos, tag);
		// The literal 4 is an int, so the length field takes 4 bytes. For example, tag 0x0102 with
		// value 5 at offset 0 writes 00 00 01 02 | 00 00 00 04 | 00 00 00 05 and returns 12.
		pos += WriteValue(packet, pos, 4);
		pos += WriteValue(packet, pos, value);
		len = TLV_HEADER_LEN + 4; 
		return len;
	}
	
	public static int TLV_Encode(byte[] packet, int offset, int tag, short value) {
		int pos = 0;
		int len = 0;
		if (tag == 0 || packet == null) {
			return 0;
		}
		pos = offset;
		pos += WriteValue(packet, pos, tag);
		// The int literal 2 selects the 4-byte length overload, matching the 8-byte header, and
		// the short value follows as 2 bytes, for 10 bytes in all.
		pos += WriteValue(packet, pos, 2);
		pos += WriteValue(packet, pos, value);
		len = TLV_HEADER_LEN + 2; 
		return len;
	}
	
	public static int TLV_Encode(byte[] packet, int offset, int tag, byte value) {
		int pos = 0;
		int len = 0;
		if (tag == 0 || packet == null) {
			return 0;
		}
		pos = offset;
		pos += WriteValue(packet, pos, tag);
		pos += WriteValue(packet, pos, 1);
		pos += WriteValue(packet, pos, value);
		len = TLV_HEADER_LEN + 1; 
		return len;
	}
	/**
	 * @param pVal 组装属性值
	 * @return
	 */
	public static int TLV_Encode(byte[] packet, int offset, int tag, byte[] pVal) {
		int pos = 0;
		int len = 0; //长度
		int valLen = 0;
		if (tag == 0 || packet == null) {
			return 0;
		}	
		pos = offset;
		pos += WriteValue(packet, pos, tag);
		// A null value is encoded as an 8-byte header with a zero length and no value bytes.
		if (pVal == null) {
			pos += WriteValue(packet, pos, 0);
			len = TLV_HEADER_LEN;
		}
		else {
			valLen = pVal.length;
			pos += WriteValue(packet, pos, valLen);
			pos += WriteValue(packet, pos, pVal);
			len = TLV_HEADER_LEN + valLen; 
		}	
		return len;
	}
	/*
	* 内置-组包编码
	*/
	/* short 内置-组包编码 */
	public static int TLV_Encode(byte[] packet, int offset, short tag, int value) {
		int pos = 0;
		int len = 0;
		if (tag == 0 || packet == null) {
			return 0;
		}	
		pos = offset;
		pos += WriteValue(packet, pos, tag);
		pos += WriteValue(packet, pos,(short) 4);
		pos += WriteValue(packet, pos,value);
		// This is a 2-byte tag, a 2-byte length and a 4-byte value, so tag 7 with value 1 writes
		// 00 07 00 04 00 00 00 01.
		len = 4 + 4;
		return len;
	}
	public static int TLV_Encode(byte[] packet, int offset, short tag, short value) {
		int pos = 0;
		int len = 0;
		if (tag == 0 || packet == null) {
			return 0;
		}	
		pos = offset;
		pos += WriteValue(packet, pos, tag);
		pos += WriteValue(packet, pos, (short) 2);
		pos += WriteValue(packet, pos, value);
		len = 4 + 2;
		return len;
	}
	public static int TLV_Encode(byte[] packet, int offset, short tag, byte value) {
		int pos = 0;
		int len = 0;
		if (tag == 0 || packet == null) {
			return 0;
		}
		pos = offset;
		pos += WriteValue(packet, pos, tag);
		pos += WriteValue(packet, pos, (short) 1);
		pos += WriteValue(packet, pos, value);
		len = 4 + 1; 
		return len;
	}
	public static int TLV_Encode(byte[] packet, int offset, short tag, byte[] pVal) {
		int pos = 0;
		int len = 0; //长度
		short valLen = 0;
		if (tag == 0 || packet == null) {
			return 0;
		}	
		pos = offset;
		pos += WriteValue(packet, pos, tag);
		if (pVal == null) {
			pos += WriteValue(packet, pos, (short) 0);
			// A null value is encoded as a 4-byte header with a zero length and no value bytes.
			len = 4;
		}
		else {
			// The length is narrowed to 16 bits, so the value must stay under 65536 bytes for the
			// length field to hold it. Above 32767 it reads back negative through ReadWordValue.
			valLen = (short) pVal.length;
			pos += WriteValue(packet, pos, valLen);
			pos += WriteValue(packet, pos, pVal);
			len = 4 + pVal.length; 
		}	
		return len;
	}
	
}
