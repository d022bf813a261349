/*
 * Reads an email-check response: the success flag, an error text and a status string. The status
 * string is mapped to the Status enum only when getStatus is called.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserEmailStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public enum Status {
		IDENTITY_EXIST("identity-exist"),
		NEW_IDENTITY("new-identity"),
		/**
		 * NONE's wire value is empty, so an empty "status" string also matches it. An unknown
		 * value such as "pending" falls through to NONE as well.
		 */
		NONE("");
		
		private String value;

		Status(String _value){
			this.value = _value;
		}
		
		public String getValue() {
			return value;
		}
		
		/**
		 * Case-insensitive match on the wire value. A null val yields NONE, so a missing "status" key
		 * makes getStatus return NONE.
		 */
		public static Status StatusFromString(String val){
			Status ret = NONE;
			for (Status status : Status.values()) {
				if (val != null && status.value.compareToIgnoreCase(val) == 0) {
					ret = status;
					break;
				}
			}
			return ret;
		}
	};
	
	@SerializedName(value = "success")
	private boolean success;
	
	@SerializedName(value = "error")
	private String error;
	
	@SerializedName(value = "status")
	private String strStatus;

	public boolean isSuccess() {
		return success;
	}
	
	public Status getStatus(){
		return Status.StatusFromString(this.strStatus);
	}
	
	public String getError() {
		return error;
	}
}
