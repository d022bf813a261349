package com.syreno.nextinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.syreno.nextinit.dashboard.NXTDashboardFragment;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.pushnotifications.NXTPushNotificationsIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The "what's new" messages of assets/changes.json and pushed messages, shown as snackbars on the main screen. */
public class WhatsNewMessagesTest extends AppTestBase {

    private static final String WHATS_NEW = "New in this version: the Dashboard shows the activity of your Nextinit.";

    @Test
    public void theNewDashboardIsPointedOutAndAPushedIdeaOpens() throws Exception {
        MainActivity main = openMain("admin@acme.example");

        waitFor(() -> showing(WHATS_NEW));
        action().performClick();
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.left_drawer);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        ViewGroup window = (ViewGroup) main.getWindow().getDecorView();
        int layers = window.getChildCount();
        runDrawerFrames(drawer, () -> drawer.isDrawerOpen(menu) && window.getChildCount() > layers);
        ExpandableListAdapter entries = (ExpandableListAdapter) menu.getExpandableListAdapter();
        assertEquals("Dashboard", ((TextView) entries.getSelectedView()).getText().toString());

        // Tapping the pointed-out entry takes the overlay away and opens it.
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(entries.getGroupPositionSelected()));
        menu.performItemClick(entries.getSelectedView(), flat, menu.getItemIdAtPosition(flat));
        assertEquals(layers, window.getChildCount());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NXTDashboardFragment);

        push("i1", null, "Paul commented on your idea");
        waitFor(() -> showing("Paul commented on your idea"));
        action().performClick();
        next(IdeaDetailActivity.class);
        waitFor(() -> {
            synchronized (store()) {
                return store().idea(store().instances.get("acme"), "i1").visits == 43;
            }
        });
    }

    @Test
    public void messagesComeOneAtATimeOnlyToWhomTheyAreMeantAndOnce() throws Exception {
        signIn("ines@acme.example", "acme");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(1000);
        // The dashboard news is for administrators only.
        assertFalse(showing(WHATS_NEW));

        push("i2", null, "Someone invested in your idea");
        push(null, null, "A message about nothing");
        push(null, "b9", "News from another nextinit");
        waitFor(() -> showing("Someone invested in your idea"));
        assertEquals("Show", action().getText().toString());
        // The others wait while it shows, and the next valid one follows it on the same screen; the one
        // without an idea or a challenge is dropped, and one of another nextinit cannot be acted on here.
        waitFor(() -> showing("News from another nextinit"));
        assertNull(action());
        waitFor(() -> !SnackbarManager.getCurrentSnackbar().isShowing());

        // Nothing is shown twice.
        controller.pause().resume();
        settle(1000);
        assertFalse(SnackbarManager.getCurrentSnackbar().isShowing());
    }

    /** The phone's push service hands a message to the app's receiver, which starts the service that handles it. */
    private void push(String idea, String challenge, String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("ns", challenge == null ? "acme" : "beta");
        intent.putExtra("type", idea != null ? "NOTIFICATION_IDEA_COMMENTED" : "NOTIFICATION_CHALLENGE_LAUNCHED");
        if (idea != null) intent.putExtra("ideaK", idea);
        if (challenge != null) intent.putExtra("challengeK", challenge);
        intent.putExtra("message", message);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(NXTPushNotificationsIntentService.class, service).create().handleIntent();
    }

    private static boolean showing(String text) {
        Snackbar s = SnackbarManager.getCurrentSnackbar();
        return s != null && s.isShowing() && text.equals(String.valueOf(s.getText()));
    }

    /** The action button of the snackbar showing, if it offers one. */
    private static TextView action() {
        return find(SnackbarManager.getCurrentSnackbar(), "Show");
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Robolectric draws no frames, so the test steps the drawer's slide as drawing would. */
    private void runDrawerFrames(DrawerLayout drawer, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !done.call(); i++) {
            settle(100);
            drawer.computeScroll();
        }
        assertTrue(done.call());
    }
}
