/*
 * Drives the login activity along the create path for an identity that already has a password:
 * e-mail, password, then the new-nextinit form and the wait while it is created. The results are
 * checked in the shared store that the test server answers from. passwordStep builds the activity
 * and reaches the password step, and each test goes on from there through the fragments. The store
 * is read only while its monitor is held, because the app's requests reach it while the test runs.
 */
package com.syreno.nextinit.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.legal.LegalActivity;
import com.syreno.nextinit.login.LoginActivity;
import com.syreno.nextinit.login.NewLoginOrCreateFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import replacement.Store;

/** A person with an identity creates a new nextinit, waits for it to be ready and enters it. */
public class CreateNextinitTest extends AppTestBase {

    @Test
    public void anExistingPersonCreatesANextinitWaitsForItAndEntersIt() throws Exception {
        // passwordStep leaves the activity on the password step; shown then hands back that step's
        // fragment.
        LoginActivity a = passwordStep("paul@acme.example");
        Fragment pwd = shown(a, NXTCheckPasswordFragment.class);
        type(pwd, R.id.pwd_edit_text, "paul123");
        pwd.getView().findViewById(R.id.next_btn).performClick();

        Fragment form = shown(a, NextinitCreateFragment.class);
        type(form, R.id.name_edit_text, "Paul's Lab");
        // The address label follows the name as it is typed: "Paul's Lab" becomes the path
        // "/paulslab" under the server's URL, with the apostrophe and space dropped and the
        // letters lowercased.
        assertEquals(server.url() + "/paulslab", ((TextView) form.getView().findViewById(R.id.url_label)).getText().toString());
        ((Spinner) form.getView().findViewById(R.id.lang_spinner)).setSelection(1);
        ((CheckBox) form.getView().findViewById(R.id.sample_data_checkbox)).setChecked(true);
        // Index 1 of the language spinner is stored below as lang "es", and the sample-data box is
        // what leaves the new instance with a non-empty goal list.
        form.getView().findViewById(R.id.button_create_nextinit).performClick();

        // The new nextinit is set up on the server for a while; the app waits, checking it.
        waitFor(() -> {
            synchronized (store()) {
                return store().instances.containsKey("paulslab");
            }
        });
        synchronized (store()) {
            // While the instance is still being prepared it is marked as in maintenance, and the
            // app must be on the creating fragment then.
            assertTrue(store().instances.get("paulslab").maintenance);
        }
        shown(a, NextinitCreatingNextinitFragment.class);
        // The legal screen comes only once creation finishes. After that the instance is out of
        // maintenance, carries the typed name and has the creator as admin, and the app's session
        // cookie is bound to the new namespace.
        next(LegalActivity.class);
        synchronized (store()) {
            Store.Instance lab = store().instances.get("paulslab");
            assertFalse(lab.maintenance);
            assertEquals("Paul's Lab", lab.name);
            assertEquals("es", lab.conf.get("lang").getAsString());
            assertFalse(lab.goals.isEmpty());
            assertTrue(store().user(lab, "paul@acme.example").admin);
            assertEquals("paulslab", store().sessions.get(SharedPreferencesManager.getCookieJSessionId()).ns);
            // The first event recorded on the new instance is attributed to its creator.
            assertEquals("paul@acme.example", lab.events.get(0).email);
        }
    }

    @Test
    public void aWrongPasswordAndAMissingOrTakenAddressAreRefused() throws Exception {
        LoginActivity a = passwordStep("paul@acme.example");
        Fragment pwd = shown(a, NXTCheckPasswordFragment.class);
        // With the password field still empty, the refusal is a local check, so its toast is there
        // at once; the wrong password needs a server round trip, hence the wait below.
        pwd.getView().findViewById(R.id.next_btn).performClick();
        assertEquals(a.getString(R.string.invalid_usr_pwd), ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.pwd_edit_text, "wrong");
        pwd.getView().findViewById(R.id.next_btn).performClick();
        waitFor(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused password must not have added the form fragment.
        assertNull(a.getSupportFragmentManager().findFragmentByTag(NextinitCreateFragment.class.getName()));

        type(pwd, R.id.pwd_edit_text, "paul123");
        pwd.getView().findViewById(R.id.next_btn).performClick();
        Fragment form = shown(a, NextinitCreateFragment.class);
        form.getView().findViewById(R.id.button_create_nextinit).performClick();
        // An empty name is refused with a toast before any request is made.
        assertEquals(a.getString(R.string._create_nextinit_name_or_url_empty_error), ShadowToast.getTextOfLatestToast());
        type(form, R.id.name_edit_text, "ACME");
        form.getView().findViewById(R.id.button_create_nextinit).performClick();
        // "ACME" gives the address acme, which the server already has; the refusal arrives as the
        // server's own message.
        waitFor(() -> "The address acme is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(a.getSupportFragmentManager().findFragmentByTag(NextinitCreatingNextinitFragment.class.getName()));
        synchronized (store()) {
            // The refused address added no instance; the store still holds two.
            assertEquals(2, store().instances.size());
        }
    }

    /** Launcher → Create → the e-mail of an existing identity → the password step. */
    private LoginActivity passwordStep(String email) throws Exception {
        // setup takes the activity through create, start and resume; the splash buttons become
        // visible only later, so the click waits for them.
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.splash_buttons).getVisibility() == View.VISIBLE);
        click(a, R.id.button_create_nextinit);
        Fragment create = shown(a, NewLoginOrCreateFragment.class);
        type(create, R.id.mail_edit_text, email);
        create.getView().findViewById(R.id.next_btn).performClick();
        return a;
    }
}
