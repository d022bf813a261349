/*
 * Fetches the domain with method code 0 and reads it into a Domain. The two-argument constructor
 * uses the default domain URL, and the three-argument one applies the same setup to any URL.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.Domain;

public class DomainConnection extends BaseConnection {

    public DomainConnection(Context appContext, NextinitConnectionListener delegate) {
        this(appContext, delegate, BaseConnection.URL_SERVICES_DOMAIN);
    }

    public DomainConnection(Context appContext, NextinitConnectionListener delegate, String url) {
        super(appContext, delegate, url, 0);
        init();

    }

    private void init() {
        getConnection().setMethod(0);
        java.io.Serializable tree = new Domain();
        getConnection().setTree(tree);
    }
}
