package com.framework.library.view;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.framework.library.connection.ConnectionInterfaces;
import com.framework.library.connection.ConnectionManagerImages;
import com.framework.library.helper.LOG;
import com.syreno.nextinit.helpers.NXTImageDownloader;
import com.valrodex.connection.ConnectionManager;
import com.valrodex.connection.DefaultConnection;
import com.valrodex.connection.RemoteConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * ImageView that shows remote and local images without blocking the UI thread.
 *
 * <p>
 * Remote images are downloaded by {@link NXTImageDownloader} (with the session cookie, kept in its
 * disk cache) and decoded off the UI thread; decoded bitmaps are kept in a memory cache shared by
 * all views. A view shows only the last image it was asked for: a result for an earlier request
 * (a recycled list row) is dropped.
 * </p>
 *
 * <p>
 * After {@link #enableCache(Context, String)} a file cache also keeps local thumbnails and a copy
 * of every downloaded image, under the decimal hash code of its URL.
 * </p>
 *
 * <p>
 * A view drawn over a tinted background (a generic user icon tinted with the corporate colour) is
 * given that background with {@link #downloadWithTintedBg(String, ManagedImageView)} or
 * {@link #setTintedBackground(ManagedImageView)}: once the real image is shown the tint is cleared
 * and the background hidden.
 * </p>
 */
public class ManagedImageView extends ImageView implements NXTImageDownloader.ImageDownloaderListener {

	private static final int FADE_IN_MS = 200;
	/** Size of local thumbnails when the view has not been laid out yet. */
	private static final int DEFAULT_THUMBNAIL_PX = 256;
	/** Size of local photos when the view has not been laid out yet. */
	private static final int DEFAULT_IMAGE_PX = 1024;
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes, checked after every put.
	 */
	private static final long MAX_FILE_CACHE_BYTES = 10 * 1024 * 1024;

	/**
	 * Results are posted here because views may only be changed on the UI thread.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/**
	 * The shared AsyncTask pool, so decodes run alongside other tasks of the app.
	 */
	private static final Executor DECODER = AsyncTask.THREAD_POOL_EXECUTOR;

	/** Decoded bitmaps by URL or local key, an eighth of the heap at most (sized in KB). */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Sizes are in KB to match the limit. At least 1, so tiny bitmaps still count. E.g. a
			// 100x100 ARGB_8888 bitmap is 40000 bytes, so 39.
			return Math.max(1, bitmap.getByteCount() / 1024);
		}
	};

	/**
	 * Shared by all views. While null, only the memory cache is used.
	 */
	private static FileCache fileCache;

	/** The URL or local key of the image this view shows or waits for; null for a plain drawable. */
	private String url;
	/** True while a loaded image, not a placeholder, is shown. */
	private boolean loaded;
	private boolean animate = true;
	private boolean scrolling;
	private boolean gridview;
	private boolean needImageSquared;
	/**
	 * Hidden, and this view's tint cleared, once a loaded image is shown.
	 */
	private ManagedImageView tintedBackground;
	/** True while this class sets its own placeholder or image. */
	private boolean settingOwnImage;

	public ManagedImageView(Context context) {
		super(context);
	}

	public ManagedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ManagedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	// ------------------------------------------------------------------ caches

	/**
	 * Keeps thumbnails and copies of downloaded images in the directory dirName of the app's cache
	 * dir.
	 */
	public static void enableCache(Context context, String dirName) {
		File dir = new File(context.getCacheDir(), dirName);
		// An existing directory is reused. On failure the previous cache, or none, stays in use.
		if (dir.isDirectory() || dir.mkdirs()) {
			fileCache = new FileCache(dir);
		} else {
			LOG.d("cannot create image cache dir " + dir);
		}
	}

	/**
	 * Empties the memory cache and, if enabled, the file cache.
	 */
	public static void clearCache() {
		memoryCache.evictAll();
		if (fileCache != null) {
			fileCache.clear();
		}
	}

	/**
	 * The file cache, or null until enableCache.
	 */
	public static FileCache getFileCache() {
		return fileCache;
	}

	/**
	 * Image files in one directory, by key. Past its size limit the oldest files are deleted.
	 */
	public static class FileCache {
		private final File dir;

		FileCache(File dir) {
			this.dir = dir;
		}

		/**
		 * The file kept under key, or null when there is none.
		 */
		public File getFile(String key) {
			File f = new File(dir, key);
			// A directory or a missing name gives null.
			return f.isFile() ? f : null;
		}

		synchronized void put(String key, Bitmap bitmap) {
			// The image is written to ".tmp" and then renamed, so getFile never returns a
			// half-written image.
			File tmp = new File(dir, key + ".tmp");
			OutputStream out = null;
			try {
				out = new FileOutputStream(tmp);
				// PNG keeps transparency and ignores the quality. Opaque images go to JPEG at 90,
				// which is smaller.
				bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				// Cleared so the finally block does not close the stream again.
				out = null;
				if (!tmp.renameTo(new File(dir, key))) {
					// A failed rename removes the temporary file, so no partial image is left.
					tmp.delete();
				}
			} catch (IOException e) {
				LOG.d("cannot cache image " + key + ": " + e);
				tmp.delete();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignore) {
					}
				}
			}
			// Runs after every put, even a failed one, still under the lock.
			trim();
		}

		private void trim() {
			// Null when the directory is missing or cannot be read.
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			long total = 0;
			for (File f : files) {
				total += f.length();
			}
			if (total <= MAX_FILE_CACHE_BYTES) {
				return;
			}
			// Oldest modification first. E.g. with 12 MB stored, the oldest files go until 10 MB
			// or less remain.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			for (File f : files) {
				if (total <= MAX_FILE_CACHE_BYTES) {
					break;
				}
				total -= f.length();
				f.delete();
			}
		}

		/**
		 * Synchronized so a clear never interleaves with a put.
		 */
		synchronized void clear() {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	// ------------------------------------------------------------------ remote images

	public void download(String url) {
		download(url, null, true);
	}

	public void download(String url, Drawable placeholder) {
		download(url, placeholder, true);
	}

	/**
	 * Shows the image at url: at once when it is in memory, otherwise the placeholder (or, when
	 * null, the current drawable) until it has been read from disk or downloaded.
	 *
	 * @param animate fade the image in when it arrives later (not while scrolling or in a grid)
	 */
	public void download(String url, Drawable placeholder, boolean animate) {
		this.animate = animate;
		this.loaded = false;
		// An empty url forgets the previous request, so its late result is dropped. Without a
		// placeholder, the current drawable stays.
		if (TextUtils.isEmpty(url)) {
			this.url = null;
			if (placeholder != null) {
				setOwnImage(placeholder);
			}
			return;
		}
		// Set before loading, so deliver can tell whether this view still wants the image.
		this.url = url;
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			// A memory hit is shown at once, without a fade.
			showLoaded(cached, false);
			return;
		}
		if (placeholder != null) {
			setOwnImage(placeholder);
		}
		NXTImageDownloader downloader = NXTImageDownloader.getSingleton(getContext().getApplicationContext());
		if (downloader.download(url, this)) {
			// already on disk
			if (scrolling || gridview) {
				// While scrolling or in a grid, decoding moves off the UI thread.
				decodeDownloaded(url);
			} else {
				// Otherwise the image is decoded on the UI thread and shown without a fade.
				Bitmap bitmap = downloader.getFromCache(url);
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
					showLoaded(bitmap, false);
				}
			}
		}
	}

	/**
	 * Downloads the image over bgView, a tinted background that is hidden, with the tint of this
	 * view, once the image is shown. With no url the tinted drawable stays.
	 */
	public void downloadWithTintedBg(String url, ManagedImageView bgView) {
		// Set before download, so showLoaded can hide the background.
		tintedBackground = bgView;
		download(url, null, true);
	}

	public void setTintedBackground(ManagedImageView bgView) {
		tintedBackground = bgView;
		// The image is already shown, so the background is hidden at once.
		if (loaded) {
			clearTint();
		}
	}

	/**
	 * The URL asked for last (for a local image, its cache key), or null when the view shows a
	 * plain drawable.
	 */
	public String getUrl() {
		return url;
	}

	@Override
	public void onDownloaded(String url, Bitmap bmp) {
		// the downloader stores the image and leaves decoding it to us
		decodeDownloaded(url);
	}

	@Override
	public void onDownloadError(String url, String message) {
		LOG.d("image " + url + " not downloaded: " + message);
	}

	/**
	 * The file cache key is String.valueOf(url.hashCode()). It may start with a minus sign, and
	 * two urls with the same hash share one file.
	 */
	private void decodeDownloaded(final String url) {
		final NXTImageDownloader downloader = NXTImageDownloader.getSingleton(getContext().getApplicationContext());
		DECODER.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = downloader.getFromCache(url);
				if (bitmap != null && fileCache != null) {
					String key = String.valueOf(url.hashCode());
					if (fileCache.getFile(key) == null) {
						fileCache.put(key, bitmap);
					}
				}
				// A null bitmap is dropped there, so the placeholder stays.
				deliver(url, bitmap);
			}
		});
	}

	// ------------------------------------------------------------------ local images

	/**
	 * Shows the image file at path, scaled down to about the view's size.
	 */
	public void load(String path) {
		// Clearing url drops a late result of any earlier request.
		url = null;
		loaded = false;
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// Decoded on the calling thread. Before layout the size is 0, so 1024 px is used.
		int size = Math.max(getWidth(), getHeight());
		Bitmap bitmap = decodeSampled(path, size > 0 ? size : DEFAULT_IMAGE_PX);
		if (bitmap != null) {
			showLoaded(bitmap, false);
		}
	}

	/**
	 * Shows a drawable resource, decoded once and then taken from the memory cache.
	 */
	public void loadResource(int resId, Context context) {
		url = null;
		loaded = false;
		// The "res:" prefix keeps resource keys apart from urls.
		String key = "res:" + resId;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap == null) {
				// not a bitmap (a shape or vector drawable)
				setImageResource(resId);
				return;
			}
			memoryCache.put(key, bitmap);
		}
		setImageBitmap(bitmap);
	}

	/**
	 * Shows a thumbnail of the image file at path, made once and kept in the caches.
	 */
	public void loadThumbnailAndCache(Context context, final String path, Drawable placeholder) {
		if (TextUtils.isEmpty(path)) {
			setDrawable(placeholder);
			return;
		}
		int viewSize = Math.max(getWidth(), getHeight());
		// The size is read here on the UI thread, before the background decode runs.
		final int size = viewSize > 0 ? viewSize : DEFAULT_THUMBNAIL_PX;
		// The mask gives the hash as an unsigned number, e.g. -1 becomes 4294967295, so the key
		// has no minus sign.
		loadAndCache("thumb_" + (path.hashCode() & 0xffffffffL), placeholder, new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				return decodeSampled(path, size);
			}
		});
	}

	/**
	 * Shows the photo of a contact (photoId is the id of its photo data row), scaled to sizePx and
	 * kept in the caches. Contacts without a photo keep the placeholder.
	 */
	public void loadContactsThumbnalAndCache(Context context, final String photoId, Drawable placeholder, final int sizePx) {
		if (TextUtils.isEmpty(photoId)) {
			setDrawable(placeholder);
			return;
		}
		final Context appContext = context.getApplicationContext();
		loadAndCache("contact_" + photoId, placeholder, new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				// photoId must be a decimal number. Otherwise parseLong throws, and loadAndCache
				// logs it and keeps the placeholder.
				return readContactPhoto(appContext, Long.parseLong(photoId), sizePx);
			}
		});
	}

	private void loadAndCache(final String key, Drawable placeholder, final Callable<Bitmap> source) {
		// The key acts as the url. A later request replaces it, and this result is then dropped.
		url = key;
		loaded = false;
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			showLoaded(cached, false);
			return;
		}
		if (placeholder != null) {
			setOwnImage(placeholder);
		}
		DECODER.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// Read once, so the null check and the uses see the same cache.
				FileCache files = fileCache;
				File file = files != null ? files.getFile(key) : null;
				if (file != null) {
					// The file cache is tried first. A file that does not decode falls back to the
					// source.
					bitmap = BitmapFactory.decodeFile(file.getPath());
				}
				if (bitmap == null) {
					try {
						bitmap = source.call();
					} catch (Exception e) {
						LOG.d("cannot load image " + key + ": " + e);
					}
					// Only newly made bitmaps are written, so a file hit is not written again.
					if (bitmap != null && files != null) {
						files.put(key, bitmap);
					}
				}
				deliver(key, bitmap);
			}
		});
	}

	private static Bitmap readContactPhoto(Context context, long photoId, int sizePx) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			byte[] data = cursor.getBlob(0);
			if (data == null) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Scaled to exactly sizePx by sizePx, which stretches non-square photos. A sizePx of 0
			// or less keeps the decoded size.
			if (bitmap != null && sizePx > 0 && (bitmap.getWidth() != sizePx || bitmap.getHeight() != sizePx)) {
				bitmap = Bitmap.createScaledBitmap(bitmap, sizePx, sizePx, true);
			}
			return bitmap;
		} finally {
			// Closed on every return path.
			cursor.close();
		}
	}

	/**
	 * Decodes the file at a power-of-two reduction that keeps both sides at least size pixels.
	 */
	private static Bitmap decodeSampled(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the size. For an unreadable file the sizes stay negative, sample stays 1 and
		// the decode below returns null.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: 4000x3000 with size 1024. Halving once gives 2000x1500, both at least 1024.
		// Halving again gives 1000x750, which is too small. So sample is 2.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	// ------------------------------------------------------------------ plain drawables

	public void setDrawable(Drawable drawable) {
		url = null;
		loaded = false;
		setImageDrawable(drawable);
	}

	public void setIdDrawable(int resId) {
		url = null;
		loaded = false;
		setImageResource(resId);
	}

	/**
	 * Shows a fixed drawable instead of a downloaded image.
	 *
	 * @param clearTint also drop the tint of this view and hide its tinted background
	 */
	public void setImage(Drawable drawable, boolean clearTint) {
		setDrawable(drawable);
		if (clearTint) {
			clearTint();
		}
	}

	/**
	 * Shows a bitmap that was obtained elsewhere as this view's image.
	 */
	public void setImageDownloaded(Bitmap bitmap) {
		url = null;
		// With url null, a pending download for an earlier url is dropped.
		showLoaded(bitmap, false);
	}

	// ------------------------------------------------------------------ display settings

	/**
	 * A view in a grid cell decodes off the UI thread and does not fade in.
	 */
	public void setGridview(boolean gridview) {
		this.gridview = gridview;
	}

	/**
	 * Crops loaded images to a centred square.
	 */
	public void setNeedImageSquared(boolean needImageSquared) {
		this.needImageSquared = needImageSquared;
	}

	/**
	 * While the list that holds the view scrolls, images are decoded off the UI thread and shown
	 * without fading in.
	 */
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	// ------------------------------------------------------------------ display

	/**
	 * Caches a decoded bitmap and shows it on the UI thread if the view still wants key.
	 */
	private void deliver(final String key, final Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// Cached even if the view has moved on, so a later request for the key finds it.
		memoryCache.put(key, bitmap);
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				// Compared on the UI thread, where url changes, so a recycled view shows only its
				// latest request.
				if (key.equals(url)) {
					showLoaded(bitmap, true);
				}
			}
		});
	}

	private void showLoaded(Bitmap bitmap, boolean arrivedLater) {
		// The flag stops the setImageDrawable override from forgetting url if setImageBitmap
		// passes through it.
		settingOwnImage = true;
		setImageBitmap(needImageSquared ? squared(bitmap) : bitmap);
		settingOwnImage = false;
		loaded = true;
		clearTint();
		// Only images that arrived later fade in, and not while scrolling or in a grid.
		if (arrivedLater && animate && !scrolling && !gridview) {
			setAlpha(0f);
			animate().alpha(1f).setDuration(FADE_IN_MS);
		}
	}

	private void setOwnImage(Drawable drawable) {
		settingOwnImage = true;
		setImageDrawable(drawable);
		settingOwnImage = false;
	}

	/**
	 * A drawable set from outside replaces whatever this view was loading.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Placeholders and loaded images keep the request. Anything else clears it, so a late
		// result cannot replace it.
		if (!settingOwnImage) {
			url = null;
			loaded = false;
		}
		super.setImageDrawable(drawable);
	}

	private void clearTint() {
		if (tintedBackground != null) {
			clearColorFilter();
			tintedBackground.setVisibility(GONE);
		}
	}

	private static Bitmap squared(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w == h) {
			return bitmap;
		}
		int side = Math.min(w, h);
		// Centred crop. E.g. 400x300 keeps columns 50 to 349 at full height: 300x300.
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
	}

	// ------------------------------------------------------------------ connection

	/**
	 * GET of one image in the image queue (started once the app version is checked). The listener
	 * gets the body, buffered, as an org.apache.http.HttpResponse in onConnectionResponse.
	 */
	public static class ImageConnection extends DefaultConnection {

		public ImageConnection(Context context, ConnectionInterfaces.ConnectionListener listener, String url) {
			setUrl(url);
			setConnectionHandler(new ConnectionHandler(this, listener));
			// The overridden manager sends this request to the image queue, which can be paused
			// apart from other connections.
			setConnection(new RemoteConnection<Object>(context, 0, url, getConnectionHandler()) {
				@Override
				protected ConnectionManager getConnectionManager() {
					return ConnectionManagerImages.getInstance();
				}
			});
			// The result comes as the raw HttpResponse, through onConnectionResponse.
			getConnection().setTypeResult(RemoteConnection.TypeResult.HTTP_RESPONSE);
		}
	}
}
