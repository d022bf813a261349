package com.syreno.nextinit.login.identities;

import android.support.v4.app.Fragment;

import com.syreno.nextinit.connection.LoginCorpIdentitySelectConnection;
import com.syreno.nextinit.connection.LoginIdentitySelectConnection;

/**
 * Identity selection for sessions opened through a social or corporate account, which posts to the
 * web login page and is answered with its text ({"OK":"LOGIN"}).
 */
public class LoginCorpIdentitiesController extends LoginIdentitiesController {

    /**
     * Keep this (Fragment, UI) constructor: LoginIdentitiesFragment builds controllers by
     * reflection with exactly this signature.
     */
    public LoginCorpIdentitiesController(Fragment fragment, UI ui) {
        super(fragment, ui);
    }

    @Override
    protected LoginIdentitySelectConnection createConnection() {
        // login() fills in the same credentials and post parameters for this connection as for the
        // base one.
        return new LoginCorpIdentitySelectConnection(getContext(), this);
    }
}
