/*
 * Builds a method-0 request to the OAuth URL constant, with no response tree or parser set. The
 * short constructor supplies that URL.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class GoogleAuthConnection extends BaseConnection {

    public GoogleAuthConnection(Context context, NextinitConnectionListener delegate) {
        this(context, delegate, BaseConnection.URL_OAUTH_GPLUS_URL);
    }

    public GoogleAuthConnection(Context context, NextinitConnectionListener delegate, String url) {
        super(context, delegate, url, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
    }
}
