package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of an innovation goal of the instance. Goals sort by order, and drafts send them as
 * "identifier##fit".
 */
public class GoalDetail implements Serializable, Comparable<GoalDetail> {

	private static final long serialVersionUID = 1L;

	/**
	 * The JSON "id" is read into identifier, the part before "##" in drafts.
	 */
	@SerializedName("id")
	private String identifier;

	@SerializedName("name")
	private String name;

	@SerializedName("order")
	private int order;

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Ascending by order, as the create-idea form draws the goals.
	 */
	@Override
	public int compareTo(GoalDetail other) {
		// Valid while order values differ by less than 2^31; e.g. 1 - 3 = -2 sorts the goal with
		// order 1 first.
		return order - other.order;
	}
}
