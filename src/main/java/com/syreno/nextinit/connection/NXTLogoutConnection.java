/*
 * Sends a logout request to URL_LOGOUT with base code 0 and method 0, and sets no tree.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class NXTLogoutConnection extends BaseConnection {

    public NXTLogoutConnection(Context c, NextinitConnectionListener listener) {
        super(c, listener, BaseConnection.URL_LOGOUT, 0);
        init();
    }

    private void init() {
        this.getConnection().setMethod(0);
    }
}
