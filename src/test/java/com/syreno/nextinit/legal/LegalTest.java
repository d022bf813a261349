package com.syreno.nextinit.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import replacement.Store;

/**
 * A user who has not accepted the legal text gets it after the start; Cancel closes it and
 * leaves it to be asked again, Accept records it and opens the main screen.
 */
public class LegalTest extends AppTestBase {

    @Test
    public void cancelAsksAgainLaterAndAcceptOpensTheMainScreen() throws Exception {
        signIn("paul@acme.example", "acme");
        LegalActivity legal = startToLegal();
        click(legal, R.id.activity_legal_acceptance_cancel);
        assertTrue(legal.isFinishing());
        settle(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        synchronized (store()) {
            assertFalse(paul().legalAcceptance);
        }

        legal = startToLegal();
        click(legal, R.id.activity_legal_acceptance_accept);
        // The main screen starts alone on a new task, so Back does not bring back earlier screens.
        int newClearedTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newClearedTask, next(MainActivity.class).getIntent().getFlags() & newClearedTask);
        synchronized (store()) {
            assertTrue(paul().legalAcceptance);
            assertTrue(paul().fingerPrint.contains("\"type\":\"ANDROID\""));
        }
    }

    /** The launcher with the stored session, up to the legal text on screen. */
    private LegalActivity startToLegal() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        LegalActivity legal = next(LegalActivity.class);
        waitFor(() -> legal.findViewById(R.id.activity_legal_content_relativelayout).getVisibility() == View.VISIBLE);
        assertEquals("Terms of use", ((TextView) legal.findViewById(R.id.activity_legal_acceptance_title)).getText().toString());
        String body = shadowOf((WebView) legal.findViewById(R.id.activity_legal_acceptance_body)).getLastLoadDataWithBaseURL().data;
        assertTrue(body.contains("<h2>Terms of use</h2>") && body.contains("Acme keeps your name"));
        return legal;
    }

    private Store.User paul() {
        return store().user(store().instances.get("acme"), "paul@acme.example");
    }
}
