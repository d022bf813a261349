package com.valrodex.bitmap.util;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import java.util.concurrent.Executor;

/**
 * Fetches bitmaps of a given size through an {@link ImageCache}. The cache's disk work runs in
 * order on a background thread.
 */
public class ImageFetcher {
	/**
	 * The process-wide serial executor runs cache work one task at a time in submission order,
	 * sharing the queue with other serial AsyncTasks.
	 */
	private static final Executor CACHE_WORK = AsyncTask.SERIAL_EXECUTOR;
	private static final int INIT = 0, CLEAR = 1, FLUSH = 2, CLOSE = 3;

	protected final Context context;
	/** Side, in pixels, of the images fetched. */
	protected final int imageSize;

	private ImageCache imageCache;
	private volatile boolean exitTasksEarly;
	private boolean pauseWork;
	private final Object pauseWorkLock = new Object();

	public ImageFetcher(Context context, int imageSize) {
		// The application context keeps the fetcher from holding on to an activity.
		this.context = context.getApplicationContext();
		this.imageSize = imageSize;
	}

	/**
	 * Attaches the cache kept in fragmentManager (creating it) and opens its disk cache.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		imageCache = ImageCache.getInstance(fragmentManager, cacheParams);
		cacheWork(INIT);
	}

	/**
	 * While true (the screen is going away) pending work is dropped instead of done.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		// Unpausing wakes any waiting work so it sees exitTasksEarly and stops.
		setPauseWork(false);
	}

	/**
	 * Holds back work while true (for example during a fling); false lets it go on.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (pauseWorkLock) {
			this.pauseWork = pauseWork;
			if (!pauseWork) {
				pauseWorkLock.notifyAll();
			}
		}
	}

	public void clearCache() {
		cacheWork(CLEAR);
	}

	public void flushCache() {
		cacheWork(FLUSH);
	}

	public void closeCache() {
		cacheWork(CLOSE);
	}

	/**
	 * Hands the cache's disk work to the cache thread, which does it in the order asked.
	 */
	private void cacheWork(final int work) {
		// Queued work keeps the cache it was asked for, even if addImageCache later changes it.
		// Without a cache the request is dropped.
		final ImageCache cache = imageCache;
		if (cache == null) {
			return;
		}
		CACHE_WORK.execute(new Runnable() {
			@Override
			public void run() {
				switch (work) {
					case INIT:
						cache.initDiskCache();
						break;
					case CLEAR:
						cache.clearCache();
						break;
					case FLUSH:
						cache.flush();
						break;
					// CLOSE and any unknown code both close.
					default:
						cache.closeCache();
				}
			}
		});
	}
}
