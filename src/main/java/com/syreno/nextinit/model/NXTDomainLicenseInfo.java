/*
 * Carries license seat data for an account: "sitting" is read into currentSeats and "seats" into
 * maxSeats. All three values are set only by deserialization.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NXTDomainLicenseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName(value = "account")
	private String account;
	
	@SerializedName(value = "sitting")
	private int currentSeats;
	
	@SerializedName(value = "seats")
	private int maxSeats;

	public String getAccount() {
		return account;
	}
	
	public int getCurrentSeats() {
		return currentSeats;
	}
	
	public int getMaxSeats() {
		return maxSeats;
	}
	
}
