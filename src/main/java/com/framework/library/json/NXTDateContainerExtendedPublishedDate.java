/*
 * Published-date container filled by Gson from a timestamp field, read as epoch milliseconds; if
 * the field is missing it stays 0, the epoch.
 */
package com.framework.library.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class NXTDateContainerExtendedPublishedDate implements NXTDateContainerInterface, Serializable {

	private static final long serialVersionUID = 1L;
	@SerializedName("timestamp")
	private long timestamp;


	@Override
	public Date getDate() {return new Date(timestamp); }

}
