/*
 * Fetches notifications with method code 0 from the default or a given URL.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.Notification;

public class GetNotificationsConnection extends BaseConnection {

    public GetNotificationsConnection(Context appContext, NextinitConnectionListener delegate) {
        this(appContext, delegate, BaseConnection.URL_SERVICES_GET_NOTIFICATIONS);
    }

    public GetNotificationsConnection(Context appContext, NextinitConnectionListener delegate, String url) {
        super(appContext, delegate, url, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
        // The tree is a zero-length Notification array rather than a single model object, unlike
        // every other connection here.
        getConnection().setTree(new Notification[0]);
    }
}
