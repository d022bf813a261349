/*
 * Sets up the edit-profile request with code 1 only; no method, tree or parser is set.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class EditProfileConnection extends BaseConnection {

    public EditProfileConnection(Context appContext, NextinitConnectionListener delegate) {
        super(appContext, delegate, BaseConnection.URL_SERVICES_EDIT_PROFILE, 1);
    }
}
