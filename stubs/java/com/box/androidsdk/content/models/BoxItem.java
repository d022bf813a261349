// Stand-in for the Box SDK's BoxItem.
package com.box.androidsdk.content.models;

/**
 * The item a shared link points to, known by its id.
 */
public class BoxItem {

	private final String id;

	public BoxItem(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
