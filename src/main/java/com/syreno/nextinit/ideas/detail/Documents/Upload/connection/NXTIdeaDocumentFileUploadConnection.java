/*
 * Describes the request that sends a document file to an upload URL, reporting progress to a
 * NextinitProgressConnectionListener and expecting an upload response that lists the stored files.
 */
package com.syreno.nextinit.ideas.detail.Documents.Upload.connection;

import android.content.Context;
import android.net.Uri;

import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.NextinitProgressConnectionListener;
import com.syreno.nextinit.ideas.detail.Documents.Upload.model.NXTIdeaDetailDocumentUploadUrlResponse;

public class NXTIdeaDocumentFileUploadConnection extends BaseConnection {


    public NXTIdeaDocumentFileUploadConnection(Context context, NextinitProgressConnectionListener controller, String fullUrl, Uri fileUri) {
        super(context, controller, fullUrl, 1);

        init();
    }

    private void init() {
        // The controller treats any parsed data that is not of this type as a parse failure.
        getConnection().setTree(new NXTIdeaDetailDocumentUploadUrlResponse());
    }

}
