/*
 * Drives the launcher against the server's version settings. The first test starts offline and
 * gets the retry view, then taps retry once the network is back and gets the update view. It then
 * checks that the update button's intent opens the update page. The second test changes only the
 * server version, to a four-part one, and waits for the update view. Both tests end by checking
 * that ConnectionManager has nothing running; the first also checks that no other screen started
 * and that the server recorded no login.
 */
package com.syreno.nextinit.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.R;
import com.valrodex.connection.ConnectionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start stays blocked while the version cannot be checked (retry view) and when the
 * server's version is newer than the installed one (update view, whose button opens the update
 * page); no other connection runs.
 */
public class ForcedUpdateTest extends AppTestBase {

    @Test
    public void noConnectionOrANewerServerVersionBlockTheStart() throws Exception {
        String updatePage = "market://details?id=com.nextinit.zuidwester";
        // The store is shared with the server's threads, so it is only changed under its lock.
        synchronized (store()) {
            store().version = "1.7.0";
            store().updateURL = updatePage;
        }
        signIn("admin@acme.example", "acme");
        network(false);
        // The launcher is set up with the network gone, so its version check cannot reach the
        // server and it shows the retry view instead.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        waitFor(() -> login.getString(R.string._no_internet_connection_login).equals(text(login, R.id.error_text)));
        assertEquals(login.getString(R.string.retry_button_text), text(login, R.id.error_button));

        network(true);
        click(login, R.id.error_button);
        String update = login.getString(R.string.new_version_update, login.getString(R.string.app_name));
        waitFor(() -> update.equals(text(login, R.id.error_text)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_view).getVisibility());
        assertEquals(login.getString(R.string.new_version_update_button_title), text(login, R.id.error_button));

        click(login, R.id.error_button);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(updatePage, browser.getDataString());
        // A second of idle time lets any delayed step of the start run; none of them may start a
        // screen or a connection.
        settle(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(ConnectionManager.getInstance().isActive());
        synchronized (store()) {
            // No lastLogin on the server shows that the stored session was never used to log in.
            assertNull(store().user(store().instances.get("acme"), "admin@acme.example").lastLogin);
        }
    }

    @Test
    public void aServerVersionWithAnExtraPartAfterTheInstalledOneBlocksTheStart() throws Exception {
        synchronized (store()) {
            store().version = "1.6.8.1";
        }
        signIn("admin@acme.example", "acme");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        String update = login.getString(R.string.new_version_update, login.getString(R.string.app_name));
        // The error view may not be inflated yet; without the null check, text() would throw
        // inside the poll and end the wait with an exception.
        waitFor(() -> login.findViewById(R.id.error_text) != null && update.equals(text(login, R.id.error_text)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_view).getVisibility());
        assertFalse(ConnectionManager.getInstance().isActive());
    }

    private static String text(LoginActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
