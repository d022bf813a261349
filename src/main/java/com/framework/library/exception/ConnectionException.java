/*
 * Carries what is known about a failed request, namely its URL, cause, parsed tree, body and
 * connection, as the value handed to ConnectionListener.onConnectionError; each field has a getter
 * and a setter.
 */
package com.framework.library.exception;

import com.framework.library.connection.HttpConnection;
import com.valrodex.connection.RemoteConnection;

/**
 * A failed connection: either the transport failed (exception set) or the server answered with a
 * non-2xx status, whose body is the content. The status is read from the remote connection.
 */
public class ConnectionException extends Exception {
	private String url;
	private Exception exception;
	private Object tree;
	private String content;
	private HttpConnection<?> httpConnection;
	private RemoteConnection<?> remoteConnection;

	/**
	 * The one connection fills both connection fields, so getHttpConnection and
	 * getRemoteConnection return the same object until a setter changes one of them. e also
	 * becomes the Throwable cause through super, and setException later changes only the field,
	 * not getCause().
	 */
	public ConnectionException(String url, Exception e, Object tree, String content, RemoteConnection<?> conn) {
		super(e);
		this.url = url;
		this.exception = e;
		this.tree = tree;
		this.content = content;
		this.httpConnection = conn;
		this.remoteConnection = conn;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public Object getTree() {
		return tree;
	}

	public void setTree(Object tree) {
		this.tree = tree;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public HttpConnection<?> getHttpConnection() {
		return httpConnection;
	}

	public void setHttpConnection(HttpConnection<?> httpConnection) {
		this.httpConnection = httpConnection;
	}

	public RemoteConnection<?> getRemoteConnection() {
		return remoteConnection;
	}

	public void setRemoteConnection(RemoteConnection<?> remoteConnection) {
		this.remoteConnection = remoteConnection;
	}
}
