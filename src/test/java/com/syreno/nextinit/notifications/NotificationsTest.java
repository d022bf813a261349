/*
 * Tests the notifications screen against the server's seeded notifications. Opening it from the
 * main screen's counter loads the list and marks the user's notifications read. Accepting an
 * invitation or a team request changes the idea's team in the store, while an invitation already
 * answered gives a toast and leaves the button usable. A row or an avatar starts the idea,
 * challenge or profile screen, and a recreated screen keeps one list fragment. Tests that call
 * signIn twice switch the app's user partway through, so later screens load the second user's
 * notifications.
 */
package com.syreno.nextinit.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.challenges.detail.ChallengeDetailActivity;
import com.syreno.nextinit.model.ApiObjectModel;
import com.syreno.nextinit.ideas.detail.IdeaDetailActivity;
import com.syreno.nextinit.model.ChallengeDetail;
import com.syreno.nextinit.model.Ideas;
import com.syreno.nextinit.profile.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import replacement.Store;

/**
 * The notifications screen, opened from the counter of the main screen: the list, all
 * marked read, an invitation or a team request answered, a row or an avatar opening its target.
 */
public class NotificationsTest extends AppTestBase {

    @Test
    public void theCounterOpensTheListWhichIsMarkedReadAndAnInvitationIsAccepted() throws Exception {
        signIn("paul@acme.example", "acme");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Button counter = (Button) main.get().findViewById(R.id.action_notifications);
        // Before the screen is opened, the counter must read two.
        waitFor(() -> "2".equals(counter.getText().toString()));

        counter.performClick();
        View screen = list(next(NotificationActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.notification_list);
        // Waits both for rows and for the static counter to be reset, since the list loading and
        // the read marking may finish apart.
        waitFor(() -> list.getChildCount() > 0 && NotificationCounter.getNotificationsCount() == 0);
        // The adapter holds three rows while the count field reads 2, the same figure the counter
        // showed before opening.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2", ((TextView) screen.findViewById(R.id.notification_numberOfNotifications)).getText().toString());
        // Every notification addressed to this user in the store must now be flagged read.
        synchronized (store()) {
            for (Store.Notification n : store().instances.get("acme").notifications)
                if (n.to.equals("paul@acme.example")) assertTrue(n.readed);
        }
        // The main screen's counter text is checked after a pause and resume cycle.
        main.pause().resume();
        assertEquals("0", counter.getText().toString());

        // Row 0 is the team invitation.
        View row = list.getChildAt(0);
        assertEquals("Ines Innovator invited you to the team of Paperless invoices", text(row, R.id.notification_text));
        row.findViewById(R.id.notification_acept).performClick();
        // After accept, the row shows a status text and hides its accept button; the status text
        // is polled because it appears only once the answer is done.
        waitFor(() -> "Request accepted".equals(text(list.getChildAt(0), R.id.notification_rejectaccept_txt)));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.notification_acept).getVisibility());
        // Accepting moves the user from the idea's invited list into its team.
        synchronized (store()) {
            Store.Idea i2 = store().idea(store().instances.get("acme"), "i2");
            assertTrue(i2.team.contains("paul@acme.example"));
            assertFalse(i2.teamInvited.contains("paul@acme.example"));
        }
    }

    @Test
    public void aTeamRequestAcceptedByTheOwnerBringsTheRequesterIntoTheTeam() throws Exception {
        // dana asks from her own phone to join ines's idea i2
        String dana = signIn("dana@acme.example", "acme");
        // The request is posted straight over HTTP with the first session's cookie, acting as a
        // second device. The value sent is the one signIn returned.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/m/idea/i2/request").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Cookie", "JSESSIONID=" + dana);
        assertEquals(200, c.getResponseCode());

        // Signing in again switches the app to the idea's owner, whose list then holds the
        // request.
        signIn("ines@acme.example", "acme");
        ListView list = (ListView) list(Robolectric.buildActivity(NotificationActivity.class).setup().get())
                .findViewById(R.id.notification_list);
        waitFor(() -> list.getChildCount() > 0);
        // Compared with startsWith because the row text goes on past this prefix.
        assertTrue(text(list.getChildAt(0), R.id.notification_text).startsWith("Dana Double wants to join the team of Paperless invoices"));
        list.getChildAt(0).findViewById(R.id.notification_acept).performClick();
        waitFor(() -> "Request accepted".equals(text(list.getChildAt(0), R.id.notification_rejectaccept_txt)));
        synchronized (store()) {
            assertTrue(store().idea(store().instances.get("acme"), "i2").team.contains("dana@acme.example"));
        }
    }

    @Test
    public void anInvitationAnsweredElsewhereMeanwhileIsRefusedAndStaysAnswerable() throws Exception {
        signIn("paul@acme.example", "acme");
        ListView list = (ListView) list(Robolectric.buildActivity(NotificationActivity.class).setup().get())
                .findViewById(R.id.notification_list);
        waitFor(() -> list.getChildCount() > 0);
        // After the list has loaded, the invitation with this email code is set to not accepted in
        // the store, so the row on screen is out of date when accept is pressed.
        synchronized (store()) {
            for (Store.Notification n : store().instances.get("acme").notifications)
                if ("invite-paul-i2".equals(n.emailCode)) n.accepted = false;
        }
        Button accept = (Button) list.getChildAt(0).findViewById(R.id.notification_acept);
        accept.performClick();
        // The answer is refused with a toast, the button stays enabled, and the team is unchanged.
        waitFor(() -> "This was already answered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(accept.isEnabled());
        synchronized (store()) {
            assertFalse(store().idea(store().instances.get("acme"), "i2").team.contains("paul@acme.example"));
        }
    }

    @Test
    public void aRowOpensItsIdeaOrChallengeAndAnAvatarItsProfile() throws Exception {
        signIn("paul@acme.example", "acme");
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = (ListView) list(screen).findViewById(R.id.notification_list);
        // Two rows are needed, one for the avatar click and one for the row click.
        waitFor(() -> list.getChildCount() > 1);

        // Row 0's avatar starts ProfileActivity with the sender's e-mail in extra "e".
        list.getChildAt(0).findViewById(R.id.notification_icon_usuario).performClick();
        assertEquals("ines@acme.example", started(ProfileActivity.class).getStringExtra("e"));
        // Row 1 starts IdeaDetailActivity with an Ideas extra whose first own idea is i1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Ideas ideas = (Ideas) started(IdeaDetailActivity.class).getSerializableExtra("extra_ideas");
        assertEquals("i1", ideas.getMines()[0].getId());

        signIn("ines@acme.example", "acme");
        ListView inesList = (ListView) list(Robolectric.buildActivity(NotificationActivity.class).setup().get())
                .findViewById(R.id.notification_list);
        waitFor(() -> inesList.getChildCount() > 0);
        // For the second user, the first row opens a challenge, with its id carried in the first
        // item of the extra.
        inesList.performItemClick(inesList.getChildAt(0), 0, 0);
        @SuppressWarnings("unchecked")
        ApiObjectModel<ChallengeDetail> challenges = (ApiObjectModel<ChallengeDetail>)
                started(ChallengeDetailActivity.class).getSerializableExtra("extra_challenges");
        assertEquals("c1", challenges.getItems().get(0).getIdent());
        // No further intent is queued, so each click started exactly one activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRecreatedScreenAsAfterARotationHoldsASingleList() throws Exception {
        signIn("paul@acme.example", "acme");
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class).setup();
        // recreate mimics a rotation; the list is looked up in the new activity instance.
        ListView list = (ListView) list(screen.recreate().get()).findViewById(R.id.notification_list);
        waitFor(() -> list.getChildCount() > 0);
        // Counts the NotificationsFragment instances held by the fragment manager; a second list
        // added on recreation would make this two.
        int lists = 0;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments())
            if (f instanceof NotificationsFragment) lists++;
        assertEquals(1, lists);
    }

    /** The shown fragment's view (the activity's own layout lies under it). */
    private static View list(NotificationActivity a) {
        // The lookup relies on the fragment being added under its class name as tag.
        return a.getSupportFragmentManager().findFragmentByTag(NotificationsFragment.class.getName()).getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The next activity the app started, which must be of this type; it is not started. */
    private static Intent started(Class<?> type) {
        // getNextStartedActivity takes the intent off the queue, so successive calls return
        // successive starts.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }
}
