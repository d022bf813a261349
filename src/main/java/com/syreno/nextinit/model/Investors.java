/*
 * Groups investments by round, with one array for each of the JSON keys seed, first, second and
 * third. A missing key leaves its array null rather than empty, so code walking all four rounds
 * must check each one for null.
 */
package com.syreno.nextinit.model;

import com.framework.library.model.IModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Investors implements IModel, Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("seed")
	private Investment[] seed;
	@SerializedName("first")
	private Investment[] first;
	@SerializedName("second")
	private Investment[] second;
	@SerializedName("third")
	private Investment[] third;

	public Investment[] getSeed() {
		return seed;
	}

	public void setSeed(Investment[] seed) {
		this.seed = seed;
	}

	public Investment[] getFirst() {
		return first;
	}

	public void setFirst(Investment[] first) {
		this.first = first;
	}

	public Investment[] getSecond() {
		return second;
	}

	public void setSecond(Investment[] second) {
		this.second = second;
	}

	public Investment[] getThird() {
		return third;
	}

	public void setThird(Investment[] third) {
		this.third = third;
	}

	/**
	 * Always 0; this container has no id of its own, and setId ignores its argument.
	 */
	@Override
	public long getId() {
		return 0;
	}

	@Override
	public void setId(long id) {
	}
}
