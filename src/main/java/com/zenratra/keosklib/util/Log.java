/*
 * Each method passes the tag and String.valueOf(msg) to the android.util.Log method of the same
 * level, so a null message is logged as the text "null" instead of failing; the overloads with a
 * Throwable pass it on for the stack trace.
 */
package com.zenratra.keosklib.util;

/**
 * The app's logging: a static wrapper over android.util.Log that also takes a null message.
 */
public final class Log {

	private Log() {

	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
	}
}
