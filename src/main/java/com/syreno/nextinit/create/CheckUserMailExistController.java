/*
 * Asks the server whether an email is known and routes the answer to one of three UI callbacks: a
 * status object, an account-verification prompt or an error message. checkUserMailExists cancels a
 * previous request, records the mail for getMail and posts it. The connection start shows loading,
 * and completion or error then calls back here.
 */
package com.syreno.nextinit.create;

import android.support.v4.app.Fragment;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.connection.NXTCheckUserEmailExistsInNextinitConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.model.UserEmailStatus;
import com.syreno.nextinit.util.Utils;

/**
 * <p>This controller is in charge of calling
 * {@link NXTCheckUserEmailExistsInNextinitConnection}
 * and notify the {@link CheckUserMailExistController.UI UI}</p>
 */
public class CheckUserMailExistController extends NextinitController {
    private NXTCheckUserEmailExistsInNextinitConnection connection;
    private UI ui;
    private String mail;

    /**
     * This inner class define the methods to be called when do something
     * in {@link CheckUserMailExistController}
     */
    public interface UI {
        void onCheckUserExistsOk(UserEmailStatus content);

        void onCheckUserExistsError(String error);

        void onCheckUserExistsVerifyAccount();

        void loading();

    }

    /**
     * This constructor requires the fragment itself to implement UI; if it does not, the cast
     * throws ClassCastException.
     */
    public CheckUserMailExistController(Fragment f) {
        super(f);
        ui = (CheckUserMailExistController.UI) f;
    }

    public CheckUserMailExistController(Fragment f, CheckUserMailExistController.UI ui) {
        super(f);
        this.ui = ui;
    }


    public String getMail() {
        return mail;
    }

    public void checkUserMailExists(String mail) {
        if (connection != null) {
            connection.cancel();
        }
        // The mail is stored before the request is sent, so getMail returns the address of the
        // latest check even while that check is still running.
        this.mail = mail;
        connection = new NXTCheckUserEmailExistsInNextinitConnection(this.getContext(), this);
        connection.addParameterPost("email", mail);
        connection.request();
    }

    @Override
    public void onConnectionStart(ConnectionResponse response) {
        super.onConnectionStart(response);
        ui.loading();
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {
        // A null exception, as passed from onConnectionComplete on unexpected data, skips this
        // branch and gets the generic message. Otherwise the server message in the current locale
        // is compared with the login controller's "identity_not_verified" code, and a match shows
        // the verification prompt instead of an error.
        if (exception != null && exception.getNextinitResponseError() != null) {
            final java.util.Locale currentLocale = Utils.currentLocale(this.getContext());
            final String errorCode = exception.getNextinitResponseError().getMessage(currentLocale);
            if(NXTLoginWithEmailPasswordNamespaceController.ERROR_CODE_IDENTITY_NOT_VERIFIED.equals(errorCode)) {
                ui.onCheckUserExistsVerifyAccount();
                return;
            }
        }
        String errorMessage = NextinitResponseError.errorMessageFromException(this.getContext(), exception);
        ui.onCheckUserExistsError(errorMessage);
    }

    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        super.onConnectionComplete(response);
        // instanceof is false for null, so missing data and data of another type both go to
        // onNextinitConnectionError(null).
        if (response.getData() instanceof UserEmailStatus) {
            final UserEmailStatus content = (UserEmailStatus) response.getData();
            ui.onCheckUserExistsOk(content);
        } else {
            onNextinitConnectionError(null);
        }
    }
}
