/*
 * A singleton that coordinates social sign-in. loginWithEndpoint disconnects existing providers,
 * gets the provider for the endpoint, checks its permissions, then creates and connects it with
 * this manager as both the server listener and the UI delegate. Provider UI events are passed on
 * to the screen's delegate. Server replies arrive in onConnectionComplete, which matches marker
 * strings in the body, stores JSESSIONID through SharedPreferencesManager and reports onLoggedIn.
 * uiListener, lastActivity, the endpoint and the login type are replaced on each login call, so
 * only the latest caller receives callbacks. Activity results must be passed through
 * handleActivityResult so pending provider flows can finish.
 */
package com.syreno.nextinit.sociallogin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.valrodex.connection.RemoteConnection;
import com.framework.library.activity.NXTPermissionRequestHandler;
import com.framework.library.model.ConnectionResponse;
import com.google.gson.JsonObject;
import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.NextinitConnectionListener;
import com.syreno.nextinit.helpers.AlertHelper;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.helpers.EventTrackingHelper.LoginHelper.LoginEndpoint;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.login.LoginActivity;
import com.syreno.nextinit.util.Constants.LOGIN_TYPE;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

public class SocialLoginManager implements
		NextinitConnectionListener,
		SocialLoginDelegateUI {

	/********************************************************
	 * SINGLETON HANDLING
	 ********************************************************/

	private static SocialLoginManager singleton = null;
	/**
	 * Guards only the lazy creation in getSingleton.
	 */
	private static Object lock = new Object();

	public static SocialLoginManager getSingleton() {
		synchronized (lock) {
			if (singleton == null) {
				singleton = new SocialLoginManager();
			}
		}

		return singleton;
	}

	/********************************************************
	 * PRIVATE MEMBERS
	 ********************************************************/

	private Hashtable<LoginEndpoint, SocialLoginInterface> loginObjs = new Hashtable<EventTrackingHelper.LoginHelper.LoginEndpoint, SocialLoginInterface>();
	private LoginEndpoint currentLoginEndPoint;
	private LOGIN_TYPE loginType;
	private NextinitActivity lastActivity;
	private SocialLoginDelegateUI uiListener;

	/**
	 * Only GOOGLE_PLUS builds a provider. With saveToListIfNotCreated false, an endpoint that was
	 * never stored gets a new, unstored object that has no connected client.
	 */
	private SocialLoginInterface getLoginObject(LoginEndpoint endpoint,
			boolean saveToListIfNotCreated) {
		SocialLoginInterface logininterface = loginObjs.get(endpoint);
		if (logininterface == null) {
			switch (endpoint) {
			case GOOGLE_PLUS:
				logininterface = new GoogleLogin();
				break;
			default:
				break;

			}
			if (saveToListIfNotCreated)
				loginObjs.put(endpoint, logininterface);
		}
		return logininterface;
	}

	private SocialLoginInterface getLoginObject(LoginEndpoint endpoint) {
		return getLoginObject(endpoint, true);
	}

	/********************************************************
	 * PUBLIC INTERFACE
	 ********************************************************/
	public void loginWithEndpoint(final LoginEndpoint endpoint,
			final NextinitActivity activity,
			final SocialLoginDelegateUI ui, LOGIN_TYPE loginType) {

		// Saved before anything else, because showLoading and every later callback use them.
		this.uiListener = ui;
		this.loginType = loginType;

		showLoading();
		// For example, a stored connected GoogleLogin is disconnected here, while a new unstored
		// one returns false. lastActivity is assigned only after this step, and
		// checkPermissionsToLogin reads it.
		logoutFromAllAccounts();
		lastActivity = activity;
		final SocialLoginInterface loginInterface = getLoginObject(endpoint);
		checkPermissionsToLogin(new NXTPermissionRequestHandler() {
			@NonNull
			@Override
			public Context getContext() {
				return activity;
			}

			@Override
			public String[] getPermissionsRequested() {
				Set<String> keys = loginInterface.permissionsNeeded().keySet();
				return keys.toArray(new String[keys.size()]);
			}

			@Override
			public void onRequestPermissionResult(String[] permissions,
					int[] grantResults) {
				// Starts as true, so the empty arrays passed when every permission is already held
				// count as granted.
				boolean granted = true;

				for (int i = 0; i < permissions.length; i++) {
					granted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
				}

				if (granted) {
					// The endpoint is recorded only on this path; onConnectionComplete saves it
					// with the login.
					currentLoginEndPoint = endpoint;
					loginInterface.create(activity);
					loginInterface.connect(SocialLoginManager.this,
							SocialLoginManager.this);
				} else {
					AlertHelper
							.showAlert(
									activity,
									R.string.com_syreno_nextinit_nextinit_login_permissions_not_granted);
					ui.socialLoginHideLoading();
				}
			}

			@Override
			public String getRequestPermissionRationaleDescription(
					String permission) {
				// Returns the provider's rationale for the permission, which is an empty string
				// for Google.
				return loginInterface.permissionsNeeded().get(permission);
			}
		});
	}

	/**
	 * Depends on lastActivity being set. If every requested permission is held, or there are none,
	 * it calls the grant path directly; otherwise it asks the activity to request them.
	 */
	private void checkPermissionsToLogin(NXTPermissionRequestHandler requestHandler) {
		String[] permissions = requestHandler.getPermissionsRequested();
		boolean hasPermissions = true;

		if (permissions != null && permissions.length != 0) {
			for (String permission : permissions) {
				if (!lastActivity.hasPermission(permission)) {
					hasPermissions = false;
					break;
				}
			}
		}

		if (hasPermissions) {
			// Empty arrays reuse the result handler's grant path without a system prompt.
			requestHandler.onRequestPermissionResult(new String[0], new int[0]);
		} else {
			if(lastActivity instanceof LoginActivity){
				((LoginActivity)lastActivity).setWantsToSaveStatus(true);
			}
			
			lastActivity.checkPermissionsWithPermissionHandler(requestHandler);
		}
	}

	/**
	 * Offers the result to each stored provider and stops at the first that returns true.
	 * Hashtable enumeration order is not defined.
	 */
	public boolean handleActivityResult(int requestCode, int responseCode,
			Intent intent) {
		Enumeration<SocialLoginInterface> elements = loginObjs.elements();

		while (elements.hasMoreElements()) {
			SocialLoginInterface loginObj = elements.nextElement();
			if (loginObj.onActivityResult(requestCode, responseCode, intent)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Looks up a provider for every endpoint without storing new ones and keeps no result.
	 */
	public void checkAnyAccountIsConnected() {
		LoginEndpoint[] endPoints = LoginEndpoint.values();

		for (LoginEndpoint endPoint : endPoints) {
			getLoginObject(endPoint, false);

		}

	}

	/**
	 * Returns true if at least one provider actually disconnected; lookups without saving keep
	 * unused endpoints out of the table.
	 */
	public boolean logoutFromAllAccounts() {
		LoginEndpoint[] endPoints = LoginEndpoint.values();
		boolean performedDisconnection = false;
		for (LoginEndpoint endPoint : endPoints) {
			SocialLoginInterface logininterface = getLoginObject(endPoint, false);
			if (logininterface != null) {
				performedDisconnection |= logininterface.disconnect();
			}
		}

		return performedDisconnection;
	}

	/********************************************************
	 * SOCIAL_LOGIN
	 ********************************************************/

	@Override
	public void onConnectionStart(ConnectionResponse response) {
	}

	@Override
	public void onConnectionHeader(ConnectionResponse response) {
	}

	@Override
	public void onConnectionResponse(ConnectionResponse response) {

	}

	/**
	 * Only replies whose data is null or not a JsonObject are parsed. For example, a body
	 * containing {"OK":"LOGIN"} with a JSESSIONID cookie stores the cookie and reports onLoggedIn
	 * with false, while {"OK":"identity-choose"} stores a temporary cookie and reports true.
	 */
	@Override
	public void onConnectionComplete(ConnectionResponse response) {
		hideLoading();

		if (response.getData() == null || !(response.getData() instanceof JsonObject)) {

			if (lastActivity == null) {
				logoutFromAllAccounts();
			} else {
				String jsonResponse = response.getData().toString();

				// The endpoint is saved before the reply is classified, so error replies save it
				// too.
				SharedPreferencesManager
						.setLoginEndpoint(currentLoginEndPoint.getEndPointValue());

				// identity is not chosen
				if (jsonResponse.indexOf("{\"OK\":\"identity-choose\"}") != -1) {
					CookieManager.getInstance().getCookie(
							response.getUrl());
					String jSessionid = getSessionIdFromConnection(response
							.getRemoteConnection());
					SharedPreferencesManager.putCookieJSessionIdTemp(jSessionid);
					onLoggedIn(currentLoginEndPoint, loginType, true);
				} else if (jsonResponse.indexOf("{\"OK\":\"LOGIN\"}") != -1) {
					String jsessionId = getSessionIdFromConnection(response
							.getRemoteConnection());

					// Without a session id, no login is reported; loading was already hidden at
					// the top.
					if (lastActivity != null && !TextUtils.isEmpty(jsessionId)) {
						SharedPreferencesManager.putCookieJSessionId(jsessionId);
						onLoggedIn(currentLoginEndPoint, loginType, false);
					}
				} else if (jsonResponse
						.contains("{\"ERROR\":\"user not allowed\"}")
						|| jsonResponse
								.contains("{\"ERROR\":\"not in whitelist\"}")
						|| jsonResponse.contains("{\"ERROR\":\"no nextinits allows")) {
					// The not-allowed errors show a dialog with a specific message; any other
					// ERROR falls through to a toast.
					showLoginError(lastActivity
							.getString(R.string._error_login_not_allowed));
				} else if (jsonResponse.indexOf("{\"ERROR\"") != -1) {
					showLoginError(null);
				}
			}
		}
	}

	/**
	 * A null message shows the generic toast. A text message clears all shared preferences and
	 * shows a dialog whose Accept button pops the activity's fragment back stack.
	 */
	private void showLoginError(String message) {
		hideLoading();
		if (message == null)
			loginError();
		else {
			// This also wipes any session cookie stored earlier in this reply.
			SharedPreferencesManager.clear();
			AlertDialog.Builder builder = new AlertDialog.Builder(lastActivity);
			builder.setMessage(message).setTitle("Login");

			builder.setPositiveButton("Accept",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {

							lastActivity.getFragmentManager()
									.popBackStackImmediate();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}

	}

	public void loginError() {
		if (lastActivity != null) {
			Toast.makeText(lastActivity, R.string.info_error,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onNextinitConnectionError(NextinitConnectionException exception) {
		// A server failure disconnects every provider, hides loading and shows the generic toast.
		logoutFromAllAccounts();
		hideLoading();
		showLoginError(null);
	}

	@Override
	public void onConnectionBitmap(ConnectionResponse response) {
	}

	private String getSessionIdFromConnection(RemoteConnection<?> conn) {
		// Reads JSESSIONID from the Set-Cookie response header.
		final String cookies = conn.getConnection().getHeaderField("Set-Cookie");
		String jsessionId = BaseConnection.getCookie(cookies, "JSESSIONID");
		// Also stores the id as the temporary cookie, so a LOGIN reply sets both the temporary and
		// the permanent value.
		SharedPreferencesManager.putCookieJSessionIdTemp(jsessionId);
		return jsessionId;
	}

	/*
	 * UI LISTENER CALLBACKS
	 */

	@Override
	public void socialLoginHideLoading() {
		// Provider callbacks are passed on to the screen's delegate through the private helpers
		// below.
		this.hideLoading();
	}

	@Override
	public void socialLoginShowLoading() {
		this.showLoading();
	}

	@Override
	public void socialLoginShowMessage(String message) {
		this.showMessage(message);

	}

	@Override
	public void onLoggedIn(LoginEndpoint endPoint, LOGIN_TYPE type,
			boolean mustSelectIdentity) {
		// Dropped when no screen delegate is set.
		if (uiListener != null) {
			uiListener.onLoggedIn(endPoint, type, mustSelectIdentity);
		}

	}

	// UI DELEGATION

	private void showLoading() {
		if (uiListener != null) {
			uiListener.socialLoginShowLoading();
		}
	}

	private void hideLoading() {
		if (uiListener != null) {
			uiListener.socialLoginHideLoading();
		}
	}

	private void showMessage(String message) {
		if (uiListener != null) {
			uiListener.socialLoginShowMessage(message);
		}
	}

}
