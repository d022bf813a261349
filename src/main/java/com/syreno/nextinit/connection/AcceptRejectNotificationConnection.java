/*
 * Service connection for accepting or rejecting a notification. The short constructor uses the
 * fixed service URL, and the other accepts any URL; both call init to set method 0 and enable the
 * response flag.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class AcceptRejectNotificationConnection extends BaseConnection {

    public AcceptRejectNotificationConnection(Context context, NextinitConnectionListener listener) {
        this(context, listener, BaseConnection.URL_SERVICES_ACCEPTREJECT_NOTIFICATION);
    }

    public AcceptRejectNotificationConnection(Context context, NextinitConnectionListener listener, String url) {
        super(context, listener,  url, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
        getConnection().setResponse(true);
    }



}
