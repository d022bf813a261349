/*
 * Fetches login identities with method code 0 and sets no tree or parser. The short constructor
 * supplies the default URL, and the long one takes any URL.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class LoginGetIdentitiesConnection extends BaseConnection {

    public LoginGetIdentitiesConnection(Context context, NextinitConnectionListener delegate) {
        this(context, delegate, BaseConnection.URL_LOGIN_GET_IDENTITIES);
    }

    public LoginGetIdentitiesConnection(Context context, NextinitConnectionListener delegate, String url) {
        super(context, delegate, url, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
    }
}
