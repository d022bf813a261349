/*
 * Describes one investment read from JSON: its user, the idea id, its own id, the idea's current
 * status, the created value, the round, the amount and the profit. Every value except the user
 * comes in as a string, so any numeric or date work on amount, profit or created needs parsing by
 * the caller.
 */
package com.syreno.nextinit.model;

import com.framework.library.model.IModel;
import com.google.gson.annotations.SerializedName;
import com.syreno.nextinit.model.User.User;

import java.io.Serializable;

public class Investment implements IModel, Serializable   {
	private static final long serialVersionUID = 1L;

	@SerializedName("user")
	private User user;
	@SerializedName("ideaId")
	private String ideaId;
	/**
	 * The JSON id is a string and is read and written through getIdInvestment and setIdInvestment.
	 * Those are separate from the IModel getId, which always returns 0 and cannot hold this value.
	 */
	@SerializedName("id")
	private String id;
	
	@SerializedName("currentIdeaStatus")
	private String currentIdeaStatus;
	@SerializedName("created")
	private String created;
	@SerializedName("investmentRound")
	private String investmentRound;

	/**
	 * Amount and profit are kept as the raw JSON strings; comparing them as text orders "10"
	 * before "9".
	 */
	@SerializedName("amount")
	private String amount;
	@SerializedName("profit")
	private String profit;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getIdeaId() {
		return ideaId;
	}

	public void setIdeaId(String ideaId) {
		this.ideaId = ideaId;
	}

	public String getCurrentIdeaStatus() {
		return currentIdeaStatus;
	}

	public void setCurrentIdeaStatus(String currentIdeaStatus) {
		this.currentIdeaStatus = currentIdeaStatus;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getInvestmentRound() {
		return investmentRound;
	}

	public void setInvestmentRound(String investmentRound) {
		this.investmentRound = investmentRound;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public void setIdInvestment(String id) {
		this.id = id;
	}

	public String getIdInvestment() {
		return this.id;
	}

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public void setId(long id) {
	}

}
