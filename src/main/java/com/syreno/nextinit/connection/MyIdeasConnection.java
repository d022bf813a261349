/*
 * Sets up a connection to URL_SERVICES_IDEAS_ME or to a URL the caller gives. The base constructor
 * gets code 0, then init sets method 0 and a fresh Ideas object as the connection's tree.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.Ideas;

public class MyIdeasConnection extends BaseConnection {

    public MyIdeasConnection(Context c, NextinitConnectionListener listener) {
        // The two-argument form only supplies the default URL; the three-argument constructor does
        // all the setup.
        this(c, listener, BaseConnection.URL_SERVICES_IDEAS_ME);
    }

    public MyIdeasConnection(Context c, NextinitConnectionListener listener, String url) {
        super(c, listener, url, 0);
        this.init();
    }

    private void init() {
        this.getConnection().setMethod(0);
        this.getConnection().setTree(new Ideas());
    }
}
