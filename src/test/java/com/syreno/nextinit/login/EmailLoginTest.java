/*
 * Drives the e-mail sign-in form reached from the launcher's splash buttons. A correct password
 * leads through the legal check to the main screen with the ideas list, and to a server session
 * bound to the user and the instance. An empty password is reported at once. A wrong password gets
 * the server's message and leaves no session. An unverified account gets a dialog whose positive
 * button asks for the verification mail again.
 */
package com.syreno.nextinit.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;
import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.ideas.IdeasFragment;
import com.syreno.nextinit.legal.LegalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.Store;

/**
 * Signing in with e-mail and password from the launcher's Login button, and resending the
 * verification e-mail when the account is not verified yet.
 */
public class EmailLoginTest extends AppTestBase {

    @Test
    public void emailAndPasswordOpenTheMainScreen() throws Exception {
        LoginActivity login = openLoginForm();
        type(login, R.id.mail_edit_text, "admin@acme.example");
        type(login, R.id.pwd_edit_text, "admin123");
        click(login, R.id.next_btn);

        next(LegalActivity.class);
        MainActivity main = next(MainActivity.class);
        // The main screen's content frame starts with the ideas list.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IdeasFragment);
        Store.Instance acme = store().instances.get("acme");
        // lastLogin is written on the store side after sign-in, so it is polled under the lock
        // rather than read once.
        waitFor(() -> {
            synchronized (store()) {
                return store().user(acme, "admin@acme.example").lastLogin != null;
            }
        });
        synchronized (store()) {
            // The session cookie kept on the device is the key into the store's session map, and
            // that session must name this user and instance.
            Store.Session s = store().sessions.get(SharedPreferencesManager.getCookieJSessionId());
            assertEquals("admin@acme.example", s.email);
            assertEquals("acme", s.ns);
        }
    }

    @Test
    public void aMissingFieldOrAWrongPasswordKeepsTheLoginScreen() throws Exception {
        LoginActivity login = openLoginForm();
        type(login, R.id.mail_edit_text, "admin@acme.example");
        click(login, R.id.next_btn);
        // The empty-field check answers without waiting, so the toast is asserted straight away.
        assertTrue(ShadowToast.showedToast(login.getString(R.string._login_mail_password_empty)));

        type(login, R.id.pwd_edit_text, "wrong");
        click(login, R.id.next_btn);
        // The wrong-password text is a literal and not a resource, and it arrives with the reply,
        // so it is waited for.
        waitFor(() -> ShadowToast.showedToast("Wrong e-mail or password"));
        synchronized (store()) {
            // A failed login must leave the session map empty.
            assertTrue(store().sessions.isEmpty());
        }
    }

    @Test
    public void anUnverifiedAccountCanHaveTheVerificationMailSentAgain() throws Exception {
        LoginActivity login = openLoginForm();
        type(login, R.id.mail_edit_text, "nora@acme.example");
        type(login, R.id.pwd_edit_text, "nora123");
        click(login, R.id.next_btn);

        // The not-verified dialog appears only after the reply, hence the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string._login_account_not_verified_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> ShadowToast.showedToast("We have sent a verification e-mail to nora@acme.example."));
        synchronized (store()) {
            // The identity in the store ends up marked verified after the resend request.
            assertTrue(store().identity("nora@acme.example").verified);
        }
    }

    /** The launcher without a session: once the splash shows the buttons, Login opens the e-mail form. */
    private LoginActivity openLoginForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clicking before the splash buttons are visible would miss them, so the test waits for
        // them first.
        waitFor(() -> login.findViewById(R.id.splash_buttons).getVisibility() == View.VISIBLE);
        click(login, R.id.button_login);
        // Waiting for next_btn makes sure the form's views exist before anything is typed into
        // them.
        waitFor(() -> login.findViewById(R.id.next_btn) != null);
        return login;
    }

    /**
     * Each field is a FloatLabel, so the text goes into its inner EditText.
     */
    private static void type(LoginActivity a, int id, String text) {
        ((FloatLabel) a.findViewById(id)).getEditText().setText(text);
    }
}
