package com.framework.library.model;

import com.valrodex.connection.RemoteConnection;

/**
 * What a finished connection hands to its listener: the URL asked, the parsed data (a model, an
 * org.json object, a String, a Boolean in response mode, or null at start) and the connection.
 */
public class ConnectionResponse {
	/**
	 * None of the three fields changes after construction.
	 */
	private final String url;
	private final Object data;
	private final RemoteConnection<?> remoteConnection;

	/**
	 * conn lets listeners reach the connection, e.g. for its status.
	 */
	public ConnectionResponse(String url, Object data, RemoteConnection<?> conn) {
		this.url = url;
		this.data = data;
		this.remoteConnection = conn;
	}

	public String getUrl() {
		return url;
	}

	public Object getData() {
		return data;
	}

	public RemoteConnection<?> getRemoteConnection() {
		return remoteConnection;
	}
}
