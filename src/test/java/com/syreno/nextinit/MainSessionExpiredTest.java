package com.syreno.nextinit;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The domain download on start, when the server no longer knows the session. In a class of
 * its own: the logout it starts waits in the app's static push-registration queue, and would end
 * the session of a later test in the same run.
 */
public class MainSessionExpiredTest extends AppTestBase {

    @Test
    public void aSessionTheServerNoLongerKnowsGoesBackToTheLogin() throws Exception {
        String session = signIn("ines@acme.example", "acme");
        synchronized (store()) {
            // The session is gone on the server but still stored on the phone.
            store().sessions.remove(session);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // Asks the main screen rather than the application, because the login is started by the
        // main screen.
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
        // After the logout the session id reads as null, not merely empty.
        assertNull(SharedPreferencesManager.getCookieJSessionId());
    }
}
