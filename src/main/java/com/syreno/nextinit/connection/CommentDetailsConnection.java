/*
 * Fetches the comments of one idea with method code 0 and reads them into a CommentsDetail; the
 * idea id fills {ideaId} in the URL.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.CommentsDetail;

public class CommentDetailsConnection extends BaseConnection {

    /**
     * A null ideaId makes String.replace throw NullPointerException.
     */
    public CommentDetailsConnection(String ideaId, Context appContext, NextinitConnectionListener delegate) {
        this(appContext, delegate, BaseConnection.URL_SERVICES_COMMNET_DETAIL.replace("{ideaId}", ideaId));
    }

    public CommentDetailsConnection(Context appContext, NextinitConnectionListener delegate, String url) {
        super(appContext, delegate, url, 3);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
        getConnection().setTree(new CommentsDetail());
    }
}
