// Stand-in for Android-Image-Cropper's CropImage helper.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Picks an image with the system picker (request code 200) and crops it with CropImageActivity
 * (request code 203), whose result getActivityResult reads.
 */
public final class CropImage {

	static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
	static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

	static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
	static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
	static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
	static final String EXTRA_MIN_WIDTH = "CROP_IMAGE_EXTRA_MIN_WIDTH";
	static final String EXTRA_MIN_HEIGHT = "CROP_IMAGE_EXTRA_MIN_HEIGHT";
	static final String EXTRA_MAX_WIDTH = "CROP_IMAGE_EXTRA_MAX_WIDTH";
	static final String EXTRA_MAX_HEIGHT = "CROP_IMAGE_EXTRA_MAX_HEIGHT";
	static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

	private CropImage() {
	}

	/**
	 * The chooser offers only gallery and document pickers, unlike the library, which also puts
	 * camera apps in it.
	 */
	public static void startPickImageActivity(Activity activity) {
		final Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
		activity.startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE_CHOOSER_REQUEST_CODE);
	}

	/**
	 * The picked image, or null when the result carries none.
	 */
	public static Uri getPickImageResultUri(Context context, Intent data) {
		// A null result gives null here, while the library then returns the camera capture's
		// output uri.
		return data != null ? data.getData() : null;
	}

	public static ActivityBuilder activity(Uri uri) {
		return new ActivityBuilder(uri);
	}

	public static ActivityResult getActivityResult(Intent data) {
		return data != null ? new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT)) : null;
	}

	public static final class ActivityBuilder {
		private final Intent intent = new Intent();

		ActivityBuilder(Uri source) {
			intent.putExtra(EXTRA_SOURCE, source);
		}

		public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
			intent.putExtra(EXTRA_ASPECT_X, aspectX).putExtra(EXTRA_ASPECT_Y, aspectY);
			return this;
		}

		public ActivityBuilder setMinCropResultSize(int width, int height) {
			intent.putExtra(EXTRA_MIN_WIDTH, width).putExtra(EXTRA_MIN_HEIGHT, height);
			return this;
		}

		public ActivityBuilder setMaxCropResultSize(int width, int height) {
			intent.putExtra(EXTRA_MAX_WIDTH, width).putExtra(EXTRA_MAX_HEIGHT, height);
			return this;
		}

		public void start(Activity activity) {
			intent.setClass(activity, CropImageActivity.class);
			activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	public static final class ActivityResult {
		private final Uri uri;

		ActivityResult(Uri uri) {
			this.uri = uri;
		}

		/**
		 * The file the cropped image was written to.
		 */
		public Uri getUri() {
			return uri;
		}
	}
}
