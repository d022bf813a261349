package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Gson model of an idea, as listed, ranked and shown in detail. Two ideas are equal when they have
 * the same id.
 */
public class Idea implements Serializable, RankingData {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private String id;

	/**
	 * The slug of the title.
	 */
	@SerializedName("url")
	private String url;

	@SerializedName("title")
	private String title;

	/**
	 * The description, in HTML.
	 */
	@SerializedName("text")
	private String text;

	/**
	 * DRAFT, PENDING_SUPPORT, SUPPORTED, ROUND_CLOSED, APPROVED_BY_IT, PILOT_ACTIVE, IMPLEMENTED,
	 * DISCARDED and so on.
	 */
	@SerializedName("status")
	private String status;

	/**
	 * The owner's email.
	 */
	@SerializedName("owner")
	private String owner;

	@SerializedName("ownerName")
	private String ownerName;

	@SerializedName("ownerPhoto")
	private String ownerPhoto;

	@SerializedName("anonymous")
	private boolean anonymous;

	/**
	 * The amount to raise, a number written as text.
	 */
	@SerializedName("goal")
	private String goal;

	@SerializedName("pledged")
	private float pledged;

	/**
	 * Number of investors.
	 */
	@SerializedName("investors")
	private int investors;

	@SerializedName("published")
	private Date published;

	@SerializedName("countdownEnds")
	private Date countdownEnds;

	@SerializedName("images")
	private ArrayList<FileInfo> images;

	/**
	 * The innovation promoter, {"raw":{"name":"<email>"}}; set once the idea is approved.
	 */
	@SerializedName("promotter")
	private PromotterRaw promotter;

	@SerializedName("numDocuments")
	private int numDocuments;

	/**
	 * Emails of the idea team's members.
	 */
	@SerializedName("teamMembers")
	private ArrayList<String> teamMembers;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getStatus() {
		return status;
	}

	public String getOwner() {
		return owner;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOwnerPhoto() {
		return ownerPhoto;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public String getGoal() {
		return goal;
	}

	public float getPledged() {
		return pledged;
	}

	public int getInvestors() {
		return investors;
	}

	public Date getPublished() {
		return published;
	}

	public Date getCountdownEnds() {
		return countdownEnds;
	}

	public ArrayList<FileInfo> getImages() {
		return images;
	}

	public void setImages(ArrayList<FileInfo> images) {
		this.images = images;
	}

	/**
	 * The promoter's email, or null while the idea has no promoter.
	 */
	public String getPromotterKey() {
		// Either level of the promoter object may be missing from the reply; both cases read as no
		// promoter.
		if (promotter == null || promotter.promotter == null) {
			return null;
		}
		return promotter.promotter.key;
	}

	public int getNumDocuments() {
		return numDocuments;
	}

	/**
	 * True when the email is the owner's or one of the idea team's, ignoring case.
	 */
	public boolean userBelongsToTeam(String email) {
		if (email == null) {
			return false;
		}
		// equalsIgnoreCase returns false for a null owner, so an idea without an owner is still
		// checked against its team.
		if (email.equalsIgnoreCase(owner)) {
			return true;
		}
		if (teamMembers != null) {
			for (String member : teamMembers) {
				if (email.equalsIgnoreCase(member)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Idea)) {
			return false;
		}
		String otherId = ((Idea) o).id;
		// Ideas are equal by id alone, so two ideas that both lack an id count as equal.
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		// Hashes only the id to agree with equals, so changing the title, text or images does not
		// move an idea within a hash set.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String getRankingIdeas() {
		// Ideas rank by their number of investors, given as text: 12 investors give "12".
		return String.valueOf(investors);
	}

	@Override
	public float getRankingAmmount() {
		return pledged;
	}

	@Override
	public float getRankingBalance() {
		// For an idea the balance and the amount are both the pledged sum.
		return pledged;
	}

	@Override
	public String getRankingAmmountDescription() {
		// Only users describe their amount; ideas show the pledged amount alone.
		return null;
	}

	@Override
	public String getRankingIcon() {
		// The first image is the icon; an idea with no images, or a null list, has none.
		return images == null || images.isEmpty() ? null : images.get(0).getUrl();
	}

	@Override
	public String getRankingName() {
		return title;
	}
}
