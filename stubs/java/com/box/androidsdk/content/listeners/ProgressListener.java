// Stand-in for the Box SDK's ProgressListener.
package com.box.androidsdk.content.listeners;

/**
 * Told the bytes received so far and the total.
 */
public interface ProgressListener {
	void onProgressChanged(long numBytes, long totalBytes);
}
