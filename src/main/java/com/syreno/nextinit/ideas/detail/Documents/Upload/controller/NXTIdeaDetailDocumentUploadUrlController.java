/*
 * Fetches the upload URL for one idea's documents and hands it to the UI together with the
 * document it was requested for. request cancels any active fetch, builds a new connection for the
 * idea, and starts it. The URL from the parsed NXTIdeaDetailDocumentUploadUrlModel is delivered
 * through onDocumentUploadUrlGet, and any failure through onDocumentUploadUrlError. The document
 * is never sent to the server; it is only carried along so the UI can tie the result to the file
 * it belongs to.
 */
package com.syreno.nextinit.ideas.detail.Documents.Upload.controller;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.ideas.detail.Documents.Upload.connection.NXTIdeaDocumentGetUploadUrlConnection;
import com.syreno.nextinit.ideas.detail.Documents.Upload.model.NXTIdeaDetailDocumentUploadUrlModel;
import com.syreno.nextinit.model.NXTIdeaDocument;
import com.syreno.nextinit.model.NextinitResponseError;

public class NXTIdeaDetailDocumentUploadUrlController extends NextinitController {

    private final UI ui;
    private final String ideaIdentificator;
    /**
     * Echoed back in both UI callbacks; setDocument changes what the next callback reports.
     */
    private NXTIdeaDocument document;
    private NXTIdeaDocumentGetUploadUrlConnection connection;


    public NXTIdeaDetailDocumentUploadUrlController(NextinitBaseFragment fragment, String ideaIdentificator,
    NXTIdeaDetailDocumentUploadUrlController.UI ui,  NXTIdeaDocument doc) {
        super(fragment);
        this.document = doc;
        this.ui = ui;
        this.ideaIdentificator = ideaIdentificator;
    }

    public void request() {
        // Only one fetch is kept; an active earlier one is cancelled before it is replaced.
        if(connection!=null && connection.isActive()) {
            connection.cancel();
        }
        connection = new NXTIdeaDocumentGetUploadUrlConnection(getContext(), ideaIdentificator, this);
        connection.configureCredentials();
        connection.request();
    }

    public NXTIdeaDocument getDocument() {
        return document;
    }

    public void setDocument(NXTIdeaDocument document) {
        this.document = document;
    }

    @Override
    public void onConnectionStart(ConnectionResponse connectionResponse) {
        super.onConnectionStart(connectionResponse);
        ui.loading();
    }

    @Override
    public void onConnectionResponse(ConnectionResponse connectionResponse) {
        super.onConnectionResponse(connectionResponse);
        // Both the response and complete handlers deliver the URL from the parsed model; data of
        // any other type goes to the error path with a null exception.
        if(connectionResponse.getData() instanceof NXTIdeaDetailDocumentUploadUrlModel) {
            NXTIdeaDetailDocumentUploadUrlModel model = (NXTIdeaDetailDocumentUploadUrlModel) connectionResponse.getData();
            ui.onDocumentUploadUrlGet(getDocument(), model.getUploadUrl());
        } else {
            // Error de parsing
            onNextinitConnectionError(null);
        }
    }
    @Override
    public void onConnectionComplete(ConnectionResponse connectionResponse) {
        super.onConnectionComplete(connectionResponse);
        if(connectionResponse.getData() instanceof NXTIdeaDetailDocumentUploadUrlModel) {
            NXTIdeaDetailDocumentUploadUrlModel model = (NXTIdeaDetailDocumentUploadUrlModel) connectionResponse.getData();
            ui.onDocumentUploadUrlGet(getDocument(), model.getUploadUrl());
        } else {
            // Error de parsing
            onNextinitConnectionError(null);
        }
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException e) {
        // Turns the exception, or null for a parse failure, into display text; the document is
        // passed back so the UI knows which upload failed.
        String errorText = NextinitResponseError.errorMessageFromException(getContext(),e);
        ui.onDocumentUploadUrlError(getDocument(),errorText);
    }

    public interface UI extends NextinitController.UI {
        void onDocumentUploadUrlGet(NXTIdeaDocument document, String uploadUrl);
        void onDocumentUploadUrlError(NXTIdeaDocument document, String error);
    }

}
