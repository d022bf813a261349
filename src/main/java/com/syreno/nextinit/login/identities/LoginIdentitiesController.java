package com.syreno.nextinit.login.identities;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.framework.library.model.ConnectionResponse;
import com.framework.library.util.Functions;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.LoginIdentitySelectConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.LoginResponse;
import com.syreno.nextinit.model.NextinitResponseError;

/**
 * Enters one of the instances ("nextinits") of the signed-in person: the session, sent as the
 * JSESSIONID cookie, is bound to the chosen instance with an identity selection, and a session
 * cookie sent back replaces the stored one.
 */
public class LoginIdentitiesController extends NextinitController {

    public interface UI {
        void loading();

        void loginComplete();

        /**
         * The request failed.
         */
        void loginError(String error);

        /**
         * The server answered but refused the selection.
         */
        void showLoginError(String message);
    }

    private UI ui;
    private LoginIdentitySelectConnection connection;

    public LoginIdentitiesController(Fragment fragment, UI ui) {
        super(fragment);
        this.ui = ui;
    }

    public LoginIdentitiesController(Activity activity, UI ui) {
        super(activity);
        this.ui = ui;
    }

    /**
     * Cancels a selection still running, so only the latest one reports back.
     */
    public void login(String instanceId) {
        if (connection != null) {
            connection.cancel();
        }
        connection = createConnection();
        connection.configureCredentials();
        connection.addParameterPost(BaseConnection.PARAM_ACTION, BaseConnection.PARAM_VALUE_ACTION_NEXTINIT_SELECT);
        connection.addParameterPost(BaseConnection.PARAM_LOGIN_INSTANCE_ID, instanceId);
        connection.request();
    }

    /**
     * Override point for another endpoint; login() still adds the same action and instance id.
     */
    protected LoginIdentitySelectConnection createConnection() {
        return new LoginIdentitySelectConnection(getContext(), this);
    }

    @Override
    public void onConnectionStart(ConnectionResponse response) {
        super.onConnectionStart(response);
        ui.loading();
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {
        // Failed requests end here, while refusals by the server go through showLoginError in
        // onConnectionComplete.
        ui.loginError(NextinitResponseError.errorMessageFromException(getContext(), exception));
    }

    /**
     * Accepts a successful LoginResponse, or a text reply holding the {"OK":"LOGIN"} marker.
     */
    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        super.onConnectionComplete(response);
        Object data = response.getData();
        String error = null;
        boolean success;
        // Only a parsed LoginResponse carries an error code; a text reply has none, so a refusal
        // then shows the generic title.
        if (data instanceof LoginResponse) {
            success = ((LoginResponse) data).isSuccess();
            error = ((LoginResponse) data).getError();
        } else {
            // Any other data, null included, counts as a refusal.
            success = data instanceof String && ((String) data).contains("{\"OK\":\"LOGIN\"}");
        }

        if (success) {
            // Only the JSESSIONID value is taken from Set-Cookie; a success without one keeps the
            // stored cookie.
            String cookie = BaseConnection.getCookie(response.getRemoteConnection().getConnection().getHeaderField("Set-Cookie"), BaseConnection.COOKIE_JSESSIONID);
            if (!TextUtils.isEmpty(cookie)) {
                SharedPreferencesManager.putCookieJSessionId(cookie);
            }
            ui.loginComplete();
        } else {
            // An error code such as "identity-not-verified" is shown through the string resource
            // of that name, "identity_not_verified".
            String message = TextUtils.isEmpty(error) ? null : Functions.getStringResourceByName(error.replaceAll("-", "_"), getContext());
            // Falls back to the generic login error title when there is no code or no string
            // resource of that name.
            ui.showLoginError(TextUtils.isEmpty(message) ? getContext().getString(R.string._error_login_title) : message);
        }
    }
}
