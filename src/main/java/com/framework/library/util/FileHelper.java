package com.framework.library.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File helpers.
 */
public final class FileHelper {

	private FileHelper() {
	}

	/**
	 * The mime type for the extension of a path, url or file name, or null when unknown.
	 */
	public static String getMimeTypeForFilePath(String path) {
		if (path == null) {
			return null;
		}
		// This can give an empty extension for names it does not accept, such as ones with spaces.
		// The text after the last dot is used then.
		String extension = MimeTypeMap.getFileExtensionFromUrl(path);
		int dot = path.lastIndexOf('.');
		if (TextUtils.isEmpty(extension) && dot >= 0) {
			extension = path.substring(dot + 1);
		}
		// Lowercased so that "PHOTO.JPG" maps like "jpg".
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
	}
}
