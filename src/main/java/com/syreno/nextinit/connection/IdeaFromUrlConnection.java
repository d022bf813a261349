/*
 * Looks up an idea from its URL with method code 0. The given URL text fills {url} in the service
 * address, and no tree is set.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class IdeaFromUrlConnection extends BaseConnection {


    public IdeaFromUrlConnection(String ideaURL, Context c, NextinitConnectionListener l) {
        this(c, l, BaseConnection.URL_SERVICES_IDEA_URL.replace("{url}", ideaURL));
        init();
    }

    public IdeaFromUrlConnection(Context c, NextinitConnectionListener l, String url) {
        super(c, l, url, 0);
        init();
    }

    private void init() {
        getConnection().setMethod(0);
    }
}
