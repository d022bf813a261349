/*
 * Reports the outcome of an invitation request, read from the JSON keys total, success, fails and
 * sends. There are getters only, so deserialization alone fills it; either mail array is null when
 * its key is absent.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InviteContactsToNextinitResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("total")
	private int numInvites;
	@SerializedName("success")
	private boolean success;
	@SerializedName("fails")
	private String[] failureMails;
	@SerializedName("sends")
	private String[] successMails;

	public int getNumInvites() {
		return numInvites;
	}

	public boolean isSuccess() {
		return success;
	}

	public String[] getFailureMails() {
		return failureMails;
	}

	public String[] getSuccessMails() {
		return successMails;
	}
}
