package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of an uploaded file (an idea or challenge image, a logo): its storage key, its file
 * name and the URL it is served from.
 */
public class FileInfo implements Serializable {

	/**
	 * Fields absent from the JSON stay null after Gson parsing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Storage key; it goes into the delete-image path.
	 */
	@SerializedName("key")
	private String key;

	/**
	 * File name; it is posted to choose a challenge's main image.
	 */
	@SerializedName("name")
	private String name;

	@SerializedName("url")
	private String url;

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
