/*
 * Requests an upload URL with method code 0 and reads the reply into an UrlAvailable. The short
 * constructor supplies the default URL, and the long one applies the same setup to any URL.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.UrlAvailable;

public class GetUploadUrlGcsConnection extends BaseConnection {

    public GetUploadUrlGcsConnection(Context appContext, NextinitConnectionListener delegate) {
        this(appContext, delegate, BaseConnection.URL_SERVICES_UPLOAD_URL_GCS);
    }

    public GetUploadUrlGcsConnection(Context appContext, NextinitConnectionListener delegate, String url) {
        super(appContext, delegate, url, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
        java.io.Serializable tree = new UrlAvailable();
        getConnection().setTree(tree);
    }
}
