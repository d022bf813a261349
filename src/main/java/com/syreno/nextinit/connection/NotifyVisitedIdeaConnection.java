/*
 * Sends a request to URL_NOTIFY_IDEA_VISITED_URL or a given URL. It passes code 1 to the base
 * constructor, then sets method 1 and no tree.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class NotifyVisitedIdeaConnection extends BaseConnection {

    public NotifyVisitedIdeaConnection(Context c, NextinitConnectionListener listener) {
        this(c, listener, BaseConnection.URL_NOTIFY_IDEA_VISITED_URL);
    }

    public NotifyVisitedIdeaConnection(Context c, NextinitConnectionListener listener, String url) {
        super(c, listener, url, 1);
        this.init();
    }

    private void init() {
        this.getConnection().setMethod(1);
    }
}
