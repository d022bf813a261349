package com.syreno.nextinit.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.challenges.detail.ChallengeDetailActivity;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.legal.LegalActivity;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.Ideas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A nextinit:// link given to the launcher opens its idea or challenge once the main screen
 * has the instance, when the link's instance is the signed-in one.
 */
public class DeepLinkTest extends AppTestBase {

    @Test
    public void aPathLinkOpensItsIdeaAfterTheMainScreenHasTheInstance() throws Exception {
        // The visit count is read before launching, so the test can check that opening the idea
        // adds exactly one visit.
        int visits;
        synchronized (store()) {
            visits = store().idea(store().instances.get("acme"), "i2").visits;
        }
        signIn("admin@acme.example", "acme");
        launch("nextinit://acme/go_to_idea/i2");
        next(LegalActivity.class);
        next(MainActivity.class);
        IdeaDetailActivity idea = next(IdeaDetailActivity.class);
        // The detail screen gets the idea in a serializable Ideas extra, and the first element of
        // getMines() carries the linked id.
        assertEquals("i2", ((Ideas) idea.getIntent().getSerializableExtra("extra_ideas")).getMines()[0].getId());
        waitFor(() -> shows(idea.getWindow().getDecorView(), "Paperless invoices"));
        // The store is polled under its lock until the count rises by one, since the visit is
        // recorded after the screen opens.
        waitFor(() -> {
            synchronized (store()) {
                return store().idea(store().instances.get("acme"), "i2").visits == visits + 1;
            }
        });
    }

    @Test
    public void aQueryLinkOpensItsChallenge() throws Exception {
        signIn("admin@acme.example", "acme");
        launch("nextinit://link?action=go_to_challenge&ns=acme&challengeK=c1");
        next(LegalActivity.class);
        next(MainActivity.class);
        ChallengeDetailActivity challenge = next(ChallengeDetailActivity.class);
        // The serializable extra loses its generic type, hence the unchecked cast.
        @SuppressWarnings("unchecked")
        ApiObjectModel<ChallengeDetail> extra = (ApiObjectModel<ChallengeDetail>) challenge.getIntent().getSerializableExtra("extra_challenges");
        assertEquals("c1", extra.getItems().get(0).getIdent());
        waitFor(() -> shows(challenge.getWindow().getDecorView(), "Greener office"));
    }

    @Test
    public void aLinkOfAnotherInstanceOrBeforeSigningInGivesTheDifferentInstanceMessage() throws Exception {
        signIn("admin@acme.example", "acme");
        launch("nextinit://beta/go_to_idea/b1");
        next(LegalActivity.class);
        next(MainActivity.class);
        waitFor(() -> "This link belongs to the Nextinit beta, which is not the one you are signed in to."
                .equals(ShadowToast.getTextOfLatestToast()));
        // After the toast, a pause followed by an empty queue of started activities shows that no
        // detail screen was opened.
        settle(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Clearing the preferences drops the stored session, and resetting the toasts keeps the
        // earlier message from satisfying the wait below.
        SharedPreferencesManager.clear();
        ShadowToast.reset();
        // With no session, LegalActivity and MainActivity are not awaited, and the launcher
        // answers only with the toast naming the link's instance.
        launch("nextinit://link?action=go_to_idea&ns=acme&ideaK=i2");
        waitFor(() -> "This link belongs to the Nextinit acme, which is not the one you are signed in to."
                .equals(ShadowToast.getTextOfLatestToast()));
        settle(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Searches the visible view tree depth first for a TextView whose text equals the given
     * string; a hidden view ends the search down its whole subtree.
     */
    private static boolean shows(View v, String text) {
        if (!v.isShown()) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Sets up the launcher with the link as the data of a VIEW intent, the way a link opened from
     * outside would arrive.
     */
    private static void launch(String link) {
        Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }
}
