// Stand-in for the Box SDK's BoxRequestsFile.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.models.BoxSharedLinkSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * A download fetches the shared link of a BoxSharedLinkSession over HTTP into the target file,
 * reporting progress; cancelling the task (with interruption) stops it.
 */
public class BoxRequestsFile {

	public static class DownloadFile {
		private final String fileId;
		private final File target;
		private final BoxSession session;
		private ProgressListener progressListener;

		public DownloadFile(String fileId, File target, BoxSession session) {
			this.fileId = fileId;
			this.target = target;
			this.session = session;
		}

		public DownloadFile setProgressListener(ProgressListener listener) {
			this.progressListener = listener;
			return this;
		}

		public BoxFutureTask<BoxDownload> toTask() {
			return new BoxFutureTask<BoxDownload>(new Callable<BoxDownload>() {
				@Override
				public BoxDownload call() throws Exception {
					return download();
				}
			});
		}

		private BoxDownload download() throws IOException {
			// Fetches the shared link's URL directly and uses fileId only in this error message,
			// unlike the Box SDK, which downloads the file by its id through the Box API with the
			// session's token.
			if (!(session instanceof BoxSharedLinkSession) || ((BoxSharedLinkSession) session).getSharedLink() == null)
				throw new IOException("File " + fileId + " can only be fetched through a shared link");
			if (session.getUser() == null)
				throw new IOException("Not signed in to Box");
			final HttpURLConnection conn = (HttpURLConnection) new URL(((BoxSharedLinkSession) session).getSharedLink()).openConnection();
			try {
				final int code = conn.getResponseCode();
				if (code < 200 || code >= 300)
					throw new IOException("HTTP " + code);
				final long total = conn.getContentLength();
				final InputStream in = conn.getInputStream();
				final OutputStream out = new FileOutputStream(target);
				try {
					final byte[] buffer = new byte[8192];
					long done = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						if (Thread.currentThread().isInterrupted())
							throw new InterruptedIOException("Download cancelled");
						out.write(buffer, 0, n);
						done += n;
						if (progressListener != null && total > 0)
							progressListener.onProgressChanged(done, total);
					}
				} finally {
					out.close();
					in.close();
				}
				return new BoxDownload(target);
			} finally {
				conn.disconnect();
			}
		}
	}
}
