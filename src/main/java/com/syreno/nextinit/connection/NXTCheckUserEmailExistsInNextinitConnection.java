package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.UserEmailStatus;

/**
 * Asks whether an email is already registered; the reply is parsed into UserEmailStatus.
 */
public class NXTCheckUserEmailExistsInNextinitConnection extends BaseConnection {

    /**
     * Comprobacion para ver si el usuario existe. En este caso la respuesta es la entidad y no ok.
     */
    public NXTCheckUserEmailExistsInNextinitConnection(Context c, NextinitConnectionListener listener) {
        this(c, BaseConnection.URL_CHECK_USER_MAIL_EXISTS, listener);
    }

    public NXTCheckUserEmailExistsInNextinitConnection(Context c, String url, NextinitConnectionListener listener) {
        // Uses request type 1 on the base class, unlike the GET-style lookups that pass 0.
        super(c, listener, url, 1);
        this.init();
    }

    private void init() {
        // The reply is the entity itself, not an OK wrapper, so the tree is UserEmailStatus.
        this.getConnection().setTree(new UserEmailStatus());
    }

}
