/*
 * Checks the idea detail pager: opening from the main list, swiping to the neighbouring idea,
 * opening from a notification with a section code, and the error page for an idea the server no
 * longer has. Pages are found through page(), which searches the pager fragment's child fragments
 * for the one holding the idea, and their contents are read with texts(), which walks the view
 * tree and keeps only visible, non-empty texts. Because pages and their lists fill in
 * asynchronously, every check first polls with waitFor until the data it needs is on screen. Visit
 * counts are read from the store while holding its monitor.
 */
package com.syreno.nextinit.ideas.detail;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.helpers.IntentHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** An idea's detail, opened from the list, swiped across it, and opened from a notification. */
public class IdeaDetailTest extends AppTestBase {

    @Test
    public void theDetailShowsTheFullIdeaAndItsTeamAndSwipesToTheNextIdea() throws Exception {
        MainActivity main = openMain("ines@acme.example");
        tapIdea((GridView) main.findViewById(R.id.listview), "Paperless invoices");
        IdeaDetailActivity detail = next(IdeaDetailActivity.class);
        // The wait needs both the page and its invited-members list; asserting on the page before
        // the team data arrives would see empty lists.
        waitFor(() -> page(detail, "i2") != null && texts(page(detail, "i2"), R.id.idea_idea_team_members_invited_items, R.id.member_name).size() == 1);
        View i2 = page(detail, "i2");
        // The indicator shows the tapped idea as the first of four pages.
        assertEquals("1/4", text(detail, R.id.frament_idea_detail_indicator_text));
        assertEquals("Paperless invoices", text(i2, R.id.idea_title));
        // Whitespace around the description text is trimmed before comparing.
        assertEquals("Send and receive every invoice electronically.", text(i2, R.id.idea_description).trim());
        assertEquals(Arrays.asList("Cut costs", "Happier customers"), texts(i2, R.id.idea_strategicfit_items, R.id.item_title));
        assertEquals(Collections.singletonList("Ines Innovator"), texts(i2, R.id.idea_idea_team_members_items, R.id.member_name));
        assertEquals(Collections.singletonList("Paul Plain"), texts(i2, R.id.idea_idea_team_members_invited_items, R.id.member_name));
        assertEquals(Collections.singletonList("We could start with the supplier invoices."),
                texts(i2, R.id.idea_comments_items, R.id.idea_comment_comment));
        // Opening the page is expected to raise the stored visit count to 8.
        waitFor(() -> visits("i2") == 8);

        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1, false);
        waitFor(() -> page(detail, "i1") != null && !texts(page(detail, "i1"), R.id.idea_idea_team_members_items, R.id.member_name).isEmpty());
        assertEquals("2/4", text(detail, R.id.frament_idea_detail_indicator_text));
        assertEquals("Solar panels on the roof", text(page(detail, "i1"), R.id.idea_title));
        assertEquals(Arrays.asList("Paul Plain", "Dana Double"), texts(page(detail, "i1"), R.id.idea_idea_team_members_items, R.id.member_name));
        // Showing the second idea counts a visit for it, while the first idea's count stays at 8,
        // so leaving a page counts nothing more.
        waitFor(() -> visits("i1") == 43);
        assertEquals(8, visits("i2"));
    }

    @Test
    public void aNotificationOpensTheDetailAtTheSectionItNames() throws Exception {
        MainActivity main = openMain("admin@acme.example");
        // The two launches pass different section codes: the first is expected to scroll the
        // comments into view, the second to leave the scroll at the top while the comments
        // container is still visible.
        IntentHelper.launchIdeaActivityWithIdeaId("i1", main, 11);
        IdeaDetailActivity detail = next(IdeaDetailActivity.class);
        waitFor(() -> shown(detail, R.id.idea_comments_container));

        IntentHelper.launchIdeaActivityWithIdeaId("i1", main, 19);
        IdeaDetailActivity details = next(IdeaDetailActivity.class);
        waitFor(() -> details.findViewById(R.id.idea_comments_container).getVisibility() == View.VISIBLE);
        // The settle gives any late scroll time to happen before the scroll position is checked.
        settle(500);
        assertEquals(0, ((ScrollView) details.findViewById(R.id.scroll_view)).getScrollY());
        assertEquals("Solar panels on the roof", text(details, R.id.idea_title));
    }

    @Test
    public void anIdeaGoneFromTheServerShowsTheError() throws Exception {
        MainActivity main = openMain("admin@acme.example");
        synchronized (store()) {
            // The idea is marked deleted before it is tapped, so the detail request finds it
            // missing.
            store().idea(store().instances.get("acme"), "i3").status = "DELETED";
        }
        tapIdea((GridView) main.findViewById(R.id.listview), "Customer chat bot");
        IdeaDetailActivity detail = next(IdeaDetailActivity.class);
        waitFor(() -> page(detail, "i3") != null && page(detail, "i3").findViewById(R.id.info_error_container).getVisibility() == View.VISIBLE);
        assertEquals("There is no such idea", text(page(detail, "i3"), R.id.error_detail));
    }

    /** The launcher with a signed-in user, on to the main screen, once its idea list is in. */
    @Override
    protected MainActivity openMain(String email) throws Exception {
        MainActivity main = super.openMain(email);
        // More than one idea must be listed before tapIdea looks for one by title.
        waitFor(() -> main.findViewById(R.id.listview) != null && ((GridView) main.findViewById(R.id.listview)).getAdapter() != null
                && ((GridView) main.findViewById(R.id.listview)).getAdapter().getCount() > 1);
        return main;
    }

    /** The view of the pager's page that shows this idea, or null. */
    private static View page(IdeaDetailActivity detail, String ideaId) {
        // The pager fragment is registered under its class name and holds the pages as child
        // fragments; pages whose idea has not loaded yet have a null idea and are skipped.
        Fragment pager = detail.getSupportFragmentManager().findFragmentByTag(IdeaDetailPagerFragment.class.getName());
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof IdeaDetailFragment && ((IdeaDetailFragment) f).getIdea() != null
                    && ideaId.equals(((IdeaDetailFragment) f).getIdea().getId())) return f.getView();
        }
        return null;
    }

    /** Whether the detail has scrolled down to where the section is in sight. */
    private static boolean shown(IdeaDetailActivity detail, int id) {
        // True only when the scroll view has moved down, the section is visible and the section's
        // vertical span on screen overlaps the scroll view's window; for example, with the scroll
        // view's top at 100 and height 800, a section at 850 with height 100 passes since 850 <
        // 900 and 950 > 100.
        ScrollView scroll = (ScrollView) detail.findViewById(R.id.scroll_view);
        View section = detail.findViewById(id);
        int[] top = new int[2], at = new int[2];
        scroll.getLocationOnScreen(top);
        section.getLocationOnScreen(at);
        return scroll.getScrollY() > 0 && section.getVisibility() == View.VISIBLE
                && at[1] < top[1] + scroll.getHeight() && at[1] + section.getHeight() > top[1];
    }

    /** The shown, non-empty texts of the views with textId inside the container. */
    private static List<String> texts(View root, int containerId, int textId) {
        List<String> l = new ArrayList<>();
        collect(root.findViewById(containerId), textId, l);
        return l;
    }

    private static void collect(View v, int textId, List<String> l) {
        // An invisible or gone view ends the walk for its whole subtree, so texts in hidden rows
        // are never collected.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only views with the wanted id that are text views with non-empty text are added.
        if (v.getId() == textId && v instanceof TextView && ((TextView) v).getText().length() > 0) l.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), textId, l);
        }
    }

    private int visits(String id) {
        synchronized (store()) {
            return store().idea(store().instances.get("acme"), id).visits;
        }
    }

    private static String text(android.app.Activity a, int id) {
        // One overload reads a text view from an activity, the other from a page's view.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
