/*
 * Drives the e-mail login of a user who belongs to two nextinits. The splash buttons lead to the
 * credential form, and the form leads to an identity list of exactly two rows. The test picks the
 * row titled "beta", passes the legal and main screens, and waits for a known text to show. It
 * then checks that the server session found through the app's stored cookie belongs to that e-mail
 * and to namespace "beta".
 */
package com.syreno.nextinit.login.identities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;
import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.legal.LegalActivity;
import com.syreno.nextinit.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import replacement.Store;

/** A user in two nextinits picks one after the e-mail login, and enters it. */
public class IdentityChoiceTest extends AppTestBase {

    @Test
    public void aUserWithTwoNextinitsPicksOneAndEntersIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login button is clicked only once the splash buttons are visible.
        waitFor(() -> login.findViewById(R.id.splash_buttons).getVisibility() == View.VISIBLE);
        click(login, R.id.button_login);
        // The form is built after the click, so its next button existing means the e-mail and
        // password fields can be filled.
        waitFor(() -> login.findViewById(R.id.next_btn) != null);
        ((FloatLabel) login.findViewById(R.id.mail_edit_text)).getEditText().setText("dana@acme.example");
        ((FloatLabel) login.findViewById(R.id.pwd_edit_text)).getEditText().setText("dana123");
        click(login, R.id.next_btn);

        // The identity list only appears after the credentials are answered.
        waitFor(() -> login.findViewById(R.id.login_identities_list) != null);
        ListView list = (ListView) login.findViewById(R.id.login_identities_list);
        assertEquals(2, list.getCount());
        // Rows are rendered through the adapter rather than read as laid-out children, so every
        // row is checked whether or not it is on screen; text1 holds the row title and text2 the
        // display name.
        int beta = -1;
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("beta".equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
                assertEquals("Dana Double", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
                beta = i;
            }
        }
        // The same index serves as both position and id.
        list.performItemClick(list.getAdapter().getView(beta, null, list), beta, beta);

        next(LegalActivity.class);
        MainActivity main = next(MainActivity.class);
        // Waits until that text is visible somewhere in the main window.
        waitFor(() -> shows(main.getWindow().getDecorView(), "Piloto de semana de cuatro días"));
        // The session is looked up by the cookie id the app saved, so this proves the choice
        // reached the server.
        synchronized (store()) {
            Store.Session s = store().sessions.get(SharedPreferencesManager.getCookieJSessionId());
            assertEquals("dana@acme.example", s.email);
            assertEquals("beta", s.ns);
        }
    }

    /**
     * Depth-first search of the view tree that stops at the first match. A match is a TextView
     * whose text equals the string exactly and which is shown, meaning it and its ancestors are
     * visible. contentEquals compares character content, so styled text still matches. For
     * example, a hidden TextView holding the text is skipped, and the search goes on to its
     * siblings.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
