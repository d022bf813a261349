/*
 * Signs a user into one instance and drives the side menu's instance list on the main screen.
 * Picking another instance must move the server-side session and the app's stored domain to it and
 * start a fresh main screen. A switch the server refuses must leave the session where it was and
 * start nothing. The shared store is only read or changed inside a lock on it, while the app's
 * requests reach it at the same time.
 */
package com.syreno.nextinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.legal.LegalActivity;
import com.syreno.nextinit.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.Store;

/** The "Nextinits" section of the side menu moves the session to another instance of the user. */
public class SwitchNextinitTest extends AppTestBase {

    @Test
    public void choosingAnotherNextinitMovesTheSessionAndReloadsTheAppForIt() throws Exception {
        // signIn returns the session key, which is later used to look up the instance the server
        // ties that session to.
        String session = signIn("dana@acme.example", "acme");
        // The launcher leads through the legal screen to the main screen, the same path a real
        // start takes.
        Robolectric.buildActivity(LoginActivity.class).setup();
        next(LegalActivity.class);
        MainActivity main = next(MainActivity.class);

        waitFor(() -> groups(main).contains("Nextinits"));
        // The group is tapped first (-1) so its rows are listed; row 1 is then the second row,
        // which the assertion below shows is Beta Labs.
        menu(main, "Nextinits", -1);
        assertEquals(Arrays.asList("Acme Corp", "Beta Labs"), rows(main, "Nextinits"));
        menu(main, "Nextinits", 1);

        // A successful switch starts a new MainActivity for the chosen instance, and every later
        // check reads that one rather than main.
        MainActivity beta = next(MainActivity.class);
        synchronized (store()) {
            assertEquals("beta", store().sessions.get(session).ns);
        }
        // The app's stored domain follows the server, not just the session.
        assertEquals("beta", SharedPreferencesManager.getDomainDetailsNS());
        // Dana administers Beta Labs, so its main screen has the administrator's entries, and
        // the instance now in use comes first.
        waitFor(() -> groups(beta).contains("Nextinits"));
        assertTrue(groups(beta).contains("Dashboard"));
        // The instance in use is listed first, so the order is the reverse of the one on Acme.
        assertEquals(Arrays.asList("Beta Labs", "Acme Corp"), rows(beta, "Nextinits"));
    }

    @Test
    public void aRefusedSwitchKeepsTheSessionWhereItWas() throws Exception {
        String session = signIn("dana@acme.example", "acme");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> groups(main).contains("Nextinits"));
        // Meanwhile Beta Labs removes Dana.
        synchronized (store()) {
            // Removing Dana from Beta Labs after the menu has loaded makes the server refuse the
            // switch she asks for next.
            Store.Instance beta = store().instances.get("beta");
            beta.users.remove(store().user(beta, "dana@acme.example"));
        }
        menu(main, "Nextinits", -1);
        menu(main, "Nextinits", 1);
        waitFor(() -> ShadowToast.showedToast("You are not a member of this nextinit"));
        synchronized (store()) {
            assertEquals("acme", store().sessions.get(session).ns);
        }
        // No activity was started, so the app was not reloaded for another instance.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Builds each child view straight from the adapter, so rows need not be laid out or expanded
     * on screen; if the group is missing, g is -1 and that index is passed on.
     */
    private static List<String> rows(MainActivity main, String group) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.left_drawer);
        int g = groups(main).indexOf(group);
        List<String> titles = new ArrayList<>();
        for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++)
            titles.add(((TextView) list.getExpandableListAdapter().getChildView(g, c, false, null, list)).getText().toString());
        return titles;
    }
}
