/*
 * Logs into a given namespace with an email and password and reports loading, success or an error
 * message to the UI. login cancels any previous request and posts the credentials. On completion,
 * success is either a string holding an OK LOGIN marker or a successful LoginResponse, and the
 * latter also stores the session cookie. Unverified identities get a dedicated verify-mail
 * message, and any outcome not recognised falls through to the generic error.
 */
package com.syreno.nextinit.create;

import android.support.v4.app.Fragment;

import com.framework.library.model.ConnectionResponse;
import com.framework.library.util.Functions;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.NXTLoginWithEmailPasswordNamespaceConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.LoginResponse;
import com.syreno.nextinit.model.NextinitResponseError;

class NXTLoginWithEmailPasswordNamespaceController extends NextinitController {

    interface UI {
        void loading();

        void loginComplete();

        void loginError(String error);
    }

    private UI ui;
    private NXTLoginWithEmailPasswordNamespaceConnection conn;

    NXTLoginWithEmailPasswordNamespaceController(Fragment f, final UI ui) {
        super(f);
        this.ui = ui;
    }

    public void login(String namespace, String email, String password) {
        if (conn != null)
            conn.cancel();
        conn = new NXTLoginWithEmailPasswordNamespaceConnection(this.getContext(), this, namespace);
        conn.addParameterPost("email", email);
        conn.addParameterPost("pwd", password);
        conn.request();
    }

    @Override
    public void onConnectionStart(ConnectionResponse response) {
        super.onConnectionStart(response);
        ui.loading();
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {
        final boolean errorNeedsVerification;
        String error = NextinitResponseError.errorMessageFromException(getContext(), exception);
        // The resolved message is compared with the raw code "identity_not_verified"; on a match
        // it is replaced by the verify-mail string.
        errorNeedsVerification = ERROR_CODE_IDENTITY_NOT_VERIFIED.equals(error);
        if (errorNeedsVerification) {
            error = getContext().getString(R.string._create_nextinit_verify_mail);
        }

        ui.loginError(error);
    }

    /**
     * CheckUserMailExistController also reads this code to detect the same condition.
     */
    protected static final String ERROR_CODE_IDENTITY_NOT_VERIFIED = "identity_not_verified";

    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        super.onConnectionComplete(response);
        if (response.getData() instanceof String) {
            final String data = (String) response.getData();
            // A string payload counts as success only if it contains the exact text
            // {"OK":"LOGIN"}; otherwise control falls through to the generic error at the end.
            if (data.indexOf("{\"OK\":\"LOGIN\"}") != -1) {
                ui.loginComplete();
                return;
            }
        }else if (response.getData() instanceof LoginResponse) {
            final LoginResponse loginResponse = (LoginResponse) response.getData();
            if (loginResponse.isSuccess()) {
                // Get the JSESSIONID
                String cookie = response.getRemoteConnection().getConnection().getHeaderField("Set-Cookie");
                String jsessionid = BaseConnection.getCookie(cookie, "JSESSIONID");

                // Store in shared preferences
                SharedPreferencesManager.putCookieJSessionId(jsessionid);
                ui.loginComplete();
                return;
            } else {
                // Hyphens become underscores, so "identity-not-verified" becomes
                // "identity_not_verified" and triggers the verify-mail text; a missing error stays
                // null.
                String error = loginResponse.getError() != null
                        ? loginResponse.getError().replaceAll("-", "_") : null;
                final boolean errorNeedsVerification = ERROR_CODE_IDENTITY_NOT_VERIFIED.equals(error);
                if (errorNeedsVerification) {
                    error = getContext().getString(R.string._create_nextinit_verify_mail);
                } else if (error == null) {
                    // With no error code at all, the generic login error title is shown.
                    error = getContext().getString(R.string._error_login_title);
                } else {
                    // Any other code is used as the name of a string resource, and that resource's
                    // text is shown.
                    error = Functions.getStringResourceByName(error, getContext());
                }
                ui.loginError(error);
                return;
            }
        }
        // Reached for null data, data of another type, or a string without the success marker.
        onNextinitConnectionError(null);
    }
}
