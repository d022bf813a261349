package com.framework.library.connection;

import com.valrodex.connection.ConnectionManager;

/**
 * A second {@link ConnectionManager} queue, kept apart for image downloads so they can be paused
 * and resumed on their own.
 */
public class ConnectionManagerImages extends ConnectionManager {
	private static ConnectionManagerImages instance;

	private ConnectionManagerImages() {
	}

	/**
	 * Created on the first call. Every later call returns that same queue.
	 */
	public static ConnectionManagerImages getInstance() {
		if (instance == null) {
			instance = new ConnectionManagerImages();
		}
		return instance;
	}
}
