/*
 * Service connection that marks all notifications as read, with the fixed URL by default or one
 * passed in. init only sets method 0, so no tree or response flag is configured.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class AllNotificationsReadedConnection extends BaseConnection {

    public AllNotificationsReadedConnection(Context context, NextinitConnectionListener listener) {
        this(context, listener, BaseConnection.URL_SERVICES_NOTIFICATIONS_ALL_READED);
    }

    public AllNotificationsReadedConnection(Context context, NextinitConnectionListener listener, String URL) {
        super(context, listener,  URL, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
    }
}
