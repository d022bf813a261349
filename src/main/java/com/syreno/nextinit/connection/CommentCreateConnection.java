/*
 * Posts a comment on an idea: the idea id fills every {ideaId} in the create URL, method code 1 is
 * set, and the reply is read into a Comment.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.Comment;

public class CommentCreateConnection extends BaseConnection {

    public CommentCreateConnection(final String ideaId, Context context, NextinitConnectionListener delegate) {
        this(context, delegate, BaseConnection.URL_SERVICES_COMMNET_CREATE.replace("{ideaId}", ideaId));
    }

    public CommentCreateConnection(Context context, NextinitConnectionListener delegate, String url) {
        super(context, delegate, url, 3);
        init();
    }

    private void init() {
        getConnection().setMethod(1);
        getConnection().setTree(new Comment());
    }
}
