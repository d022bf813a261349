/*
 * Holds seven boolean user preferences read from and written back to JSON under short keys, each
 * with a getter and a setter. It satisfies IModel with a fixed id of 0, and setId discards its
 * argument. Keys missing from the JSON leave the matching flag false.
 */
package com.syreno.nextinit.model;

import com.framework.library.model.IModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserPrefs implements IModel, Serializable{

	private static final long serialVersionUID = 1L;

	@SerializedName(value = "week")
	private boolean week;
	
	@SerializedName(value = "invest")
	private boolean invest;
	
	@SerializedName(value = "tips")
	private boolean tips;
	
	@SerializedName(value = "ideastatus")
	private boolean ideastatus;
	
	@SerializedName(value = "splash")
	private boolean splash;
	
	@SerializedName(value = "glasses")
	private boolean glasses;
	
	@SerializedName(value = "newidea")
	private boolean newidea;

	public boolean isWeek() {
		return week;
	}

	public void setWeek(boolean week) {
		this.week = week;
	}

	public boolean isInvest() {
		return invest;
	}

	public void setInvest(boolean invest) {
		this.invest = invest;
	}

	public boolean isTips() {
		return tips;
	}

	public void setTips(boolean tips) {
		this.tips = tips;
	}

	public boolean isIdeastatus() {
		return ideastatus;
	}

	public void setIdeastatus(boolean ideastatus) {
		this.ideastatus = ideastatus;
	}

	public boolean isSplash() {
		return splash;
	}

	public void setSplash(boolean splash) {
		this.splash = splash;
	}

	public boolean isGlasses() {
		return glasses;
	}

	public void setGlasses(boolean glasses) {
		this.glasses = glasses;
	}

	public boolean isNewidea() {
		return newidea;
	}

	public void setNewidea(boolean newidea) {
		this.newidea = newidea;
	}

	/**
	 * Every instance reports id 0, whatever was passed to setId.
	 */
	@Override
	public long getId() {
		return 0;
	}

	@Override
	public void setId(long id) {
	}
}
