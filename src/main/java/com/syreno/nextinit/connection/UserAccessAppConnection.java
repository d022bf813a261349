/*
 * Sends a request to URL_NOTIFY_USER_ACCES_URL or a given URL. The base constructor gets code 0,
 * then init sets method 1 and the response flag to false, the reverse of the document delete
 * connection's flag.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class UserAccessAppConnection extends BaseConnection {

    public UserAccessAppConnection(Context c, NextinitConnectionListener listener) {
        this(c, listener, BaseConnection.URL_NOTIFY_USER_ACCES_URL);
    }

    public UserAccessAppConnection(Context c, NextinitConnectionListener listener, String url) {
        super(c, listener, url, 0);
        this.init();
    }

    private void init() {
        this.getConnection().setMethod(1);
        this.getConnection().setResponse(false);
    }
}
