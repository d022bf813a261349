/*
 * Runs the email login flow for a host that implements UI. Password login, password recovery and
 * identity lookup each use their own connection object, and their results come back through the
 * connection callbacks, which turn them into UI calls. onConnectionComplete tells the three
 * results apart by data type and, for login, by request URL. A successful login that redirects to
 * the identity chooser goes straight on to downloadIdentities, whose JSON result reaches the UI as
 * Users. The email of the last login or recovery request and the flag of the last identity
 * download are kept so the host can read them back.
 */
package com.syreno.nextinit.login.email;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.valrodex.connection.RemoteConnection;
import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.LoginEmailConnection;
import com.syreno.nextinit.connection.LoginGetIdentitiesConnection;
import com.syreno.nextinit.connection.LoginRecoverPasswordConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.LoginResponse;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.model.Users;

import org.json.JSONObject;

public class LoginEmailController extends NextinitController {

    /**
     * Set by both login and recoverPassword, so it holds the email from whichever of the two ran
     * last.
     */
    private String email;

    private boolean identitiesFromSocialAccount;

    /**
     * The same object that was passed to the constructor; a host that doesn't implement UI makes
     * the constructor's cast throw ClassCastException.
     */
    private UI ui;
    private LoginEmailConnection loginConnection;
    private LoginRecoverPasswordConnection recoverConnection;
    private LoginGetIdentitiesConnection identitiesConnection;

    public static interface UI {

        public void loading();

        public void loginComplete();

        public void loginError();

        public void loginIdentities(Users users);

        public void recoverPasswordComplete();

        public void loginNoAccess(String error);

        public void loginVerifyAccount();

    }

    public LoginEmailController(Fragment fragment) {
        super(fragment);
        ui = (UI) fragment;
    }

    public LoginEmailController(Activity activity) {
        super(activity);
        ui = (UI) activity;
    }

    /**
     * Any earlier login request is cancelled before the new one is built and started.
     */
    public void login(String email, String password) {
        if (loginConnection != null) {
            loginConnection.cancel();
        }
        this.email = email;
        loginConnection = new LoginEmailConnection(getContext(), this);
        loginConnection.addParameterPost("email", email);
        loginConnection.addParameterPost("pwd", password);
        loginConnection.requestWithUIActivity(getActivity());
    }

    /**
     * The flag is stored before the request starts, so isIdentitiesFromSocialAccount reports it
     * while the result is being handled.
     */
    public void downloadIdentities(boolean fromSocialAccount) {
        this.identitiesFromSocialAccount = fromSocialAccount;
        if (identitiesConnection != null) {
            identitiesConnection.cancel();
        }

        identitiesConnection = new LoginGetIdentitiesConnection(getContext(), this);
        identitiesConnection.configureCredentials();
        identitiesConnection.requestWithUIActivity(getActivity());
    }

    public void downloadIdentities() {
        downloadIdentities(false);
    }

    public void recoverPassword(String email) {
        if (recoverConnection != null) {
            recoverConnection.cancel();
        }
        this.email = email;
        recoverConnection = new LoginRecoverPasswordConnection(email, getContext(), this);
        recoverConnection.requestWithUIActivity(getActivity());
    }

    /**
     * Reads the Set-Cookie header of the finished response and keeps only the JSESSIONID value. It
     * stores that value as the temporary session cookie, which the fragment's loginComplete later
     * copies to the permanent one.
     */
    private String saveCookie(RemoteConnection connection) {
        String cookie = connection.getConnection().getHeaderField("Set-Cookie");
        cookie = BaseConnection.getCookie(cookie, "JSESSIONID");
        SharedPreferencesManager.putCookieJSessionIdTemp(cookie);
        return cookie;
    }

    @Override
    public void onConnectionStart(ConnectionResponse connectionResponse) {
        super.onConnectionStart(connectionResponse);
        ui.loading();

    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {
        String error = NextinitResponseError.errorMessageFromException(getContext(), exception);

        NextinitResponseError nextinitResponseError = exception.getNextinitResponseError();

        // Only the exact text "identity_not_verified" with a server error object attached leads to
        // the verify-account prompt. Any other text, and the same text without that object, is
        // shown as it is through loginNoAccess.
        if (nextinitResponseError != null && "identity_not_verified".equals(error)) {
            ui.loginVerifyAccount();
        } else {
            ui.loginNoAccess(error);
        }
    }

    @Override
    public void onConnectionComplete(ConnectionResponse connectionResponse) {

        // Any exception while handling the response, from the superclass call or from building
        // Users, ends in loginError.
        try {
            super.onConnectionComplete(connectionResponse);
            if (connectionResponse.getData() != null) {
                // A LoginResponse counts as a login result only when the request URL equals
                // URL_LOGIN, ignoring case; any other LoginResponse falls to the recovery branch
                // below.
                if (connectionResponse.getData() instanceof LoginResponse
                        && connectionResponse.getUrl().equalsIgnoreCase(BaseConnection.URL_LOGIN)) {
                    SharedPreferencesManager.setLoginEndpoint(EventTrackingHelper.LoginHelper.LoginEndpoint.MAIL.getEndPointValue());
                    String cookie = saveCookie(connectionResponse.getRemoteConnection());
                    LoginResponse response = (LoginResponse) connectionResponse.getData();

                    // Success needs both a non-empty JSESSIONID and a success flag, so a
                    // successful body without the cookie still ends in loginError.
                    if (!TextUtils.isEmpty(cookie) && response.isSuccess()) {
                        // With this redirect, login is not reported yet: the identity list is
                        // requested, and its JSONObject result is handled by the branch further
                        // down.
                        if (!TextUtils.isEmpty(response.getRedirect()) && response.getRedirect().equalsIgnoreCase("/identity-choose.jsp")) {
                            downloadIdentities();
                        } else {
                            ui.loginComplete();
                        }
                    } else {
                        ui.loginError();
                    }
                } else if (connectionResponse.getData() instanceof LoginResponse) {
                    LoginResponse response = (LoginResponse) connectionResponse.getData();
                    if (response.isSuccess()) {
                        ui.recoverPasswordComplete();
                    } else {
                        ui.loginError();
                    }
                } else if (connectionResponse.getData() instanceof JSONObject) {
                    // A JSONObject result is read as the identity list and passed on wrapped in
                    // Users.
                    JSONObject json = (JSONObject) connectionResponse.getData();
                    ui.loginIdentities(new Users(json));
                } else {
                    ui.loginError();
                }
            } else {
                ui.loginError();
            }
        } catch (Exception e) {

            ui.loginError();
        }

    }

    public String getEmail() {
        return email;
    }

    public boolean isIdentitiesFromSocialAccount() {
        return identitiesFromSocialAccount;
    }

}
