package com.valrodex.bitmap.util;

import android.os.Build;

/**
 * Platform version checks for the bitmap code.
 */
public final class Utils {

	/**
	 * Not instantiable; it holds only static checks.
	 */
	private Utils() {
	}

	/**
	 * True on Android 4.1 (API 16) and later.
	 */
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
