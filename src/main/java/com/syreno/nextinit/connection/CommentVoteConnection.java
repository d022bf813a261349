/*
 * Votes on a comment with method code 1 and reads the updated Comment from the reply. The comment
 * id is kept and can be read back through getCommentId.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.Comment;

public class CommentVoteConnection extends BaseConnection {

    private final String commentId;

    public CommentVoteConnection(String commentId, Context appContext, NextinitConnectionListener delegate) {
        this(appContext, delegate,
                BaseConnection.URL_SERVICES_COMMNET_VOTE.replace("{commentId}", commentId), commentId);
    }

    /**
     * This constructor is private, so every instance builds its URL from the same commentId it
     * stores.
     */
    private CommentVoteConnection(Context appContext, NextinitConnectionListener delegate, String url, String commentId) {
        super(appContext, delegate, url, 1);
        this.commentId = commentId;
        init();
    }

    private void init() {
        getConnection().setMethod(1);
        getConnection().setTree(new Comment());
    }

    public String getCommentId() {
        return commentId;
    }
}
