/*
 * Downloads the user's notification list and keeps the latest result for the screen to read.
 * downloadNotifications cancels an in-flight request, drops any list held so far, and sends a new
 * request with credentials; the listener gets loadingNotifications when the connection starts. On
 * completion a Notification[] payload is stored before downloadNotificationsComplete fires, so
 * listeners read the list through getNotifications inside that callback. Null data, exceptions and
 * connection errors become error messages.
 */
package com.syreno.nextinit.notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.GetNotificationsConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.model.Notification;

public class NotificationsController extends NextinitController {
	/*************************************************************************************************
	 * Get Notifications
	 *************************************************************************************************/

	public interface UINotifications {

		public void loadingNotifications();

		public void downloadNotificationsComplete();

		public void downloadNotificationsError(String error);
	}

	private GetNotificationsConnection connection;
	private UINotifications ui;
	private Notification[] notifications;

	/**
	 * Package-private constructor for callers that pass a separate listener.
	 */
	NotificationsController(Fragment fragment, UINotifications uiNotificationsListener) {
		super(fragment);
		ui = uiNotificationsListener;        
	}

    /**
     * The activity must implement UINotifications, or this cast throws ClassCastException.
     */
    public NotificationsController(Activity activity) {
        super(activity);
        ui = (UINotifications)activity;
    }

    public void downloadNotifications() {
		if (connection != null) {
			connection.cancel();
		}
		// Clearing the list here means getNotifications returns null until the new download
		// completes.
		if(notifications != null && notifications.length > 0){
			notifications = null;

		}
		connection = new GetNotificationsConnection(getContext(), this);
        connection.configureCredentials();
        connection.setUiActivity(getActivity());
		connection.request();
	}

	@Override
	public void onConnectionStart(ConnectionResponse response) {
		super.onConnectionStart(response);
		ui.loadingNotifications();
	}

	@Override
	public void onNextinitConnectionError(NextinitConnectionException exception) {

		String error = NextinitResponseError.errorMessageFromException(
				getContext(), exception);

		ui.downloadNotificationsError(error);
	}

	@Override
	public void onConnectionComplete(ConnectionResponse response) {
		try {

			super.onConnectionComplete(response);
			if (response.getData() != null) {
				// A non-null payload of any other type triggers neither callback.
				if (response.getData() instanceof Notification[]) {
					Notification[] nots = (Notification[]) response.getData();
					// Cloning gives the controller its own array; the Notification objects inside
					// are still shared with the response.
					notifications = nots.clone();
					ui.downloadNotificationsComplete();
				}

			} else {
				ui.downloadNotificationsError(getContext().getString(R.string.info_error));
			}
		} catch (Exception ex) {
			// Any exception, including one from the superclass handler, is reported as the generic
			// error.
			ex.printStackTrace();
			ui.downloadNotificationsError(getContext().getString(R.string.info_error));
		}
	}

	/*************************************************************************************************
	 * Defaults and settings
	 *************************************************************************************************/
	private BroadcastReceiver defaultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	public BroadcastReceiver getDefaultReceiver() {
		return defaultReceiver;
	}

	public void setDefaultReceiver(BroadcastReceiver defaultReceiver) {
		this.defaultReceiver = defaultReceiver;
	}

	public Notification[] getNotifications() {
		return notifications;
	}

	public void setNotifications(Notification[] notifications) {
		this.notifications = notifications;
	}

}
