/*
 * Uses the same user-organizations address as the retrieve connection but passes 2 to the base
 * constructor and setMethod; OrganizationsDialog adds credentials and the organizations parameter
 * before calling request.
 */
package com.syreno.nextinit.organizations.connection;

import android.content.Context;

import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.NextinitConnectionListener;

public class UserOrganizationsSaveConnection extends BaseConnection {

    public UserOrganizationsSaveConnection(Context context, NextinitConnectionListener listener) {
        this(context, listener, BaseConnection.URL_USER_ORGANIZATIONS);
    }

    public UserOrganizationsSaveConnection(Context context, NextinitConnectionListener listener, String url) {
        super(context, listener, url, 2);
        init();
    }

    private void init() {
        getConnection().setMethod(2);
    }

}
