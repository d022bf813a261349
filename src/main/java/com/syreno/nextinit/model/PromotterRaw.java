/*
 * Builds the JSON body {"raw": {"name": key}} from a name. Promotter is an inner class, so
 * creating one needs an enclosing PromotterRaw instance.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PromotterRaw implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public class Promotter implements Serializable {
		@SerializedName(value = "name")
		public final String key;
		
		public Promotter(String key) {
			this.key = key;
		}
	}	
	
	@SerializedName(value = "raw")
	public final Promotter promotter; 
	
	public PromotterRaw(Promotter promotter) {
		this.promotter = promotter;
	}
}
