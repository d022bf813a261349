/*
 * Uploads a Bitmap as an idea image in a request sent to a supplied URL and keeps the FileInfo the
 * server answers with. uploadImage builds an UploadImageConnection carrying the session cookie and
 * three file parameters. The connection's start, completion and error events go to the
 * UIUploadFile listener. FileInfo is stored before uploadFileComplete fires, so the listener reads
 * it through getFileInfo.
 */
package com.syreno.nextinit.createIdea.controllers;

import android.content.Context;
import android.graphics.Bitmap;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.UploadImageConnection;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.createIdea.CreateIdeaFormController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.FileInfo;
import com.syreno.nextinit.model.NextinitResponseError;

public class UploadImageController extends NextinitController {

    // ///////////////////////////////////////////////////////////////////
    // / CONSTANTS
    // ///////////////////////////////////////////////////////////////////

    public interface UIUploadFile {

        void loadingUploateFile();

        void uploadFileComplete();

        void uploadFileError(String error);
    }

    // ///////////////////////////////////////////////////////////////////
    // / DECLARATIONS
    // ///////////////////////////////////////////////////////////////////

    private UploadImageConnection connection;
    private UIUploadFile ui;
    /**
     * FileInfo from the last successful upload; null until one arrives.
     */
    private FileInfo fileInfo;
    private Context context;

    // ///////////////////////////////////////////////////////////////////
    // / CONSTRUCTOR
    // ///////////////////////////////////////////////////////////////////

    public UploadImageController(CreateIdeaFormController ui, Context context) {
        // The base class gets the form controller's activity, while the connection uses the
        // context argument.
        super(ui.getActivity());
        this.ui = ui;
        this.context = context;
    }

    // ///////////////////////////////////////////////////////////////////
    // / PUBLIC MEHTODS
    // ///////////////////////////////////////////////////////////////////

    public void uploadImage(Bitmap bitmap, String urlGcs, String fileId) {
        // A connection still held from an earlier upload is cancelled before it is replaced.
        if (connection != null)
            connection.cancel();

        // The target address is taken from urlGcs as given, not from a fixed endpoint.
        connection = new UploadImageConnection(urlGcs, context, this);
        connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
        // The fileId goes out as the idea part, and upload-type is always IDEA_IMAGE. Both are
        // added through addParameterFile, like the image itself.
        connection.addParameterFile("idea", fileId);
        connection.addParameterFile("upload-type", "IDEA_IMAGE");
        // The bitmap is added last, as the file part.
        connection.addParameterFile("file", bitmap);
        connection.request();
    }

    // ///////////////////////////////////////////////////////////////////
    // / ABSTRACT METHOD IMPLEMENTATIONS
    // ///////////////////////////////////////////////////////////////////

    @Override
    public void onConnectionStart(ConnectionResponse response) {
        super.onConnectionStart(response);
        // Lets the UI show upload progress once the connection starts.
        ui.loadingUploateFile();

    }

    @Override
    public void onConnectionComplete(ConnectionResponse response) {

        super.onConnectionComplete(response);
        try {

            super.onConnectionComplete(response);

            if (response.getData() != null) {
                // Only a FileInfo reply is stored; other non-null data calls no listener method.
                if (response.getData() instanceof FileInfo) {
                    fileInfo = (FileInfo) response.getData();
                    ui.uploadFileComplete();
                }
            } else {
                // A null body is reported with the generic info_error string.
                ui.uploadFileError(getContext().getString(R.string.info_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions in the base handler or the listener callback are turned into info_error
            // as well.
            ui.uploadFileError(getContext().getString(R.string.info_error));
        }
    }

    @Override
    public void onNextinitConnectionError(
            NextinitConnectionException exception) {
        // Connection failures are mapped to a user-facing message for the listener.
        String messageError = NextinitResponseError.errorMessageFromException(getContext(), exception);
        ui.uploadFileError(messageError);
    }

    // ///////////////////////////////////////////////////////////////////
    // / GETTERS AND SETTERS
    // ///////////////////////////////////////////////////////////////////

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    /**
     * Lets a caller overwrite the stored FileInfo that getFileInfo returns.
     */
    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }
}
