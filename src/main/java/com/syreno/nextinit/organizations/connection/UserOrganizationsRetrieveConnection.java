/*
 * Connection to the user-organizations address, set up like the active-organizations one, with 0
 * passed to both the base constructor and setMethod; the three-argument constructor accepts a
 * different URL.
 */
package com.syreno.nextinit.organizations.connection;

import android.content.Context;

import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.NextinitConnectionListener;

public class UserOrganizationsRetrieveConnection extends BaseConnection {

    public UserOrganizationsRetrieveConnection(Context context, NextinitConnectionListener listener) {
        this(context, listener, BaseConnection.URL_USER_ORGANIZATIONS);
    }

    public UserOrganizationsRetrieveConnection(Context context, NextinitConnectionListener listener, String url) {
        super(context, listener, url, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
    }

}
