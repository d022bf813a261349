package com.syreno.nextinit.model.User;

import android.text.TextUtils;

import com.framework.library.json.NXTDateContainerInterface;
import com.framework.library.model.IModel;
import com.google.gson.annotations.SerializedName;
import com.syreno.nextinit.model.Badge;
import com.syreno.nextinit.model.RankingData;
import com.syreno.nextinit.model.UserPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class User.
 * 
 * <p>
 * This class is used to describe a NextInit user. It will provide specific
 * methods to manage the user data.
 * </p>
 */
public class User implements IModel,Serializable, RankingData, NXTUser {


	private static final long serialVersionUID = 1L;

	public User() {}


	/**
	 * Fills only instance id, balance, photo, innovation, fullname and name; every other field
	 * keeps its default (null, 0 or false).
	 */
	public User(String instanceId, JSONObject userJSON) throws JSONException {
		this.instanceId = instanceId;
		// optDouble yields NaN when "balance" is missing or not numeric, so the cast stores NaN,
		// not 0.
		this.balance = (float)userJSON.optDouble("balance");
		// optString yields an empty string, not null, for a missing key, so photo, fullname and
		// name are never null after this constructor.
		this.photo = userJSON.optString("photo");
		this.innovation = userJSON.optBoolean("innovation");
		this.fullname = userJSON.optString("fullname");
		this.name = userJSON.optString("name");
	}

	/** The email of the user. */
	@SerializedName("email")
	private String email;

	/** The full name of the user. */
	@SerializedName("fullname")
	private String fullname;

	@SerializedName("name")
	private String name;

	/** The amount invested by the user. */
	@SerializedName("amountInvested")
	private float amountInvested;

	/** The current amount invested by the user. */
	@SerializedName("currentAmountInvested")
	private float currentAmountInvested;

	/** The innovation status of a user. */
	@SerializedName("innovation")
	private boolean innovation;

	@SerializedName("initialBalance")
	private float initialBalance;

	@SerializedName("increasingEarnings")
	private boolean increasingEarnings;

	@SerializedName("investments")
	private int investments;

	@SerializedName("ideas")
	private String ideas;

	/** The creation date of the user. */
	@SerializedName("created")
	private NXTDateContainerInterface created;

	/** The last login of the user. */
	@SerializedName("lastLogin")
	private String lastLogin;

	@SerializedName("numChallenges")
	private int numChallenges;

	/** Status of a user. */
	@SerializedName("active")
	private boolean active;

	@SerializedName("prefRef")
	private String prefRef;

	@SerializedName("gDriveAccessToken")
	private String gDriveAccessToken;

	@SerializedName("oAuthClientId")
	private String oAuthClientId;

	/** The administrator status of a user. */
	@SerializedName("admin")
	private boolean admin;

	@SerializedName("pilotsActived")
	private int pilotsActived;

	@SerializedName("teamsInvolved")
	private int teamsInvolved;

	@SerializedName("teamsInvitationSent")
	private int teamsInvitationSent;

	@SerializedName("balance")
	private float balance;

	@SerializedName("photo")
	private String photo;

	@SerializedName("prefs")
	private UserPrefs prefs;

	@SerializedName("activeIdeas")
	private int activeIdeas;

	@SerializedName("sponsor")
	private boolean sponsor;

	@SerializedName("badges")
	private Badge[] badges;

	@SerializedName("groupList")
	private ArrayList<String> groupList;

	@SerializedName("id")
	private String identificator;

	@SerializedName("legalAcceptance")
	private boolean legalAcceptance;

	@SerializedName("currentProvider")
	private String currentProvider;

	public UserPrefs getPrefs() {
		return this.prefs;
	}

	public void setPrefs(UserPrefs userPrefs) {
		prefs = userPrefs;
	}


	/**
	 * Getter for the email of the user.
	 * 
	 * @return the email
	 */
	@Override
	public String getEmail() {
		return this.email;
	}


	/**
	 * Setter for the email of the user.
	 * 
	 * @param email the new email
	 */
	public void setEmail(String email) {
		this.email = email;
	}


	/**
	 * Getter for the fullname of the user.
	 * 
	 * @return the fullname
	 */
	@Override
	public String getFullname() {
		return this.fullname;
	}


	/**
	 * Setter for the fullname of the user.
	 * 
	 * @param fullname the new fullname
	 */
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}


	/**
	 * Gets the investments .
	 * 
	 * @return the investments
	 */
	public int getInvestments() {
		return this.investments;
	}


	/**
	 * Sets the investments.
	 * 
	 * @param investments the new investments
	 */
	public void setInvestments(int investments) {
		this.investments = investments;
	}


	/**
	 * Getter for the amountInvested by the user.
	 * 
	 * @return the amountInvested
	 */
	@Override
	public float getAmountInvested() {
		return this.amountInvested;
	}

	/**
	 * Setter for the amountInvested by the user.
	 *
	 * @param amountInvested the new amountInvested
	 */
	public void setAmountInvested(float amountInvested) {
		this.amountInvested = amountInvested;
	}

	/**
	 * Gets the balance.
	 * 
	 * @return the balance
	 */
	@Override
	public float getBalance() {
		return this.balance;
	}


	/**
	 * Sets the balance.
	 * 
	 * @param balance the new balance
	 */
	public void setBalance(float balance) {
		this.balance = balance;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Getter for the administrator status of the user.
	 * 
	 * @return the admin
	 */
	public boolean isAdmin() {
		return this.admin;
	}


	/**
	 * Setter for the administration status of the user.
	 * 
	 * @param admin the new admin status
	 */
	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	/**
	 * Getter for the sponsor status of the user.
	 *
	 * @return the sponsor status
	 */
	@Override
	public boolean isSponsor() { return this.sponsor; }


	/**
	 * Setter for the sponsor status of the user.
	 * 
	 */
	public void setSponsor(boolean sponsor) { this.sponsor = sponsor; }

	/**
	 * Getter for the innovation status of the user.
	 * 
	 * @return the innovation status
	 */
	@Override
	public boolean isInnovation() { return this.innovation; }


	/**
	 * Setter for the innovation status of the user.
	 * 
	 */
	public void setInnovation(boolean innovation) { this.innovation = innovation; }


	/**
	 * Getter for the photo of the user.
	 * 
	 * @return the photo
	 */
	@Override
	public String getPhoto() {
		return photo;
	}


	/**
	 * Setter for the photo of the user.
	 * 
	 * @param photo the new photo
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}


	public boolean isIncreasingEarnings() {
		return this.increasingEarnings;
	}


	public void setIncreasingEarnings(boolean increasingEarnings) {
		this.increasingEarnings = increasingEarnings;
	}

	/**
	 * Gets the created.
	 * 
	 * @return the created
	 */
	public Date getCreated() {
		// This throws a NullPointerException when "created" was absent from the JSON or the user
		// came from the JSONObject constructor, which never sets it.
		return this.created.getDate();
	}


	/**
	 * Getter for last login of the user.
	 * 
	 * @return the lastLogin
	 */
	public String getLastLogin() {
		return this.lastLogin;
	}


	/**
	 * Setter for the last login of the user.
	 * 
	 * @param lastLogin the new lastLogin
	 */
	public void setLastLogin(String lastLogin) {
		this.lastLogin = lastLogin;
	}


	public int getNumChallenges() {
		return this.numChallenges;
	}


	public void setNumChallenges(int numChallenges) {
		this.numChallenges = numChallenges;
	}


	public float getInitialBalance() {
		return this.initialBalance;
	}


	public void setInitialBalance(float initialBalance) {
		this.initialBalance = initialBalance;
	}


	public String getPrefRef() {
		return prefRef;
	}


	public void setPrefRef(String prefRef) {
		this.prefRef = prefRef;
	}


	public String getgDriveAccessToken() {
		return gDriveAccessToken;
	}


	public void setgDriveAccessToken(String gDriveAccessToken) {
		this.gDriveAccessToken = gDriveAccessToken;
	}


	public String getoAuthClientId() {
		return oAuthClientId;
	}


	public void setoAuthClientId(String oAuthClientId) {
		this.oAuthClientId = oAuthClientId;
	}


	public String getIdeas() {
		return ideas;
	}


	public void setIdeas(String ideas) {
		this.ideas = ideas;
	}


	public Badge[] getBadges() {
		return badges;
	}


	public void setBadges(Badge[] badges) {
		this.badges = badges;
	}


	public int getActiveIdeas() {
		return activeIdeas;
	}


	public void setActiveIdeas(int activeIdeas) {
		this.activeIdeas = activeIdeas;
	}


	public float getCurrentAmountInvested() {
		return this.currentAmountInvested;
	}


	public void setCurrentAmountInvested(float currentAmountInvested) {
		this.currentAmountInvested = currentAmountInvested;
	}


	public int getPilotsActived() {
		return pilotsActived;
	}


	public void setPilotsActived(int pilotsActived) {
		this.pilotsActived = pilotsActived;
	}


	public int getTeamsInvolved() {
		return teamsInvolved;
	}


	public void setTeamsInvolved(int teamsInvolved) {
		this.teamsInvolved = teamsInvolved;
	}


	public int getTeamsInvitationSent() {
		return teamsInvitationSent;
	}


	public void setTeamsInvitationSent(int teamsInvitationSent) {
		this.teamsInvitationSent = teamsInvitationSent;
	}

	/**
	 * Gets the status of the user.
	 * 
	 * @return the status
	 */
	public boolean isActive() {
		return this.active;
	}


	/**
	 * Sets the status.
	 * 
	 * @param active the new status
	 */
	public void setActive(boolean active) {
		this.active = active;
	}


	/**
	 * Method to get the identification register of the user.
	 * 
	 * @return user identification.
	 */
	@Override
	public long getId() {
		// The numeric id is not stored; this always returns 0, and the string id is read through
		// getIdentificator.
		return 0;
	}


	/**
	 * Method to set the identification register of the user.
	 * 
	 * @param id User identification.
	 */
	@Override
	public void setId(long id) {
	}


	@Override
	public String getRankingIcon() {
		return this.photo;
	}


	@Override
	public String getRankingName() {
		return this.fullname;
	}


	@Override
	public float getRankingAmmount() {
		// Ranking uses amountInvested, not currentAmountInvested.
		return this.amountInvested;
	}

	@Override
	public String getRankingAmmountDescription() {
		// This value must be null for users
		return null;
	}


	@Override
	public String getRankingIdeas() {
		return this.ideas;
	}


	@Override
	public float getRankingBalance() {
		return this.balance;
	}

	// Instance Id

	private String instanceId;

	/**
	 * Gets the instance id.
	 * 
	 * @return the instance id
	 */
	public String getInstanceId() {
		return this.instanceId;
	}


	/**
	 * Sets the instance id.
	 * 
	 * @param instanceId the instance id
	 */
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}


	public ArrayList<String> getGroupList() {
		return groupList;
	}

	/**
	 * Falls back to the email when "id" is null or empty; it can still return null if the email is
	 * also missing.
	 */
	public String getIdentificator() {
		if (TextUtils.isEmpty(identificator)) {
			return getEmail();
		}
		return identificator;
	}

	public boolean isLegalAcceptance() {
		return legalAcceptance;
	}

	public void setLegalAcceptance(boolean legalAcceptance) {
		this.legalAcceptance = legalAcceptance;
	}

	public String getCurrentProvider() {
		return currentProvider;
	}

	public void setCurrentProvider(String currentProvider) {
		this.currentProvider = currentProvider;
	}
}
