/*
 * Wraps android.util.Log behind a static on/off flag for each level. Verbose and debug start off
 * and are switched by their setters. Info, warn and error start on, and nothing in this class
 * changes them. critical bypasses every flag, while logException goes through error and so obeys
 * the error flag.
 */
package com.ralnevan.global.android.util;

import android.util.Log;

public final class Logger {
	/**
	 * Off until setVerboseEnabled(true) is called.
	 */
	private static boolean verboseEnabled = false;
	private static boolean debugEnabled = false;
	/**
	 * No setter exists for this flag, nor for the warn and error flags below, so these levels stay
	 * enabled.
	 */
	private static boolean infoEnabled = true;
	private static boolean warnEnabled = true;
	private static boolean errorEnabled = true;

	public static void reset() {
	}

	public static void verbose(String tag, String message) {
		if (verboseEnabled) {
			Log.v(tag, message);
		}
	}

	public static void verbose(String tag, String message, Throwable throwable) {
		if (verboseEnabled) {
			Log.v(tag, message, throwable);
		}
	}

	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static void debug(String tag, String message) {
		if (debugEnabled) {
			Log.d(tag, message);
		}
	}

	public static void debug(String tag, String message, Throwable throwable) {
		if (debugEnabled) {
			Log.d(tag, message, throwable);
		}
	}

	public static void setVerboseEnabled(boolean enabled) {
		verboseEnabled = enabled;
	}

	public static void info(String tag, String message) {
		if (infoEnabled) {
			Log.i(tag, message);
		}
	}

	public static void info(String tag, String message, Throwable throwable) {
		if (infoEnabled) {
			Log.i(tag, message, throwable);
		}
	}

	/**
	 * Always logged, at error level.
	 */
	public static void critical(String tag, String message) {
		Log.e(tag, message);
	}

	public static void logException(String tag, String message, Throwable throwable) {
		// Gated by errorEnabled, unlike critical.
		error(tag, message, throwable);
	}

	public static void error(String tag, String message, Throwable throwable) {
		if (errorEnabled) {
			Log.e(tag, message, throwable);
		}
	}

	public static void warn(String tag, String message) {
		if (warnEnabled) {
			Log.w(tag, message);
		}
	}

	public static void error(String tag, String message) {
		if (errorEnabled) {
			Log.e(tag, message);
		}
	}
}
