/*
 * Requests password recovery with method code 1 and reads the reply into a LoginResponse.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.LoginResponse;

public class LoginRecoverPasswordConnection extends BaseConnection {

    public LoginRecoverPasswordConnection(final String email, Context context, NextinitConnectionListener delegate) {
        // The email is inserted with String.format, not replace, so it fills the template's format
        // specifiers instead of a {placeholder}.
        this(context, delegate, String.format(BaseConnection.URL_LOGIN_RECOVER_PASSWORD, email));
    }

    public LoginRecoverPasswordConnection(Context context, NextinitConnectionListener delegate, String url) {
        super(context, delegate, url, 1);
        init();
    }

    private void init() {
        getConnection().setMethod(1);
        getConnection().setTree(new LoginResponse());
    }
}
