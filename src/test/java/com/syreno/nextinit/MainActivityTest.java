/*
 * Signs in a user of acme, drives the side menu through AppTestBase's menu helper, and checks the
 * content frame in two ways: which fragment it holds with the group and child positions in its
 * arguments, and which texts it shows on screen, found by walking its visible text views. Activity
 * results are fed straight to the screen to check where each one leads.
 */
package com.syreno.nextinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syreno.nextinit.challenges.ChallengesFragment;
import com.syreno.nextinit.challenges.propose.ChallengeProposeActivity;
import com.syreno.nextinit.ideas.IdeasFragment;
import com.syreno.nextinit.managers.NXTLocaleManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Locale;

import replacement.Store;

/** The main screen, its side menu by user type, the notifications counter and the results it takes. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void theMenuOpensEachEntryAtItsPositionAndTheBarCountsUnreadNotifications() throws Exception {
        MainActivity main = openMain("ines@acme.example");

        Button counter = (Button) main.findViewById(R.id.action_notifications);
        // The counter fills in only after the server answers, so the test polls until it reads 1.
        waitFor(() -> "1".equals(counter.getText().toString()));
        assertEquals(Arrays.asList("Ideas", "My ideas", "Challenges", "Rankings", "Profile", "Log out"), groups(main));
        assertPosition(content(main), IdeasFragment.class, 0, 0);

        // menu() matches the section's own title, here the key menu_challenges, and not the text
        // shown, which is Challenges. Child -1 taps the group row, so the first list loads before
        // a row is picked.
        menu(main, "menu_challenges", -1);
        waitFor(() -> shows(main, "Greener office"));
        menu(main, "menu_challenges", 1);
        // The test waits for both conditions, so that it passes only once the earlier list has
        // been replaced.
        waitFor(() -> shows(main, "Faster onboarding") && !shows(main, "Greener office"));
        // Group 2 is Challenges in the order above (Ideas 0, My ideas 1, Challenges 2), and child
        // 1 is the row that was tapped.
        assertPosition(content(main), ChallengesFragment.class, 2, 1);
        // The main screen registered the phone for pushes on the server.
        synchronized (store()) {
            // The store is read under its lock because server threads write to it.
            Store.Device device = store().instances.get("acme").devices.values().iterator().next();
            assertEquals("ines@acme.example", device.email);
            assertTrue(device.active);
        }
    }

    @Test
    public void aLocaleChangeKeepsTheSelectedChallengeListOfTheMenu() throws Exception {
        MainActivity main = openMain("ines@acme.example");
        menu(main, "menu_challenges", -1);
        waitFor(() -> shows(main, "Greener office"));
        menu(main, "menu_challenges", 1);
        waitFor(() -> shows(main, "Faster onboarding") && !shows(main, "Greener office"));

        NXTLocaleManager.getSingleton().setLocale(main, new Locale("es"));
        ExpandableListAdapter menu = (ExpandableListAdapter)
                ((ExpandableListView) main.findViewById(R.id.left_drawer)).getExpandableListAdapter();
        // After the locale change the menu adapter must still hold group 2, child 1, or the list
        // shown would fall back to another entry.
        assertEquals(2, menu.getGroupPositionSelected());
        assertEquals(1, menu.getChildPostionSelected());
        assertPosition(content(main), ChallengesFragment.class, 2, 1);
        waitFor(() -> shows(main, "Faster onboarding") && !shows(main, "Greener office"));
    }

    @Test
    public void theChallengeProposalScreenSendsBackWhereToGo() throws Exception {
        signIn("ines@acme.example", "acme");
        // The main screen is built directly, without the launcher, so the results below go to this
        // instance.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(main, "menu_challenges", -1);
        waitFor(() -> shows(main, "Greener office"));
        menu(main, "menu_challenges", 2);
        waitFor(() -> !shows(main, "Greener office"));
        click(main, R.id.footer_button);
        // The intent is captured so that the same request can be answered with each result code in
        // turn.
        Intent propose = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChallengeProposeActivity.class.getName(), propose.getComponent().getClassName());

        // What the proposal screen stored before sending back "go to challenges" (3).
        synchronized (store()) {
            Store.Challenge c = new Store.Challenge();
            c.id = "c9";
            c.name = "Fewer meetings";
            c.status = "PROPOSED";
            c.proposer = "ines@acme.example";
            store().instances.get("acme").challenges.add(c);
        }
        shadowOf(main).receiveResult(propose, 3, null);
        waitFor(() -> shows(main, "Fewer meetings"));
        // After result 3 the list is loaded again from the server, which is why the added
        // challenge appears, and it stays at child 2.
        assertPosition(content(main), ChallengesFragment.class, 2, 2);

        // "Go to the home page" (2) opens the first entry.
        shadowOf(main).receiveResult(propose, 2, null);
        // The fragment is replaced after a delay, so the test waits on its class.
        waitFor(() -> content(main) instanceof IdeasFragment);
        assertPosition(content(main), IdeasFragment.class, 0, 0);
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void assertPosition(Fragment f, Class<?> type, int group, int child) {
        assertEquals(type, f.getClass());
        // Bundle.getInt gives 0 for a missing key, so the 0, 0 checks also pass when no position
        // was passed.
        assertEquals(group, f.getArguments().getInt("extra_group_position"));
        assertEquals(child, f.getArguments().getInt("extra_child_position"));
    }

    private static boolean shows(MainActivity main, String text) {
        return shows(main.findViewById(R.id.content_frame), text);
    }

    private static boolean shows(View v, String text) {
        // isShown is true only if the view and all its ancestors are visible, so hidden lists do
        // not count. The match is on a substring.
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
