/*
 * Deletes one idea document by calling that document's own delete URL with base code 3. It sets
 * the connection's response flag to true and keeps the document, which getDocument() returns.
 */
package com.syreno.nextinit.connection;

import android.content.Context;

import com.syreno.nextinit.model.NXTIdeaDocument;

public class NXTIdeaDocumentDeleteConnection extends BaseConnection {

    private NXTIdeaDocument doc;

    public NXTIdeaDocumentDeleteConnection(Context c, NextinitConnectionListener listener, NXTIdeaDocument doc) {
        // doc.getDeleteUrl() is evaluated before super runs, so a null doc throws
        // NullPointerException here.
        super(c, listener, doc.getDeleteUrl(), 3);
        this.doc = doc;
        this.init();
    }

    private void init() {
        this.getConnection().setResponse(true);
    }

    public NXTIdeaDocument getDocument() {
        return doc;
    }

}
