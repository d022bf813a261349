/*
 * Drives the main screen's idea grid against the in-process Store that answers for the server, and
 * checks the titles, banner and rows it shows after each user action. Tests change the store
 * inside synchronized blocks on it before or after opening the screen. They then act on the views
 * and poll with waitFor until the asynchronous loads reach the expected state. The private
 * openMain wraps the base class's launch with a wait for the first list, so every test starts from
 * a filled grid.
 */
package com.syreno.nextinit.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.legal.LegalActivity;
import com.syreno.nextinit.model.Idea;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import replacement.Store;

/** The idea list, its status filters, search, paging, refresh, organizations and challenge banner. */
public class IdeasListTest extends AppTestBase {

    /**
     * The seed's four published titles in the order the grid lists them; tests compare whole
     * lists, so order and count both matter.
     */
    private static final List<String> ALL = Arrays.asList("Paperless invoices", "Solar panels on the roof",
            "Customer chat bot", "Bike sharing for staff");

    @Test
    public void theListShowsThePublishedIdeasAndTheActiveChallengeAndARowOpensItsIdea() throws Exception {
        MainActivity main = openMain();
        GridView grid = (GridView) main.findViewById(R.id.listview);
        assertEquals(ALL, titles(grid));
        // Waits for the banner to be visible and for its title view to exist, so the text read
        // next is not taken before the challenge is filled in.
        waitFor(() -> main.findViewById(R.id.banner_root).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.challenge_title) != null);
        assertEquals("Greener office", ((TextView) main.findViewById(R.id.challenge_title)).getText().toString());

        // Solar panels is the second of the four titles in ALL, which is what the pager's "2/4"
        // indicator is checked against below.
        tapIdea(grid, "Solar panels on the roof");
        IdeaDetailActivity detail = next(IdeaDetailActivity.class);
        waitFor(() -> "2/4".equals(text(detail, R.id.frament_idea_detail_indicator_text)));
        assertEquals("Solar panels on the roof", text(detail, R.id.idea_title));
        // The detail screen reports the visit to the server; the store's count for i1 is polled
        // under its lock until it reaches 43.
        waitFor(() -> visits("i1") == 43);
    }

    @Test
    public void anIdeaWhoseCountdownEndsOnTheDayItWasPublishedShowsItsRowWithAFullCountdownGraph() throws Exception {
        // Publishing i2 now with a countdown ending at that same instant gives a span of zero, the
        // edge case for any fraction computed from the two times.
        synchronized (store()) {
            Store.Idea i = store().idea(store().instances.get("acme"), "i2");
            i.published = System.currentTimeMillis();
            i.countdownEnds = i.published;
        }
        MainActivity main = openMain();
        GridView grid = (GridView) main.findViewById(R.id.listview);
        assertEquals(ALL, titles(grid));
        View row = ideaRow(grid, "Paperless invoices");
        // Even with that zero span the row for i2 renders, and its small graph shows a full 100.
        assertEquals(100f, ((CircularProgressView) row.findViewById(R.id.piegraph_small)).getProgress(), 0f);
    }

    @Test
    public void aStatusOfTheMenuFiltersTheListAndHidesTheBanner() throws Exception {
        MainActivity main = openMain();
        GridView grid = (GridView) main.findViewById(R.id.listview);
        // With 2 the list narrows to Solar panels alone and the challenge banner is hidden;
        // passing 0 below brings back all four titles and the banner.
        menu(main, "menu_ideas", 2);
        waitFor(() -> titles(grid).equals(Arrays.asList("Solar panels on the roof")));
        assertEquals(View.GONE, main.findViewById(R.id.banner_root).getVisibility());

        menu(main, "menu_ideas", 0);
        waitFor(() -> titles(grid).equals(ALL) && main.findViewById(R.id.banner_root).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchStartsAtThreeCharactersAndClearingItBringsTheListBack() throws Exception {
        MainActivity main = openMain();
        GridView grid = (GridView) main.findViewById(R.id.listview);
        EditText search = (EditText) main.findViewById(R.id.search_box);
        // Two characters are below the search threshold, so after settling for a second the list
        // must still be the full four.
        search.setText("so");
        settle(1000);
        assertEquals(ALL, titles(grid));

        // Three characters start the search; "sol" matches "Solar" regardless of case, and while
        // searching the banner stays hidden.
        search.setText("sol");
        waitFor(() -> titles(grid).equals(Arrays.asList("Solar panels on the roof")));
        assertEquals(View.GONE, main.findViewById(R.id.banner_root).getVisibility());

        // Clearing the box restores the unfiltered list together with the banner.
        search.setText("");
        waitFor(() -> titles(grid).equals(ALL) && main.findViewById(R.id.banner_root).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilThereIsNoMore() throws Exception {
        synchronized (store()) {
            // Twelve extra ideas, each published n seconds before now, so Extra 0 is the newest
            // and Extra 11 the oldest of them.
            for (int n = 0; n < 12; n++) {
                Store.Idea i = new Store.Idea();
                i.id = "x" + n;
                i.url = "extra-" + n;
                i.title = "Extra " + n;
                i.text = "<p>More</p>";
                i.status = "PENDING_SUPPORT";
                i.owner = "dana@acme.example";
                i.goal = 1000;
                i.created = System.currentTimeMillis();
                i.published = i.created - n * 1000L;
                store().instances.get("acme").ideas.add(i);
            }
        }
        MainActivity main = openMain();
        GridView grid = (GridView) main.findViewById(R.id.listview);
        // The first page holds ten ideas, newest first, so Extra 9 is the last row and Extra 10,
        // Extra 11 and the seed ideas wait for the next page.
        assertEquals(10, titles(grid).size());
        assertEquals("Extra 9", titles(grid).get(9));

        // Selecting the last row makes the grid reach its end, which loads the next page: 2 more
        // extras plus the 4 older seed ideas give 16.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        waitFor(() -> titles(grid).size() == 16);
        assertEquals(ALL, titles(grid).subList(12, 16));

        // A second scroll to the end must load nothing more; settle gives any request time to land
        // before the count is checked again.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        settle(1000);
        assertEquals(16, titles(grid).size());
    }

    @Test
    public void pullingToRefreshShowsWhatChangedOnTheServer() throws Exception {
        MainActivity main = openMain();
        GridView grid = (GridView) main.findViewById(R.id.listview);
        // The title changes only on the server side after the list is shown, so only a refresh can
        // bring it to the screen.
        synchronized (store()) {
            store().idea(store().instances.get("acme"), "i2").title = "Paperless invoices and receipts";
        }
        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.findViewById(R.id.pull_refresh);
        // The spinner is turned on by hand and onRefresh is called on the content fragment
        // directly; waiting for the spinner to go off then shows the refresh finished.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        waitFor(() -> titles(grid).get(0).equals("Paperless invoices and receipts") && !pull.isRefreshing());
        // The refreshed list replaces the old one rather than adding to it, so there are still
        // four rows.
        assertEquals(4, titles(grid).size());
    }

    @Test
    public void theOrganizationsDialogFiltersTheListByTheTickedOnes() throws Exception {
        MainActivity main = openMain();
        GridView grid = (GridView) main.findViewById(R.id.listview);
        assertEquals("Departments", text(main, R.id.organizationsButtonTitle));
        main.findViewById(R.id.organizations_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView orgs = (ListView) dialog.findViewById(R.id.organizationsList);
        // Settling lets the dialog's list lay out its rows before they are counted.
        settle(200);
        assertEquals(3, orgs.getChildCount());
        View sales = orgs.getChildAt(0);
        assertEquals("Sales", ((TextView) sales.findViewById(R.id.organizationTitle)).getText().toString());
        // Ticking only Sales, the first of the three departments, and confirming narrows the list
        // to the one idea filed under it.
        sales.findViewById(R.id.organizationCheck).performClick();
        dialog.findViewById(R.id.btnSelectOrganizations).performClick();

        waitFor(() -> titles(grid).equals(Arrays.asList("Paperless invoices")));
        assertFalse(dialog.isShowing());

        // The choice is the server's too, so the next start, which downloads the nextinit's data again, keeps it.
        waitFor(() -> Arrays.asList("o1").equals(store().user(store().instances.get("acme"), "admin@acme.example").organizations));
        // A fresh LegalActivity leads on to a new MainActivity; its list, loaded again from the
        // store, still holds only Paperless invoices.
        Robolectric.buildActivity(LegalActivity.class).setup();
        GridView again = (GridView) next(MainActivity.class).findViewById(R.id.listview);
        waitFor(() -> !titles(again).isEmpty());
        assertEquals(Arrays.asList("Paperless invoices"), titles(again));
    }

    @Test
    public void aRefusedRefreshShowsTheServersMessage() throws Exception {
        MainActivity main = openMain();
        // Deactivating the admin after the list has loaded makes the next refresh fail on the
        // server side.
        synchronized (store()) {
            store().user(store().instances.get("acme"), "admin@acme.example").active = false;
        }
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        // The refused refresh fills the error view with the server's own message text.
        waitFor(() -> main.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        assertEquals("Choose a nextinit first", text(main, R.id.error_text));
    }

    /** The launcher with a signed-in admin, on to the main screen, once its idea list is in. */
    private MainActivity openMain() throws Exception {
        // The base class's launch for this user, followed by a wait until the grid has at least
        // one title.
        MainActivity main = openMain("admin@acme.example");
        waitFor(() -> !titles((GridView) main.findViewById(R.id.listview)).isEmpty());
        return main;
    }

    /**
     * Reads the stored visit count under the store's lock, the same lock the tests hold while
     * writing to it.
     */
    private int visits(String id) {
        synchronized (store()) {
            return store().idea(store().instances.get("acme"), id).visits;
        }
    }

    /**
     * Text of a TextView looked up directly in the activity's layout.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
