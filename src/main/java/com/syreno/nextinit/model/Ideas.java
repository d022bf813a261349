/*
 * Holds two idea arrays read from JSON under the keys mines and review. The one-argument
 * constructor fills only mines and leaves review null until it is set.
 */
package com.syreno.nextinit.model;

import com.framework.library.model.IModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ideas implements IModel, Serializable   {

	private static final long serialVersionUID = 1L;

	@SerializedName("mines")
	private Idea[] mines;
	@SerializedName("review")
	private Idea[] review;
	
	public Ideas() {
		super();
	}
	
	public Ideas(Idea[] ideas) {
		super();
		this.mines = ideas;
	}

	public Idea[] getMines() {
		return mines;
	}

	public void setMines(Idea[] iDEAS) {
		this.mines = iDEAS;
	}

	public Idea[] getReview() {
		return review;
	}

	public void setReview(Idea[] review) {
		this.review = review;
	}

	/**
	 * Always 0; setId below ignores its argument.
	 */
	@Override
	public long getId() {
		return 0;
	}

	@Override
	public void setId(long id) {
	}
}
