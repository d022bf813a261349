package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a user's activity feed in the profile: what happened (concept, for example
 * "INVESTMENT"), when, with which amount and on which idea.
 */
public class Activities implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized entries readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("concept")
	private String concept;

	@SerializedName("amount")
	private float amount;

	@SerializedName("created")
	private Date created;

	/**
	 * Only id and title are filled; null for activities not tied to an idea.
	 */
	@SerializedName("idea")
	private Idea idea;

	public String getConcept() {
		return concept;
	}

	public float getAmount() {
		return amount;
	}

	public Date getCreated() {
		return created;
	}

	public Idea getIdea() {
		return idea;
	}
}
