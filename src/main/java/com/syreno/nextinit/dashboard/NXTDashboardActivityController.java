/*
 * Fetches admin dashboard activity for a timestamp and hands it to a fragment through the UI
 * interface. requestDashboardActivity starts the connection; the start, complete and error
 * callbacks map to loading, onActivityOk and onActivityError, and getDashboard exposes the last
 * stored result.
 */
package com.syreno.nextinit.dashboard;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.NXTAdminDashboardConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.NXTDashboardActivity;
import com.syreno.nextinit.model.NextinitResponseError;

class NXTDashboardActivityController extends NextinitController {
	
	private UI ui;
	private NXTAdminDashboardConnection conn;
	private NXTDashboardActivity dashboard;
	
	public interface UI {
		public void onActivityOk ();
		public void onActivityError (String errorMssg);
		public void loading ();
	}
	
	NXTDashboardActivityController(NextinitBaseFragment ui) {
		super (ui);
		// The fragment must implement UI, otherwise this cast throws ClassCastException.
		this.ui = (UI) ui;
	}
	
	@Override
	public void onConnectionComplete(ConnectionResponse response) {
		super.onConnectionComplete(response);

		Object data = response.getData();
        
        // instanceof is false for null, so a missing payload also takes the error branch, and the
        // previously stored dashboard stays in place.
        if (data instanceof NXTDashboardActivity) {
        	dashboard = (NXTDashboardActivity) data;
        	ui.onActivityOk();
        } else {
        	ui.onActivityError(getContext().getString(R.string.info_error));
        }
	}
	
	@Override
	public void onNextinitConnectionError(NextinitConnectionException e) {
		String error = NextinitResponseError.errorMessageFromException(getContext(), e); // Devuelve la descripción del error
		ui.onActivityError(error);
	}
	
	@Override
	public void onConnectionStart(ConnectionResponse response) {
		super.onConnectionStart(response);
		ui.loading();
	}
	
	/**
	 * Requests the dashboard activity from the server, cancelling any
	 * still active request first
	 */
	public void requestDashboardActivity(long timeStamp) {
		// Only a still-active connection is cancelled; credentials are configured before request
		// so the call carries them.
		if (conn != null && conn.isActive()) {
			conn.cancel();
		}
		
		conn = new NXTAdminDashboardConnection(getContext(), this, timeStamp);
		conn.configureCredentials();
		conn.request();
	}
	
	public NXTDashboardActivity getDashboard() {
		return dashboard;
	}

}
