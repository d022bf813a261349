package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of the version check: the current app version and where to get an update.
 */
public class NXTVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * For example "1.0.0"; a leading "v" is allowed.
	 */
	@SerializedName("version")
	private String version;

	@SerializedName("updateURL")
	private String updateURL;

	/**
	 * Returned as received, with any leading "v" still in place.
	 */
	public String getVersion() {
		return version;
	}

	public String getUpdateURL() {
		return updateURL;
	}
}
