/*
 * Selects a login identity with method code 1 and reads the reply into a LoginResponse.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.LoginResponse;

public class LoginIdentitySelectConnection extends BaseConnection {

    public LoginIdentitySelectConnection(Context context, NextinitConnectionListener delegate) {
        this(context, delegate, BaseConnection.URL_LOGIN_IDENTITY_SELECT);
    }

    public LoginIdentitySelectConnection(Context context, NextinitConnectionListener delegate, String url) {
        super(context, delegate, url, 1);
        init();
    }

    /**
     * LoginCorpIdentitySelectConnection inherits this setup, because this init runs inside its
     * super call.
     */
    private void init() {
        getConnection().setMethod(1);
        getConnection().setTree(new LoginResponse());
    }
}
