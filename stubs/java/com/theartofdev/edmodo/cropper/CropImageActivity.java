// Stand-in for Android-Image-Cropper's CropImageActivity.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * There is no crop screen. It reads the source image, cuts the largest centred part with the
 * requested aspect ratio, scales it into the min/max result size, writes it as JPEG to a new file
 * in the cache directory and finishes with RESULT_OK and that file's Uri (read by
 * CropImage.getActivityResult); RESULT_CANCELED when the image cannot be read or written.
 */
public class CropImageActivity extends Activity {

	private static final String TAG = "CropImageActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent in = getIntent();
		final Uri source = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
		final int maxWidth = in.getIntExtra(CropImage.EXTRA_MAX_WIDTH, 0);
		final int maxHeight = in.getIntExtra(CropImage.EXTRA_MAX_HEIGHT, 0);
		try {
			Bitmap bitmap = decode(source, maxWidth, maxHeight);
			final int aspectX = in.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
			final int aspectY = in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
			if (aspectX > 0 && aspectY > 0)
				bitmap = cropCentre(bitmap, aspectX, aspectY);
			// Scales the image to the min and max sizes; the library instead bounds the crop
			// window by them.
			bitmap = fit(bitmap, in.getIntExtra(CropImage.EXTRA_MIN_WIDTH, 0), in.getIntExtra(CropImage.EXTRA_MIN_HEIGHT, 0),
					maxWidth, maxHeight);
			final File file = File.createTempFile("cropped", ".jpg", getCacheDir());
			final OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
		} catch (IOException e) {
			Log.e(TAG, "Cannot crop " + source, e);
			// The library ends a failure with its own error result code carrying the exception,
			// not RESULT_CANCELED.
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Decodes at the smallest power-of-two reduction that keeps at least maxWidth x maxHeight.
	 */
	private Bitmap decode(Uri source, int maxWidth, int maxHeight) throws IOException {
		if (source == null)
			throw new IOException("No image");
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeStream(source, options);
		int sample = 1;
		while (maxWidth > 0 && maxHeight > 0 && options.outWidth / (sample * 2) >= maxWidth
				&& options.outHeight / (sample * 2) >= maxHeight)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		final Bitmap bitmap = decodeStream(source, options);
		if (bitmap == null)
			throw new IOException("Not an image");
		return bitmap;
	}

	private Bitmap decodeStream(Uri source, BitmapFactory.Options options) throws IOException {
		final InputStream stream = getContentResolver().openInputStream(source);
		if (stream == null)
			throw new IOException("Cannot open " + source);
		try {
			return BitmapFactory.decodeStream(stream, null, options);
		} finally {
			stream.close();
		}
	}

	private static Bitmap cropCentre(Bitmap bitmap, int aspectX, int aspectY) {
		int width = bitmap.getWidth();
		int height = width * aspectY / aspectX;
		if (height > bitmap.getHeight()) {
			height = bitmap.getHeight();
			width = height * aspectX / aspectY;
		}
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
				Math.max(1, width), Math.max(1, height));
	}

	/**
	 * Scales down to fit the maximum, or up to reach the minimum, keeping the proportions; a zero
	 * bound is no bound.
	 */
	private static Bitmap fit(Bitmap bitmap, int minWidth, int minHeight, int maxWidth, int maxHeight) {
		float factor = 1f;
		if (maxWidth > 0 && maxHeight > 0)
			factor = Math.min(factor, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (factor == 1f && minWidth > 0 && minHeight > 0)
			factor = Math.max(factor, Math.max((float) minWidth / bitmap.getWidth(), (float) minHeight / bitmap.getHeight()));
		if (factor == 1f)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
				Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
	}
}
