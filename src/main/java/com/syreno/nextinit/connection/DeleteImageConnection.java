/*
 * Deletes an image from an idea with method code 3; ideaId fills {ideaId}, imageId fills {fileId},
 * and no response tree is set.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

public class DeleteImageConnection extends BaseConnection {

    /**
     * Parameter order is image id first and idea id second, the reverse of the URL's order.
     */
    public DeleteImageConnection(String imageId, String ideaId, Context appContext, NextinitConnectionListener delegate) {
        this(appContext, delegate, BaseConnection.URL_SERVICES_DELETE_IMAGE.replace("{ideaId}", ideaId).replace("{fileId}", imageId));
    }

    public DeleteImageConnection(Context appContext, NextinitConnectionListener delegate, String url) {
        super(appContext, delegate, url, 3);
        init();
    }

    private void init() {
        getConnection().setMethod(3);
    }
}
