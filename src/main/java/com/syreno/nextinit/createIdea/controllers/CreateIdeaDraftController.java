/*
 * Builds a form-encoded body from a FullIdea, sends it through a CreateIdeaDraftConnection to
 * create a draft idea, and reports the outcome to a UIIdeaDratf listener. createDraftIdea starts
 * the request, and the connection, which is given this controller, comes back through
 * onConnectionComplete or onNextinitConnectionError. A successful reply is stored in result before
 * the listener is told, so getResult can already be read inside createIdeaDraftComplete. Each new
 * call cancels the connection held from the previous one, so the controller tracks one request at
 * a time.
 */
package com.syreno.nextinit.createIdea.controllers;

import android.content.Context;
import android.util.Log;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.CreateIdeaDraftConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.createIdea.CreateIdeaFormController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.Challenge;
import com.syreno.nextinit.model.FullIdea;
import com.syreno.nextinit.model.Goal;
import com.syreno.nextinit.model.Idea;
import com.syreno.nextinit.model.NextinitResponseError;

import java.net.URLEncoder;

public class CreateIdeaDraftController extends NextinitController {

    private static final String TAG = CreateIdeaDraftController.class
            .getSimpleName();
    /**
     * Only read and written by getUrl and setUrl; createDraftIdea does not use it.
     */
    private String url;
    private CreateIdeaDraftConnection connection;
    /**
     * Receives the outcome callbacks; it is assigned from the CreateIdeaFormController argument,
     * which therefore has to implement UIIdeaDratf.
     */
    private UIIdeaDratf ui;
    /**
     * Last Idea returned for a draft; it stays null until a reply of type Idea arrives.
     */
    private Idea result;
    private Context context;

    public interface UIIdeaDratf {
        void loadingIdeaDraft();

        void createIdeaDraftComplete(Idea idea);

        void createIdeaDraftError(String error);
    }

    public CreateIdeaDraftController(CreateIdeaFormController ui, Context context) {
        super(context);
        this.ui = ui;
        this.context = context;
    }

    // ///////////////////////////////////////////////////////////////////
    // / PUBLIC METHODS
    // ///////////////////////////////////////////////////////////////////

    public void createDraftIdea(FullIdea idea) {
        // A connection still held from an earlier call is cancelled before the field is replaced,
        // so this controller only tracks the newest draft request.
        if (connection != null) {
            connection.cancel();
        }

        try {
            String serviceDate = "";
            connection = new CreateIdeaDraftConnection(context, this);

            // Each value is URL-encoded as UTF-8 and every pair ends with '&', which leaves a
            // trailing separator. For example, title "My idea" and text "a&b" give
            // "title=My+idea&text=a%26b&". A null title or text makes encode throw, and that lands
            // in the catch below.
            serviceDate += "title=" + URLEncoder.encode(idea.getIdea().getTitle(), "UTF-8") + "&";
            serviceDate += "text=" + URLEncoder.encode(idea.getIdea().getText(), "UTF-8") + "&";

            if (idea.getGoals() != null) {
                for (Goal g : idea.getGoals()) {
                    // Goals with a fit of zero or less are left out. A kept goal sends its
                    // identifier and fit joined by "##", so identifier g1 with fit 3 becomes
                    // "goals=g1%23%233&". The goals key repeats once for each kept goal.
                    if (g.getFit() > 0)
                        serviceDate += "goals=" + URLEncoder.encode(g.getGoalDetail().getIdentifier() + "##" + g.getFit(), "UTF-8") + "&";
                }
            }
            if (idea.getOrganizations() != null) {
                for (String organization : idea.getOrganizations()) {
                    // Organizations are sent unfiltered, each under its own repeated organizations
                    // key.
                    serviceDate += "organizations=" + URLEncoder.encode(organization, "UTF-8") + "&";
                }
            }
            if (idea.getChallenges() != null) {
                for (Challenge challenge : idea.getChallenges()) {
                    // Same rule as for goals: only a fit above zero is sent, as ident##fit under a
                    // repeated challenges key.
                    if (challenge.getFit() > 0)
                        serviceDate += "challenges=" + URLEncoder.encode(challenge.getChallenge().getIdent() + "##" +challenge.getFit(), "UTF-8" )+"&";
                }
            }

            // The body has to be complete before request is called; the session cookie is read
            // from SharedPreferencesManager at send time.
            connection.setData(serviceDate);
            connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
            connection.request();
        } catch (Exception e) {
            // Any failure while building or sending is only logged, and the listener gets no error
            // callback from this path.
            Log.e(TAG,
                    "[CreateIdeaDraftController - createDraftIdea] - (line 106): ",
                    e);
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // / CONNECTION LISTENER
    // ///////////////////////////////////////////////////////////////////

    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        super.onConnectionComplete(response);

        try {
            if (response.getData() != null) {
                // Non-null data of any other type calls neither listener method.
                if (response.getData() instanceof Idea) {
                    result = (Idea) response.getData();
                    ui.createIdeaDraftComplete(result);
                }
            } else {
                // A null body is reported with the generic info_error string.
                ui.createIdeaDraftError(getContext().getString(R.string.info_error));
            }
        } catch (Exception e) {
            // Exceptions thrown by the listener's own completion callback also end up here and are
            // turned into an error callback.
            e.printStackTrace();
            ui.createIdeaDraftError(getContext().getString(R.string.info_error));
        }
    }

    @Override
    public void onNextinitConnectionError(
            NextinitConnectionException exception) {
        // Server or transport failures are mapped to a user-facing message by
        // NextinitResponseError and passed straight to the listener.
        String messageError = NextinitResponseError.errorMessageFromException(getContext(), exception);
        ui.createIdeaDraftError(messageError);
    }


    // ///////////////////////////////////////////////////////////////////
    // / GETTERS AND SETTERS
    // ///////////////////////////////////////////////////////////////////

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Idea getResult() {
        return result;
    }

    public void setResult(Idea result) {
        this.result = result;
    }
}
