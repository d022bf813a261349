// Stand-in for the Play Services app on the Robolectric device.
package com.syreno.nextinit.shadows;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The served play-services-basement 8.4.0 asks com.google.android.gms.common.zze (its obfuscated
 * availability check, behind GooglePlayServicesUtil, GoogleApiAvailability and
 * GoogleApiClient.connect) whether the app is installed. This answers SUCCESS, or the status a
 * test sets for the missing case.
 */
@Implements(className = "com.google.android.gms.common.zze")
public class ShadowPlayServicesAvailability {

	private static int status = ConnectionResult.SUCCESS;

	/**
	 * E.g. ConnectionResult.SERVICE_MISSING; reset to SUCCESS after each test.
	 */
	public static void setStatus(int connectionResult) {
		status = connectionResult;
	}

	@Implementation
	protected static int isGooglePlayServicesAvailable(Context context) {
		// The context is ignored; the library checks the installed Play Services package.
		return status;
	}

	@Resetter
	public static void reset() {
		status = ConnectionResult.SUCCESS;
	}
}
