/*
 * Connection to the active-organizations address; it passes 0 both to the base constructor and to
 * the underlying connection's setMethod, and the three-argument constructor targets another URL
 * with the same settings.
 */
package com.syreno.nextinit.organizations.connection;

import android.content.Context;

import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.NextinitConnectionListener;

public class OrganizationsConnection extends BaseConnection {

    public OrganizationsConnection(Context context, NextinitConnectionListener listener) {
        this(context, listener, BaseConnection.URL_GET_ORGANIZATIONS_ACTIVES);
    }

    public OrganizationsConnection(Context context, NextinitConnectionListener listener, String url) {
        super(context, listener, url, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
    }

}
