/*
 * Requests a verification email for the address substituted for {email} in
 * URL_SEND_VERIFICATION_EMAIL, using base code 1 and no tree.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class SendVerificationEmailConnection extends BaseConnection {

    public SendVerificationEmailConnection(Context c, NextinitConnectionListener listener, String email) {
        this(c,
                BaseConnection.URL_SEND_VERIFICATION_EMAIL.replace("{email}", email),
                listener);
    }

    public SendVerificationEmailConnection(Context c, String checkEmailPasswordURL, NextinitConnectionListener listener) {
        super(c, listener, checkEmailPasswordURL, 1);
    }
}
