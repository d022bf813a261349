/*
 * Exercises the forgot-password button of the e-mail login form. With an address filled in, a
 * confirmation dialog appears, and its positive button sends the request. Success shows a toast
 * and leaves a recovery token on the identity in the store. With no address, a toast is shown and
 * no dialog opens. An unknown address passes the dialog but gets the default error toast instead
 * of the success toast.
 */
package com.syreno.nextinit.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;
import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "forgot password" button on the login form asks the server to send a reset e-mail. */
public class PasswordRecoveryTest extends AppTestBase {

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        LoginActivity login = openLoginForm();
        type(login, R.id.mail_edit_text, "ines@acme.example");
        click(login, R.id.forgot_pwd_btn);

        // The click shows the dialog synchronously, so it is read without waiting.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.login_recover_password_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> ShadowToast.showedToast(login.getString(R.string._password_reset_email_sent)));
        synchronized (store()) {
            // A recovery token on the identity shows the reset request reached the store.
            assertNotNull(store().identity("ines@acme.example").recoverToken);
        }
    }

    @Test
    public void anEmptyOrUnknownEmailSendsNoMail() throws Exception {
        LoginActivity login = openLoginForm();
        // Nothing has been typed yet, so the check stops before any dialog.
        click(login, R.id.forgot_pwd_btn);
        assertTrue(ShadowToast.showedToast(login.getString(R.string._login_recover_password_empty_email)));
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.mail_edit_text, "nobody@acme.example");
        click(login, R.id.forgot_pwd_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast(login.getString(R.string._login_mail_default_error)));
        assertFalse(ShadowToast.showedToast(login.getString(R.string._password_reset_email_sent)));
    }

    private LoginActivity openLoginForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> login.findViewById(R.id.splash_buttons).getVisibility() == View.VISIBLE);
        click(login, R.id.button_login);
        // Waits for the forgot-password button, the view these tests click.
        waitFor(() -> login.findViewById(R.id.forgot_pwd_btn) != null);
        return login;
    }

    private static void type(LoginActivity a, int id, String text) {
        ((FloatLabel) a.findViewById(id)).getEditText().setText(text);
    }
}
