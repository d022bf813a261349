package com.syreno.nextinit.model;

import java.io.Serializable;

/**
 * A badge won by a user. It is only carried in User.badges; the app reads none of its data.
 */
public class Badge implements Serializable {

	/**
	 * Serializable so that a User carrying badges can itself be serialized.
	 */
	private static final long serialVersionUID = 1L;
}
