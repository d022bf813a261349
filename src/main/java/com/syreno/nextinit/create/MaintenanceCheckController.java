/*
 * Asks the server whether a given namespace is in maintenance and passes either the boolean or an
 * error message to the UI. checkNextinitInMaintenance cancels any earlier check and starts a new
 * one. A response of the expected type reports its flag, and anything else is sent down the error
 * path.
 */
package com.syreno.nextinit.create;

import android.support.v4.app.Fragment;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.connection.CheckNextinitInMaintenanceConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.NextinitMaintenanceResponse;
import com.syreno.nextinit.model.NextinitResponseError;

class MaintenanceCheckController extends NextinitController {

    interface UI {
        void inMaintenaceResposeError(String error);
        void inMaintenanceResponseOK(boolean inMaintenance);
    }

    private UI ui;

    private CheckNextinitInMaintenanceConnection conn;

    MaintenanceCheckController(Fragment f, UI ui) {
        super(f);
        this.ui = ui;
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {
        String error = NextinitResponseError.errorMessageFromException(getContext(), exception);

        ui.inMaintenaceResposeError(error);
    }

    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        super.onConnectionComplete(response);

        // Data of any other type, or no data, goes to onNextinitConnectionError(null), so the UI
        // receives the generic error message.
        if (response.getData() != null && response.getData() instanceof NextinitMaintenanceResponse) {
            ui.inMaintenanceResponseOK(((NextinitMaintenanceResponse) response.getData()).isInMaintenance());
        } else {
            // invalid data
            onNextinitConnectionError(null);
        }
    }

    void checkNextinitInMaintenance(String namespace) {
        // Cancelling first leaves only the check for the latest namespace running.
        if (conn != null) {
            conn.cancel();
        }

        conn = new CheckNextinitInMaintenanceConnection(getContext(), this, namespace);
        conn.request();
    }

}
