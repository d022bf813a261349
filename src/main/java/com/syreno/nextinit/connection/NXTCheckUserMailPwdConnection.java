/*
 * Wraps a check of an email and password pair against URL_CHECK_USER_MAIL_PWD_MATCH or a given
 * URL. It passes code 1 to the base constructor and sets no tree or parser.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

/**
 * Comprobacion de mail y password.
 */
public class NXTCheckUserMailPwdConnection extends BaseConnection {

    public NXTCheckUserMailPwdConnection(Context c, NextinitConnectionListener listener) {
        this(c, BaseConnection.URL_CHECK_USER_MAIL_PWD_MATCH, listener);
    }

    public NXTCheckUserMailPwdConnection(Context c, String checkEmailPasswordURL, NextinitConnectionListener listener) {
        super(c, listener, checkEmailPasswordURL, 1);
    }
}
