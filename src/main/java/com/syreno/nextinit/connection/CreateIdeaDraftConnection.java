/*
 * Creates an idea draft by sending method code 1 to the draft URL and reading the reply into an
 * Idea. The short constructor supplies the default URL, and the long one does the setup.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.Idea;

public class CreateIdeaDraftConnection extends BaseConnection {

    public CreateIdeaDraftConnection(Context context, NextinitConnectionListener delegate) {
        this(context, delegate, BaseConnection.URL_SERVICES_IDEA_DRAFT);
    }

    public CreateIdeaDraftConnection(Context context, NextinitConnectionListener delegate, String url) {
        super(context, delegate, url, 1);
        init();
    }

    private void init() {
        getConnection().setMethod(1);
        getConnection().setTree(new Idea());
    }
}
