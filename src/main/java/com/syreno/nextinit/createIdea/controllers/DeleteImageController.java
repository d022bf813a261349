/*
 * Asks the server to delete one uploaded image, identified by a URL and a file name, and tells a
 * UIDeleteImage listener when the request starts, finishes or fails. deleteImage builds a
 * DeleteImageConnection that is given this controller and fires it. onConnectionStart,
 * onConnectionComplete and onNextinitConnectionError turn the connection's events into the three
 * listener calls. No data is read from the response, and the publishIdea field is reachable only
 * through its getter and setter.
 */
package com.syreno.nextinit.createIdea.controllers;

import android.content.Context;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.DeleteImageConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.createIdea.CreateIdeaFormController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.model.PublishIdea;

public class DeleteImageController extends NextinitController {

    // ///////////////////////////////////////////////////////////////////
    // / CONSTANTS
    // ///////////////////////////////////////////////////////////////////

    public interface UIDeleteImage {
        void loadingDeleteImage();

        void deleteImageComplete();

        void deleteImageError(String error);
    }

    // ///////////////////////////////////////////////////////////////////
    // / DECLARATIONS
    // ///////////////////////////////////////////////////////////////////

    private DeleteImageConnection connection;
    /**
     * Assigned from the CreateIdeaFormController argument, which has to implement UIDeleteImage
     * for this to compile.
     */
    private UIDeleteImage ui;
    private Context context;
    private PublishIdea publishIdea;

    // ///////////////////////////////////////////////////////////////////
    // / CONSTRUCTOR
    // ///////////////////////////////////////////////////////////////////

    public DeleteImageController(CreateIdeaFormController ui, Context context) {
        // The base class receives the form controller's activity, while the connection below uses
        // the separate context argument.
        super(ui.getActivity());
        this.ui = ui;
        this.context = context;
    }

    // ///////////////////////////////////////////////////////////////////
    // / PUBLIC MEHTODS
    // ///////////////////////////////////////////////////////////////////

    public void deleteImage(String url, String fileName) {
        // A connection still held from an earlier call is cancelled before it is replaced, so the
        // newest delete is the one this controller tracks.
        if (connection != null)
            connection.cancel();

        connection = new DeleteImageConnection(url, fileName, context, this);		
        // The session cookie is attached to every request and read fresh from
        // SharedPreferencesManager each time.
        connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
        connection.request();
    }

    // ///////////////////////////////////////////////////////////////////
    // / ABSTRACT METHOD IMPLEMENTATIONS
    // ///////////////////////////////////////////////////////////////////

    @Override
    public void onConnectionStart(ConnectionResponse response) {
        super.onConnectionStart(response);
        // Lets the UI show progress as soon as the connection signals its start.
        ui.loadingDeleteImage();

    }

    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        try {
            super.onConnectionComplete(response);
            // Success is reported whatever the response holds. Only an exception from the base
            // handler or from the listener turns it into deleteImageError with the generic
            // info_error message.
            ui.deleteImageComplete();
        } catch (Exception e) {
            e.printStackTrace();
            ui.deleteImageError(getContext().getString(R.string.info_error));
        }
    }

    @Override
    public void onNextinitConnectionError(
            NextinitConnectionException exception) {
        // The connection exception is mapped to a user-facing message and handed to the listener
        // unchanged.
        String messageError = NextinitResponseError.errorMessageFromException(getContext(), exception);
        ui.deleteImageError(messageError);
    }

    // ///////////////////////////////////////////////////////////////////
    // / GETTERS AND SETTERS
    // ///////////////////////////////////////////////////////////////////

    public PublishIdea getPublishIdea() {
        return publishIdea;
    }

    public void setPublishIdea(PublishIdea publishIdea) {
        this.publishIdea = publishIdea;
    }
}
