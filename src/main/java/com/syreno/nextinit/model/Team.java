/*
 * Holds four user lists read from JSON: the idea team, its invitees, the innovation team and its
 * invitees. Each list stays null when its key is absent.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;
import com.syreno.nextinit.model.User.User;

import java.util.List;

public class Team {
	
	@SerializedName(value = "team")
	public List<User> ideaTeam;
	
	@SerializedName(value = "teamInvited")
	public List<User> ideaTeamInvited;
	
	@SerializedName(value = "ITeam")
	public List<User> innovationTeam;
	
	@SerializedName(value = "ITeamInvited")
	public List<User> innovationTeamInvited;
}
