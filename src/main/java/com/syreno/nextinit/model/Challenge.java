/*
 * Pairs a challenge's string id with its ChallengeDetail and an integer fit value, all filled by
 * Gson from the "id", "challenge" and "fit" keys.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Challenge implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private String id;
	
	@SerializedName("challenge")
	private ChallengeDetail challenge;
	
	/**
	 * Stored as an int here, while ChallengeDetail keeps its own fit as a float.
	 */
	@SerializedName("fit")
	private int fit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ChallengeDetail getChallenge() {
		return challenge;
	}

	public void setChallenge(ChallengeDetail challenge) {
		this.challenge = challenge;
	}

	public int getFit() {
		return fit;
	}

	public void setFit(int fit) {
		this.fit = fit;
	}

}
