package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply that tells whether a URL can be used: the slug of a new idea's title, or a one-shot upload
 * URL.
 */
public class UrlAvailable implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * False when the reply omits the field, so a missing answer reads as not available.
	 */
	@SerializedName("available")
	private boolean available;

	@SerializedName("url")
	private String url;

	public boolean isAvailable() {
		return available;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
