/*
 * Checks URL availability at URL_SERVICES_URL_AVAILABLE or a given URL. The base gets code 1, then
 * init sets method 1 and a fresh UrlAvailable tree.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.UrlAvailable;

public class UrlAvailableConnection extends BaseConnection {

    public UrlAvailableConnection(Context c, NextinitConnectionListener listener) {
        this(c, listener, BaseConnection.URL_SERVICES_URL_AVAILABLE);
    }

    public UrlAvailableConnection(Context c, NextinitConnectionListener listener, String url) {
        super(c, listener, url, 1);
        this.init();
    }

    private void init() {
        this.getConnection().setMethod(1);
        this.getConnection().setTree(new UrlAvailable());
    }
}
