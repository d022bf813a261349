/*
 * Holds instance settings read from JSON: id, name and the corporate colour pair. The colours stay
 * raw strings; nothing here parses them.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NextinitInstanceConfig implements Serializable {

	@SerializedName(value = "id")
	private String identificator;
	
	@SerializedName(value = "name")
	private String name;
	
	@SerializedName(value = "corporateColor")
	private String corpColor;
	
	@SerializedName(value = "corporateColorFG")
	private String corpColorFG;

	public String getIdentificator() {
		return identificator;
	}
	
	public String getName() {
		return name;
	}
	
	public String getCorpColor() {
		return corpColor;
	}
	
	public String getCorpColorFG() {
		return corpColorFG;
	}
	
}
