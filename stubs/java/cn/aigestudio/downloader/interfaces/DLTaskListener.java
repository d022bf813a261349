// Stand-in for cn.aigestudio.downloader's DLTaskListener.
package cn.aigestudio.downloader.interfaces;

import java.io.File;

/**
 * The callbacks of one DLManager download, all called on the download's thread. Subclasses
 * override what they need; the methods here do nothing.
 */
public class DLTaskListener {

	/**
	 * The connection is open; realUrl is the URL after redirects.
	 */
	public void onStart(String fileName, String realUrl) {
	}

	/**
	 * Percent downloaded, 0 to 100; only called when the size is known.
	 */
	public void onProgress(int progress) {
	}

	public void onFinish(File file) {
	}

	/**
	 * error is DLManager.ERROR_ALREADY_DOWNLOADING as a string, or a message.
	 */
	public void onError(String error) {
	}
}
