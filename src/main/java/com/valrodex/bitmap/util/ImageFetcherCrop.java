package com.valrodex.bitmap.util;

import android.content.Context;

/**
 * ImageFetcher for square thumbnails of imageSize pixels a side.
 */
public class ImageFetcherCrop extends ImageFetcher {

	/**
	 * Only passes its arguments on.
	 */
	public ImageFetcherCrop(Context context, int imageSize) {
		super(context, imageSize);
	}
}
