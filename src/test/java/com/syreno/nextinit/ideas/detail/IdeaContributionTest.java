/*
 * Drives the idea detail screen under Robolectric against the in-memory Store that answers the
 * app's server calls, and checks the contribution section against both the shown totals and the
 * stored records. Each test opens an idea through openIdea, changes values through the FloatLabel
 * fields and waits for a toast before asserting, because saving finishes asynchronously. The same
 * edit button both opens the editor and saves it, so every edit is a pair of clicks around the
 * field changes. Every store read or change here holds the store's monitor.
 */
package com.syreno.nextinit.ideas.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;
import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import replacement.Store;

/** Contributing hours, budget and other help to an idea, then changing and withdrawing it. */
public class IdeaContributionTest extends AppTestBase {

    @Test
    public void aContributionIsAddedChangedAndRemoved() throws Exception {
        IdeaDetailActivity detail = openIdea("dana@acme.example", "i1");
        // The other contributions already add up to 10 h, so the later totals trace as 10 + 5 = 15
        // after adding, 10 + 8 = 18 after the change and back to 10 after the delete.
        assertEquals("10 h\nhours offered", totalHours(detail));

        // The first click opens the editor and the second click, after the fields are filled,
        // saves it.
        click(detail, R.id.contribution_edit_my);
        field(detail, R.id.contribution_edit_hours).setText("5");
        field(detail, R.id.contribution_edit_budget).setText("50");
        field(detail, R.id.contribution_edit_other).setText("Ladders");
        click(detail, R.id.contribution_edit_my);
        // Waiting for the toast matters because the totals and the store change only after the
        // asynchronous save; asserting earlier would still see 10 h.
        waitFor(() -> detail.getString(R.string._idea_make_it_real_contribution_created).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("15 h\nhours offered", totalHours(detail));
        // The grid holds two entries once this user's contribution is added.
        assertEquals(2, ((GridView) detail.findViewById(R.id.contribution_grid)).getAdapter().getCount());
        Store.Contribution mine = mine();
        assertEquals(5, mine.hours);
        // Budget is compared as a floating value with a 0.001 tolerance.
        assertEquals(50, mine.budget, 0.001);
        assertEquals("Ladders", mine.other);

        // Only the hours are rewritten, and since a contribution now exists the save is expected
        // to report an update rather than a creation.
        click(detail, R.id.contribution_edit_my);
        field(detail, R.id.contribution_edit_hours).setText("8");
        click(detail, R.id.contribution_edit_my);
        waitFor(() -> detail.getString(R.string._idea_make_it_real_contribution_updated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("18 h\nhours offered", totalHours(detail));
        assertEquals(8, mine().hours);

        // The delete button is reached through the open editor.
        click(detail, R.id.contribution_edit_my);
        click(detail, R.id.contribution_delete_my);
        waitFor(() -> detail.getString(R.string._idea_make_it_real_contribution_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10 h\nhours offered", totalHours(detail));
        // A null from mine() shows the stored record itself is gone, not just hidden on screen.
        assertEquals(null, mine());
    }

    @Test
    public void anEmptyContributionCannotBeSavedAndARefusalIsShown() throws Exception {
        IdeaDetailActivity detail = openIdea("dana@acme.example", "i1");
        click(detail, R.id.contribution_edit_my);
        View save = detail.findViewById(R.id.contribution_edit_my);
        // With every field empty the save button stays invisible, so an empty contribution cannot
        // be sent; one filled field makes it visible.
        assertEquals(View.INVISIBLE, save.getVisibility());
        field(detail, R.id.contribution_edit_hours).setText("4");
        assertEquals(View.VISIBLE, save.getVisibility());

        // Meanwhile the administrator turned contributions off.
        synchronized (store()) {
            // The setting is switched off after the screen has loaded, so the editor is still
            // offered and the refusal has to come back from the save itself.
            store().instances.get("acme").conf.addProperty("contributeAllowed", false);
        }
        save.performClick();
        waitFor(() -> "Contributions are not allowed".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the editor stays open and nothing is stored.
        assertTrue(detail.findViewById(R.id.contribution_edit_viewgroup).isShown());
        assertEquals(null, mine());
    }

    @Test
    public void withContributionsOffInTheDomainTheSectionIsHidden() throws Exception {
        synchronized (store()) {
            // Here the setting is off before the idea is opened, so the detail loads with
            // contributions already disallowed.
            store().instances.get("acme").conf.addProperty("contributeAllowed", false);
        }
        IdeaDetailActivity detail = openIdea("dana@acme.example", "i1");
        // The settle gives a late showing of the section time to happen, so the hidden check
        // cannot pass merely by running too early.
        settle(1000);
        assertFalse(detail.findViewById(R.id.contribution_section).isShown());
    }

    /**
     * Scans idea i1's stored contributions for this user's record and returns the first match, or
     * null when there is none.
     */
    private Store.Contribution mine() {
        synchronized (store()) {
            for (Store.Contribution c : store().idea(store().instances.get("acme"), "i1").contributions)
                if (c.user.equals("dana@acme.example")) return c;
        }
        return null;
    }

    private static TextView field(Activity a, int id) {
        // FloatLabel wraps an edit text; the text is set on that inner view.
        return ((FloatLabel) a.findViewById(id)).getEditText();
    }

    private static String totalHours(Activity a) {
        // The hours label inside the summary of all contributions holds the figure and its caption
        // separated by a newline.
        return ((TextView) a.findViewById(R.id.contribution_resume_all).findViewById(R.id.contribution_resume_hours)).getText().toString();
    }

    /** The idea opened from the user's main screen, once its section is in. */
    private IdeaDetailActivity openIdea(String email, String ideaId) throws Exception {
        IdeaDetailActivity detail = openIdeaDetail(email, ideaId).get();
        // The report button showing is the sign that the idea has loaded; the one-second settle
        // after it lets later screen updates finish before totals are read.
        waitFor(() -> detail.findViewById(R.id.report_innapropiate_idea).isShown());
        settle(1000);
        return detail;
    }
}
