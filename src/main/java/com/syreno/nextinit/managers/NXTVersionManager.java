/*
 * Gates the app's shared connection and image managers behind a server-side minimum-version check.
 * A caller passes either a fragment, or an activity plus an error view. The manager keeps weak
 * references to these targets, deactivates both managers and sends a VersionCheckConnection.
 * onConnectionComplete compares the installed version with the server's: an older install gets an
 * update prompt, otherwise the managers are reactivated, error views hidden and
 * NXTVersionCheckedEvent published. Failures and no connectivity show a retry prompt, whose click
 * is routed by diagType and restarts the check with forced set.
 */
package com.syreno.nextinit.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valrodex.connection.ConnectionManager;
import com.valrodex.connection.RemoteConnection;
import com.framework.library.connection.ConnectionManagerImages;
import com.framework.library.controller.Controller;
import com.framework.library.helper.LOG;
import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.NextinitConnectionListener;
import com.syreno.nextinit.connection.VersionCheckConnection;
import com.syreno.nextinit.events.NXTVersionCheckedEvent;
import com.syreno.nextinit.helpers.ApplicationState;
import com.syreno.nextinit.helpers.PackageInfoHelper;
import com.syreno.nextinit.model.NXTVersion;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.view.dialog.NXTSingleDialog;

import java.lang.ref.WeakReference;

public class NXTVersionManager implements 
		NextinitConnectionListener, NXTSingleDialog.NXTSingleDialogInterface {

	/**
	 * Application context of the activity from the latest check call; used for strings, the
	 * connection and the package version lookup.
	 */
	private Context context = null;
	/**
	 * Held weakly because the singleton outlives the fragment; get() can return null once it is
	 * collected, so each use checks both the reference and its referent.
	 */
	private WeakReference<NextinitBaseFragment> baseFragment = null;
	/**
	 * Weak for the same reason as baseFragment; when both are set, retries prefer this error view.
	 */
	private WeakReference<NextinitBaseFragment.NXTErrorView> erroView = null;
	/**
	 * Replaced on every check call; used to start the update intent and to get the fragment
	 * manager for dialogs.
	 */
	private AppCompatActivity activity = null;
	
	/**
	 * Last version received; set before any NEW_VERSION prompt is shown, so the update-URL
	 * handlers can read it.
	 */
	private NXTVersion version = null;

	/**
	 * Records what the prompt on screen is for, so the shared click handlers know whether to open
	 * the update page or retry; only NEW_VERSION and NO_CONNECTION get a button.
	 */
	private enum DialogType
	{
		NONE,
		NEW_VERSION,
		NO_CONNECTION,
		UNKNOWN_ERROR
	}
	
	/**
	 * Listener given to retry-style error views; behaves like onButtonClicked for dialogs.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (diagType) {
			case NEW_VERSION:
				//open the update URL
				String versionURL = Controller.makeUri(context, new String[]{"http://", "https://"},version.getUpdateURL());
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(versionURL) );
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				break;
			case NO_CONNECTION:
				// Retries pass forced=true so the check runs even while the connection manager is
				// still active.
				if(erroView != null && erroView.get()!=null)
				{
					checkVersionWithErrorView(activity, erroView.get(),true);
				}else if(baseFragment!=null && baseFragment.get()!=null)
				{
					checkVersion(baseFragment.get(),true);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * True only after a response whose version is not older than the server's; cleared at the
	 * start of each check call.
	 */
	private boolean isVersionChecked = false;
	
	/**
	 * The request in flight, kept so a new check can cancel it.
	 */
	private VersionCheckConnection connection = null;
	
	private DialogType diagType = DialogType.NONE;
	
	public boolean isVersionChecked() {
		return isVersionChecked;
	}

	private NXTVersionManager()
	{
	}
	
	public void checkVersionWithErrorView(AppCompatActivity newActivity,NextinitBaseFragment.NXTErrorView erroView)
	{
		checkVersionWithErrorView(newActivity, erroView, false);
	}
	
	/**
	 * Does not clear baseFragment, so a fragment registered by an earlier call still receives
	 * alerts.
	 */
	public void checkVersionWithErrorView(AppCompatActivity newActivity,NextinitBaseFragment.NXTErrorView erroView, boolean forced)
	{
		this.erroView = new WeakReference<NextinitBaseFragment.NXTErrorView>(erroView);
		this.activity = newActivity;
		this.context = activity.getApplicationContext();
		isVersionChecked = false;
		checkVersion(forced);
	}
	
	public void checkVersion(NextinitBaseFragment fragment)
	{
		checkVersion(fragment, false);
	}
	
	public void checkVersion(NextinitBaseFragment fragment,boolean forced)
	{
		if (fragment==null)
		{
			throw new NullPointerException("CheckVersion NextinitBaseFragment cannot be null");
		}
		// The fragment must be attached to an AppCompatActivity, since both the cast and the
		// context lookup depend on it.
		this.activity = (AppCompatActivity) fragment.getActivity();
		this.context = activity.getApplicationContext();
		isVersionChecked = false;
		baseFragment = new WeakReference<NextinitBaseFragment>(fragment);
		checkVersion(forced);
	}
	
	private void checkVersion(boolean forced)
	{
		// Runs only if the connection manager is inactive, the check is forced, or no activity is
		// resumed; otherwise the call does nothing.
		if(!ConnectionManager.getInstance().isActive() || forced || !ApplicationState.anyActivityResumed()) 
		{
			// Both managers stay deactivated until a passing result reactivates them, so an
			// outdated or failed check keeps them off.
			ConnectionManager.getInstance().deactivate();
			//Cancelamos todas las peticiones de imagenes
			ConnectionManagerImages.getInstance().deactivate();
			//se encarga de checkear que hay conexion a internet
			if(!RemoteConnection.hasInternetConnection(activity))
			{
				showErrorAlert(context.getString(R.string._no_internet_connection_login), context.getString(R.string.retry_button_text), DialogType.NO_CONNECTION);
			}
			else
			{
				// Cancels any earlier request before replacing it.
				if(connection!=null)
				{
					connection.cancel();
				}
				
				connection = new VersionCheckConnection(context, this);
				connection.addParameterGet("app", context.getString(R.string.app));
				
				connection.getConnection().request(true);
			}
		}	
	}

	@Override
	public void onConnectionHeader(ConnectionResponse response) {
		
	}

	@Override
	public void onConnectionBitmap(ConnectionResponse response) {
		
	}
	
	//compares two version strings 
	private int compareVersions(String string1, String string2)
	{
		// Splits on literal dots and compares parts as integers, left to right; the first
		// difference decides, e.g. 1.10 vs 1.9 gives 10-9=1 (newer), unlike string order. Negative
		// means string1 is older.
		String arg1[] = string1.split("\\.");
		String arg2[] = string2.split("\\.");
		
		int l = Math.min(arg1.length, arg2.length);
		
		for (int i = 0; i < l; i++) 
		{
			int first = Integer.parseInt(arg1[i]);
			int second = Integer.parseInt(arg2[i]);
            int value = first - second;
            if (value != 0)
            	return value;
        }

		//requires to compare subversion
		int lastversion = 0; 
		// When the shared parts are equal and string2 is longer, the result is string2's first
		// nonzero extra part, negated. So 1.2 vs 1.2.0 gives 0 (equal), while 1.2 vs 1.2.5 gives
		// -5, which counts as older.
		if (arg1.length < arg2.length)
		{
			for (int i = l; i < arg2.length && lastversion == 0; i++)
				lastversion = -Integer.parseInt(arg2[i]);
		}
		
		// When string1 has extra parts they are ignored, so 1.2.5 vs 1.2 returns 0 and counts as
		// up to date.
		return lastversion;
	}
	
	public void showNoticeDialog(NXTSingleDialog dialog)
	{
		dialog.show(activity.getSupportFragmentManager(), "NoticeDialogFragment");
	}
	
	/**
	 * Sets diagType first so later clicks are routed by it; if both a fragment and an error view
	 * are present, both show the message.
	 */
	public void showErrorAlert(String errorMessage, String buttonTitle, DialogType newType)
	{
		this.diagType = newType;
		boolean showRetry = newType==DialogType.NEW_VERSION || newType==DialogType.NO_CONNECTION;
		NextinitBaseFragment fragment = null;
		if(baseFragment!=null )
		{
			fragment =  baseFragment.get();
		}
		
		if(fragment!=null)
		{
			if(showRetry)
			{
				fragment.showRetryErrorMessage(errorMessage, buttonTitle, clickListener,true);
			}
			else
			{
				fragment.showErrorView(errorMessage,true);
			}
		}
		
		NextinitBaseFragment.NXTErrorView theErrorView  = null;
		if(erroView!=null)
		{
			theErrorView = erroView.get();
		}
		
		if(theErrorView!=null)
		{
			if(showRetry)
			{
				theErrorView.showRetryErrorMessage(context, errorMessage, buttonTitle, clickListener);
			}
			else
			{
				theErrorView.showErrorView(context, errorMessage);
			}
		}
	}
	
	@Override
	public void onButtonClicked(NXTSingleDialog dialog) {
		// Same routing as clickListener, for prompts shown as NXTSingleDialog.
		switch(diagType)
		{
		case NEW_VERSION:
		{
			String versionURL = Controller.makeUri(context,new String[]{"http://", "https://"},version.getUpdateURL());
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(versionURL) );
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			break;
		}
		case NO_CONNECTION:
		{
			if(erroView != null && erroView.get()!=null)
			{
				checkVersionWithErrorView(activity,erroView.get(), true);
			}else if(baseFragment!=null && baseFragment.get()!=null)
			{
				checkVersion(baseFragment.get(), true);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCancel(NXTSingleDialog dialog) {
		LOG.d("cancelling ");		
	}

	@Override
	public void onConnectionResponse(ConnectionResponse response) {
		LOG.d("onConnectionResponse "+response);
		
	}

	@Override
	public void onConnectionComplete(ConnectionResponse response) {
		// Responses without NXTVersion data are ignored: no prompt, and the managers stay
		// deactivated.
		if(response.getData()!=null && response.getData() instanceof NXTVersion)
		{
			version = (NXTVersion)response.getData();
			
			String serverVersion = version.getVersion();
			
			// Strips a leading "v", e.g. "v2.4" becomes "2.4".
			if(serverVersion.startsWith("v"))
			{
				serverVersion = serverVersion.substring(1);
			}
	
			String packageName = context.getPackageName();
			String currentVersion = PackageInfoHelper.getVersion(context, packageName);
			
			LOG.d("current version: " + currentVersion + " serverVersion required: " + serverVersion);
			
			// E.g. installed 2.3 and server 2.4 give 3-4=-1, so the update prompt appears; equal
			// or newer passes.
			int action = compareVersions(currentVersion, serverVersion);
			if (action < 0)
			{
				String errorMessage = String.format(context.getString(R.string.new_version_update),context.getString(R.string.app_name));
				showErrorAlert(errorMessage,context.getString(R.string.new_version_update_button_title), DialogType.NEW_VERSION);
			}
			else
			{
				isVersionChecked = true;
				
				ConnectionManager.getInstance().activate();
				ConnectionManagerImages.getInstance().activate();
				
				if(baseFragment!=null && baseFragment.get()!=null)
				{
					baseFragment.get().hideErrorView(true);
				}
				
				if(erroView!=null && erroView.get()!=null)
				{
					erroView.get().hideErrorView();
				}
				
				// Published only after the managers are reactivated and error views hidden.
				NXTBusManager.publishEvent(new NXTVersionCheckedEvent());
			}
		}
	}

	@Override
	public void onConnectionStart(ConnectionResponse response) {
		LOG.d("onConnectionStart");
		
	}

	@Override
	public void onNextinitConnectionError(NextinitConnectionException exception) {
		LOG.d("ConnectionException "+exception);
		
		// The message is derived from the exception; the prompt always offers a retry.
		String errorMessage = NextinitResponseError.errorMessageFromException(context, exception);
		
		showErrorAlert(errorMessage,context.getString(R.string.retry_button_text),DialogType.NO_CONNECTION);
	}
	
	private static NXTVersionManager manager = null;

	/**
	 * Created on first call and reused, so targets and state carry over between checks.
	 */
	public static NXTVersionManager sharedManager()
	{
		if(manager == null)
		{
			manager = new NXTVersionManager();
		}
		return manager;
	}
}
