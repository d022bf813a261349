/*
 * isPost chooses the code given to BaseConnection, 1 when true and 3 when false. In either case
 * init then sets method 1 and calls setResponse(true), with no tree set.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class DeviceConnection extends BaseConnection {

    public DeviceConnection(Context appContext, NextinitConnectionListener delegate, boolean isPost) {
        this(appContext, delegate, BaseConnection.URL_SERVICES_REGISTER_PUSHNOTIFICATIONS_DEVICE, isPost);
    }

    public DeviceConnection(Context appContext, NextinitConnectionListener delegate, String url, boolean isPost) {
        super(appContext, delegate, url, !isPost ? 3 : 1);
        init();
    }

    private void init() {
        getConnection().setMethod(1);
        getConnection().setResponse(true);
    }
}
