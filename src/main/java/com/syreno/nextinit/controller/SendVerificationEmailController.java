package com.syreno.nextinit.controller;

import android.support.v4.app.Fragment;

import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.SendVerificationEmailConnection;
import com.syreno.nextinit.model.NextinitResponseError;

/**
 * This class acts as the main controller for sending verification email operation.
 */
public class SendVerificationEmailController extends NextinitController {
    private SendVerificationEmailConnection sendVerificationMailConn;
    private boolean performingVerification;
    private SendVerificationEmailController.UI ui;
    private String email;

    public interface UI {
        void onSendVerificationEmailOK();
        void onSendVeriticationEmailError(String error);
        void onSendVerificationEmailLoading();
    }

    public SendVerificationEmailController(Fragment f, SendVerificationEmailController.UI uiListener) {
        super(f);
        this.ui = uiListener;
    }

    /**
     * Any previous send is cancelled first. The address is stored so getEmail reports the address
     * of the latest request.
     */
    public void sendVerificationEmail(String email) {
        if (sendVerificationMailConn != null) {
            sendVerificationMailConn.cancel();
        }
        sendVerificationMailConn = new SendVerificationEmailConnection(getContext(), this, email);
        this.email = email;
        sendVerificationMailConn.request();
    }

    @Override
    public void onConnectionStart(ConnectionResponse response) {
        super.onConnectionStart(response);
        // The flag is raised when the connection actually starts, not in sendVerificationEmail. It
        // is lowered on both error and completion.
        performingVerification = true;
        ui.onSendVerificationEmailLoading();
    }

    @Override
    public void onNextinitConnectionError(NextinitConnectionException exception) {
        String error = NextinitResponseError.errorMessageFromException(getContext(),exception);

        // The UI is called before the flag is cleared, so isPerformingVerification still returns
        // true inside the callback.
        ui.onSendVeriticationEmailError(error);
        performingVerification = false;
    }

    @Override
    public void onConnectionComplete(ConnectionResponse response) {
        super.onConnectionComplete(response);
        // As with the error path, the flag is cleared only after the UI has been notified.
        ui.onSendVerificationEmailOK();
        performingVerification = false;
    }

    /**
     * Lets the Ui know if the controller is already performing a verification operation
     * @return {@code true} if it's performing a verification, {@code false} otherwise
     */
    public boolean isPerformingVerification() {
        return performingVerification;
    }

    /**
     * Returns the email that must be verified for currently running SendVerificationEmailConnection
     * @return Mail to which last verification email must be sent.
     */
    public String getEmail() {
        return email;
    }
}
