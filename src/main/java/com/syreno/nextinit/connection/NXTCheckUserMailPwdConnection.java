package com.syreno.nextinit.connection;

import android.content.Context;

/**
 * Comprobacion de mail y password.
 */
public class NXTCheckUserMailPwdConnection extends BaseConnection {

    /**
     * Default endpoint for the email and password check.
     */
    public NXTCheckUserMailPwdConnection(Context c, NextinitConnectionListener listener) {
        this(c, "https://app.platform.example/b/check-user", listener);
    }

    public NXTCheckUserMailPwdConnection(Context c, String checkEmailPasswordURL, NextinitConnectionListener listener) {
        // No tree is set, so the response is left to whatever BaseConnection does by default.
        super(c, listener, checkEmailPasswordURL, 1);
    }
}
