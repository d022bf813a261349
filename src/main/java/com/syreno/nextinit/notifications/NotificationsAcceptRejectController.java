/*
 * Sends a user's accept or reject answer for an invitation notification and reports the result to
 * a UI listener. changeNotificationStatus cancels any request still in flight from this
 * controller, records the chosen answer, and sends the code, the ACCEPT or REJECT word and the
 * stored session cookie. The outcome returns through one of three callbacks: a completed response
 * succeeds only when it holds a Notification, a plain response succeeds only when it holds a
 * Boolean, and a connection error becomes a readable message; every other case reports the generic
 * info_error string.
 */
package com.syreno.nextinit.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.framework.library.helper.LOG;
import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.AcceptRejectNotificationConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.model.Notification;

public class NotificationsAcceptRejectController extends NextinitController {

	public interface UINotificationsChangeStatus {

		public void loadingNotificationsChageStatus();

		public void notificationChangeStatusComplete(boolean approved);

		public void notificationChangeStatusError(String error);
	}

	private AcceptRejectNotificationConnection connection;
	private UINotificationsChangeStatus ui;
	/**
	 * Set when a request starts so the success callback can report which answer was sent; a later
	 * call overwrites it.
	 */
	private boolean actionAcept = false;

	/**
	 * The adapter serves as both the context source and the listener, which works because
	 * NotificationsAdapter implements UINotificationsChangeStatus.
	 */
	public NotificationsAcceptRejectController(NotificationsAdapter fragment) {
		super(fragment.getContext());
		ui = fragment;
	}

	public void changeNotificationStatus(String code, boolean acept) {
		// Only one request per controller is live; a second call cancels the first before
		// replacing it.
		if (connection != null) {
			connection.cancel();
		}
		actionAcept = acept;
		connection = new AcceptRejectNotificationConnection(getContext(), this);
		connection.addParameterGet("c", code);
		connection.addParameterGet("a", acept ? "ACCEPT" : "REJECT");
		connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
		connection.request();

	}

	@Override
	public void onConnectionComplete(ConnectionResponse response) {
		System.out.println("onConnectionComplete");
		// Any exception thrown while handling the response, including one from the superclass
		// handler, is reported to the UI as the generic error instead of propagating.
		try {
			super.onConnectionComplete(response);
			if (response.getData() != null) {
				if (response.getData() instanceof Notification) {
					ui.notificationChangeStatusComplete(actionAcept);
				}
                else
                {
                    ui.notificationChangeStatusError(getContext().getString(R.string.info_error));
                }
			}
            else
            {
                ui.notificationChangeStatusError(getContext().getString(R.string.info_error));
            }
		}catch(Exception ex){
			ex.printStackTrace();
			ui.notificationChangeStatusError(getContext().getString(R.string.info_error));
		}
	}

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {

        // NextinitResponseError turns the connection failure into a message the user can read.
        String error = NextinitResponseError.errorMessageFromException(
                getContext(), exception);

        ui.notificationChangeStatusError(error);
    }

    @Override
    public void onConnectionResponse(ConnectionResponse response) {
        super.onConnectionResponse(response);
        LOG.d(String.valueOf(response.getData()));

        if (response.getData() != null) {
            if (response.getData() instanceof Boolean) {
                ui.notificationChangeStatusComplete(actionAcept);
            } else {
                ui.notificationChangeStatusError(getContext().getString(R.string.info_error));
            }
        } else {
            ui.notificationChangeStatusError(getContext().getString(R.string.info_error));
        }
    }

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
}
