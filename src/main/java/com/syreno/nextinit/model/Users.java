package com.syreno.nextinit.model;

import com.syreno.nextinit.model.User.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The identities a signed-in person can enter with, one User per instance, read from the
 * get-identities reply {"instanceId": {user…}, …}.
 */
public class Users implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<User> users = new ArrayList<>();

	/**
	 * Throws JSONException when a value is not a JSON object.
	 */
	public Users(JSONObject json) throws JSONException {
		// One User per key, in the order json.keys() yields them. An empty object gives an empty
		// list.
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String instanceId = keys.next();
			users.add(new User(instanceId, json.getJSONObject(instanceId)));
		}
	}

	/**
	 * This is the internal list itself, so changes made through it change this object.
	 */
	public List<User> getUsers() {
		return users;
	}
}
