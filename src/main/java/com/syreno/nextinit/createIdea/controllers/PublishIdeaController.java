/*
 * Publishes an idea by posting an amount to a caller-supplied URL, stores the PublishIdea the
 * server returns, and notifies the fragment that created the controller. That fragment is both the
 * base-class owner and the UIPublishIdea listener. publishIdea sends a PublishIdeaConnection.
 * Completion stores the result, calls the listener and then calls
 * NextinitApplication.updateDomainInfo with null.
 */
package com.syreno.nextinit.createIdea.controllers;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.NextinitApplication;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.PublishIdeaConnection;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.model.PublishIdea;

public class PublishIdeaController extends NextinitController {

    // ///////////////////////////////////////////////////////////////////
    // / CONSTANTS
    // ///////////////////////////////////////////////////////////////////

    public interface UIPublishIdea {

        void loadingPublishIdea();

        void publishIdeaComplete();

        void publishIdeaError(String error);
    }

    // ///////////////////////////////////////////////////////////////////
    // / DECLARATIONS
    // ///////////////////////////////////////////////////////////////////

    private PublishIdeaConnection connection;
    private UIPublishIdea ui;
    private Context context;
    /**
     * Last PublishIdea returned; null until a reply of that type arrives.
     */
    private PublishIdea publishIdea;

    // ///////////////////////////////////////////////////////////////////
    // / CONSTRUCTOR
    // ///////////////////////////////////////////////////////////////////

    public PublishIdeaController(Fragment fragment) {
        super(fragment);
        // The fragment must implement UIPublishIdea, otherwise this cast throws
        // ClassCastException.
        ui = (UIPublishIdea) fragment;
        // getActivity returns null for a fragment that is not attached to an activity, and that
        // null would then be handed to the connection.
        context = fragment.getActivity();
    }

    // ///////////////////////////////////////////////////////////////////
    // / PUBLIC MEHTODS
    // ///////////////////////////////////////////////////////////////////

    public void publishIdea(String url, int amount) {
        if (connection != null)
            connection.cancel();
        connection = new PublishIdeaConnection(url, context, this);
        // The amount is sent as a decimal string POST parameter; for example, 25 becomes "25".
        connection.addParameterPost("amount", Integer.toString(amount));
        // The session cookie is read from SharedPreferencesManager when the request is built.
        connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
        connection.request();
    }

    // ///////////////////////////////////////////////////////////////////
    // / ABSTRACT METHOD IMPLEMENTATIONS
    // ///////////////////////////////////////////////////////////////////

    @Override
    public void onConnectionStart(ConnectionResponse response) {
        super.onConnectionStart(response);
        ui.loadingPublishIdea();

    }

    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        try {
            super.onConnectionComplete(response);
            if (response.getData() != null) {
                // Only a PublishIdea reply is stored and reported; other non-null data calls no
                // listener method.
                if (response.getData() instanceof PublishIdea) {
                    publishIdea = (PublishIdea) response.getData();
                    // Writes to standard output before the listener is told.
                    System.out.println("publish Idea complete");
                    ui.publishIdeaComplete();
                }
            } else {
                // A null body is reported with the generic info_error string.
                ui.publishIdeaError(getContext().getString(R.string.info_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ui.publishIdeaError(getContext().getString(R.string.info_error));
        }
        // Runs after every completion, whichever branch was taken and even when an exception was
        // caught, but not on the error callback below.
        NextinitApplication.updateDomainInfo(null);
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {
        String messageError = NextinitResponseError.errorMessageFromException(getContext(), exception);
        // Connection failures are mapped to a user-facing message for the fragment.
        ui.publishIdeaError(messageError);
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
