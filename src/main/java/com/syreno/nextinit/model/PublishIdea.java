/*
 * Wraps the owner object of a publish-idea response, whose balance is read by PublishIdea_balance.
 */
package com.syreno.nextinit.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PublishIdea implements Serializable{

	private static final long serialVersionUID = 1L;

	@SerializedName(value = "owner")
	private PublishIdea_balance owner;

	public PublishIdea_balance getOwner() {
		return owner;
	}

	public void setOwner(PublishIdea_balance owner) {
		this.owner = owner;
	}

}
