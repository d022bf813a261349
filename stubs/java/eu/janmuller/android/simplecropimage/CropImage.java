// Stand-in for simplecropimage's CropImage activity.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * There is no crop screen. Started with the extras "image-path", "aspectX", "aspectY", "outputX",
 * "outputY" and "scale" (default true), it loads the image, cuts the largest centred part with the
 * requested aspect, scales it to outputX x outputY when scale is set, writes it back to image-path
 * (PNG for a .png path, JPEG otherwise) and finishes with RESULT_OK and the "image-path" extra;
 * RESULT_CANCELED when the image cannot be read or written.
 */
public class CropImage extends Activity {

	private static final String TAG = "CropImage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent in = getIntent();
		final String path = in.getStringExtra("image-path");
		final int aspectX = in.getIntExtra("aspectX", 0);
		final int aspectY = in.getIntExtra("aspectY", 0);
		final int outputX = in.getIntExtra("outputX", 0);
		final int outputY = in.getIntExtra("outputY", 0);
		final boolean scale = in.getBooleanExtra("scale", true);
		try {
			Bitmap bitmap = decode(path, outputX, outputY);
			if (aspectX > 0 && aspectY > 0)
				bitmap = cropCentre(bitmap, aspectX, aspectY);
			if (scale && outputX > 0 && outputY > 0)
				bitmap = Bitmap.createScaledBitmap(bitmap, outputX, outputY, true);
			final OutputStream out = new FileOutputStream(path);
			try {
				if (path.toLowerCase().endsWith(".png"))
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				else
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		} catch (IOException e) {
			Log.e(TAG, "Cannot crop " + path, e);
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Decodes at the smallest power-of-two reduction that keeps at least the output size.
	 */
	private static Bitmap decode(String path, int outputX, int outputY) throws IOException {
		if (path == null)
			throw new IOException("No image-path");
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (outputX > 0 && outputY > 0 && options.outWidth / (sample * 2) >= outputX
				&& options.outHeight / (sample * 2) >= outputY)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			throw new IOException("Not an image");
		return bitmap;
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
}
