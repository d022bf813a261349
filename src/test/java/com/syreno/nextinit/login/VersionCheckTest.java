/*
 * Checks that a server version older than the installed app does not block login. The test writes
 * the version into the shared store, signs in, and subscribes itself on the bus. It then builds
 * LoginActivity, follows the legal and main screens, and finally waits for the server to record
 * the login. Bus registration has to happen before the activity is set up, or an event posted
 * during setup would go unseen.
 */
package com.syreno.nextinit.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;
import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.events.NXTVersionCheckedEvent;
import com.syreno.nextinit.legal.LegalActivity;
import com.syreno.nextinit.managers.NXTBusManager;
import com.valrodex.connection.ConnectionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import replacement.Store;

/**
 * At the start a server version older than the installed one passes the check: the paused
 * connections run and NXTVersionCheckedEvent is posted.
 */
public class VersionCheckTest extends AppTestBase {

    /**
     * Filled only by onVersionChecked; the test checks only that it is non-empty, so several posts
     * also pass.
     */
    private final List<NXTVersionCheckedEvent> checked = new ArrayList<>();

    /**
     * Receives events only while this test is registered on the bus, between the register and
     * unregister calls below.
     */
    @Subscribe
    public void onVersionChecked(NXTVersionCheckedEvent event) {
        checked.add(event);
    }

    @Test
    public void anOlderServerVersionLetsTheConnectionsRun() throws Exception {
        // The store is only changed or read while holding its monitor, here and in every other
        // access in these tests.
        synchronized (store()) {
            store().version = "v1.6.7";
        }
        signIn("admin@acme.example", "acme");
        // Registered before the activity is built, so an event posted during its setup is still
        // caught.
        NXTBusManager.register(this);
        Robolectric.buildActivity(LoginActivity.class).setup();

        next(LegalActivity.class);
        assertFalse(checked.isEmpty());
        assertTrue(ConnectionManager.getInstance().isActive());
        assertNotNull(next(MainActivity.class));
        Store.Instance acme = store().instances.get("acme");
        // lastLogin is polled rather than asserted once, because the main screen can appear before
        // the login is recorded.
        waitFor(() -> {
            synchronized (store()) {
                return store().user(acme, "admin@acme.example").lastLogin != null;
            }
        });
        NXTBusManager.unregister(this);
    }
}
