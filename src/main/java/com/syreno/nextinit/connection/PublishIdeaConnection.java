/*
 * Publishes one idea by putting its id in place of {id} in URL_SERVICES_IDEA_PUBLISH. It passes
 * code 1 to the base and sets method 1 with a fresh PublishIdea tree.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.PublishIdea;

public class PublishIdeaConnection extends BaseConnection {

    public PublishIdeaConnection(final String id, Context c, NextinitConnectionListener listener) {
        this(c, listener,
                BaseConnection.URL_SERVICES_IDEA_PUBLISH.replace("{id}", id));
    }

    public PublishIdeaConnection(Context c, NextinitConnectionListener listener, String url) {
        super(c, listener, url, 1);
        this.init();
    }

    private void init() {
        this.getConnection().setMethod(1);
        this.getConnection().setTree(new PublishIdea());
    }

}
