/*
 * Routes log messages to android.util.Log, choosing the level from the class's own codes 111 to
 * 115. Those codes are not Log's priority constants, so callers must pass these fields. The
 * shorter overloads all funnel into the three-argument form at debug level.
 */
package com.zenvolix.financing.client.utils;

import android.util.Log;

/*
 * Android日志输出管理类
 */
public class LogManager {
	// 日志信息等级
	public static final int DEBUG = 111;
	public static final int ERROR = 112;
	public static final int INFO = 113;
	public static final int VERBOSE = 114;
	public static final int WARN = 115;
	private static final String TAGT = "LogManager";

	private static CommonLog log = new CommonLog(TAGT);

	/**
	 * Messages without an explicit type are logged at debug level.
	 */
	public static void LogShow(String strTag, String strMessage) {
		LogShow(strTag, strMessage, DEBUG);
	}

	/**
	 * Only the stack frames are logged, one per CRLF-terminated line, under TAGT + ".LogShow". The
	 * exception's message is not included.
	 */
	public static void LogShow(String strTag, Exception ex) {
		StringBuffer sb = new StringBuffer();
		StackTraceElement[] ele = ex.getStackTrace();
		for (int i = 0; i < ele.length; i++) {
			sb.append(ele[i].toString() + "\r\n");
		}
		LogShow(TAGT + ".LogShow", sb.toString());
	}

	/**
	 * The single argument becomes the message, logged under this class's own tag.
	 */
	public static void LogShow(String strTag) {
		LogShow(TAGT + ".LogShow", strTag);
	}
	
	/**
	 * Each null argument is logged with its position, e.g. the second argument of LogShow("a",
	 * null) logs index 1, and a stack trace is printed to show the calling site.
	 */
	public static void LogShow(Object... strs){
		int index=0;
		for (Object str : strs) {
			if(null == str){
				LogShow(TAGT + ".LogShow", "NULL Object,Index========:"+index);
				try {
					throw new Exception("NULL Object");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null != str) str.toString();
			index++;
		}
		
	}

	/**
	 * A logType outside these five codes matches no case and logs nothing.
	 */
	public static void LogShow(String strTag, String strMessage, int logType) {
		switch (logType) {
		case INFO:
			Log.i(strTag, strMessage);
			break;
		case DEBUG:
			Log.d(strTag, strMessage);
			break;
		case WARN:
			Log.w(strTag, strMessage);
			break;
		case ERROR:
			Log.e(strTag, strMessage);
			break;
		case VERBOSE:
			Log.v(strTag, strMessage);
			break;
		}
	}
}
