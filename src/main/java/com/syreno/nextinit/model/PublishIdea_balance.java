/*
 * Holds the float read from the "balance" key of a publish-idea owner, with a getter and a setter.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PublishIdea_balance implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName(value = "balance")
	private float ballance;
	
	public float getBallance() {
		return ballance;
	}

	public void setBallance(float ballance) {
		this.ballance = ballance;
	}
}
