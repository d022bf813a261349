/*
 * Opens the challenge lists from the side menu's challenges group and checks the grid cells, the
 * footer with the propose button, and the quote shown for an empty list. The second test changes
 * the store first: it turns challenge proposals off for the instance and marks the signed-in user
 * inactive, then expects a hidden footer and an error screen.
 */
package com.syreno.nextinit.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;

import org.junit.Test;

/** The challenge lists from the side menu. */
public class ChallengesTest extends AppTestBase {

    @Test
    public void theMenuShowsActiveFinishedAndProposedChallenges() throws Exception {
        MainActivity main = openMain("admin@acme.example");
        // -1 opens the group's first list; rows 1 and 2 later switch the same grid to the other
        // lists.
        menu(main, "menu_challenges", -1);
        GridView grid = waitForGrid(main, 1);
        assertEquals("Greener office", ((TextView) cell(grid, 0).findViewById(R.id.challenge_title)).getText().toString());
        // The animated circle is visible on the active challenge's cell.
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.challenge_animated_circled_view).getVisibility());
        // The footer is visible for this administrator.
        assertEquals(View.VISIBLE, main.findViewById(R.id.footer_layout).getVisibility());

        menu(main, "menu_challenges", 1);
        // The grid is the same view, so the condition reads its adapter again on each check.
        waitFor(() -> grid.getAdapter().getCount() == 1 && "Faster onboarding".equals(title(grid, 0)));

        menu(main, "menu_challenges", 2);
        // The third list is empty, and a non-empty quote takes its place.
        waitFor(() -> grid.getAdapter().getCount() == 0);
        TextView quote = (TextView) main.findViewById(R.id.quote_text);
        assertEquals(View.VISIBLE, quote.getVisibility());
        assertTrue(quote.getText().length() > 0);
    }

    @Test
    public void theProposeButtonFollowsTheDomainAndAServerRefusalShowsItsMessage() throws Exception {
        synchronized (store()) {
            // Proposals are switched off in the instance's configuration before the main screen
            // opens.
            store().instances.get("acme").conf.addProperty("challengeProposals", false);
        }
        MainActivity main = openMain("ines@acme.example");
        synchronized (store()) {
            // The user is made inactive only after sign-in, so only the list request sees it.
            store().user(store().instances.get("acme"), "ines@acme.example").active = false;
        }
        menu(main, "menu_challenges", -1);
        // Checked right after the menu tap, before the error view exists.
        assertEquals(View.GONE, main.findViewById(R.id.footer_layout).getVisibility());
        waitFor(() -> main.findViewById(R.id.error_view) != null && main.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        assertEquals("Choose a nextinit first", ((TextView) main.findViewById(R.id.error_text)).getText().toString());
    }

    /**
     * Looks the grid up again on each check, as it may not exist yet, and returns it once its
     * adapter holds count items.
     */
    private GridView waitForGrid(MainActivity main, int count) throws Exception {
        waitFor(() -> {
            GridView g = (GridView) main.findViewById(R.id.gridview);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() == count;
        });
        return (GridView) main.findViewById(R.id.gridview);
    }

    private static View cell(GridView grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    private static String title(GridView grid, int i) {
        return ((TextView) cell(grid, i).findViewById(R.id.challenge_title)).getText().toString();
    }
}
