/*
 * Reuses LoginIdentitySelectConnection's setup against the corporate domain URL and then expects
 * an XML result.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.valrodex.connection.RemoteConnection;

public class LoginCorpIdentitySelectConnection extends LoginIdentitySelectConnection {

    public LoginCorpIdentitySelectConnection(Context appContext, NextinitConnectionListener delegate) {
        this(appContext, delegate, BaseConnection.URL_LOGIN_CORP_DOMAIN);
    }

    public LoginCorpIdentitySelectConnection(Context appContext, NextinitConnectionListener delegate, String url) {
        super(appContext, delegate, url);
        init();
    }

    /**
     * This init is private and does not override the parent's private init. The parent's runs
     * inside super and this one runs afterwards, so the LoginResponse tree stays in place.
     */
    private void init() {
        getConnection().setMethod(IdeaUserContributionConnection.IdeaUserContributionType.POST.getType());
        getConnection().setTypeResult(RemoteConnection.TypeResult.XML);
    }
}
