package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.UrlAvailable;

/**
 * Asks the server for an upload URL and parses it into UrlAvailable.
 */
public class GetUploadUrlGcsConnection extends BaseConnection {

    public GetUploadUrlGcsConnection(Context appContext, NextinitConnectionListener delegate) {
        this(appContext, delegate, "https://app.ideas-service.example/m/gcs/uploadurlgcs");
    }

    public GetUploadUrlGcsConnection(Context appContext, NextinitConnectionListener delegate, String url) {
        super(appContext, delegate, url, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
        NextinitJSONTree tree = new UrlAvailable();
        getConnection().setTree(tree);
    }
}
