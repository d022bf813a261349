/*
 * Bundles one idea with its team lists, goals, challenges, investors by round, comments, votes,
 * investment limits and organizations, all read by Gson from one JSON object. Only the idea field
 * has an initializer. When the object is built through its no-argument constructor, idea therefore
 * starts as a new Idea, while every other reference field stays null until the JSON fills it.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;
import com.syreno.nextinit.model.User.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FullIdea implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("idea")
	private Idea idea = new Idea();
	@SerializedName("team")
	private List<User> ideaTeamMembers;
	@SerializedName("innovationTeam")
	private List<User> innovationTeamMembers;
	@SerializedName("goals")
	private Goal[] goals;
	@SerializedName("challenges")
	private Challenge[] challenges;
	@SerializedName("investors")
	private Investors investors;
	@SerializedName("comments")
	private Comment[] comments;
	@SerializedName("votes")
	private long[] votes;
	/**
	 * Filled from the key minimumInvest; with no setter, only deserialization sets it.
	 */
	@SerializedName("minimumInvest")
	private int minInvest;
	@SerializedName("maxInvest")
	private int maxInvest;
	@SerializedName("organizations")
	private String[] organizations;
	
	public List<User> getIdeaTeamMembers() {
		return ideaTeamMembers;
	}
	
	public void setIdeaTeamMembers(List<User> ideaTeamMembers) {
		this.ideaTeamMembers = ideaTeamMembers;
	}
	
	public List<User> getInnovationTeamMembers() {
		return innovationTeamMembers;
	}
	
	public void setInnovationTeamMembers(List<User> iinnovationTeamMembers) {
		this.innovationTeamMembers = iinnovationTeamMembers;
	}
	
	public Goal[] getGoals() {
		return goals;
	}

	public void setGoals(Goal[] goals) {
		this.goals = goals;
	}

	public Challenge[] getChallenges() {
		return challenges;
	}

	public void setChallenges(Challenge[] challenges) {
		this.challenges = challenges;
	}

	public Investors getInvestors() {
		return investors;
	}

	public void setInvestors(Investors investors) {
		this.investors = investors;
	}

	public Comment[] getComments() {
		return comments;
	}

	public void setComments(Comment[] comments) {
		this.comments = comments;
	}

	public long[] getVotes() {
		return votes;
	}

	public void setVotes(long[] votes) {
		this.votes = votes;
	}

	public Idea getIdea() {
		return idea;
	}

	public void setIdea(Idea idea) {
		this.idea = idea;
	}

	public int getMinInvest() {
		return minInvest;
	}

	public int getMaxInvest() {
		return maxInvest;
	}

	public void setMaxInvest(int maxInvest) {
		this.maxInvest = maxInvest;
	}
	
	public String[] getOrganizations() {
		return organizations;
	}

	/**
	 * Takes an ArrayList but stores a String array; a null list throws NullPointerException, and
	 * an empty list gives an array of length 0.
	 */
	public void setOrganizations(ArrayList<String> organizations) {
		// Because the array is sized exactly, toArray fills it and returns that same array; a list
		// of 3 names gives length 3 in list order.
		this.organizations = new String[organizations.size()];
		this.organizations = organizations.toArray(this.organizations);
	}
}
