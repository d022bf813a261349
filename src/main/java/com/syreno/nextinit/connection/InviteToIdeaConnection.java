/*
 * Invites a user to an idea with method code 1; ideaId fills {id}, and the reply is read into OK.
 * The id-taking constructor builds the URL, and the other takes one ready-made.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.OK;

public class InviteToIdeaConnection extends BaseConnection {

    public InviteToIdeaConnection(String ideaId, Context context, NextinitConnectionListener delegate) {
        this(context, delegate, BaseConnection.URL_SERVICES_IDEA_INVITEUSER.replace("{id}", ideaId));
    }

    public InviteToIdeaConnection(Context context, NextinitConnectionListener delegate, String url) {
        super(context, delegate, url, 1);
        init();
    }

    private void init() {
        getConnection().setMethod(1);
        getConnection().setTree(new OK());
    }
}
