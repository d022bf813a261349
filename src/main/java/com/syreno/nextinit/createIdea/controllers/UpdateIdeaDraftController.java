/*
 * Sends the edited contents of an existing draft idea and reports the outcome to a UIUpdateIdea
 * listener. updateIdea picks the draft by the idea's id through an EditIdeaDraftConnection. It
 * builds the same kind of form-encoded body as CreateIdeaDraftController, but appends challenges
 * before organizations. A successful reply is a FullIdea, stored in result before
 * updateIdeaComplete fires, so the listener can read it through getResult.
 */
package com.syreno.nextinit.createIdea.controllers;

import android.content.Context;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.EditIdeaDraftConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.createIdea.CreateIdeaFormController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.Challenge;
import com.syreno.nextinit.model.FullIdea;
import com.syreno.nextinit.model.Goal;
import com.syreno.nextinit.model.NextinitResponseError;

import java.net.URLEncoder;

public class UpdateIdeaDraftController extends NextinitController {

    // ///////////////////////////////////////////////////////////////////
    // / CONSTANTS
    // ///////////////////////////////////////////////////////////////////

    public interface UIUpdateIdea {

        void loadingUpdateIdea();

        void updateIdeaComplete();

        void updateIdeaError(String error);
    }

    // ///////////////////////////////////////////////////////////////////
    // / DECLARATIONS
    // ///////////////////////////////////////////////////////////////////

    private EditIdeaDraftConnection connection;
    private UIUpdateIdea ui;
    /**
     * Null until a FullIdea reply arrives; replaced on each later success.
     */
    private FullIdea result;
    private Context context;

    // ///////////////////////////////////////////////////////////////////
    // / CONSTRUCTOR
    // ///////////////////////////////////////////////////////////////////

    public UpdateIdeaDraftController(CreateIdeaFormController ui, Context context) {
        // The form controller is the listener here, so it has to implement UIUpdateIdea.
        super(context);
        this.context = context;
        this.ui = ui;
    }

    // ///////////////////////////////////////////////////////////////////
    // / PUBLIC METHODS
    // ///////////////////////////////////////////////////////////////////

    public void updateIdea(FullIdea idea) {
        // A connection still held from an earlier call is cancelled before the new one is built.
        if (connection != null) {
            connection.cancel();
        }
        try {
            String serviceDate = "";

            // The idea's id selects which draft is edited. If getIdea returns null, this line
            // throws inside the try and the error is reported to the listener.
            connection = new EditIdeaDraftConnection(idea.getIdea().getId(), context, this);

            // Each value is UTF-8 URL-encoded and every pair ends with '&'. For example, title
            // "Plan B" and text "x y" give "title=Plan+B&text=x+y&".
            serviceDate += "title=" + URLEncoder.encode(idea.getIdea().getTitle(), "UTF-8") + "&";
            serviceDate += "text=" + URLEncoder.encode(idea.getIdea().getText(), "UTF-8") + "&";

            if (idea.getGoals() != null) {
                for (Goal g : idea.getGoals()) {
                    // Only goals with a fit above zero are sent; identifier abc with fit 2 yields
                    // "goals=abc%23%232&".
                    if (g.getFit() > 0)
                        serviceDate += "goals=" + URLEncoder.encode(g.getGoalDetail().getIdentifier() + "##" + g.getFit(), "UTF-8") + "&";
                }
            }

            if (idea.getChallenges() != null) {
                for (Challenge challenge : idea.getChallenges()) {
                    // Challenges follow the same rule, using getIdent joined to the fit by "##".
                    if (challenge.getFit() > 0)
                        serviceDate += "challenges=" + URLEncoder.encode(challenge.getChallenge().getIdent() + "##" + challenge.getFit(), "UTF-8") + "&";
                }
            }

            if (idea.getOrganizations() != null) {
                for (String organization : idea.getOrganizations()) {
                    // Each organization is sent unfiltered under its own repeated organizations
                    // key.
                    serviceDate += "organizations=" + URLEncoder.encode(organization, "UTF-8") + "&";
                }
            }
            connection.setData(serviceDate);
            connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
            // The session cookie is read at send time, after the body is already set.
            connection.request();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or sending reaches the listener as the generic info_error
            // message.
            ui.updateIdeaError(getContext().getString(R.string.info_error));
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // / CONNECTION LISTENER
    // ///////////////////////////////////////////////////////////////////
    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        System.out.println("draft onConnectionComplete");
        super.onConnectionComplete(response);
        try {
            super.onConnectionComplete(response);
            if (response.getData() != null) {
                // Non-null data that is not a FullIdea calls no listener method.
                if (response.getData() instanceof FullIdea) {
                    result = (FullIdea) response.getData();
                    ui.updateIdeaComplete();
                }
            } else {
                // A null body is reported with the generic info_error string.
                ui.updateIdeaError(getContext().getString(R.string.info_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from the base handler or from the listener callback are reported as
            // info_error.
            ui.updateIdeaError(getContext().getString(R.string.info_error));
        }
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {
        String messageError = NextinitResponseError.errorMessageFromException(getContext(), exception);
        // Connection failures are mapped to a user-facing message for the listener.
        ui.updateIdeaError(messageError);
    }

    // ///////////////////////////////////////////////////////////////////
    // / GETTERS AND SETTERS
    // ///////////////////////////////////////////////////////////////////

    public FullIdea getResult() {
        return result;
    }

    public void setResult(FullIdea result) {
        this.result = result;
    }
}
