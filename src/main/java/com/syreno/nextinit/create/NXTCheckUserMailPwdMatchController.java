/*
 * Checks an email and password pair with the server. On HTTP 200 it stores the session cookie and
 * reports success; otherwise it reports an error message. checkUserMailPwdMatch cancels any
 * previous request, rejects empty input, keeps the pair so it can be read later and posts it. The
 * connection callbacks then drive the UI.
 */
package com.syreno.nextinit.create;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.NXTCheckUserMailPwdConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.NextinitResponseError;

class NXTCheckUserMailPwdMatchController extends NextinitController {

    interface UI {
        void onCheckPwdOk();
        void onCheckPwdError(String error);
        void loading();
    }

    private UI ui;
    private NXTCheckUserMailPwdConnection checkMailPwdConnection;
    private String mail;
    private String pwd;


    NXTCheckUserMailPwdMatchController(Fragment f, UI ui) {
        super(f);
        this.ui = ui;
    }

    @Override
    public void onConnectionStart(ConnectionResponse response) {
        super.onConnectionStart(response);
        ui.loading();
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {
		String onCheckPwdError = NextinitResponseError.errorMessageFromException(getContext(), exception);
		ui.onCheckPwdError(onCheckPwdError);
    }

    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        super.onConnectionComplete(response);
        // Only status 200 counts as success; any other completed status goes to the error path
        // with a null exception, so the UI gets the generic message.
        if(response.getRemoteConnection().getStatusCode() == 200) {
            // The JSESSIONID value is taken from the Set-Cookie header and saved in shared
            // preferences for later requests.
            String cookie = response.getRemoteConnection().getConnection().getHeaderField("Set-Cookie");
            String jsessionid = BaseConnection.getCookie(cookie, "JSESSIONID");

            SharedPreferencesManager.putCookieJSessionId(jsessionid);

            ui.onCheckPwdOk();
        } else {
            // Any other status code is an error
            onNextinitConnectionError(null);
        }
    }

	String getPwd() {
        return pwd;
    }

	String getMail() {
        return mail;
    }

	void checkUserMailPwdMatch(String mail, String pwd) {
        if (checkMailPwdConnection != null) {
            checkMailPwdConnection.cancel();
        }
        // Empty or null input fails locally with the invalid-credentials string. By this point the
        // earlier request has already been cancelled, and the stored pair keeps its previous
        // values.
        if(TextUtils.isEmpty(mail) || TextUtils.isEmpty(pwd)) {
            ui.onCheckPwdError(getContext().getString(R.string.invalid_usr_pwd));
            return;
        }

        checkMailPwdConnection = new NXTCheckUserMailPwdConnection(this.getContext(), this);
        // The pair is stored just before posting, so getMail and getPwd reflect the values last
        // sent.
        this.mail = mail;
        this.pwd = pwd;
        checkMailPwdConnection.addParameterPost("email", this.mail);
        checkMailPwdConnection.addParameterPost("pwd", this.pwd);
        checkMailPwdConnection.request();

    }

}
