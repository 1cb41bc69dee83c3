/*
 * Filters messages by one static threshold, compared with the android.util.Log level constants;
 * messages below it are dropped. The default VERBOSE lets both levels through, and String.valueOf
 * turns a null message into the text null.
 */
package com.sybero.utils;

/**
 * 日志输出工具，按级别(android.util.Log的级别)过滤后输出
 */
public class Log {

	private static int level = android.util.Log.VERBOSE;

	public static void setLevel(int level) {
		Log.level = level;
	}

	public static void d(String tag, String msg) {
		d(tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (level <= android.util.Log.DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg), tr);
		}
	}

	public static void e(String tag, String msg) {
		e(tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (level <= android.util.Log.ERROR) {
			android.util.Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
