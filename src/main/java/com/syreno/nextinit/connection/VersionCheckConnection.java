/*
 * Checks the required app version at URL_APP_VERSION_CHECK or a given URL. It uses base code 0 and
 * method 0, and sets a fresh NXTVersion as the connection's tree.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.NXTVersion;

/**
 * Comprobaciones de la versión de la app necesaria
 */
public class VersionCheckConnection extends BaseConnection {

    public VersionCheckConnection(Context c, NextinitConnectionListener listener) {
        this(c, listener, BaseConnection.URL_APP_VERSION_CHECK);
    }

    public VersionCheckConnection(Context c, NextinitConnectionListener listener, String url) {
        super(c, listener, url, 0);
        this.init();
    }

    private void init() {
        this.getConnection().setMethod(0);
        this.getConnection().setTree(new NXTVersion());
    }

}
