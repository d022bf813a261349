// Stand-in for the Play Services app's token service on the Robolectric device.
package com.syreno.nextinit.shadows;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * GetToken answers "code-" + account name for a Google account of the device (AccountManager type
 * "com.google"), which the replacement server takes as a one-time code at
 * /googleapi/oauth2callback; any other account fails as an unknown one. Tokens are not cached, so
 * clearToken has nothing to clear.
 */
@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {

	/**
	 * Scope and extras are ignored, while GoogleAuthUtil issues a token for that scope.
	 */
	@Implementation
	protected static String getToken(Context context, String accountName, String scope, Bundle extras)
			throws IOException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName))
				return "code-" + accountName;
		}
		throw new GoogleAuthException("BadUsername");
	}

	@Implementation
	protected static void clearToken(Context context, String token) {
	}
}
