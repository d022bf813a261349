package com.framework.library.connection;

import com.framework.library.exception.ConnectionException;
import com.framework.library.model.ConnectionResponse;

/**
 * Callbacks of a connection, all called on the main thread.
 */
public interface ConnectionInterfaces {

	interface ConnectionListener {
		/**
		 * Start of a connection; the response carries no data yet.
		 */
		void onConnectionStart(ConnectionResponse response);

		/** A 2xx answer, parsed. */
		void onConnectionComplete(ConnectionResponse response);

		/** A 2xx answer of a connection in response mode, or a raw HttpResponse. */
		void onConnectionResponse(ConnectionResponse response);

		void onConnectionHeader(ConnectionResponse response);

		void onConnectionBitmap(ConnectionResponse response);

		/**
		 * Both transport failures and non-2xx answers arrive here. The exception tells which one
		 * it was.
		 */
		void onConnectionError(ConnectionException exception);
	}

	interface ConnectionProgressListener extends ConnectionListener {
		/** Bytes of a multipart body sent so far. */
		void onConnectionProgress(NXTConnectionProgress progress);
	}
}
