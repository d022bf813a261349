/*
 * Requests the dashboard activity report from a timestamp onward by appending the number to
 * URL_DASHBOARD_ACTIVITY. It then gives the connection an NXTDashboardActivity tree and that
 * class's own JSON parser.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.NXTDashboardActivity;

public class NXTAdminDashboardConnection extends BaseConnection {

    /**
     * Informe de actividad desde el timestamp indicado.
     */
    public NXTAdminDashboardConnection(Context c, NextinitConnectionListener listener, long timestamp) {
        // Plain concatenation with no separator: a timestamp of 12345 yields
        // URL_DASHBOARD_ACTIVITY immediately followed by "12345".
        this(c, BaseConnection.URL_DASHBOARD_ACTIVITY + timestamp, listener);
    }

    public NXTAdminDashboardConnection(final Context c, String url, final NextinitConnectionListener listener) {
        super(c, listener, url, 0);
        init();
    }

    private void init() {
        getConnection().setTree(new NXTDashboardActivity());
        getConnection().setJsonParser(new NXTDashboardActivity.NXTAdminDashboardJsonParser<>());
    }

}
