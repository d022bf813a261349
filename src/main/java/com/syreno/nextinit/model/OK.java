/*
 * Maps a response of the form {"OK": "..."} to one string with a getter and a setter.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OK implements Serializable{

	private static final long serialVersionUID = 5024576193124669685L;
	
	@SerializedName(value = "OK")
	private String OK;
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public String getOk() {
		return OK;
	}
	
	public void setOk(String oK) {
		OK = oK;
	}
}
