/*
 * Contract each social login provider meets for the manager. create binds the provider to an
 * activity, connect starts sign-in with the given listeners, and onActivityResult returns true
 * when it consumed a result.
 */
package com.syreno.nextinit.sociallogin;

import android.content.Intent;

import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.connection.NextinitConnectionListener;

import java.util.HashMap;

public interface SocialLoginInterface {

	void create(NextinitActivity activity);

	void connect(NextinitConnectionListener listener,SocialLoginDelegateUI ui);
	boolean disconnect();

	boolean isConnected();

	boolean onActivityResult(int requestCode, int responseCode, Intent intent);

	void hideLoading();

	void showLoading();

	/**
	 * Keys are the Android permissions to request before login; values are rationale texts.
	 */
	HashMap<String, String> permissionsNeeded();
}
