/*
 * Sends a user invitation to the admin URL and reads the reply into an
 * InviteContactsToNextinitResponse. BaseConnection receives code 1, and init sets only the tree,
 * not the method.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.InviteContactsToNextinitResponse;

public class InviteUsersToNextinitConnection extends BaseConnection {

    public InviteUsersToNextinitConnection(Context appContext, NextinitConnectionListener delegate) {
        this(appContext, delegate, BaseConnection.URL_ADMIN_INVITE_USERS);
    }

    public InviteUsersToNextinitConnection(Context appContext, NextinitConnectionListener delegate, String url) {
        super(appContext, delegate, url, 1);
        init();
    }

    private void init() {
        getConnection().setTree(new InviteContactsToNextinitResponse());
    }
}
