package com.syreno.nextinit.pushnotifications;

import android.app.Application;
import android.os.Bundle;

/**
 * Event push notification. Sent from the push notification service
 *
 */
public class NXTPushNotificationReceivedEvent {
	/**
	 * Holds the push payload and the application context for subscribers.
	 */
	public final Bundle extras;
	public final Application app;
	
	public NXTPushNotificationReceivedEvent(Application app, Bundle extras){
		this.app = app;
		this.extras = extras;
	}	
}
