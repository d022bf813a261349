package com.framework.library.memory;

import java.util.HashMap;

/**
 * Process-wide in-memory store of objects by key; it lasts as long as the process.
 */
public class Storage {
	/**
	 * Created eagerly, so getInstance needs no locking.
	 */
	private static final Storage instance = new Storage();

	/**
	 * Guarded by this instance's lock. Every access has to be synchronized.
	 */
	private final HashMap<String, Object> objects = new HashMap<>();

	private Storage() {
	}

	public static Storage getInstance() {
		return instance;
	}

	/**
	 * A null value removes the key.
	 */
	public synchronized void setObject(String key, Object value) {
		if (value == null) {
			objects.remove(key);
		} else {
			objects.put(key, value);
		}
	}
}
