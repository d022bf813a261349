/*
 * Builds the request that asks the server for an upload URL for one idea's documents; the reply is
 * parsed into an NXTIdeaDetailDocumentUploadUrlModel holding that URL.
 */
package com.syreno.nextinit.ideas.detail.Documents.Upload.connection;

import android.content.Context;

import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.NextinitConnectionListener;
import com.syreno.nextinit.ideas.detail.Documents.Upload.model.NXTIdeaDetailDocumentUploadUrlModel;

public class NXTIdeaDocumentGetUploadUrlConnection extends BaseConnection {

    private static final String URL_REQUEST_UPLOAD_URL = BaseConnection.URL_SERVICES_IDEA_DOCUMENTS_UPLOAD_URL;

    public NXTIdeaDocumentGetUploadUrlConnection(Context context, String ideaIdentificator, NextinitConnectionListener dataHandler) {
        // The idea identifier replaces the {IDENTIFIER} placeholder in the service URL; a null
        // identifier makes String.replace throw.
        super(context, dataHandler, URL_REQUEST_UPLOAD_URL.replace("{IDENTIFIER}",ideaIdentificator), 0);

        init();
    }

    private void init() {
        getConnection().setTree(new NXTIdeaDetailDocumentUploadUrlModel());
    }

}
