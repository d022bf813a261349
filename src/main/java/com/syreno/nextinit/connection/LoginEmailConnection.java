/*
 * Logs in by email with method code 1 and reads the reply into a LoginResponse. The short
 * constructor supplies the login URL, and the long one applies the same setup to another URL.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.LoginResponse;

public class LoginEmailConnection extends BaseConnection {

    public LoginEmailConnection(Context context, NextinitConnectionListener delegate) {
        this(context, delegate, BaseConnection.URL_LOGIN);
    }

    public LoginEmailConnection(Context context, NextinitConnectionListener delegate, String url) {
        super(context, delegate, url, 1);
        init();
    }

    private void init() {
        getConnection().setMethod(1);
        getConnection().setTree(new LoginResponse());
    }
}
