package com.syreno.nextinit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.view.View;

import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A stored session the server no longer knows gets 401 on the first signed-in call; the app
 * clears it as a logout does and opens the launcher again, which now shows the login buttons.
 */
public class SessionExpiredTest extends AppTestBase {

    @Test
    public void a401ClearsTheSessionAndGoesBackToTheLoginButtons() throws Exception {
        String sid = signIn("admin@acme.example", "acme");
        synchronized (store()) {
            // With the session gone on the server, the first signed-in call gets 401.
            store().sessions.remove(sid);
        }
        // Set first, so the assertion below shows that the 401 also resets the legal acceptance.
        SharedPreferencesManager.putBoolean("nxt_user_accept_legal", true);
        Robolectric.buildActivity(LoginActivity.class).setup();

        // The launcher opens itself again after clearing the session.
        LoginActivity login = next(LoginActivity.class);
        assertTrue(TextUtils.isEmpty(SharedPreferencesManager.getCookieJSessionId()));
        assertFalse(SharedPreferencesManager.getBoolean("nxt_user_accept_legal", false));
        waitFor(() -> login.findViewById(R.id.splash_buttons).getVisibility() == View.VISIBLE);
    }
}
