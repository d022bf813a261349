/*
 * Holds quote arrays in English and Spanish and picks one by language code. It satisfies IModel
 * with a fixed id of 0.
 */
package com.syreno.nextinit.model;

import com.framework.library.model.IModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NXTQuotesContainer implements Serializable, IModel {
	private static final long serialVersionUID = 1L;
	
	@SerializedName("en")
	NXTQuote[] quotesEn;
	
	@SerializedName("es")
	NXTQuote[] quotesEs;
	
	@Override
	public long getId() {
		return 0;
	}
	
	@Override
	public void setId(long id) {
	}
	
	/**
	 * The match is case-insensitive, and any code other than "es" gets English. A null lang throws
	 * NullPointerException.
	 */
	public NXTQuote[] getQuotesArrayForLocale(String lang){
		if(lang.equalsIgnoreCase("es")){
			return this.quotesEs;
		}
		else{
			return this.quotesEn;
		}
	}
	
}
