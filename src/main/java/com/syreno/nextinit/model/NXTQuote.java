package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A quote and its author, as listed per language in NXTQuotesContainer.
 */
public class NXTQuote implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson leaves either field null when the reply omits it.
	 */
	@SerializedName("quote")
	private String quote;

	@SerializedName("author")
	private String author;

	public String getQuote() {
		return quote;
	}

	public String getAuthor() {
		return author;
	}
}
