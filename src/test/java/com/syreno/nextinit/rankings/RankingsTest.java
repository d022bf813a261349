/*
 * Opens the rankings from the side menu and reads each tab's list through its adapter. waitForRows
 * polls until this tab's RankingFragment inside RankingPagerFragment has a view whose list shows
 * the expected count of named rows. In the seed, tabs 0 to 2 list five people and tabs 3 and 4
 * list four ideas. The tests cover paging on scroll, the screens that rows open, the side menu's
 * row for each tab, a reload on resume and a refusal shown as a toast.
 */
package com.syreno.nextinit.rankings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.model.Ideas;
import com.syreno.nextinit.profile.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.Store;

/** The rankings from the side menu, one tab per ranking, paged on scroll. */
public class RankingsTest extends AppTestBase {

    @Test
    public void eachTabShowsItsRankingPagedAndRowsOpenProfilesAndIdeas() throws Exception {
        // Eleven extra users make the investors tab need a second page: with the five seeded
        // people that is 16 rows, and the first page shows 10 of them.
        synchronized (store()) {
            Store.Instance acme = store().instances.get("acme");
            for (int i = 1; i <= 11; i++) {
                Store.User u = new Store.User();
                u.email = "user" + i + "@acme.example";
                u.name = "User";
                u.fullname = "User " + i;
                u.balance = 100 + i;
                u.initialBalance = 10000;
                u.created = System.currentTimeMillis();
                acme.users.add(u);
            }
        }
        MainActivity main = openMain("admin@acme.example");
        menu(main, "menu_rankings", -1);

        ListView investors = waitForRows(main, 0, 10);
        assertEquals(Arrays.asList("Alice Admin", "Paul Plain", "Ines Innovator", "Dana Double", "Nora New"), names(investors).subList(0, 5));
        // Selecting the tenth row scrolls to the end of the first page, which makes the tab load
        // the next one: 10 + 6 = 16 rows, the last being User 11.
        investors.setSelection(9);
        waitForRows(main, 0, 16);
        assertEquals("User 11", names(investors).get(15));

        // The click carries a row view built by the adapter and position 1, the second row, which
        // is Paul's.
        investors.performItemClick(investors.getAdapter().getView(1, null, investors), 1, 0);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("paul@acme.example", profile.getStringExtra("e"));

        tab(main, 2);
        ListView richest = waitForRows(main, 2, 10);
        assertEquals(Arrays.asList("Nora New", "Dana Double", "Ines Innovator"), names(richest).subList(0, 3));

        tab(main, 3);
        ListView funded = waitForRows(main, 3, 4);
        assertEquals(Arrays.asList("Customer chat bot", "Solar panels on the roof", "Bike sharing for staff", "Paperless invoices"), names(funded));

        tab(main, 4);
        ListView backed = waitForRows(main, 4, 4);
        assertEquals(Arrays.asList("Solar panels on the roof", "Customer chat bot", "Bike sharing for staff", "Paperless invoices"), names(backed));
        assertEquals("4", ((TextView) backed.getAdapter().getView(0, null, backed).findViewById(R.id.ranking_ammount)).getText().toString());
        backed.performItemClick(backed.getAdapter().getView(1, null, backed), 1, 0);
        Intent idea = shadowOf(main).getNextStartedActivity();
        assertEquals(IdeaDetailActivity.class.getName(), idea.getComponent().getClassName());
        // An idea row passes the whole list and its position, so the clicked idea, i3, is found at
        // index 1 of the mines array.
        assertEquals(1, idea.getIntExtra("extra_item_position", -1));
        assertEquals("i3", ((Ideas) idea.getSerializableExtra("extra_ideas")).getMines()[1].getId());
    }

    /** Meanwhile Nora was made inactive: the tab is reloaded from its first page, each person once. */
    @Test
    public void backOnTheRankingsTheTabIsReloadedWithEachPersonOnce() throws Exception {
        signIn("ines@acme.example", "acme");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        menu(main.get(), "menu_rankings", -1);
        // MainActivity is built straight from the stored session, without the launcher and legal
        // steps.
        ListView investors = waitForRows(main.get(), 0, 5);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) investors.getParent();
        synchronized (store()) {
            store().user(store().instances.get("acme"), "nora@acme.example").active = false;
            // The server holds the reload's answer until the tab shows it is loading.
            main.pause().resume();
            waitFor(pull::isRefreshing);
        }
        // Once the lock is released, the server answers; the refresh ends with four rows, with
        // Nora gone and no one repeated from the earlier page.
        waitFor(() -> !pull.isRefreshing());
        assertEquals(Arrays.asList("Alice Admin", "Paul Plain", "Ines Innovator", "Dana Double"), names(investors));
    }

    @Test
    public void eachRankingsRowOfTheSideMenuShowsItsTab() throws Exception {
        MainActivity main = openMain("admin@acme.example");
        menu(main, "menu_rankings", -1);
        for (int row = 0; row < 5; row++) {
            menu(main, "menu_rankings", row);
            // Child rows 0 to 4 select the tab with the same index; the people tabs (below 3) hold
            // the five seeded users, and the idea tabs hold four ideas.
            waitForRows(main, row, row < 3 ? 5 : 4);
            assertEquals(row, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        }
    }

    @Test
    public void aServerRefusalIsShown() throws Exception {
        MainActivity main = openMain("ines@acme.example");
        synchronized (store()) {
            // Ines is made inactive after the main screen is open, so the refusal comes when the
            // rankings load.
            store().user(store().instances.get("acme"), "ines@acme.example").active = false;
        }
        menu(main, "menu_rankings", -1);
        waitFor(() -> "Choose a nextinit first".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The list of the ranking tab, once it shows this many rows. */
    private ListView waitForRows(MainActivity main, int tab, int rows) throws Exception {
        // A one-element array lets the lambda keep the list it found for the return.
        final ListView[] list = new ListView[1];
        // The list is null until the pager and this tab's view exist, and its row count grows as
        // pages arrive, so both are polled.
        waitFor(() -> (list[0] = list(main, tab)) != null && names(list[0]).size() == rows);
        return list[0];
    }

    private static ListView list(MainActivity main, int tab) {
        Fragment pager = main.getSupportFragmentManager().findFragmentByTag(RankingPagerFragment.class.getName());
        if (pager == null) return null;
        // Only tab fragments with a view are used; the argument holds the tab's index, which is
        // compared with the tab number asked for.
        for (Fragment f : pager.getChildFragmentManager().getFragments())
            if (f instanceof RankingFragment && f.getArguments().getInt("extra_ranking_title") == tab && f.getView() != null)
                return (ListView) f.getView().findViewById(R.id.listview);
        return null;
    }

    /** The names on the data rows (the paging footer has none). */
    private static List<String> names(ListView list) {
        List<String> l = new ArrayList<>();
        if (list.getAdapter() == null) return l;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Null items are skipped, so the counts in waitForRows cover data rows only.
            if (list.getAdapter().getItem(i) == null) continue;
            l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ranking_name)).getText().toString());
        }
        return l;
    }

    private void tab(MainActivity main, int index) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).select();
        // The pause lets the pager change page and lets the new tab start loading before it is
        // polled.
        settle(300);
    }
}
