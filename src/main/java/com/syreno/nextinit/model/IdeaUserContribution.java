package com.syreno.nextinit.model;

import android.text.Html;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;
import com.syreno.nextinit.model.User.User;

import java.io.Serializable;

/**
 * Gson model of what one user offers to an idea: hours, budget and other help, the last one kept
 * as HTML text.
 */
public class IdeaUserContribution implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("user")
	private User user;

	@SerializedName("hours")
	private int hours;

	@SerializedName("budget")
	private float budget;

	@SerializedName("other")
	private String other;

	public User getUser() {
		return user;
	}

	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public float getBudget() {
		return budget;
	}

	public void setBudget(float budget) {
		this.budget = budget;
	}

	/**
	 * The other help as styled text, or null when none was given.
	 */
	public Spanned getOther() {
		// The HTML is parsed again on every call. A missing field gives null here, not empty text.
		return other == null ? null : Html.fromHtml(other);
	}

	public void setOther(String other) {
		this.other = other;
	}
}
