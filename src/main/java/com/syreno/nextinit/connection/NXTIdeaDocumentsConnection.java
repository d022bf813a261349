/*
 * Lists the documents of one idea. The idea identifier is put into URL_SERVICES_IDEA_DOCUMENTS,
 * the base gets code 0, and init sets method 0 with an NXTIdeaDocumentList tree.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.NXTIdeaDocument;

public class NXTIdeaDocumentsConnection extends BaseConnection {

    public NXTIdeaDocumentsConnection(String ideaIdentificator, Context c, NextinitConnectionListener listener) {
        super(c, listener,
                    BaseConnection.URL_SERVICES_IDEA_DOCUMENTS
                                    .replace("{IDENTIFIER}",ideaIdentificator),
                0);
        this.init();
    }

    private void init() {
        this.getConnection().setMethod(0);
        this.getConnection().setTree(new NXTIdeaDocument.NXTIdeaDocumentList());
    }

}
