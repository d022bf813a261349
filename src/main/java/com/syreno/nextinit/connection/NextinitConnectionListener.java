package com.syreno.nextinit.connection;

import com.framework.library.model.ConnectionResponse;

/**
 * Callbacks a connection reports to. Five take a ConnectionResponse for the complete, start,
 * response, header and bitmap stages, and errors arrive wrapped in NextinitConnectionException.
 */
public interface NextinitConnectionListener {
		
	void onConnectionComplete ( ConnectionResponse response );

	void onConnectionStart ( ConnectionResponse response );

	void onConnectionResponse ( ConnectionResponse response );

	void onConnectionHeader ( ConnectionResponse response );

	void onConnectionBitmap ( ConnectionResponse response );
	
	void onNextinitConnectionError(NextinitConnectionException connectionException);
}
