/*
 * Checks whether Google Play services are available and returns true only on SUCCESS. For any
 * other status it shows the library's resolution dialog when an activity is given and the error is
 * user-recoverable. Otherwise it logs that the device is not supported, still returning false.
 */
package com.syreno.nextinit.helpers;

import android.app.Activity;
import android.content.Context;

import com.framework.library.helper.LOG;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayServicesHelper {
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static final boolean checkServices(Context c, Activity act) {
		boolean result = true;
		// Check google play
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(c);
		if (status != ConnectionResult.SUCCESS) {
			result = false;
			if (act != null && GooglePlayServicesUtil.isUserRecoverableError(status)) {
				GooglePlayServicesUtil.getErrorDialog(status, act, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else {
				LOG.i("This device is not supported.");
			}
		}

		return result;
	}
}
