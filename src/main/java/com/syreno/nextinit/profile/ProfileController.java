/*
 * Loads and edits the signed-in user's profile and reports progress to a host that implements UI.
 * downloadProfile sends a profile request with the session cookie, using this controller as the
 * listener. On completion it stores the Profile, drops activities whose concept the list cannot
 * show, and signals the UI. updateProfile posts the changed fields through its own listener and
 * calls downloadProfile once the edit completes, so the UI refreshes from the server. Each method
 * cancels its own in-flight request before starting a new one, so only the latest request of each
 * kind runs.
 */
package com.syreno.nextinit.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.framework.library.model.ConnectionResponse;
import com.framework.library.util.Base64;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.EditProfileConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.NextinitConnectionListener;
import com.syreno.nextinit.connection.ProfileConnection;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.Activities;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.model.Profile;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ProfileController extends NextinitController {

	public interface UI {

		void loading();

		void downloadProfileError(String message);

		void downloadProfileComplete();

		void showEditLoading();

		void updateProfileError(String messageFromException);

	}

	/**
	 * Callbacks target; set from the host in the constructors and replaceable through setUi.
	 */
	private UI ui;
	private String email;
	private Profile profile;
	private BroadcastReceiver defaultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	private ProfileConnection connection;
	private EditProfileConnection editProfileConnection;

	/**
	 * The host must implement UI, otherwise the cast throws ClassCastException while the
	 * controller is being built.
	 */
	public ProfileController(Activity activity) {
		super(activity);
		ui = (UI) activity;
	}

	public ProfileController(Fragment fragment) {
		super(fragment);
		ui = (UI) fragment;
	}

	public void updateProfile(Uri profileUri, String name, String surname,
			String oldPassword, String newPassword) {
		// Cancels the previous edit request, so repeated saves never leave two edits running.
		if(editProfileConnection != null)
			editProfileConnection.cancel();
		
		editProfileConnection = new EditProfileConnection(getContext(),
				new NextinitConnectionListener() {
					@Override
					public void onConnectionBitmap(ConnectionResponse response) {
					}

					@Override
					public void onConnectionComplete(
							ConnectionResponse response) {
						// A successful edit triggers a fresh download, whose completion updates
						// the UI through this controller's own callbacks.
						downloadProfile();

					}

					@Override
					public void onConnectionHeader(ConnectionResponse response) {

					}

					@Override
					public void onConnectionResponse(
							ConnectionResponse response) {

					}

					@Override
					public void onConnectionStart(ConnectionResponse response) {
						ui.showEditLoading();
					}

					@Override
					public void onNextinitConnectionError(
							NextinitConnectionException exception) {
						String error = NextinitResponseError
								.errorMessageFromException(getContext(),
										exception);
						ui.updateProfileError(error);
					}
				});
		// The stored JSESSIONID cookie goes on the edit request, as on the download request.
		editProfileConnection.addCookie("JSESSIONID",
				SharedPreferencesManager.getCookieJSessionId());

		editProfileConnection.addParameterPost("first", name);
		editProfileConnection.addParameterPost("last", surname);
		// The photo is sent only when a new image is picked and can be decoded; otherwise the
		// current one stays.
		String photo = (profileUri != null) ? getBase64(profileUri.getPath()) : null;
		if (photo != null)
			editProfileConnection.addParameterPost("photo", photo);
		// Each password is posted only when it is non-empty, so a name-only edit sends just first
		// and last, plus the photo when one is given.
		if (oldPassword != null && !oldPassword.isEmpty())
			editProfileConnection.addParameterPost("old_pass", oldPassword);
		if (newPassword != null && !newPassword.isEmpty())
			editProfileConnection.addParameterPost("new_pass", newPassword);
		editProfileConnection.request();

	}

	/**
	 * Decodes the file at path and re-encodes it as JPEG at quality 90 before Base64; decodeFile
	 * returns null for a file it cannot read, and null is then returned.
	 */
	private String getBase64(String path) {
		Bitmap bm = BitmapFactory.decodeFile(path);
		if (bm == null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bm.compress(Bitmap.CompressFormat.JPEG, 90, baos); // bm is the bitmap
															// object

		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, 0);
	}

	/**
	 * Starts the profile request with this controller as its listener, so onConnectionStart,
	 * onConnectionComplete and onNextinitConnectionError receive its events.
	 */
	public void downloadProfile() {
		if(connection != null)
			connection.cancel();
			
		
		connection = new ProfileConnection(getContext(), this);
		connection.addCookie("JSESSIONID",
				SharedPreferencesManager.getCookieJSessionId());

		// An unset or empty email falls back to the stored user email, and the result is kept in
		// the field for later calls.
		if (email == null || email.length() == 0)
			email = SharedPreferencesManager.getUserEmail();

		connection.addParameterGet("e", email);
		connection.request();
	}

	@Override
	public void onConnectionStart(ConnectionResponse response) {
		super.onConnectionStart(response);
		ui.loading();
	}

	@Override
	public void onNextinitConnectionError(NextinitConnectionException exception) {
		String error = NextinitResponseError.errorMessageFromException(
				getContext(), exception);
		ui.downloadProfileError(error);
	}

	@Override
	public void onConnectionComplete(ConnectionResponse response) {
		try {
			super.onConnectionComplete(response);
			// Null data reports the generic info error. Non-null data updates the profile and the
			// UI only when it is a Profile.
			if (response.getData() != null) {
				if (response.getData() != null
						&& response.getData() instanceof Profile) {
					profile = (Profile) response.getData();

					deleteUnknownProfileActivities();
					ui.downloadProfileComplete();
				}
			} else {
				ui.downloadProfileError(getContext().getString(
						R.string.info_error));
			}
		} catch (Exception ex) {
			// Any exception during completion, including one from super or the filtering, becomes
			// the same generic info error for the UI.
			ex.printStackTrace();
			ui.downloadProfileError(getContext().getString(R.string.info_error));
		}

	}

	// Keeps only the activities whose concept the profile list knows how to show
	private void deleteUnknownProfileActivities() {
		if (profile != null) {
			ArrayList<Activities> paL = new ArrayList<Activities>();
			for (Activities profileActivity : profile.getActivities()) {
				String concept = profileActivity.getConcept();
				if (concept.equalsIgnoreCase("DELETE_COMMENT")
						|| concept.equalsIgnoreCase("NEW_COMMENT")
						|| concept.equalsIgnoreCase("INVESTMENT")
						|| concept.equalsIgnoreCase("IDEA_SUPPORTED")
						|| concept.equalsIgnoreCase("IDEA_APROVED")
						|| concept.equalsIgnoreCase("IDEA_PROTOTYPED")
						|| concept.equalsIgnoreCase("CONCEPT_INVEST_REWARD")
						|| concept.equalsIgnoreCase("ADMIN_REFUND")) {
					paL.add(profileActivity);
				}
			}
			// Kept entries stay in their original order, and the new array replaces the profile's
			// activities. An empty result gives an empty list, not null.
			profile.setActivities(paL.toArray(new Activities[paL.size()]));
		}
	}

	/**
	 * True once a download completes with a Profile or setProfile gives a non-null value.
	 */
	public boolean hasProfile() {
		return (profile != null) ? true : false;
	}

	public UI getUi() {
		return ui;
	}

	public void setUi(UI ui) {
		this.ui = ui;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public BroadcastReceiver getDefaultReceiver() {
		return defaultReceiver;
	}

	public void setDefaultReceiver(BroadcastReceiver defaultReceiver) {
		this.defaultReceiver = defaultReceiver;
	}

    public void launchPickImage(Activity activity) {
    	CropImage.startPickImageActivity(activity);
    }

    /**
     * Opens the cropper on the picked image with a 1:1 ratio, and the result is limited to between
     * 256 and 1024 pixels per side.
     */
    public void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setAspectRatio(1, 1)
                .setMinCropResultSize(256, 256)
                .setMaxCropResultSize(1024, 1024)
                .start(getActivity());
    }
    /**
     * For each activity that resolves the intent, appends to the given list a copy pinned to that
     * activity's package, and returns the same list.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }
        return list;
    }
}
