package com.syreno.nextinit.login;

import static org.junit.Assert.assertTrue;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.legal.LegalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher with a stored session passes the version check and opens the main screen. */
public class AutoLoginTest extends AppTestBase {

    @Test
    public void aStoredSessionGoesOnThroughTheLegalCheckToTheMainScreen() throws Exception {
        signIn("admin@acme.example", "acme");
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The legal screen is passed through even for this user and forwards to the main screen.
        next(LegalActivity.class);
        MainActivity main = next(MainActivity.class);
        assertTrue(main.findViewById(com.syreno.nextinit.R.id.drawer_layout) != null);
    }
}
