package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of the login, sign-up and recover-password calls. When the session still has to choose an
 * instance, redirect holds the identity-choice page.
 */
public class LoginResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson leaves this false when the reply omits the field, so a missing field reads as a
	 * failure.
	 */
	@SerializedName("success")
	private boolean success;

	/**
	 * An error code, written with hyphens or underscores (for example "dup_identity").
	 */
	@SerializedName("error")
	private String error;

	@SerializedName("redirect")
	private String redirect;

	public boolean isSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public String getRedirect() {
		return redirect;
	}
}
