// Stand-in for com.android.ex.chips' RecipientEntry.
package com.android.ex.chips;

import android.net.Uri;

/**
 * One suggested recipient, a display name and an address, with an optional photo.
 */
public class RecipientEntry {

	private final String displayName;
	private final String destination;
	private volatile byte[] photoBytes;

	private RecipientEntry(String displayName, String destination) {
		this.displayName = displayName;
		this.destination = destination;
	}

	/**
	 * An entry that is not backed by a contact; the display name falls back to the address. The
	 * photo is shown from setPhotoBytes only, so photoThumbnailUri and isValid are not kept.
	 */
	public static RecipientEntry constructGeneratedEntry(String display, String address, Uri photoThumbnailUri, boolean isValid) {
		return new RecipientEntry(display != null ? display : address, address);
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDestination() {
		return destination;
	}

	public byte[] getPhotoBytes() {
		return photoBytes;
	}

	public void setPhotoBytes(byte[] photoBytes) {
		this.photoBytes = photoBytes;
	}
}
