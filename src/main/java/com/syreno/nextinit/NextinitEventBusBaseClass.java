package com.syreno.nextinit;

import android.support.v7.app.AppCompatActivity;

import com.squareup.otto.Subscribe;
import com.syreno.nextinit.helpers.ApplicationState;
import com.syreno.nextinit.managers.NXTBusManager;
import com.syreno.nextinit.managers.UserEventNotifierManager;
import com.syreno.nextinit.messages.NXTMessageManager;
import com.syreno.nextinit.messages.actions.NXTMessageAction;
import com.syreno.nextinit.pushnotifications.NXTPushNotificationReceivedEvent;

/**
 * Base of the app's activities. While resumed it is registered on the Otto bus, so the @Subscribe
 * methods of the subclass receive their events, it is the screen the in-app messages are shown on,
 * and pushed notifications reach it through onNotification instead of the notification bar. It
 * also keeps ApplicationState informed, which tells when the app comes back from the background.
 */
public class NextinitEventBusBaseClass extends AppCompatActivity implements NXTMessageManager.NXTMessageActionConfigurationListener {

    /**
     * Otto only finds the @Subscribe methods of the registered object's own class, so the base
     * class receives the push notifications through this object.
     */
    private final Object notificationSubscriber = new Object() {
        @Subscribe
        public void onPushNotificationReceived(NXTPushNotificationReceivedEvent event) {
            onNotification(event);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Counts as an access to the app only when no other screen was resumed, i.e. on coming
        // back from the background.
        UserEventNotifierManager.notifyUserActive(getApplicationContext());
        // The activity is registered for its subclasses' @Subscribe methods, and the inner object
        // is registered for the base class's own handler.
        NXTBusManager.register(this);
        NXTBusManager.register(notificationSubscriber);
        // Checked after registering, so the messages are shown on this screen's content view.
        NXTMessageManager.checkNewMessages(findViewById(android.R.id.content), this);
    }

    /**
     * Counted as resumed only once the whole onResume has run, so the version check made there
     * still sees whether the app came back from the background.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        ApplicationState.activityResumed(this);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, so events posted after this point go to the next
        // resumed screen, not this one.
        NXTBusManager.unregister(notificationSubscriber);
        NXTBusManager.unregister(this);
        // Marked paused here and counted as resumed again only in onPostResume.
        ApplicationState.activityPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Stopping is reported separately from pausing.
        ApplicationState.activityStopped(this);
        super.onStop();
    }

    /**
     * A notification pushed while this screen is showing becomes an in-app message.
     */
    protected void onNotification(NXTPushNotificationReceivedEvent event) {
        NXTMessageManager.onNotificationMessage(event.extras);
    }

    /**
     * Screens take no message actions unless they say so.
     */
    @Override
    public boolean canHandleAction(NXTMessageAction action) {
        return false;
    }
}
