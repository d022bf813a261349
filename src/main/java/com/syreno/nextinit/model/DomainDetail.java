/*
 * Holds a domain's statistics as Gson reads them from JSON, each field tied to the key in its
 * @SerializedName annotation. Every field has a plain getter and setter, and nothing is computed
 * here. Counts come in as int, amounts as float, and seats and sitting as strings, so any
 * arithmetic on those two needs parsing first.
 */
package com.syreno.nextinit.model;

import com.framework.library.model.IModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DomainDetail implements IModel, Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("ns")
	private String ns;
	@SerializedName("seats")
	private String seats;
	@SerializedName("sitting")
	private String sitting;
	@SerializedName("au")
	private int au;
	@SerializedName("ampu")
	private float ampu;
	@SerializedName("sgm")
	private float sgm;
	@SerializedName("totalInvest")
	private float totalInvest;
	@SerializedName("currentAmountInvested")
	private float currentAmountInvested;
	@SerializedName("numInvestments")
	private int numInvestments;
	@SerializedName("numIdeas")
	private int numIdeas;
	/**
	 * The key is spelled numImlpemented, and so are the getter and setter; the JSON must use
	 * exactly this spelling for Gson to fill the field.
	 */
	@SerializedName("numImlpemented")
	private int numImlpemented;

	/**
	 * Always 0: the IModel id carries no identity for this type, and setId below drops its
	 * argument.
	 */
	@Override
	public long getId() {
		return 0;
	}

	@Override
	public void setId(long id) {
	}

	public String getNs() {
		return ns;
	}

	public void setNs(String ns) {
		this.ns = ns;
	}

	public String getSeats() {
		return seats;
	}

	public void setSeats(String seats) {
		this.seats = seats;
	}

	public String getSitting() {
		return sitting;
	}

	public void setSitting(String sitting) {
		this.sitting = sitting;
	}

	public int getAu() {
		return au;
	}

	public void setAu(int au) {
		this.au = au;
	}

	public float getAmpu() {
		return ampu;
	}

	public void setAmpu(float ampu) {
		this.ampu = ampu;
	}

	public float getSgm() {
		return sgm;
	}

	public void setSgm(float sgm) {
		this.sgm = sgm;
	}

	public float getTotalInvest() {
		return totalInvest;
	}

	public void setTotalInvest(float totalInvest) {
		this.totalInvest = totalInvest;
	}

	public float getCurrentAmountInvested() {
		return currentAmountInvested;
	}

	public void setCurrentAmountInvested(float currentAmountInvested) {
		this.currentAmountInvested = currentAmountInvested;
	}

	public int getNumInvestments() {
		return numInvestments;
	}

	public void setNumInvestments(int numInvestments) {
		this.numInvestments = numInvestments;
	}

	public int getNumIdeas() {
		return numIdeas;
	}

	public void setNumIdeas(int numIdeas) {
		this.numIdeas = numIdeas;
	}

	public int getNumImlpemented() {
		return numImlpemented;
	}

	public void setNumImlpemented(int numImlpemented) {
		this.numImlpemented = numImlpemented;
	}
}
