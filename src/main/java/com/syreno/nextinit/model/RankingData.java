/*
 * Declares the values a ranking row exposes for display: name, icon, ideas, amounts and balance.
 */
package com.syreno.nextinit.model;

public interface RankingData {
	public String getRankingIdeas();
	public float getRankingAmmount();
	public float getRankingBalance();
	public String getRankingAmmountDescription();
	public String getRankingIcon();
	public String getRankingName();
}
