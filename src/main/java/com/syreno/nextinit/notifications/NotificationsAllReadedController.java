/*
 * Marks all of the user's notifications as read on the server and tells a UI listener whether it
 * worked. setAllNotificationsReaded cancels any earlier request from this controller, then builds
 * a new one with the stored credentials and the fragment's activity before sending it. Any
 * non-null response data counts as success, whatever its type; null data, an exception during
 * handling, or a connection error is reported as an error message.
 */
package com.syreno.nextinit.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.AllNotificationsReadedConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.NextinitResponseError;

class NotificationsAllReadedController extends NextinitController {

    interface UINotificationsReaded {

        void loadingNotificationsReaded();

        void downloadNotificationsReadedComplete();

        void downloadNotificationsReadedError(String error);
    }

    private AllNotificationsReadedConnection connection;
    private UINotificationsReaded ui;

    /**
     * The fragment supplies the context and activity while the listener is passed separately, so
     * the caller need not be the fragment itself.
     */
    NotificationsAllReadedController(Fragment fragment, UINotificationsReaded ui) {
        super(fragment);
        this.ui = ui;
    }

    void setAllNotificationsReaded() {
        if (connection != null) {
            // Cancelling first keeps only one mark-as-read request alive per controller.
            connection.cancel();
        }
        connection = new AllNotificationsReadedConnection(getContext(),
                this);
        connection.configureCredentials();
        connection.setUiActivity(getActivity());
        connection.request();
    }

    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        // Exceptions, including any from the superclass handler, become the generic info_error
        // message instead of propagating.
        try {
            super.onConnectionComplete(response);
            if (response.getData() != null) {
                ui.downloadNotificationsReadedComplete();
            } else {
                ui.downloadNotificationsReadedError(getContext().getString(R.string.info_error));
            }
        }catch(Exception ex){
            ex.printStackTrace();
            ui.downloadNotificationsReadedError(getContext().getString(R.string.info_error));
        }

    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {

        // NextinitResponseError turns the connection failure into a message the user can read.
        String error = NextinitResponseError.errorMessageFromException(
                getContext(), exception);

        ui.downloadNotificationsReadedError(error);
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
