/*
 * Carries a photo, a name, a full name, a balance and an innovation flag, read from JSON by Gson.
 * Every field has a getter and setter, and unlike most models here this class does not implement
 * IModel.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Identity implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("photo")
	private String photo;
	@SerializedName("name")
	private String name;
	@SerializedName("fullname")
	private String fullname;
	/**
	 * The key, the field and its accessors are all spelled ballance; a payload using another
	 * spelling leaves the value at 0.
	 */
	@SerializedName("ballance")
	private float ballance;
	@SerializedName("innovation")
	private boolean innovation;

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public float getBallance() {
		return ballance;
	}

	public void setBallance(float ballance) {
		this.ballance = ballance;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isInnovation() {
		return innovation;
	}

	public void setInnovation(boolean innovation) {
		this.innovation = innovation;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
