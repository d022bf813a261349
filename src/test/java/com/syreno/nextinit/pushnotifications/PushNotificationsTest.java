/*
 * Signs in, starts the main screen and then plays the push side by hand: push() builds the
 * broadcast the app's receiver listens for, lets it deliver, takes the service the receiver asked
 * to start and runs it, because Robolectric only records started services. The first test checks
 * that registration reached the shared store and that a push in the foreground only bumps the
 * counter. The second stops the activity first, so pushes become posted notifications, and follows
 * the summary's tap into the notifications screen.
 */
package com.syreno.nextinit.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.MainActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.managers.NXTInstallationManager;
import com.syreno.nextinit.notifications.NotificationActivity;
import com.syreno.nextinit.notifications.NotificationsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import replacement.Store;

/**
 * The device registers for pushes when the main screen starts; a pushed message raises the
 * counter of the screen in front, or, with the app in the background, becomes a stack of system
 * notifications whose tap opens the notifications. The test plays GCM: it sends the broadcast the
 * receiver listens for and runs the service the receiver starts.
 */
public class PushNotificationsTest extends AppTestBase {

    @Test
    public void theDeviceRegistersAtStartAndAMessageRaisesTheCounterOfTheScreenInFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn("paul@acme.example", "acme");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Button counter = (Button) main.get().findViewById(R.id.action_notifications);
        // Waiting for the counter to read 2 fixes the starting count, so the push below must raise
        // it to exactly 3.
        waitFor(() -> "2".equals(counter.getText().toString()));
        // The default is an empty string, so a length above zero shows that a registration id was
        // saved.
        String regId = app.getSharedPreferences("NXTPushNotificationsRegistrationManager", 0).getString("registration_id", "");
        assertTrue(regId.length() > 0);
        // Registration reaches the server asynchronously, so this polls until the device appears
        // under this installation's id; the store is read under its lock.
        waitFor(() -> {
            synchronized (store()) {
                return store().instances.get("acme").devices.containsKey(NXTInstallationManager.id(app));
            }
        });
        // The saved push id must equal the one on the device, tying the stored device to this
        // registration.
        synchronized (store()) {
            Store.Device d = store().instances.get("acme").devices.get(NXTInstallationManager.id(app));
            assertEquals(regId, d.pushId);
            assertEquals("ANDROID", d.type);
            assertEquals("paul@acme.example", d.email);
            assertTrue(d.active);
        }

        push("Ines invested 500 in Solar panels on the roof", null);
        waitFor(() -> "3".equals(counter.getText().toString()));
        // With the activity in front the message only updates the counter; no system notification
        // is posted.
        assertEquals(0, shadowOf(notificationManager()).size());
        main.pause();
    }

    @Test
    public void inTheBackgroundMessagesStackAsSystemNotificationsWhoseTapOpensTheList() throws Exception {
        signIn("paul@acme.example", "acme");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Button counter = (Button) main.get().findViewById(R.id.action_notifications);
        waitFor(() -> "2".equals(counter.getText().toString()));
        // Pausing and stopping puts the app in the background, which is what makes pushes turn
        // into system notifications.
        main.pause().stop();
        NotificationManager nm = notificationManager();

        // The image URL points at the test server, so the picture is fetched and placed in a
        // BigPictureStyle notification.
        push("Ines invested 500 in Solar panels on the roof", server.url() + "/files/ines.png");
        // One push leads to two posted notifications here; id 1 carries the picture and the
        // message text.
        waitFor(() -> shadowOf(nm).size() == 2);
        Notification one = shadowOf(nm).getNotification(1);
        assertEquals(Notification.BigPictureStyle.class.getName(), one.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(one.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Ines invested 500 in Solar panels on the roof", one.extras.getString(Notification.EXTRA_TEXT));

        push("Dana commented on Solar panels on the roof", null);
        waitFor(() -> shadowOf(nm).size() == 3);
        // After the second push, id 1 is replaced by an InboxStyle summary whose lines run newest
        // first, while id 2 holds the newer message alone.
        Notification summary = shadowOf(nm).getNotification(1);
        assertEquals(Notification.InboxStyle.class.getName(), summary.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("2 new notifications", summary.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Arrays.asList("Dana commented on Solar panels on the roof", "Ines invested 500 in Solar panels on the roof"),
                Arrays.asList(summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertEquals("Dana commented on Solar panels on the roof", shadowOf(nm).getNotification(2).extras.getString(Notification.EXTRA_TEXT));

        // Firing the summary's content intent acts as the user's tap; it must start
        // NotificationActivity and cancel notification 1.
        summary.contentIntent.send();
        NotificationActivity screen = next(NotificationActivity.class);
        assertNull(shadowOf(nm).getNotification(1));
        // Opening the list marks the user's notifications read on the server, so this waits until
        // every one addressed to this user is read.
        waitFor(() -> {
            synchronized (store()) {
                return store().instances.get("acme").notifications.stream()
                        .allMatch(n -> n.readed || !n.to.equals("paul@acme.example"));
            }
        });
        ListView list = (ListView) screen.getSupportFragmentManager()
                .findFragmentByTag(NotificationsFragment.class.getName()).getView().findViewById(R.id.notification_list);
        assertEquals(3, list.getAdapter().getCount());
    }

    /**
     * Robolectric's shadow of this manager records what the app posts and cancels, which the
     * assertions read.
     */
    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Plays GCM: the broadcast the receiver listens for, then the service it starts, run as the host would. */
    private void push(String message, String img) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The RECEIVE action with the package name as category matches the receiver's filter;
        // type, ns and ideaK go along unchanged on every push.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", message).putExtra("type", "NOTIFICATION_IDEA_NEW_INVEST")
                .putExtra("ns", "acme").putExtra("ideaK", "i1");
        // img is added only when given, so a null leaves a plain text message.
        if (img != null) gcm.putExtra("img", img);
        app.sendBroadcast(gcm);
        // Lets the broadcast reach the receiver before looking for the service it started.
        settle(100);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NXTPushNotificationsIntentService.class.getName(), service.getComponent().getClassName());
        // create() then startCommand with flags 0 and start id 1 runs the service as the system
        // would, handing it the receiver's intent.
        Robolectric.buildIntentService(NXTPushNotificationsIntentService.class, service).create().startCommand(0, 1);
    }
}
