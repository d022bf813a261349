package com.framework.library.util;

/**
 * Base64 through {@link android.util.Base64}; flags are its flags.
 */
public final class Base64 {

	private Base64() {
	}

	/**
	 * Flags such as android.util.Base64.NO_WRAP keep the result on one line. DEFAULT breaks long
	 * output into lines.
	 */
	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
