package com.syreno.nextinit.connection;

import android.content.Context;

/**
 * Calls the logout endpoint; no tree is set, so no body is parsed here.
 */
public class NXTLogoutConnection extends BaseConnection {

    public NXTLogoutConnection(Context c, NextinitConnectionListener listener) {
        super(c, listener, "https://app.platform.example/logout", 0);
        init();
    }

    private void init() {
        this.getConnection().setMethod(0);
    }
}
