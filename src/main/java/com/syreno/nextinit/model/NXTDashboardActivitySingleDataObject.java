/*
 * Holds one row of dashboard counters, mapped from snake_case JSON keys, and exposes it through
 * NXTDashboardModel so a row can be read like the summed totals. NXTDashboardActivity adds most of
 * these counters across rows. Keys missing from the JSON leave the matching int at 0.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NXTDashboardActivitySingleDataObject  implements Serializable, NXTDashboardModel {

	/**
	 * Kept as the raw string from the JSON; nothing here parses it.
	 */
	@SerializedName(value = "date")
	private String date;
	
	@SerializedName(value = "web_access")
	private int accessesDesktop;
	
	@SerializedName(value = "mobile_access")
	private int accessesMobile;
	
	@SerializedName(value = "ios_access") 
	private int accessesiOS;
	
	@SerializedName(value = "android_access")
	private int accessesAndroid;
	
	/**
	 * Not part of NXTDashboardModel and not summed by NXTDashboardActivity; only getNewUsers reads
	 * it.
	 */
	@SerializedName(value = "new_users")
	private int newUsers;
	
	/**
	 * getActiveUsers returns this per-row value, whereas the dashboard's active-user total is
	 * taken from usersWithActivityLastWeek.
	 */
	@SerializedName(value = "users_w_activity")
	private int activeUsers;
	
	@SerializedName(value = "total_users")
	private int totalUsers;
	
	@SerializedName(value = "users_w_activity_last_week")
	private int usersWithActivityLastWeek;	
	
	@SerializedName(value = "new_ideas")
	private int ideasCreated;
	
	@SerializedName(value = "ideas_impl")
	private int ideasImplemented;
	
	@SerializedName(value = "new_investments")
	private int investments;
	
	@SerializedName(value = "idea_visits")
	private int ideaVisits;
	
	@SerializedName(value = "new_comments")
	private int comments;

	@Override
	public int getAccessesDesktop() {
		return accessesDesktop;
	}

	@Override
	public int getAccessesMobile() {
		return accessesMobile;
	}
	
	@Override
	public int getAccessesAndroid() {
		return accessesAndroid;
	}

	@Override
	public int getAccessesiOS() {
		return accessesiOS;
	}
	
	@Override
	public int getIdeasCreated() {
		return ideasCreated;
	}

	@Override
	public int getIdeasImplemented() {
		return ideasImplemented;
	}

	@Override
	public int getInvestments() {
		return investments;
	}

	@Override
	public int getIdeaVisits() {
		return ideaVisits;
	}

	@Override
	public int getComments() {
		return comments;
	}
	
	@Override
	public int getActiveUsers() {
		return activeUsers;
	}
	
	public int getTotalUsers () {
		return this.totalUsers;
	}	
	
	public int getUsersWithActivityLastWeek () {
		return this.usersWithActivityLastWeek;
	}		
	
	public String getDate () {
		return this.date;
	}
	
	public int getNewUsers () {
		return this.newUsers;
	}

   
}
