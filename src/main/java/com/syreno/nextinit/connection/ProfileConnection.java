/*
 * Fetches the profile from URL_SERVICES_PROFILE or a given URL. The base gets code 0, then init
 * sets method 0 and a fresh Profile as the connection's tree.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.Profile;

public class ProfileConnection extends BaseConnection {

    public ProfileConnection(Context c, NextinitConnectionListener listener) {
        this(c, listener, BaseConnection.URL_SERVICES_PROFILE);
    }

    public ProfileConnection(Context c, NextinitConnectionListener listener, String url) {
        super(c, listener, url, 0);
        this.init();
    }

    private void init() {
        this.getConnection().setMethod(0);
        this.getConnection().setTree(new Profile());
    }
}
