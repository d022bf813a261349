// Stand-in for cn.aigestudio.downloader's DLManager (with the app's additions).
package cn.aigestudio.downloader.bizs;

import android.content.Context;

import cn.aigestudio.downloader.interfaces.DLTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a URL into a file over HttpURLConnection, one thread per download, through the
 * configurator set with setDownloadConfigurator. A URL is being downloaded from dlStart until it
 * finishes, fails or is cancelled; a cancelled download's partial file is deleted and its listener
 * told nothing more.
 */
public class DLManager {

	/**
	 * Passed (as a string) to onError when dlStart is called for a URL already being downloaded.
	 */
	public static final int ERROR_ALREADY_DOWNLOADING = 1;

	/**
	 * Lets the app prepare each connection (credentials, headers) before it is opened.
	 */
	public interface NXTDownloadConfigurator {
		void configureConnection(HttpURLConnection conn);
	}

	private static DLManager instance;

	private final ConcurrentHashMap<String, Task> tasks = new ConcurrentHashMap<String, Task>();
	private volatile NXTDownloadConfigurator configurator;

	public static synchronized DLManager getInstance(Context context) {
		if (instance == null)
			instance = new DLManager();
		return instance;
	}

	public void setDownloadConfigurator(NXTDownloadConfigurator configurator) {
		this.configurator = configurator;
	}

	/**
	 * Downloads url into dirPath/fileName; expectedSize is used for progress when the server
	 * sends no length.
	 */
	public void dlStart(String url, String dirPath, DLTaskListener listener, String fileName, long expectedSize) {
		final Task task = new Task(url, new File(dirPath, fileName), listener, expectedSize);
		synchronized (tasks) {
			if (tasks.containsKey(url)) {
				if (listener != null)
					listener.onError(String.valueOf(ERROR_ALREADY_DOWNLOADING));
				return;
			}
			tasks.put(url, task);
		}
		new Thread(task, "DLManager " + fileName).start();
	}

	public boolean isCurrentlyBeingDownloaded(String url) {
		return tasks.containsKey(url);
	}

	public void dlCancel(String url) {
		final Task task = tasks.remove(url);
		if (task != null)
			task.cancelled = true;
	}

	/**
	 * 0 when the URL is not being downloaded.
	 */
	public int getDownloadedPercent(String url) {
		final Task task = tasks.get(url);
		return task == null ? 0 : task.percent;
	}

	public void updateListenerForURL(String url, DLTaskListener listener) {
		final Task task = tasks.get(url);
		if (task != null)
			task.listener = listener;
	}

	private final class Task implements Runnable {
		final String url;
		final File file;
		final long expectedSize;
		volatile DLTaskListener listener;
		volatile int percent;
		volatile boolean cancelled;

		Task(String url, File file, DLTaskListener listener, long expectedSize) {
			this.url = url;
			this.file = file;
			this.listener = listener;
			this.expectedSize = expectedSize;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			boolean written = false;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				final NXTDownloadConfigurator c = configurator;
				if (c != null)
					c.configureConnection(conn);
				final int code = conn.getResponseCode();
				if (code < 200 || code >= 300)
					throw new IOException("HTTP " + code);
				long total = conn.getContentLength();
				if (total <= 0)
					total = expectedSize;
				file.getParentFile().mkdirs();
				DLTaskListener l = listener;
				if (l != null && !cancelled)
					l.onStart(file.getName(), conn.getURL().toString());
				final InputStream in = conn.getInputStream();
				final OutputStream out = new FileOutputStream(file);
				written = true;
				try {
					final byte[] buffer = new byte[8192];
					long done = 0;
					int n;
					while (!cancelled && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						if (total > 0) {
							final int p = (int) Math.min(100, done * 100 / total);
							if (p != percent) {
								percent = p;
								l = listener;
								if (l != null && !cancelled)
									l.onProgress(p);
							}
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (cancelled) {
					file.delete();
					return;
				}
				percent = 100;
				tasks.remove(url, this);
				l = listener;
				if (l != null)
					l.onFinish(file);
			} catch (Exception e) {
				tasks.remove(url, this);
				if (written)
					file.delete();
				final DLTaskListener l = listener;
				if (l != null && !cancelled)
					l.onError(e.getMessage() != null ? e.getMessage() : e.toString());
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
	}
}
