/*
 * Opens a challenge's detail, either by tapping it in the challenge list or by its id alone, and
 * checks its texts, its image pager, its reward and its sponsor. From the detail it follows the
 * sponsor to a profile, the ideas button to the idea screen and the footer button to the new-idea
 * form with the challenge already chosen. Store changes made before opening the detail give a
 * second image, or move the challenge to another group so the footer refuses a new idea. An id the
 * server lacks must end on the error view.
 */
package com.syreno.nextinit.challenges.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.createIdea.CreateIdeaActivity;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.model.Ideas;
import com.syreno.nextinit.profile.ProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import replacement.Store;

/** A challenge's detail, its images, reward, sponsor and ideas, and a new idea for it. */
public class ChallengeDetailTest extends AppTestBase {

    @Test
    public void aTappedChallengeShowsItsDetailAndLeadsToItsIdeasAndANewIdea() throws Exception {
        // A second image on c1 gives the pager two pages, which makes the page indicator visible.
        synchronized (store()) {
            Store.FileInfo second = new Store.FileInfo();
            second.key = "onboarding";
            second.name = "onboarding.png";
            second.url = "/files/onboarding.png";
            store().challenge(store().instances.get("acme"), "c1").images.add(second);
        }
        ChallengeDetailActivity detail = openDetailFromList();

        assertEquals("Greener office", text(detail, R.id.challenge_title));
        ViewPager images = (ViewPager) detail.findViewById(R.id.challenge_pager);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.challenge_page_indicator).getVisibility());
        assertEquals("The team of the most funded idea",
                ((TextView) detail.findViewById(R.id.challenge_reward_layout).findViewById(R.id.subtitle_textview)).getText().toString());
        assertEquals("A day off for the winning team", text(detail, R.id.reward_label));
        View sponsor = detail.findViewById(R.id.challenge_sponsor);
        assertTrue(((TextView) sponsor.findViewById(R.id.challenge_person_name_desc)).getText().toString().contains("Alice Admin"));

        // Tapping the sponsor opens a profile, keyed by her e-mail in the extra "e".
        sponsor.performClick();
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("admin@acme.example", profile.getStringExtra("e"));

        // Each started intent is read right after its click, so the next click's intent is not
        // mixed up with it.
        click(detail, R.id.challenge_view_ideas_button);
        Intent ideas = shadowOf(detail).getNextStartedActivity();
        assertEquals(IdeaDetailActivity.class.getName(), ideas.getComponent().getClassName());
        // The ideas screen gets the challenge's ideas as a serialized Ideas, whose getMines()
        // array starts with i1.
        assertEquals("i1", ((Ideas) ideas.getSerializableExtra("extra_ideas")).getMines()[0].getId());

        click(detail, R.id.footer_button);
        CreateIdeaActivity form = next(CreateIdeaActivity.class);
        // The form gets the challenge id in this extra and lists that challenge as its only item,
        // switched on.
        assertEquals("c1", form.getIntent().getStringExtra("com.syreno.nextinit.CHALLENGE_SELECTED"));
        waitFor(() -> {
            ViewGroup items = (ViewGroup) form.findViewById(R.id.idea_challenges_items);
            return items != null && items.getChildCount() == 1
                    && ((SwitchCompat) items.getChildAt(0).findViewById(R.id.item_check)).isChecked();
        });
    }

    @Test
    public void aChallengeOfAnotherGroupTakesNoIdeaFromThisUser() throws Exception {
        synchronized (store()) {
            // c1 is moved to group o3, which the detail's footer then refuses with the
            // organization message.
            store().challenge(store().instances.get("acme"), "c1").groupId = "o3";
        }
        ChallengeDetailActivity detail = openDetailFromList();
        click(detail, R.id.footer_button);
        // Success here is that nothing starts, so the test settles for a fixed time instead of
        // waiting for a condition.
        settle(300);
        assertEquals("This challenge belongs to another organization.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aChallengeKnownOnlyByItsIdIsLoadedFromTheServerAndAnUnknownOneShowsTheError() throws Exception {
        MainActivity main = openMain("ines@acme.example");
        // Only the id is passed, so the detail has to load c2 from the server before its title
        // shows.
        IntentHelper.launchChallengeDetailWithChallengeId("c2", main);
        ChallengeDetailActivity detail = next(ChallengeDetailActivity.class);
        waitFor(() -> "Faster onboarding".equals(text(detail, R.id.challenge_title)));
        assertTrue(((TextView) detail.findViewById(R.id.challenge_reward_layout).findViewById(R.id.subtitle_textview)).getText().toString()
                .contains("Lunch with the board"));

        // The store has no c99, so the detail ends on the error view with this text.
        IntentHelper.launchChallengeDetailWithChallengeId("c99", main);
        ChallengeDetailActivity missing = next(ChallengeDetailActivity.class);
        waitFor(() -> missing.findViewById(R.id.error_view) != null
                && text(missing, R.id.error_text).equals("There is no such challenge"));
    }

    private ChallengeDetailActivity openDetailFromList() throws Exception {
        MainActivity main = openMain("admin@acme.example");
        menu(main, "menu_challenges", -1);
        waitFor(() -> {
            GridView g = (GridView) main.findViewById(R.id.gridview);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() == 1;
        });
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // Clicking position 0 with a freshly built cell opens the only challenge, c1.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return next(ChallengeDetailActivity.class);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
