package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;
import com.syreno.nextinit.model.User.User;

import java.io.Serializable;
import java.util.Date;

/**
 * Gson model of a notification for the signed-in user. One with an action (a team invitation or
 * request) is answered by accepting or rejecting it with its email code.
 */
public class Notification implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The text, in HTML.
	 */
	@SerializedName("title")
	private String title;

	@SerializedName("type")
	private String type;

	@SerializedName("icon")
	private String icon;

	@SerializedName("action")
	private String action;

	@SerializedName("ideaId")
	private String ideaId;

	/**
	 * The annotation fixes the JSON name, so this field's spelling does not affect parsing.
	 */
	@SerializedName("challengeId")
	private String challendeId;

	@SerializedName("challengePhoto")
	private String challengePhoto;

	@SerializedName("emailCode")
	private String emailCode;

	/**
	 * Null while the notification has not been answered.
	 */
	@SerializedName("accepted")
	private Boolean accepted;

	@SerializedName("created")
	private Date created;

	/**
	 * False when the reply omits the field.
	 */
	@SerializedName("readed")
	private boolean readed;

	@SerializedName("sender")
	private User sender;

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getIcon() {
		return icon;
	}

	public String getAction() {
		return action;
	}

	public String getIdeaId() {
		return ideaId;
	}

	public String getChallendeId() {
		return challendeId;
	}

	public String getChallengePhoto() {
		return challengePhoto;
	}

	public String getEmailCode() {
		return emailCode;
	}

	/**
	 * Three states: null while pending, TRUE once accepted, FALSE once rejected. Use
	 * hasBeenAcepted where pending should count as no.
	 */
	public Boolean getAccepted() {
		return accepted;
	}

	/**
	 * True only once the notification was accepted; false while pending or when rejected.
	 */
	public boolean hasBeenAcepted() {
		// Comparing from Boolean.TRUE avoids unboxing a null value, which would throw
		// NullPointerException.
		return Boolean.TRUE.equals(accepted);
	}

	public Date getCreated() {
		return created;
	}

	public boolean isReaded() {
		return readed;
	}

	public User getSender() {
		return sender;
	}
}
