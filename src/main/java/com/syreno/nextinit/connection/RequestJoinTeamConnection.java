/*
 * Asks to join the team of the idea whose id replaces {id} in URL_SERVICES_IDEA_REQUEST. It uses
 * base code 1 and method 1, with a fresh OK object as tree.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.OK;

public class RequestJoinTeamConnection extends BaseConnection {

    public RequestJoinTeamConnection(Context c, final String id, NextinitConnectionListener listener) {
        super(c, listener,
                BaseConnection.URL_SERVICES_IDEA_REQUEST.replace("{id}", id), 1);
        this.init();
    }

    private void init() {
        this.getConnection().setMethod(1);
        this.getConnection().setTree(new OK());
    }

}
