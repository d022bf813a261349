/*
 * Opens a user-creation request to URL_CREATE_USER or a given URL with base code 1. It sets a
 * fresh LoginResponse as the connection's tree, the same tree type the namespace login uses.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.LoginResponse;

public class NXTCreateUserConnection extends BaseConnection {

    public NXTCreateUserConnection(Context c, NextinitConnectionListener listener) {
        this(c, BaseConnection.URL_CREATE_USER, listener);
    }

    public NXTCreateUserConnection(Context c, String url, NextinitConnectionListener listener) {
        super(c, listener, url, 1);

        init();
    }

    private void init() {
        this.getConnection().setTree(new LoginResponse());
    }
}
