package com.framework.library.memory;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream whose skip really skips n bytes, unless the stream ends: the wrapped stream's
 * skip may return 0 before the end, which breaks image decoding of network streams.
 */
public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n) {
			long step = in.skip(n - skipped);
			if (step == 0) {
				// This reads one byte from the wrapped stream. -1 means the end, so fewer than n
				// bytes are skipped.
				if (read() < 0) {
					break;
				}
				step = 1;
			}
			skipped += step;
		}
		// Less than n only when the stream ended.
		return skipped;
	}
}
