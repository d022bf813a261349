/*
 * Loads one idea with method code 0 and reads it into a FullIdea.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.FullIdea;

public class DetailIdeaConnection extends BaseConnection {

    /**
     * Detail idea connection.
     *
     * @param id    that identifies idea.
     */
    public DetailIdeaConnection(String id, Context context, NextinitConnectionListener delegate) {
        // A null id leaves the template unchanged, {id} placeholder included, because
        // String.replace would throw NullPointerException on a null replacement.
        this(context, delegate, id != null ? BaseConnection.URL_SERVICES_IDEA_DETAIL.replace("{id}", id) :
                BaseConnection.URL_SERVICES_IDEA_DETAIL);
    }

    public DetailIdeaConnection(Context context, NextinitConnectionListener delegate, String url) {
        super(context, delegate, url, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
        getConnection().setTree(new FullIdea());
    }
}
