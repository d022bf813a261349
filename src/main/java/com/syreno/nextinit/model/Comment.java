package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;
import com.syreno.nextinit.model.User.User;

import java.io.Serializable;

/**
 * Gson model of a comment on an idea. A top-level comment counts its replies in comments.
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson leaves primitive fields such as id, comments and votes at 0 when the JSON lacks them.
	 */
	@SerializedName("id")
	private long id;

	/**
	 * The comment body, in HTML.
	 */
	@SerializedName("text")
	private String text;

	@SerializedName("author")
	private User author;

	/**
	 * false when the JSON has no "deleted" field.
	 */
	@SerializedName("deleted")
	private boolean deleted;

	/**
	 * Number of replies.
	 */
	@SerializedName("comments")
	private int comments;

	/**
	 * Number of votes.
	 */
	@SerializedName("votes")
	private int votes;

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public User getAuthor() {
		return author;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public int getComments() {
		return comments;
	}

	public int getVotes() {
		return votes;
	}
}
