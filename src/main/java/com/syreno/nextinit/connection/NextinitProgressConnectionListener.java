/*
 * Extends the connection listener with a callback that receives NXTConnectionProgress updates.
 */
package com.syreno.nextinit.connection;

import com.framework.library.connection.NXTConnectionProgress;

public interface NextinitProgressConnectionListener extends NextinitConnectionListener {
	void onConnectionProgress(NXTConnectionProgress progress);
}
