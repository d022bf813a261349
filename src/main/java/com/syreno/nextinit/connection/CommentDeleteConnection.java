/*
 * Deletes a comment with method code 3 after putting the idea and comment ids into the URL; no
 * response tree is set.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class CommentDeleteConnection extends BaseConnection {

    public CommentDeleteConnection(final String ideaId, final String commentId, Context appContext, NextinitConnectionListener delegate) {
        // {idea} is replaced before {id}, so an ideaId that itself contains {id} would be
        // rewritten too.
        this(appContext, delegate, BaseConnection.URL_SERVICES_COMMNET_DELETE.replace("{idea}", ideaId).replace("{id}", commentId));
    }

    public CommentDeleteConnection(Context appContext, NextinitConnectionListener delegate, String url) {
        super(appContext, delegate, url, 3);
        init();
    }

    private void init() {
        getConnection().setMethod(3);
    }
}
