package com.syreno.nextinit.pushnotifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.framework.library.helper.LOG;

/**
 * Push notifications broadcast receiver
 *
 */
public class NXTPushNotificationsBroadcastReceiver extends
		WakefulBroadcastReceiver {

	/* (non-Javadoc)
	 * @see android.support.v4.content.WakefulBroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		LOG.i("receiving push notification intent");
        // Explicitly specify that NXTPushNotificationsIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
        		NXTPushNotificationsIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // RESULT_OK marks the broadcast as handled for any later receivers.
        setResultCode(Activity.RESULT_OK);
	}

}
