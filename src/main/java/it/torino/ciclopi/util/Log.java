/*
 * Mirrors the android.util.Log calls but forwards each one only when DEBUG is true, so with DEBUG
 * false every wrapper does nothing.
 */
package it.torino.ciclopi.util;

public class Log {

	/**
	 * Setting this to true sends every wrapper's output to logcat; while it is false, callers
	 * still evaluate their message arguments even though nothing is logged.
	 */
	private static final boolean DEBUG = false;

	public static void i(String Label, String message) {
		if (DEBUG) {
			android.util.Log.i(Label, message);
		}
	}

	public static void d(String Label, String message) {
		if (DEBUG) {
			android.util.Log.d(Label, message);
		}
	}

	public static void v(String Label, String message) {
		if (DEBUG) {
			android.util.Log.v(Label, message);
		}
	}

	public static void e(String Label, String message) {
		if (DEBUG) {
			android.util.Log.e(Label, message);
		}
	}

	public static void e(String Label, String message, Exception e) {
		if (DEBUG) {
			android.util.Log.e(Label, message, e);
		}
	}

	public static void w(String Label, String message, Exception e) {
		if (DEBUG) {
			android.util.Log.w(Label, message, e);
		}
	}

	public static void d(String Label, String message, Exception e) {
		if (DEBUG) {
			android.util.Log.d(Label, message, e);
		}
	}

	public static void w(String label, String message) {
		if (DEBUG) {
			android.util.Log.w(label, message);
		}
	}
}
