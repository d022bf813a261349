/*
 * Holds a domain's data as read by Gson from one JSON object: its detail and configuration, the
 * current user, its challenges, name, corporate flag, tracking id, instance configurations and a
 * gdpr string. Most fields have a getter and setter. getUserId returns the tracking id rather than
 * anything from the user object. nextinits has only a getter.
 */
package com.syreno.nextinit.model;

import com.framework.library.model.IModel;
import com.google.gson.annotations.SerializedName;
import com.syreno.nextinit.model.User.User;

import java.io.Serializable;

public class Domain implements IModel, Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("domain")
	private DomainDetail domain;
	
	@SerializedName("domainconf")
	private DomainConf domainconf;
	
	@SerializedName("user")
	private User user;

	@SerializedName("challenges")
	private Challenge [] challenges;

	@SerializedName("name")
    private String name;
	
	@SerializedName("corporate")
    private boolean corporate;
	
	/**
	 * Exposed through getUserId, not through a getter named after the field, and has no setter.
	 */
	@SerializedName("userTrackingId")
    private String userTrackingId;

    /**
     * Read-only after deserialization because only a getter exists.
     */
    @SerializedName("nextinits")
    private NextinitInstanceConfig[] nextinits;

    @SerializedName("gdpr")
    private String gdpr;


    /**
     * Always 0, and setId ignores its argument.
     */
    @Override
    public long getId() {
        return 0;
    }

    @Override
    public void setId(long id) {

    }

    public DomainDetail getDomain() {
		return domain;
	}

	public void setDomain(DomainDetail domain) {
		this.domain = domain;
	}

	public DomainConf getDomainconf() {
		return domainconf;
	}

	public void setDomainconf(DomainConf domainconf) {
		this.domainconf = domainconf;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Challenge[] getChallenges() {
		return challenges;
	}

	public void setChallenges(Challenge[] challenges) {
		this.challenges = challenges;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCorporate() {
		return corporate;
	}

	public void setCorporate(boolean corporate) {
		this.corporate = corporate;
	}

	/**
	 * Returns userTrackingId; it does not read the id of the user field.
	 */
	public String getUserId() {
		return this.userTrackingId;
	}

    public NextinitInstanceConfig[] getNextinits(){
        return nextinits;
    }

	public String getGdpr() {
		return gdpr;
	}

	public void setGdpr(String gdpr) {
		this.gdpr = gdpr;
	}

}
