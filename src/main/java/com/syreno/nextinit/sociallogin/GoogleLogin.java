/*
 * Signs a user in to Google through a Play services API client with the Plus API, then trades the
 * signed-in account for a one-time server authorization code and sends it to the backend through
 * GoogleAuthConnection. create builds the client and connect starts it, after which the client's
 * callbacks drive the flow. onConnectionFailed launches a resolution screen whose result comes
 * back to onActivityResult as RC_SIGN_IN, and onConnected calls sendTokenToServer. The code fetch
 * runs on a background thread; if consent is needed, a screen is launched whose result returns as
 * RC_AUTH_CODE and retries the fetch. Loading state is reported to the SocialLoginDelegateUI given
 * to connect.
 */
package com.syreno.nextinit.sociallogin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.framework.library.helper.LOG;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.syreno.nextinit.NextinitActivity;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.GoogleAuthConnection;
import com.syreno.nextinit.connection.NextinitConnectionListener;
import com.syreno.nextinit.login.LoginActivity;

import java.io.IOException;
import java.util.HashMap;

public class GoogleLogin implements 	SocialLoginInterface,
										GoogleApiClient.ConnectionCallbacks,
										GoogleApiClient.OnConnectionFailedListener
{
	private static final String DIALOG_ERROR          = "dialog_error";
	/**
	 * Request code handed to the Play services error dialog built in ErrorDialogFragment.
	 */
	private static final int REQUEST_RESOLVE_ERROR  = 1001;

	/* Request code used to invoke sign in user interactions. */
	private static final int RC_SIGN_IN = 0;

	/* Request code used when authorization is needed to retrieve data. */
	private static final int RC_AUTH_CODE = 1;


	/* Client used to interact with Google APIs. */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Current backend request, kept so that a newer code submission can cancel one that is still
	 * active.
	 */
	private GoogleAuthConnection conn;
	NextinitConnectionListener connListener;
	SocialLoginDelegateUI uiListener;
	
	/**************************** GOOGLE PLUS THINGS ****************************/

	/**
	 * A flag indicating that a PendingIntent is in progress and prevents us
	 * from starting further intents.
	 */
	private boolean mIntentInProgress = false;
	/**
	 * Host activity, used to launch intents, read string resources, post work to the UI thread and
	 * show the error dialog.
	 */
	private NextinitActivity parentActivity;

	@Override
	public void create(NextinitActivity activity)
	{
		// disconnect clears and nulls the client only when it is connected; a client that is not
		// connected is simply replaced below.
		if (mGoogleApiClient != null)
		{
			disconnect();
		}

		// A null activity leaves parentActivity and the client as they were, apart from the
		// disconnect above.
		if (activity != null)
		{
			this.parentActivity = activity;
			mGoogleApiClient = new GoogleApiClient.Builder(activity)
			        .addConnectionCallbacks(this)
			        .addOnConnectionFailedListener(this).addApi(Plus.API)
			        .addScope(Plus.SCOPE_PLUS_LOGIN).build();

		}
	}
	@Override
	public void connect(NextinitConnectionListener listener, SocialLoginDelegateUI ui)
	{
		LOG.d("");
		this.connListener = listener;
		this.uiListener = ui;
		// Sets the host LoginActivity's save-status flag before connecting, because connecting may
		// launch a sign-in screen from onConnectionFailed.
		if(parentActivity!=null && parentActivity instanceof LoginActivity){
			((LoginActivity)parentActivity).setWantsToSaveStatus(true);
		}
		
		// create must already have run with a non-null activity, because the client is
		// dereferenced here.
		if(!mGoogleApiClient.isConnected()){
			mGoogleApiClient.connect();
		}
	}

	@Override
	public boolean disconnect()
	{
		LOG.d("");
		// Only a connected client is torn down. Clearing the default account before disconnecting
		// means the next sign-in asks for an account again.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			mIntentInProgress = false;
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			// After a disconnect, create has to run again before connect.
			mGoogleApiClient = null;	
			return true;
		}
		return false;
	}

	@Override
	public boolean isConnected()
	{
		LOG.d("");
		if(mGoogleApiClient!=null){
			return mGoogleApiClient.isConnected();
		}
		return false;
	}

	/**
	 * Returns true for RC_SIGN_IN and RC_AUTH_CODE whatever the response code. This tells the
	 * manager the result was consumed, so it is not offered to other providers.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		boolean handled = false;
		LOG.d("");

		/* hide progress */
		hideLoading();

		switch (requestCode)
		{
			case RC_SIGN_IN:
				mIntentInProgress = false;
				if (Activity.RESULT_OK == responseCode)
				{
					// If the client is already connecting, a second connect is skipped.
					if (!mGoogleApiClient.isConnecting())
					{
						mIntentInProgress = false;
						mGoogleApiClient.connect();
						// Loading was hidden at the top of the method, so it is shown again while
						// the reconnect runs.
						showLoading();
					}
				}
				handled = true;
				break;

			case RC_AUTH_CODE:
				if (Activity.RESULT_OK == responseCode)
				{
					// The user has granted consent, so the code fetch that raised
					// UserRecoverableAuthException is retried.
					sendTokenToServer();
				}
				handled = true;
				break;
		}

		return handled;
	}

	@Override
	public void hideLoading()
	{
		if(uiListener!=null){
			uiListener.socialLoginHideLoading();
		}
	}

	@Override
	public void showLoading()
	{
		if(uiListener!=null){
			uiListener.socialLoginShowLoading();
		}
	}
	
	/**
	 * Lets the background thread in sendTokenToServer hide loading on the UI thread; it does
	 * nothing when there is no parent activity.
	 */
	private void hideLoadingOnUIThread(){
		
		if(this.parentActivity!=null){
			this.parentActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					hideLoading();
				}

			});
		}
		
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		LOG.d("");

		// Only one resolution runs at a time. A failure that has a resolution while one is already
		// pending is ignored, and a failure without a resolution shows the Play services error
		// dialog.
		if (!mIntentInProgress && result.hasResolution())
		{
			try
			{
				if (parentActivity != null)
				{
					mIntentInProgress = true;
					if(parentActivity instanceof LoginActivity){
						((LoginActivity)parentActivity).setWantsToSaveStatus(true);
					}
					
					// The result reaches the host activity as RC_SIGN_IN and is handled by
					// onActivityResult here once it is forwarded.
					parentActivity.startIntentSenderForResult(result.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
					LOG.d("starting sign in flow");
				}
			}
			catch (IntentSender.SendIntentException e)
			{
				e.printStackTrace();
				// If the resolution cannot be launched, the flag is cleared and the connection
				// retried, which may call onConnectionFailed again.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
		else if (!result.hasResolution()) {
			showErrorDialog(result.getErrorCode());
		}
	}

	@Override
	public void onConnected(Bundle bundle)
	{
		LOG.d("");
		mIntentInProgress = false;
		// Once connected, the account name is available, so the server code can be requested.
		sendTokenToServer();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		LOG.d("");
		// Clears the pending flag and reconnects the same client after a suspension.
		mIntentInProgress = false;
		if (mGoogleApiClient != null)
		{
			mGoogleApiClient.connect();
		}
	}

	@Override
	public HashMap<String, String> permissionsNeeded()
	{
		// Keys are the permissions to request; values are rationale texts, empty here.
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put(Manifest.permission.READ_CONTACTS,"");
		return hashmap;
	}

	private void sendTokenToServer()
	{
		if(parentActivity!=null){

			if(parentActivity instanceof LoginActivity){
				((LoginActivity)parentActivity).setWantsToSaveStatus(true);
				LOG.d("set Wants to save status true");
			}

			// Read on the calling thread before the background thread starts, because the runnable
			// needs it as a final local.
			final String SERVER_CLIENT_ID = parentActivity.getString(R.string.google_server_id);

			showLoading();
			// getToken blocks on the network, so it runs on its own thread, and the request to the
			// backend is posted back to the UI thread.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final Bundle appActivities = new Bundle();
					appActivities.putString("request_visible_actions",
							"http://schemas.google.com/AddActivity http://schemas.google.com/CommentActivity");
					String[] scopesList = new String[]{
							"https://www.googleapis.com/auth/plus.login", // basic access to user profile, including sign-in
							"https://www.googleapis.com/auth/plus.me",
							"email",
							"https://www.googleapis.com/auth/plus.media.upload",
							"https://www.googleapis.com/auth/plus.stream.write"
					};

					final String oauth_scopes = TextUtils.join(" ", scopesList);
					// A scope string of the form
					// oauth2:server:client_id:<id>:api_scope:<space-separated scopes> asks
					// GoogleAuthUtil for a one-time authorization code for that server client
					// instead of an access token.
					final String scopes = "oauth2:server:client_id:" + SERVER_CLIENT_ID + ":api_scope:" + oauth_scopes;
					LOG.d("scopes:"+scopes);

					String code = null;

					try
					{
						code = GoogleAuthUtil.getToken(parentActivity.getApplicationContext(), Plus.AccountApi.getAccountName(mGoogleApiClient), scopes, appActivities);
						// Removes the value from the local token cache so that a later call
						// fetches a new code instead of the cached one.
						GoogleAuthUtil.clearToken(parentActivity.getApplicationContext(), code);
						LOG.d("code received");

						final String finalCode = code;

						if(parentActivity!=null){
							parentActivity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// send the code to the server
									if (conn != null && conn.isActive())
									{
										conn.cancel();
									}

									conn = new GoogleAuthConnection(parentActivity, connListener);
									conn.addParameterGet("code", finalCode);

									// Sends mobile=true together with the code as GET parameters.
									conn.addParameterGet("mobile", String.valueOf(true));
									conn.request();
								}

							});
						}
					}
					catch (IOException transientEx)
					{
						transientEx.printStackTrace();
						// network or server error
						hideLoadingOnUIThread();
					}
					catch (UserRecoverableAuthException e)
					{
						// the user must grant access first; the result comes back in onActivityResult
						LOG.d("starting RC_AUTH_CODE");
						// Loading stays shown here; onActivityResult hides it when the consent
						// screen returns as RC_AUTH_CODE.
						parentActivity.startActivityForResult(e.getIntent(), RC_AUTH_CODE);
					}
					catch (GoogleAuthException authEx)
					{
						// non-recoverable authentication failure
						LOG.d("error "+authEx.getMessage());
						authEx.printStackTrace();
						hideLoadingOnUIThread();
					}
					catch (Exception e)
					{
						// Any other failure ends the flow by hiding loading, with no callback to
						// the listener.
						e.printStackTrace();
						hideLoadingOnUIThread();
					}
				}

			}).start();
		}
	}

	/* Creates a dialog for an error message */
	private void showErrorDialog(int errorCode)
	{
		// Hides loading, then shows the Play services error dialog for the code through a
		// fragment; this needs parentActivity to be non-null.
		hideLoading();
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_ERROR, errorCode);
		dialogFragment.setArguments(args);
		dialogFragment.show(parentActivity.getSupportFragmentManager(), "errordialog");
	}

	/* A fragment to display an error dialog */
	public static class ErrorDialogFragment extends DialogFragment
	{
		public ErrorDialogFragment()
		{
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Reads the code that showErrorDialog stored under DIALOG_ERROR.
			int errorCode = this.getArguments().getInt(DIALOG_ERROR);
			return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), REQUEST_RESOLVE_ERROR);
		}

		@Override
		public void onDismiss(DialogInterface dialog)
		{

		}
	}
}
