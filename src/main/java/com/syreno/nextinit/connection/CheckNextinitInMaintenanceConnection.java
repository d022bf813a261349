/*
 * Checks whether the given nextinit is in maintenance and reads the reply into a
 * NextinitMaintenanceResponse; no setMethod call is made.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.NextinitMaintenanceResponse;

public class CheckNextinitInMaintenanceConnection extends BaseConnection {

    public CheckNextinitInMaintenanceConnection(Context appContext, NextinitConnectionListener delegate, String nextinit) {
        this(appContext, BaseConnection.URL_MAINTENANCE_CHECK.replace("{NEXTINIT}", nextinit), delegate);
    }

    /**
     * Putting url before delegate keeps this signature distinct from the other constructor, which
     * also takes a Context, a listener and a String.
     */
    public CheckNextinitInMaintenanceConnection(Context appContext, String url, NextinitConnectionListener delegate) {
        super(appContext, delegate, url, 0);
        init();
    }

    private void init() {
        getConnection().setTree(new NextinitMaintenanceResponse());
    }
}
