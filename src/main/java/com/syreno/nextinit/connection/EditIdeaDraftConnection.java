/*
 * Updates an idea draft with method code 2 and reads the reply into a FullIdea.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.FullIdea;

public class EditIdeaDraftConnection extends BaseConnection {

    public EditIdeaDraftConnection(String ideaId, Context context, NextinitConnectionListener delegate) {
        // The id is appended to the URL rather than substituted, so a null ideaId appends the text
        // null.
        this(context, delegate, BaseConnection.URL_SERVICES_IDEA_UPDATE + ideaId);
    }

    public EditIdeaDraftConnection(Context context, NextinitConnectionListener delegate, String url) {
        super(context, delegate, url, 2);
        init();
    }

    private void init() {
        getConnection().setMethod(2);
        getConnection().setTree(new FullIdea());
    }
}
