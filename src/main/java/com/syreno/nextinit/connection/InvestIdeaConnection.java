/*
 * Invests in an idea with method code 1: the idea id fills {id} in the URL, and the reply is read
 * into an Investment.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.Investment;

public class InvestIdeaConnection extends BaseConnection {

    /**
     * A null ideaId makes String.replace throw NullPointerException.
     */
    public InvestIdeaConnection(String ideaId, Context context, NextinitConnectionListener delegate) {
        this(context, delegate, BaseConnection.URL_SERVICES_IDEA_INVEST.replace("{id}", ideaId));
    }

    public InvestIdeaConnection(Context context, NextinitConnectionListener delegate, String url) {
        super(context, delegate, url, 1);
        init();
    }

    private void init() {
        getConnection().setMethod(1);
        getConnection().setTree(new Investment());
    }
}
