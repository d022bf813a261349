package com.valrodex.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;

/**
 * A memory cache and a disk cache of bitmaps, kept across configuration changes by a retained
 * fragment. The disk cache is opened on first use, off the UI thread.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";
	private static final int DISK_CACHE_VERSION = 1;

	private final ImageCacheParams params;
	private final LruCache<String, Bitmap> memoryCache;
	private DiskLruCache diskCache;

	private ImageCache(ImageCacheParams params) {
		this.params = params;
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts each bitmap in KB to match memCacheSize, never below 1. A 200x200
				// ARGB_8888 bitmap is 160,000 bytes, so it counts as 156.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * Returns the cache held by fragmentManager's retained fragment, creating both if needed.
	 */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
		RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			// The transaction runs later, not now. Committing allowing state loss avoids an
			// exception when the activity's state is already saved.
			fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
		}
		// A retained fragment keeps its cache, so params are used only the first time; later calls
		// get the existing cache unchanged.
		if (fragment.cache == null) {
			fragment.cache = new ImageCache(params);
		}
		return fragment.cache;
	}

	/**
	 * Opens the disk cache if it is not open. Call it off the UI thread.
	 */
	synchronized void initDiskCache() {
		if (diskCache != null && !diskCache.isClosed()) {
			return;
		}
		try {
			// One value per key. If opening fails, diskCache stays null and the other disk steps
			// skip it.
			diskCache = DiskLruCache.open(params.diskCacheDir, DISK_CACHE_VERSION, 1, params.diskCacheSize);
		} catch (IOException e) {
			diskCache = null;
		}
	}

	/**
	 * Empties the memory cache and deletes the disk cache's files; the disk cache is reopened,
	 * empty. Call it off the UI thread.
	 */
	synchronized void clearCache() {
		memoryCache.evictAll();
		// Closed before the files go, so the journal is not open while they are deleted.
		closeCache();
		// listFiles gives null when the directory is missing or unreadable.
		File[] files = params.diskCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		initDiskCache();
	}

	/**
	 * Writes the disk cache's pending state. Call it off the UI thread.
	 */
	synchronized void flush() {
		if (diskCache != null && !diskCache.isClosed()) {
			try {
				diskCache.flush();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Closes the disk cache. Call it off the UI thread.
	 */
	synchronized void closeCache() {
		if (diskCache != null) {
			try {
				diskCache.close();
			} catch (IOException ignore) {
			}
			// Nulled so initDiskCache opens a fresh cache afterwards.
			diskCache = null;
		}
	}

	/**
	 * Where and how big the caches are.
	 */
	public static class ImageCacheParams {
		private static final int DEFAULT_MEM_CACHE_SIZE_KB = 5 * 1024;
		private static final long DEFAULT_DISK_CACHE_SIZE = 10 * 1024 * 1024;

		/** Memory cache size in KB. */
		int memCacheSize = DEFAULT_MEM_CACHE_SIZE_KB;
		long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
		final File diskCacheDir;

		/**
		 * @param diskCacheDirName a directory of its own under the app's cache dir
		 */
		public ImageCacheParams(Context context, String diskCacheDirName) {
			// The cache lives in <cacheDir>/ImageCache/<diskCacheDirName>.
			diskCacheDir = new File(new File(context.getCacheDir(), TAG), diskCacheDirName);
		}

		/**
		 * Sizes the memory cache as a share of the heap, between 0.01 and 0.8.
		 */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
			}
			// A 0.25 share of a 64 MB heap gives 16 MB, that is 16384 KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/**
	 * Keeps the cache while its activity is recreated.
	 */
	public static class RetainFragment extends Fragment {
		ImageCache cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
