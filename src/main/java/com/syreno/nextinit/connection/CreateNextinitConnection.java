/*
 * Sends method code 1 to create a nextinit, using the social URL when isWSOPost is true and the
 * mail URL otherwise. No response tree or parser is set.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class CreateNextinitConnection extends BaseConnection {

    public CreateNextinitConnection(Context appContext, NextinitConnectionListener delegate, boolean isWSOPost) {
        this(appContext, isWSOPost ? BaseConnection.URL_CREATE_NEXTINIT_SOCIAL :
                BaseConnection.URL_CREATE_NEXTINIT_MAIL, delegate);
    }

    public CreateNextinitConnection(Context appContext, String url, NextinitConnectionListener delegate) {
        super(appContext, delegate, url, 1);
        init();
    }

    private void init() {
        getConnection().setMethod(1);
    }
}
