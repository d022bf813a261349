package com.syreno.nextinit.pushnotifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.framework.library.helper.LOG;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.otto.DeadEvent;
import com.squareup.otto.Subscribe;
import com.syreno.nextinit.managers.NXTBusManager;
import com.syreno.nextinit.notifications.NotificationCounter;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code NXTPushNotificationsBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for
 * this service while the service does its work. When the service is finished, it calls {@code completeWakefulIntent()}
 * to release the wake lock.
 */
public class NXTPushNotificationsIntentService extends IntentService {
	
	private Intent intent;
	private Bundle extras;
	
	/**
	 * Set by onNoListener during publishEvent; when true, the wake lock is released by the
	 * notification listener and not at the end of onHandleIntent.
	 */
	private boolean hasNoListeners = false;
 
    public NXTPushNotificationsIntentService() {
        super("NextinitPushNotificationsIntentService");
    }
 
    @Override
    protected void onHandleIntent(Intent intent) {
    	LOG.i("handling intent");
    	hasNoListeners = false;
    	this.intent = intent;
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        
        // extras is not null-checked here; a null Bundle would throw.
        if (!extras.isEmpty()) // has effect of unparcelling Bundle
        {
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString(), extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString(), extras);
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Trigger an Event stating a push notification has been received. Any app listening can catch this so that it can open a notification
            	// When no one is listening a notification will be displayed
            	this.extras = extras;
            	// Registering during publish lets the bus send a DeadEvent back here when no
            	// subscriber takes the push event.
            	NXTBusManager.register(this);
            	NotificationCounter.addNotification();
                NXTBusManager.publishEvent(new NXTPushNotificationReceivedEvent(getApplication(), extras));
                NXTBusManager.unregister(this);
                LOG.i("Received: " + extras.toString());
            }
        }
        
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        if(!hasNoListeners)
        	NXTPushNotificationsBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    @Subscribe
    public void onNoListener(DeadEvent event) {
    	hasNoListeners = true;
        sendNotification("Received: " + extras.toString(), extras);
    }
    
    private void sendNotification(String message, Bundle extras) {
    	
    	NXTNotificationManager.getSingleton().sendNotification(getApplication(), extras, new NXTNotificationManager.NXTNotificationManagerListener() {			
			@Override
			public void onNotificationManagerEnded() {
				// Releases the wake lock once the notification is shown, which may happen after an
				// image download.
				NXTPushNotificationsBroadcastReceiver.completeWakefulIntent(intent);			
			}
		});
    	
    }
}
