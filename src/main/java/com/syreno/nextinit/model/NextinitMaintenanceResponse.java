/*
 * Reads the "maintenance" flag as a boxed Boolean, so a missing key yields null rather than false.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NextinitMaintenanceResponse implements Serializable{
	
	private static final long serialVersionUID = 1L;

	@SerializedName(value = "maintenance")
	private Boolean inMaintenance;

	public Boolean isInMaintenance() {
		return inMaintenance;
	}
}
