/*
 * Runs a user search request and hands the parsed list of users, or an error message, to the UI
 * listener. doSearch cancels an earlier request that is still active, builds a new connection with
 * the configuration's values as GET parameters, sets credentials and sends it. The connection then
 * calls back onConnectionComplete or onNextinitConnectionError on this controller.
 */
package com.syreno.nextinit.controller;

import android.support.v4.app.Fragment;

import com.valrodex.connection.RemoteConnection;
import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.connection.NXTUserSearchConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.model.User.NXTSearchUser;

import java.util.ArrayList;
import java.util.Map;

public class NXTUserSearchController extends NextinitController {
    public interface UI extends NextinitController.UI {
        void onUserSearchOk(ArrayList<NXTSearchUser> users);

        void onUserSearchError(String error);
    }

    private NXTUserSearchController.UI ui;
    private NXTUserSearchConnection connection;

    public NXTUserSearchController(Fragment f, NXTUserSearchController.UI ui) {
        super(f);
        this.ui = ui;
    }

    public void doSearch(NXTUserSearchConnection.NXTUserSearchConfiguration config) {

        // An earlier search is cancelled only while it is still active; otherwise the old
        // connection is simply replaced in the field.
        if (connection != null && connection.isActive()) {
            connection.cancel();
        }

        connection = new NXTUserSearchConnection(this.getContext(), this);

        Map<String, String> params = config.getValues();
        connection.addParamMap(RemoteConnection.MapParameter.GET, params);

        connection.configureCredentials();
        connection.request();
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {
        ui.onUserSearchError(NextinitResponseError.errorMessageFromException(this.getContext(), exception));
    }

    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        super.onConnectionComplete(response);

        // The unchecked cast expects the connection to parse the data into an ArrayList of
        // NXTSearchUser; any other type throws ClassCastException here, and null data reaches the
        // UI as null.
        ArrayList<NXTSearchUser> users = (ArrayList<NXTSearchUser>) response.getData();

        ui.onUserSearchOk(users);
    }
}
