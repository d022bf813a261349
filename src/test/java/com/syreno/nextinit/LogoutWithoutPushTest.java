/*
 * Logs in through the launcher and the legal screen while Play Services report missing, checks
 * that the server holds no device for acme, then logs out with LogoutTest's menu helper and waits
 * for the login buttons.
 */
package com.syreno.nextinit;

import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.legal.LegalActivity;
import com.syreno.nextinit.login.LoginActivity;
import com.syreno.nextinit.shadows.ShadowPlayServicesAvailability;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Without Play Services the main screen registers no device for pushes, so the logout has
 * nothing to unregister and still goes back to the launcher.
 */
public class LogoutWithoutPushTest extends AppTestBase {

    @Test
    public void logOutWithNoPushRegistrationStillGoesBackToTheLauncher() throws Exception {
        signIn("admin@acme.example", "acme");
        Robolectric.buildActivity(LoginActivity.class).setup();
        next(LegalActivity.class);
        // This is set before the main screen is built, so its push registration already sees the
        // service as missing.
        ShadowPlayServicesAvailability.setStatus(ConnectionResult.SERVICE_MISSING);
        ActivityController<MainActivity> main = nextController(MainActivity.class);
        // settle(1000) runs ten 100 ms looper steps, so any registration has time to reach the
        // server before the store is checked.
        settle(1000);
        synchronized (store()) {
            assertTrue(store().instances.get("acme").devices.isEmpty());
        }

        LogoutTest.logOut(main.get());
        // The status is static shadow state for the whole run, so it is restored as soon as the
        // row is tapped.
        ShadowPlayServicesAvailability.setStatus(ConnectionResult.SUCCESS);
        LoginActivity login = next(LoginActivity.class);
        waitFor(() -> login.findViewById(R.id.splash_buttons).getVisibility() == View.VISIBLE);
        // The finished screen is ended as the system ends it, as LogoutTest does, so it stops
        // answering a later test's events.
        main.pause().stop().destroy();
        assertTrue(TextUtils.isEmpty(SharedPreferencesManager.getCookieJSessionId()));
    }
}
