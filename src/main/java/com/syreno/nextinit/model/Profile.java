package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;
import com.syreno.nextinit.model.User.User;

import java.io.Serializable;

/**
 * Gson model of a user's profile: the user and the activity feed.
 */
public class Profile implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("user")
	private User user;

	/**
	 * Null, not an empty array, when the reply has no activities field.
	 */
	@SerializedName("activities")
	private Activities[] activities;

	public User getUser() {
		return user;
	}

	public Activities[] getActivities() {
		return activities;
	}

	public void setActivities(Activities[] activities) {
		this.activities = activities;
	}
}
