/*
 * Sends messages to logcat at info or debug level under the caller's tag.
 */
package com.brilazo.common.util;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log; a null message is printed as "null".
 */
public class LogUtils {
	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
