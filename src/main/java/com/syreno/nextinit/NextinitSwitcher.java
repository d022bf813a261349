package com.syreno.nextinit;

import android.widget.Toast;

import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.login.identities.LoginIdentitiesController;

/**
 * Moves the session to another instance of the signed-in person, chosen in the "Nextinits"
 * section of the lateral menu: the identity selection binds the session to that instance, then
 * its domain information is downloaded and the main screen is brought up again for it (after the
 * legal screen, if its terms are not accepted yet).
 */
public class NextinitSwitcher implements LoginIdentitiesController.UI {

    private final MainActivity activity;
    private final LoginIdentitiesController controller;
    /**
     * Kept so the loading toast can name the instance. It is set before login, which may call
     * loading().
     */
    private String friendlyName;

    public NextinitSwitcher(MainActivity activity) {
        this.activity = activity;
        this.controller = new LoginIdentitiesController(activity, this);
    }

    public void switchNextinitTo(String identificator, String friendlyName) {
        this.friendlyName = friendlyName;
        controller.login(identificator);
    }

    @Override
    public void loading() {
        Toast.makeText(activity, activity.getString(R.string.nextinit_switching_to, friendlyName), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loginComplete() {
        // Login has bound the session to the chosen instance, so its domain information can now be
        // downloaded.
        IntentHelper.launchLegalActivityAfterDownloadDomain(activity, false);
    }

    @Override
    public void loginError(String error) {
        showLoginError(error);
    }

    @Override
    public void showLoginError(String message) {
        // Errors get the long toast, the switching notice the short one.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
