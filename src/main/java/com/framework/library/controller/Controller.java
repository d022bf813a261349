package com.framework.library.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.framework.library.activity.NXTPermissionRequestHandler;
import com.framework.library.model.ConnectionResponse;
import com.framework.library.util.Constants;

import java.io.File;

/**
 * Base of the controllers: it keeps the Activity, Context or Fragment it works for, opens other
 * apps, and gives empty connection callbacks that subclasses override as they need.
 */
public abstract class Controller {

	/**
	 * Asks for the run time permissions of a handler; true when they are all granted already.
	 */
	public interface NXTPermissionChecker {
		/**
		 * False means a request for the missing permissions was started. openApp then returns null
		 * and opens nothing.
		 */
		boolean checkPermissions(Activity activity, NXTPermissionRequestHandler handler);
	}

	/** Request code of the image chooser; the activity relays its result as a broadcast. */
	private static final int REQUEST_PICK_IMAGE = 1002;

	/**
	 * Static, so one checker serves every controller. With none set, openApp opens apps without
	 * asking.
	 */
	private static NXTPermissionChecker permissionChecker;

	private final Context context;
	private final Activity activity;
	private final Fragment fragment;

	public Controller(Activity activity) {
		// The cast selects the Context constructor, which keeps the activity as both context and
		// activity.
		this((Context) activity);
	}

	public Controller(Context context) {
		this.context = context;
		this.activity = context instanceof Activity ? (Activity) context : null;
		this.fragment = null;
	}

	public Controller(Fragment fragment) {
		this.fragment = fragment;
		// This is the fragment's activity at construction time. getActivity and getContext prefer
		// its current activity later.
		this.activity = fragment.getActivity();
		this.context = activity;
	}

	public static void setPermissionChecker(NXTPermissionChecker checker) {
		permissionChecker = checker;
	}

	/**
	 * The fragment's current activity, or the one it had when this controller was made.
	 */
	public Activity getActivity() {
		if (fragment != null && fragment.getActivity() != null) {
			return fragment.getActivity();
		}
		return activity;
	}

	public Context getContext() {
		if (fragment != null && fragment.getActivity() != null) {
			return fragment.getActivity();
		}
		return context;
	}

	public Fragment getFragment() {
		return fragment;
	}

	/**
	 * Called when the screen that owns this controller is destroyed; the base holds nothing to
	 * release.
	 */
	public void onContainerDestroyed() {
	}

	/**
	 * Returns url as it is when it has a scheme of its own (http:, market:, mailto: ...), else
	 * (a bare address such as www.example.com) with the first scheme in front.
	 */
	public static String makeUri(Context context, String[] schemes, String url) {
		return Uri.parse(url).getScheme() != null ? url : schemes[0] + url;
	}

	/**
	 * BROWSER views the url in extras "extra_uri". CHOOSER_IMAGE lets the user pick an image or
	 * take a photo (request code 1002); the returned intent carries the photo's uri in
	 * "extra_uri". Returns null when the handler's permissions had to be requested first.
	 */
	public static Intent openApp(Activity act, Constants.AppType type, Bundle extras, Activity launcher, NXTPermissionRequestHandler handler) {
		// With no handler or no checker set, no permission is asked for.
		if (handler != null && permissionChecker != null && !permissionChecker.checkPermissions(launcher, handler)) {
			return null;
		}
		Intent intent;
		if (type == Constants.AppType.BROWSER) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(makeUri(act, new String[]{"http://", "https://"}, extras.getString("extra_uri"))));
			launcher.startActivity(intent);
		} else {
			// The timestamped name gives each capture its own file. The "ideas" directory may not
			// exist yet, hence mkdirs.
			File photo = new File(act.getFilesDir(), "ideas/photo_" + System.currentTimeMillis() + ".jpg");
			photo.getParentFile().mkdirs();
			// The camera app writes through a content uri of the app's FileProvider. The
			// provider's authority must be the package name plus ".fileprovider".
			Uri photoUri = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", photo);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			intent = Intent.createChooser(pick, null);
			intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
			// This is set before putExtras, so an "extra_uri" in extras replaces the photo uri.
			intent.putExtra("extra_uri", photoUri);
			if (extras != null) {
				intent.putExtras(extras);
			}
			launcher.startActivityForResult(intent, REQUEST_PICK_IMAGE);
		}
		return intent;
	}

	protected Intent openApp(Constants.AppType type, Bundle extras, NXTPermissionRequestHandler handler) {
		// The current activity both resolves the files and launches the app.
		return openApp(getActivity(), type, extras, getActivity(), handler);
	}

	public void onConnectionStart(ConnectionResponse response) {
	}

	public void onConnectionComplete(ConnectionResponse response) {
	}

	public void onConnectionResponse(ConnectionResponse response) {
	}

	public void onConnectionHeader(ConnectionResponse response) {
	}

	public void onConnectionBitmap(ConnectionResponse response) {
	}
}
