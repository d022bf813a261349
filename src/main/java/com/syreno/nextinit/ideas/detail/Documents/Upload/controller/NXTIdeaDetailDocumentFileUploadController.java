/*
 * Uploads one picked file to a previously obtained upload URL and relays start, byte progress,
 * success and failure to a UI callback. request builds a fresh upload connection, attaches the
 * file under the parameter name file, checks the size limit locally, and only then starts it. The
 * framework then calls back onConnectionStart, onConnectionProgress, and either
 * onConnectionComplete or onNextinitConnectionError. Only one upload connection is kept, so a new
 * request or cancelUpload stops the active one. A response that is not parsed into an
 * NXTIdeaDetailDocumentUploadUrlResponse is reported as a generic error.
 */
package com.syreno.nextinit.ideas.detail.Documents.Upload.controller;

import android.net.Uri;

import com.framework.library.connection.NXTConnectionProgress;
import com.framework.library.connection.upload.NXTUploadUriStream;
import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.NextinitProgressConnectionListener;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.ideas.detail.Documents.Upload.connection.NXTIdeaDocumentFileUploadConnection;
import com.syreno.nextinit.ideas.detail.Documents.Upload.model.NXTIdeaDetailDocumentUploadUrlResponse;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.util.Utils;

/**
 * Controller in charge of uploading a document file to the storage
 * It uses the received url and reports the upload progress to the UI
 */
public class NXTIdeaDetailDocumentFileUploadController extends NextinitController implements NextinitProgressConnectionListener{

    private final NXTIdeaDetailDocumentFileUploadUI ui;
    /**
     * Most recent upload; it is replaced on every request and checked by cancelUpload.
     */
    private NXTIdeaDocumentFileUploadConnection uploadFileToUrlConnection;


    public NXTIdeaDetailDocumentFileUploadController(NextinitBaseFragment fragment,
                                                     NXTIdeaDetailDocumentFileUploadUI ui) {
        super(fragment);
        assert ui != null;
        this.ui = ui;
    }

    public void request(String uploadUrl, Uri uri, String fileName, String contentType, long size) {
        // An earlier upload that is still running is cancelled before it is replaced.
        if(uploadFileToUrlConnection!=null && uploadFileToUrlConnection.isActive()) {
            uploadFileToUrlConnection.cancel();
        }
        uploadFileToUrlConnection = new NXTIdeaDocumentFileUploadConnection(getContext(), this, uploadUrl, uri);
        uploadFileToUrlConnection.addParameterFile("file", new NXTUploadUriStream(getContext(), uri, contentType, fileName, size));
        uploadFileToUrlConnection.configureCredentials();
        // The limit is checked after the connection is built but before it is sent. The comparison
        // is strict, so a file of exactly 104857600 bytes is sent, while a file of 104857601 bytes
        // gets the too-big message and no request is made.
        if(size>NXTIdeaDetailDocumentUploadUrlResponse.MAX_UPLOAD_FILE_SIZE){
            fileTooBigError();
        }else {
            uploadFileToUrlConnection.request();
        }
    }


    public void cancelUpload() {
        if(uploadFileToUrlConnection!=null && uploadFileToUrlConnection.isActive()) {
            uploadFileToUrlConnection.cancel();
        }
    }

    @Override
    public void onConnectionStart(ConnectionResponse connectionResponse) {
        super.onConnectionStart(connectionResponse);
        ui.loading();
    }

    @Override
    public void onConnectionProgress(NXTConnectionProgress progress) {
        assert progress != null;
        // Passes raw byte counts; turning them into a percentage is left to the UI.
        ui.onIdeaDetailDocumentFileUploadProgress(progress.getCurrentBytes(), progress.getMaxBytes());
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException e) {
        // A null exception comes from onConnectionComplete when the response could not be parsed,
        // and it maps to the generic error text.
        if(e == null) {
            ui.onIDeaDetailDocumentFileUploadError(getContext().getString(R.string.info_error));
            return;
        }
        NextinitResponseError nextinitResponseError = e.getNextinitResponseError();
        // Precedence is the server's localized error message, then a size-limit message for HTTP
        // 413, then the exception's own message, then the generic text.
        String errorText = null;
        if(nextinitResponseError != null) {
            errorText = nextinitResponseError.getMessage(Utils.currentLocale(getContext()));
        } else if(e.getRemoteConnection().getStatusCode()==413){
            // HTTP 413 Request Entity Too Large
            errorText = String.format(getContext().getResources().getString(R.string.com_syreno_nextinit_nextinit_idea_detail_document_upload_message_file_too_big),NXTIdeaDetailDocumentUploadUrlResponse.getMaxUploadFileSize(getContext()));
        } else if(e.getException()!= null) {
            errorText = e.getException().getLocalizedMessage();
        } else {
            errorText = getContext().getString(R.string.info_error);
        }

        ui.onIDeaDetailDocumentFileUploadError(errorText);
    }

    /**
     * Builds the same message as the HTTP 413 branch, with the limit formatted for the device, so
     * local and server rejections read alike.
     */
    private void fileTooBigError() {
        String errorText = String.format(getContext().getResources().getString(R.string.com_syreno_nextinit_nextinit_idea_detail_document_upload_message_file_too_big),NXTIdeaDetailDocumentUploadUrlResponse.getMaxUploadFileSize(getContext()));
        ui.onIDeaDetailDocumentFileUploadError(errorText);
    }

    @Override
    public void onConnectionComplete(ConnectionResponse connectionResponse) {
        super.onConnectionComplete(connectionResponse);
        // The parsed model, not the raw body, is handed to the UI; data of any other type is
        // routed to the error path.
        if(connectionResponse.getData() instanceof  NXTIdeaDetailDocumentUploadUrlResponse) {
            NXTIdeaDetailDocumentUploadUrlResponse model = (NXTIdeaDetailDocumentUploadUrlResponse) connectionResponse.getData();
            ui.onIdeaDetailDocumentFileUploadOk(model);
        } else {
            // Error de parsing
            onNextinitConnectionError(null);
        }
    }

    /**
     * Callbacks the host fragment implements; loading comes from NextinitController.UI and is
     * called when the connection starts.
     */
    public interface NXTIdeaDetailDocumentFileUploadUI extends NextinitController.UI {
        void onIdeaDetailDocumentFileUploadOk(NXTIdeaDetailDocumentUploadUrlResponse response );
        void onIdeaDetailDocumentFileUploadProgress(long currentBytes, long fullBytes);
        void onIDeaDetailDocumentFileUploadError(String error);
    }

}
