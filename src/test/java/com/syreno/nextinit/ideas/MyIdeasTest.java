/*
 * Opens the side menu's "My ideas" screen for one seeded user and checks that only that user's
 * ideas are listed, and how the rows differ. Published rows show a percentage section, drafts hide
 * it and show an edit mark instead, and tapping a draft opens the detail screen with its publish
 * section. The search box filters those ideas by title without regard to case, and the typed text
 * survives a pull-to-refresh. openMyIdeas is the shared entry: it sets the user's legal acceptance
 * in the store, launches the app, waits for the default ideas fragment, then switches through the
 * menu and waits for a filled list.
 */
package com.syreno.nextinit.ideas;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The user's own ideas, drafts marked for editing, a row opening the idea. */
public class MyIdeasTest extends AppTestBase {

    @Test
    public void myIdeasShowTheDraftWithAnEditMarkAndOpenIt() throws Exception {
        MainActivity main = openMyIdeas("paul@acme.example");
        GridView grid = (GridView) main.findViewById(R.id.listview);
        // Paul owns two ideas: the draft Standing desks is listed first, before his published
        // Solar panels.
        assertEquals(Arrays.asList("Standing desks", "Solar panels on the roof"), titles(grid));

        View published = ideaRow(grid, "Solar panels on the roof");
        assertEquals(View.VISIBLE, published.findViewById(R.id.myideas_percentsection).getVisibility());
        assertEquals(View.GONE, published.findViewById(R.id.myidea_image_marco_proyecto).getVisibility());
        // The published idea's row shows the percentage text "100%" in its percent section.
        assertEquals("100%", ((TextView) published.findViewById(R.id.myideas_percent)).getText().toString());
        View draft = ideaRow(grid, "Standing desks");
        assertEquals(View.GONE, draft.findViewById(R.id.myideas_percentsection).getVisibility());
        assertEquals(View.VISIBLE, draft.findViewById(R.id.myidea_image_marco_proyecto).getVisibility());

        // Tapping the draft opens its detail at "1/2", the first of Paul's two ideas, with the
        // publish section shown.
        grid.performItemClick(draft, grid.getPositionForView(draft), 0);
        IdeaDetailActivity detail = next(IdeaDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.idea_publish_section).getVisibility() == View.VISIBLE);
        assertEquals("Standing desks", ((TextView) detail.findViewById(R.id.idea_title)).getText().toString());
        assertEquals("1/2", ((TextView) detail.findViewById(R.id.frament_idea_detail_indicator_text)).getText().toString());
        // Opening a draft leaves its stored visit count at 0, unlike opening a published idea from
        // the main list.
        synchronized (store()) {
            assertEquals(0, store().idea(store().instances.get("acme"), "i5").visits);
        }
    }

    @Test
    public void onlyTheUsersOwnIdeasAreListedAndTheSearchBoxFiltersThemByTitle() throws Exception {
        MainActivity main = openMyIdeas("ines@acme.example");
        GridView grid = (GridView) main.findViewById(R.id.listview);
        assertEquals(Collections.singletonList("Paperless invoices"), titles(grid));

        EditText search = (EditText) main.findViewById(R.id.search_box);
        // "bot" matches Customer chat bot, which is not Ines's, so an empty result shows the
        // search stays within her own ideas.
        search.setText("bot");
        waitFor(() -> titles(grid).isEmpty());
        // Upper-case "PAPER" still finds Paperless invoices, so the title match ignores case.
        search.setText("PAPER");
        waitFor(() -> titles(grid).equals(Collections.singletonList("Paperless invoices")));
    }

    @Test
    public void aTypedSearchStillFiltersTheListAfterPullingToRefresh() throws Exception {
        MainActivity main = openMyIdeas("paul@acme.example");
        GridView grid = (GridView) main.findViewById(R.id.listview);
        EditText search = (EditText) main.findViewById(R.id.search_box);
        search.setText("solar");
        waitFor(() -> titles(grid).equals(Collections.singletonList("Solar panels on the roof")));

        // The title is changed in the store after the filtered list is shown, so only the refresh
        // can bring the new title to the screen.
        synchronized (store()) {
            store().idea(store().instances.get("acme"), "i1").title = "Solar panels on the roof and car park";
        }
        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.findViewById(R.id.pull_refresh);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        // The refreshed list is filtered again by "solar" and shows the new title, and the search
        // box keeps its text.
        waitFor(() -> titles(grid).equals(Collections.singletonList("Solar panels on the roof and car park")) && !pull.isRefreshing());
        assertEquals("solar", search.getText().toString());
    }

    /** The launcher with a signed-in user, on to the main screen, then the side menu's "My ideas". */
    private MainActivity openMyIdeas(String email) throws Exception {
        synchronized (store()) {
            // Legal acceptance is set in the store under its lock before the app starts, so this
            // user reaches the main screen.
            store().user(store().instances.get("acme"), email).legalAcceptance = true;
        }
        MainActivity main = openMain(email);
        // The menu is used only once the default IdeasFragment is in place, so the switch comes
        // after the first screen has loaded rather than racing it.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IdeasFragment);
        menu(main, "menu_my_ideas", -1);
        // Waiting for both the fragment type and a non-empty grid ensures the titles read next
        // come from My ideas and not from the earlier list.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyIdeasFragment
                && !titles((GridView) main.findViewById(R.id.listview)).isEmpty());
        return main;
    }
}
