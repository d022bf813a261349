package com.framework.library.memory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class StreamUtils {

	private StreamUtils() {
	}

	/**
	 * Copies the whole input to the output; neither stream is closed.
	 */
	public static void saveStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		// Short reads are normal. Only -1 ends the copy.
		while ((read = is.read(buffer)) != -1) {
			os.write(buffer, 0, read);
		}
	}
}
