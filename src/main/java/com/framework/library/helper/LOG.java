/*
 * Static logging helpers that write under one fixed tag and prefix each message with the caller's
 * class, method and line number; all output is dropped until setDebug(true) is called.
 */
package com.framework.library.helper;

import android.util.Log;

public final class LOG {
	public static final String TAG = "nextinit";

	private static boolean debug = false;

	private static String getLogTagWithMethod() {
		Throwable throwable = new Throwable().fillInStackTrace();
		StackTraceElement[] stack = throwable.getStackTrace();
		// Index 0 is this helper and index 1 is d, i or e, so index 2 is the code that called the
		// logging method.
		return  stack[2].getClassName() + "." + stack[2].getMethodName()
				+ ":" + stack[2].getLineNumber() + " ";
	}

	public static final void d(String message) {
		if(debug)
			Log.d(TAG, getLogTagWithMethod() + message);
	}

	public static final void d(Exception ex) {
		if(debug)
			Log.d(TAG, getLogTagWithMethod() + ex.getLocalizedMessage());
	}

	public static final void i(String message) {
		if(debug)
			Log.i(TAG, getLogTagWithMethod() + message);
	}

	public static final void e(String message) {
		if(debug)
			Log.e(TAG, getLogTagWithMethod() + message);
	}

	public static void setDebug(boolean b) {
		debug = b;
	}
}
