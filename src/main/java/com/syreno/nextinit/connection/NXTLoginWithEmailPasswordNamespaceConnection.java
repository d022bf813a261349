/*
 * Logs in with email and password under a namespace by putting the namespace in place of
 * {NEXTINIT} in URL_LOGIN_USER_MAIL_PWD_NAMESPACE. It then calls the base with code 1 and sets a
 * fresh LoginResponse tree.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.LoginResponse;

public class NXTLoginWithEmailPasswordNamespaceConnection extends BaseConnection {

    public NXTLoginWithEmailPasswordNamespaceConnection(Context c, NextinitConnectionListener listener, String namespace) {
        this(c, BaseConnection.URL_LOGIN_USER_MAIL_PWD_NAMESPACE
                    .replace("{NEXTINIT}", namespace), listener);
    }

    public NXTLoginWithEmailPasswordNamespaceConnection(final Context c, String loginEmailPasswordURL, final NextinitConnectionListener listener) {
        super(c, listener, loginEmailPasswordURL, 1);
        init();
    }

    private void init() {
        this.getConnection().setTree(new LoginResponse());
    }

}
